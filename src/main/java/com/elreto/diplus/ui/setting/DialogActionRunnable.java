/*
 * Runs one settings-dialog action chosen by kind, all working on the shared
 * InstrumentProjectionSettingsDialog state. Kinds 0 to 2 re-check the connection, 3 toggles the
 * quality section and redraws, 4 opens the own-instrument dialog, and any other value sends work
 * to the dialog's executor through a DispatchTask.
 */
package com.elreto.diplus.ui.setting;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.DispatchTask;
import com.elreto.diplus.service.IMainService;

public final class DialogActionRunnable implements Runnable {
	public final int kind;
	public final InstrumentProjectionSettingsDialog dialog;

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				dialog.checkConnection(1);
				break;
			case 1:
				dialog.checkConnection(1);
				break;
			case 2:
				dialog.checkConnection(0);
				break;
			case 3:
				dialog.qualityExpanded = !dialog.qualityExpanded;
				dialog.rebuildContent();
				break;
			case 4:
				// Checking the tag first keeps repeated triggers from stacking a second
				// own-instrument dialog.
				if (dialog.getParentFragmentManager().findFragmentByTag("ownInstrumentTest") == null) {
					new OwnInstrumentSettingsDialog().show(dialog.getParentFragmentManager(), "ownInstrumentTest");
				}
				break;
			default:
				NaviActivity activity = (NaviActivity) dialog.requireActivity();
				IMainService service = activity.service;
				if (service == null) {
					// With no bound service, the status text is stored on the dialog first, and
					// the view is only updated if it exists at this moment.
					dialog.statusText = dialog.getString(R.string.instrument_unavailable);
					if (dialog.statusView != null) {
						dialog.statusView.setText(dialog.statusText);
					}
				} else {
					// The task gets the dialog's current revision along with the activity and
					// service.
					dialog.executor.execute(new DispatchTask(dialog, activity, service, dialog.revision, 6));
				}
				break;
		}
	}

	public DialogActionRunnable(InstrumentProjectionSettingsDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}
}
