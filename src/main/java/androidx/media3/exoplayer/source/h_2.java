package androidx.media3.exoplayer.source;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.databinding.DialogOwnInstrumentBinding;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.ui.setting.OwnInstrumentSettingsDialog;

/**
 * App code (a kind-switch class that an optimizer placed in this library package). Kind 12, run on
 * the own instrument dialog's executor, reads the instrument authorization from the main service
 * and shows it in the dialog, as the projection settings dialog does with its result.
 */
public final class h_2 implements Runnable {
    public final OwnInstrumentSettingsDialog dialog;
    public final IMainService service;
    public final NaviActivity activity;
    public final DialogOwnInstrumentBinding binding;
    public final int kind;

    public h_2(OwnInstrumentSettingsDialog dialog, IMainService service, NaviActivity activity,
               DialogOwnInstrumentBinding binding, int kind) {
        this.dialog = dialog;
        this.service = service;
        this.activity = activity;
        this.binding = binding;
        this.kind = kind;
    }

    @Override
    public void run() {
        String authorization;
        try {
            authorization = service.getVersion();
        } catch (Exception e) {
            // On failure the config keeps its current authorization.
            return;
        }
        if (authorization == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // A closed or recreated view keeps its own state.
            if (dialog.binding != binding) {
                return;
            }
            dialog.config.authorization = authorization;
            binding.authorizationStatus.setText(
                    OwnInstrumentSettingsDialog.getAuthorizationText(dialog.requireContext(), dialog.config));
        });
    }
}
