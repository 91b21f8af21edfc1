/*
 * Early UI-thread update posted by LoadSettingsRunnable before its slower authorization lookup. It
 * copies the target labels and status into the dialog so they appear sooner.
 */
package com.elreto.diplus.ui.setting;

import java.util.HashMap;

import org.json.JSONObject;

public final class ApplyStateRunnable implements Runnable {
	public final InstrumentProjectionSettingsDialog dialog;
	public final int requestId;
	public final boolean withSummary;
	public final HashMap labels;
	public final JSONObject summaryJson;
	public final String summaryText;

	@Override
	public final void run() {
		// Stale or detached results are dropped silently. Unlike ApplyResultRunnable, this leaves
		// the checking flag and the buttons alone, because that later step still follows.
		if (dialog.binding == null || requestId != dialog.revision || withSummary != dialog.usbPage) {
			return;
		}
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

	public ApplyStateRunnable(InstrumentProjectionSettingsDialog dialog, int requestId, boolean withSummary, HashMap labels, JSONObject summaryJson, String summaryText) {
		this.dialog = dialog;
		this.requestId = requestId;
		this.withSummary = withSummary;
		this.labels = labels;
		this.summaryJson = summaryJson;
		this.summaryText = summaryText;
	}
}
