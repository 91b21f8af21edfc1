package androidx.media3.common.util;

import androidx.core.content.ContextCompat;

import com.elreto.diplus.activity.FisheyeDewarpCalibrationActivity;
import com.elreto.diplus.activity.FisheyeViewSelectorActivity;
import com.elreto.diplus.ui.common.StorageQuotaPreference;

import java.util.ArrayList;

/**
 * App code (not part of media3): a posted UI step, the kind picking the step and the types of its
 * arguments. 3: the dewarp calibration screen's status line (a: activity, b: text, c: colour
 * resource); 5: the same on the view selector screen; 7: a storage quota scan's items become the
 * preference's summary unless a newer load replaced it (a: preference, b: its request, c: items). The other kinds belong to the steps their
 * posting classes describe and are not steps of this class.
 */
public final class b implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public b(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                FisheyeDewarpCalibrationActivity activity = (FisheyeDewarpCalibrationActivity) a;
                if (activity.destroyed || activity.binding == null) {
                    return;
                }
                activity.binding.status.setText((String) b);
                activity.binding.status.setTextColor(ContextCompat.getColor(activity, (Integer) c));
                return;
            }
            case 5: {
                FisheyeViewSelectorActivity activity = (FisheyeViewSelectorActivity) a;
                if (activity.destroyed || activity.binding == null) {
                    return;
                }
                activity.binding.status.setText((String) b);
                activity.binding.status.setTextColor(ContextCompat.getColor(activity, (Integer) c));
                return;
            }
            case 7: {
                StorageQuotaPreference preference = (StorageQuotaPreference) a;
                if (!preference.isStaleRequest((Integer) b)) {
                    preference.showQuota((ArrayList<StorageQuotaPreference.QuotaItem>) c);
                }
                return;
            }
            default:
                throw new IllegalStateException("UI step " + kind + " is not one of this class");
        }
    }
}
