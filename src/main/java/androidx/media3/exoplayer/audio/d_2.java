package androidx.media3.exoplayer.audio;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.usage.BatteryDiagnosticPanel;
import com.elreto.diplus.ui.modern.usage.DiagnosticDataCallback;

import app.handlers.DispatchTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App code (a kind-switch task that an optimizer placed in this library package), the kind picking
 * the step and the types of its arguments. 6: the system settings dialog's confirmed GPS cleanup
 * (a: the dialog, b: the cutoff time); 7: the battery diagnostic panel's live values changed
 * (a: the panel, the token of the listener that saw it); 8: a diagnostic read started (a: its
 * callback, the token of its request). Steps 7 and 8 are dropped once a newer request has replaced
 * the token. The other kinds belong to the classes that post them.
 */
public final class d_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int kind;

    public d_2(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                // The confirmed GPS cleanup: the tracks before the cutoff (b) are deleted by the
                // logic service off the UI thread, and the answer is shown in the dialog (a).
                ModernSystemSettingsDialogFragment fragment = (ModernSystemSettingsDialogFragment) a;
                long cutoff = (Long) b;
                NaviActivity activity = fragment.activity;
                if (activity == null) return;
                activity.backgroundThread.post2(() -> {
                    LogicServiceClient client = LogicServiceClient.instance;
                    String response = client == null ? null : client.query(6, 0, cutoff, 0L);
                    boolean cleaned = false;
                    try {
                        cleaned = response != null && new JSONObject(response).optBoolean("success", false);
                    } catch (JSONException ignored) {
                        // An unreadable answer counts as unavailable.
                    }
                    if (fragment.isAdded()) activity.runOnUiThread(new DispatchTask(20, fragment, cleaned));
                });
                return;
            }
            case 7: {
                BatteryDiagnosticPanel panel = (BatteryDiagnosticPanel) a;
                if ((Long) b == panel.requestToken) panel.refreshLiveValues();
                return;
            }
            case 8: {
                BatteryDiagnosticPanel panel = ((DiagnosticDataCallback) a).diagnostic;
                if ((Long) b != panel.requestToken) return;
                panel.readFailed = false;
                panel.refreshStatus();
                return;
            }
            default:
                return;
        }
    }
}
