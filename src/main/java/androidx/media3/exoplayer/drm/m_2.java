package androidx.media3.exoplayer.drm;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.setting.InstrumentProjectionSettingsDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * One task object for several small jobs; kind says what the arguments are. Kinds whose job is
 * not written here throw, so a caller using one is seen at once.
 */
public final class m_2 implements Runnable {
    public final Object target;
    public final int token;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int kind;

    public m_2(Object target, int token, Object arg1, Object arg2, Object arg3, int kind) {
        this.target = target;
        this.token = token;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // The instrument targets listed off the UI thread: labels and keys are
                // index-aligned. A list for an older view of the dialog is dropped.
                InstrumentProjectionSettingsDialog dialog = (InstrumentProjectionSettingsDialog) target;
                NaviActivity activity = (NaviActivity) arg1;
                ArrayList<String> labels = (ArrayList<String>) arg2;
                ArrayList<String> targets = (ArrayList<String>) arg3;
                if (token != dialog.revision || !dialog.isAdded() || activity.isFinishing()) {
                    return;
                }
                for (int i = 0; i < targets.size(); i++) {
                    dialog.targetLabels.put(targets.get(i), labels.get(i));
                }
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.instrument_target_dialog_title)
                        .setSingleChoiceItems(labels.toArray(new String[0]), targets.indexOf(dialog.config.target), (d, which) -> {
                            String oldTarget = dialog.config.target;
                            dialog.config.target = targets.get(which);
                            dialog.config.clearCapabilities();
                            dialog.updateTargetLabel();
                            // A new check runs only when the target changed.
                            if (!oldTarget.equals(dialog.config.target)) {
                                dialog.checkConnection(-1);
                            }
                            d.dismiss();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
            default:
                throw new IllegalStateException("m_2 kind " + kind);
        }
    }
}
