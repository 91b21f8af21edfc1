package androidx.camera.camera2.interop;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import app.display.PreviewLoader;
import app.dvr.config.DvrSettings;
import app.handlers.FloatingWindowBase;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.FisheyeAutomationActivity;
import com.elreto.diplus.ui.common.StoragePriorityDialogFragment;
import com.elreto.diplus.ui.modern.setting.AiModelDownloadCallback;
import com.elreto.diplus.ui.modern.setting.ModernInterconnectSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;
import com.elreto.diplus.ui.setting.InitFragment;

/**
 * App code (a kind-switch task that an optimizer placed in this library package), posted to a
 * handler or a window's thread, the kind picking the step and the types of a and b.
 * 3: the fisheye automation save was sent or not (a: FisheyeAutomationActivity, b: Boolean).
 * 5: the parked-screen loader stops (a: the PreviewLoader, b: Boolean, its stop argument).
 * 10: show or hide a floating window's view (a: the FloatingWindowBase, b: Boolean, true hides it).
 * 12: the logic client's connection state (a: ModernInterconnectSettingsDialogFragment, b: Boolean).
 * 13: the storage priority card opens the order dialog (a: ModernRecordingSettingsDialogFragment,
 * b: Boolean, true for the CDR order, false for the stall sentry's).
 * 14: the downloaded AI model was checked (a: AiModelDownloadCallback, b: Boolean, valid).
 * 15: the secure-settings grant was checked (a: InitFragment, b: Boolean, granted).
 * Kind 6 belongs to no caller of this version; a kind whose step is not written here throws, so a
 * caller using one is seen at once.
 */
public final class b implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public b(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                FisheyeAutomationActivity activity = (FisheyeAutomationActivity) a;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.onSaved((Boolean) b);
                }
                return;
            }
            case 5:
                ((PreviewLoader) a).stop((Boolean) b);
                return;
            case 10: {
                View root = ((FloatingWindowBase) a).rootView;
                if (root != null) {
                    root.setVisibility((Boolean) b ? View.GONE : View.VISIBLE);
                }
                return;
            }
            case 12:
                ((ModernInterconnectSettingsDialogFragment) a).updateClientState((Boolean) b);
                return;
            case 13: {
                // The order dialog answers through the child fragment result that the fragment
                // listens to ("modern_cdr_storage" / "modern_stall_storage").
                ModernRecordingSettingsDialogFragment fragment = (ModernRecordingSettingsDialogFragment) a;
                boolean cdr = (Boolean) b;
                DvrSettings settings = fragment.activity.state;
                String key = cdr ? "modern_cdr_storage" : "modern_stall_storage";
                if (fragment.getChildFragmentManager().findFragmentByTag(key) != null) {
                    return;
                }
                Bundle arguments = new Bundle();
                arguments.putString("key", key);
                arguments.putString("resultKey", key);
                arguments.putString("value", DvrSettings.normalizeStoragePaths(cdr ? settings.cdrStoragePriority : settings.stallSentryStoragePriority));
                arguments.putCharSequence("title", fragment.getString(R.string.modern_recording_priority));
                StoragePriorityDialogFragment dialog = new StoragePriorityDialogFragment();
                dialog.setArguments(arguments);
                dialog.show(fragment.getChildFragmentManager(), key);
                return;
            }
            case 14: {
                // Sentry's model is in place: the setup goes on with its settings; otherwise it
                // stops with the download failure.
                AiModelDownloadCallback callback = (AiModelDownloadCallback) a;
                if (callback.progressDialog != null && callback.progressDialog.isShowing()) {
                    callback.progressDialog.dismiss();
                }
                if (!callback.fragment.isAdded()) {
                    return;
                }
                if ((Boolean) b) {
                    callback.fragment.applySettings();
                } else {
                    callback.fragment.onApplyFailed(R.string.modern_setup_ai_download_failed);
                }
                return;
            }
            case 15: {
                // With the grant the ADB tool offer is not needed; the quick setups wait for it.
                InitFragment fragment = (InitFragment) a;
                boolean granted = (Boolean) b;
                if (fragment.adbInstallPreference != null) {
                    fragment.adbInstallPreference.setVisible(!granted);
                }
                for (Object preference : fragment.pendingPreferences) {
                    ((Preference) preference).setEnabled(granted);
                }
                return;
            }
            default:
                throw new IllegalStateException("step " + kind + " is not written here");
        }
    }
}
