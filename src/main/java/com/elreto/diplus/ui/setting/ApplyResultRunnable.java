/*
 * Final UI-thread step of a settings check for the instrument projection dialog. It ends the check
 * that is in progress and drops results that belong to an older request or to the other page.
 * Otherwise it stores the fetched authorization, target labels and status in the dialog and
 * refreshes the views that show them.
 */
package com.elreto.diplus.ui.setting;

import java.util.HashMap;

import org.json.JSONObject;

public final class ApplyResultRunnable implements Runnable {
	public final InstrumentProjectionSettingsDialog dialog;
	public final int requestId;
	public final boolean withSummary;
	public final String authorization;
	public final HashMap labels;
	public final JSONObject summaryJson;
	public final String summaryText;

	@Override
	public final void run() {
		// The flag is cleared before any other test, so a finished request never leaves the dialog
		// stuck in the checking state, even after its view has gone.
		dialog.checking = false;
		if (dialog.binding == null) {
			return;
		}
		// A revision or page mismatch means the user moved on while this request ran. A new check
		// is started instead of showing stale data.
		if (requestId != dialog.revision || withSummary != dialog.usbPage) {
			dialog.checkConnection(-1);
			return;
		}
		// A null authorization (the lookup failed, or mode 0 skipped it) keeps the stored value.
		if (authorization != null) {
			dialog.config.authorization = authorization;
			if (dialog.authorizationView != null) {
				dialog.authorizationView.setText(OwnInstrumentSettingsDialog.getAuthorizationText(dialog.requireContext(), dialog.config));
			}
		}
		dialog.setButtonsEnabled(true);
		dialog.targetLabels.clear();
		dialog.targetLabels.putAll(labels);
		dialog.updateTargetLabel();
		dialog.statusJson = summaryJson;
		dialog.statusText = summaryText;
		if (dialog.statusView != null) {
			dialog.statusView.setText(dialog.statusText);
		}
		dialog.updateStatus();
	}

	public ApplyResultRunnable(InstrumentProjectionSettingsDialog dialog, int requestId, boolean withSummary, String authorization, HashMap labels, JSONObject summaryJson, String summaryText) {
		this.dialog = dialog;
		this.requestId = requestId;
		this.withSummary = withSummary;
		this.authorization = authorization;
		this.labels = labels;
		this.summaryJson = summaryJson;
		this.summaryText = summaryText;
	}
}
