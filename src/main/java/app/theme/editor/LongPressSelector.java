/*
 * Starts repeated stepping on a NumberStepperView when a button is long-pressed.
 */
package app.theme.editor;

import android.view.View;

import com.elreto.diplus.ui.theme.NumberStepperView;

public final class LongPressSelector implements View.OnLongClickListener {
    public final int position;
    public final NumberStepperView editor;

    public LongPressSelector(NumberStepperView numberStepperView, int n) {
        this.editor = numberStepperView;
        this.position = n;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int i = this.position;
        NumberStepperView numberStepperView = this.editor;
        // Sets the step direction from position, clears changed and marks repeating, then makes
        // one immediate step and queues repeatTask 90 ms later. Returning true consumes the long
        // press, so no click follows.
        numberStepperView.direction = i;
        numberStepperView.changed = false;
        numberStepperView.repeating = true;
        numberStepperView.step();
        numberStepperView.postDelayed(numberStepperView.repeatTask, 90L);
        return true;
    }
}
