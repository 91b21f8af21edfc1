package tasks;

import com.elreto.diplus.ui.modern.setting.ModernKeyControlsDialogFragment;

import java.util.Properties;

/**
 * A job handed to the UI thread; kind says what target and value are. Kind 14: the key controls
 * dialog takes the key config the main service sent.
 */
public final class UiDispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public UiDispatchTask(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14:
                ModernKeyControlsDialogFragment.applyProperties((ModernKeyControlsDialogFragment) target, (Properties) value);
                return;
            default:
                throw new IllegalStateException("no job for kind " + kind);
        }
    }
}
