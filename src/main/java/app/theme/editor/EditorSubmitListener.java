/*
 * Commits a NumberStepperView's typed value when the keyboard reports Done or the Enter key is
 * released.
 */
package app.theme.editor;

import android.view.KeyEvent;
import android.widget.TextView;

import com.elreto.diplus.ui.theme.NumberStepperView;

public final class EditorSubmitListener implements TextView.OnEditorActionListener {
    public final NumberStepperView editor;

    public EditorSubmitListener(NumberStepperView numberStepperView) {
        this.editor = numberStepperView;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        NumberStepperView numberStepperView = this.editor;
        boolean z = true;
        // Action 6 is EditorInfo.IME_ACTION_DONE. For any other action, only an Enter (key code
        // 66) ACTION_UP event counts, so an Enter key-down returns false and commits nothing.
        if (i != 6) {
            numberStepperView.getClass();
            if (keyEvent == null || keyEvent.getKeyCode() != 66 || keyEvent.getAction() != 1) {
                z = false;
            }
        }
        if (z) {
            numberStepperView.commitInput();
        }
        return z;
    }
}
