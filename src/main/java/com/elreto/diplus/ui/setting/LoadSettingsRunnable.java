/*
 * Fetches instrument state from the main service and hands it to the dialog in two posts to the UI
 * thread. The first post sends labels and status through ApplyStateRunnable. After an
 * authorization lookup, the second sends everything again through ApplyResultRunnable, which also
 * ends the check. The requestId and withSummary values travel with both posts so stale results can
 * be dropped.
 */
package com.elreto.diplus.ui.setting;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.IMainService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoadSettingsRunnable implements Runnable {
	public final InstrumentProjectionSettingsDialog dialog;
	public final IMainService service;
	public final int mode;
	public final boolean withSummary;
	public final NaviActivity activity;
	public final int requestId;

	@Override
	public final void run() {
		// Each target object becomes key → "name · width × height". For example, {key:a,
		// name:Main, width:1920, height:720} gives "Main · 1920 × 720". A bad entry ends the loop,
		// but labels added before it are kept.
		HashMap<String, String> labels = new HashMap<>();
		try {
			JSONArray targets = new JSONArray(service.getLog());
			for (int i = 0; i < targets.length(); i++) {
				JSONObject target = targets.getJSONObject(i);
				labels.put(target.getString("key"),
						target.getString("name") + " · "
								+ target.getInt("width") + " × "
								+ target.getInt("height"));
			}
		} catch (Exception ignored) {
		}
		JSONObject summary = null;
		String summaryText;
		try {
			// Mode 0 reads the status text. Otherwise, with withSummary set, a report is parsed
			// and its summary field is shown; without it, device info is shown.
			if (mode == 0) {
				summaryText = service.getStatusText(false);
			} else if (withSummary) {
				summary = new JSONObject(service.getReport(mode == 1));
				summaryText = summary.optString("summary", activity.getString(R.string.instrument_unavailable));
			} else {
				summaryText = service.getDeviceInfo();
			}
		} catch (Exception e) {
			// On any failure the status falls back to the unavailable string, and summary stays
			// null if parsing did not complete.
			summaryText = activity.getString(R.string.instrument_unavailable);
		}
		// Posted before the authorization lookup so the status appears without waiting for it.
		activity.runOnUiThread(new ApplyStateRunnable(dialog, requestId, withSummary, labels, summary, summaryText));
		String authorization = null;
		// Mode 0 skips the lookup, so authorization stays null and the dialog keeps its stored
		// value.
		if (mode != 0) {
			try {
				authorization = service.getVersion();
			} catch (Exception ignored) {
			}
		}
		activity.runOnUiThread(new ApplyResultRunnable(dialog, requestId, withSummary, authorization, labels, summary, summaryText));
	}

	public LoadSettingsRunnable(InstrumentProjectionSettingsDialog dialog, IMainService service, int mode, boolean withSummary, NaviActivity activity, int requestId) {
		this.dialog = dialog;
		this.service = service;
		this.mode = mode;
		this.withSummary = withSummary;
		this.activity = activity;
		this.requestId = requestId;
	}
}
