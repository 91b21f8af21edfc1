/*
 * Turns a GPS track snapshot into a status string for the system settings dialog and caches it in
 * the poller with a timestamp. It picks one of three messages. A null info gives "backend
 * unavailable". An existing track gives a formatted line with its on/off state, point count and
 * size. Otherwise it gives a no-history message. It then rebuilds the dialog content only when the
 * dialog still has a binding and is showing the data-recording scope. Once the fragment is
 * detached, run does nothing.
 */
package com.elreto.diplus.ui.modern.setting;

import android.os.SystemClock;
import android.text.format.Formatter;

import androidx.fragment.app.Fragment;

import com.elreto.diplus.R;

import org.json.JSONObject;

/** 更新 GPS 轨迹记录状态文本，数据记录页可见时刷新内容。 */
public final class GpsStatusUpdater implements Runnable {
    public final ModernSystemSettingsDialogFragment.CommandStatusPoller holder;
    public final JSONObject info;
    public final boolean hasTrack;
    public final boolean trackOn;
    public final long pointCount;
    public final long sizeBytes;

    public GpsStatusUpdater(ModernSystemSettingsDialogFragment.CommandStatusPoller holder,
                     JSONObject info, boolean hasTrack, boolean trackOn,
                     long pointCount, long sizeBytes) {
        this.holder = holder;
        this.info = info;
        this.hasTrack = hasTrack;
        this.trackOn = trackOn;
        this.pointCount = pointCount;
        this.sizeBytes = sizeBytes;
    }

    @Override
    public final void run() {
        ModernSystemSettingsDialogFragment.CommandStatusPoller holder = this.holder;
        // Skipping when detached avoids getString and requireContext, which need an attached
        // fragment; the cached result and timestamp then keep their old values.
        if (holder.owner.isAdded()) {
            String status;
            // info only acts as a null flag here; none of its fields are read.
            if (info == null) {
                Fragment fragment = holder.owner;
                status = fragment.getString(R.string.modern_system_gps_backend_unavailable);
            } else {
                Fragment fragment = holder.owner;
                if (hasTrack) {
                    // The size goes through Formatter.formatFileSize, so a raw byte count is shown
                    // in locale-aware units instead of bytes.
                    status = fragment.getString(R.string.modern_system_gps_status_value,
                            fragment.getString(trackOn ? R.string.modern_system_gps_track_on
                            : R.string.modern_system_gps_track_off), Long.valueOf(pointCount),
                            Formatter.formatFileSize(holder.owner.requireContext(), sizeBytes));
                } else {
                    status = fragment.getString(R.string.modern_system_gps_no_history);
                }
            }
            holder.result = status;
            // elapsedRealtime is monotonic, so the age of this poll is not thrown off by
            // wall-clock changes.
            holder.lastPollMillis = SystemClock.elapsedRealtime();
            ModernSystemSettingsDialogFragment settings = holder.owner;
            // Only the data-recording page redraws now; on other pages the new status stays cached
            // in the poller.
            if (settings.binding != null
                    && settings.currentScope == ModernSystemSettingsDialogFragment.Scope.DATA_RECORDING) {
                settings.rebuildContent();
            }
        }
    }
}
