/*
 * Polls the logic service for GPS recording status and pushes the outcome onto the system settings
 * dialog. Index 0 runs the query and posts either an update or the unavailable case. Index 1 is
 * that unavailable case: it sets the fallback text on the UI thread. The shared poller's pending
 * flag is cleared after every query, whether it succeeded or failed.
 */
package com.elreto.diplus.ui.modern.setting;

import android.os.SystemClock;

import com.elreto.diplus.R;
import com.elreto.diplus.logic.client.LogicServiceClient;

import org.json.JSONObject;

public final class GpsStatusTask implements Runnable {
        public final int index;
        public final ModernSystemSettingsDialogFragment.CommandStatusPoller state;

        public GpsStatusTask(ModernSystemSettingsDialogFragment.CommandStatusPoller gpsStatusState, int index) {
            this.index = index;
            this.state = gpsStatusState;
        }

        @Override // java.lang.Runnable
        public final void run() {
            switch (this.index) {
                case 0:
                    ModernSystemSettingsDialogFragment.CommandStatusPoller gpsStatusState = this.state;
                    try {
                        JSONObject gpsJson = null;
                        LogicServiceClient client = LogicServiceClient.instance;
                        // A missing client or a null response does not fail. It leaves gps null,
                        // and the update still posts with databaseOpen and recording false and
                        // both counts 0.
                        String response = client == null ? null : client.query(1, 0, 0L, 0L);
                        JSONObject responseJson = response == null ? null : new JSONObject(response);
                        // The gps object is used only when the response has "available" set to
                        // true. A response where "available" is false or absent is treated like no
                        // response.
                        JSONObject gps = (responseJson != null && responseJson.optBoolean("available", false)) ? responseJson.optJSONObject("gps") : null;
                        boolean databaseOpen = gps != null && gps.optBoolean("databaseOpen", false);
                        boolean recording = gps != null && gps.optBoolean("recording", false);
                        long pointCount = gps == null ? 0L : gps.optLong("pointCount", 0L);
                        if (gps != null) {
                            gpsJson = gps;
                        }
                        long databaseBytes = gpsJson != null ? gpsJson.optLong("databaseBytes", 0L) : 0L;
                        // isAdded is checked first because requireActivity throws once the
                        // fragment is detached.
                        if (gpsStatusState.owner.isAdded()) {
                            gpsStatusState.owner.requireActivity().runOnUiThread(new GpsStatusUpdater(gpsStatusState, gpsJson, databaseOpen, recording, pointCount, databaseBytes));
                        }
                    } catch (Throwable ignored) {
                        gpsStatusState.lastPollMillis = SystemClock.elapsedRealtime();
                        if (gpsStatusState.owner.isAdded()) {
                            gpsStatusState.owner.requireActivity().runOnUiThread(new GpsStatusTask(gpsStatusState, 1));
                        }
                    } finally {
                        // Runs on success and failure alike, so the pending flag never stays set
                        // after a poll ends.
                        gpsStatusState.pollPending.set(false);
                    }
                    return;
                default:
                    ModernSystemSettingsDialogFragment.CommandStatusPoller unavailableState = this.state;
                    // Checked again on the UI thread, because the fragment may detach between
                    // posting and running.
                    if (unavailableState.owner.isAdded()) {
                        unavailableState.result = unavailableState.owner.getString(R.string.modern_system_gps_backend_unavailable);
                        ModernSystemSettingsDialogFragment modernSystemSettingsDialogFragment = unavailableState.owner;
                        // The stored result text changes in every attached case. The content is
                        // rebuilt only when a view binding exists and the data-recording scope is
                        // showing.
                        if (modernSystemSettingsDialogFragment.binding != null && modernSystemSettingsDialogFragment.currentScope == ModernSystemSettingsDialogFragment.Scope.DATA_RECORDING) {
                            modernSystemSettingsDialogFragment.rebuildContent();
                            return;
                        }
                        return;
                    }
                    return;
            }
        }
    }
