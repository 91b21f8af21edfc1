/*
 * Turns a view click into a Boolean handed to the stored consumer; mode 0 sends false and every
 * other mode sends true.
 */
package app.theme.editor;

import android.view.View;

import java.util.function.Consumer;

public final class BooleanClickListener implements View.OnClickListener {

    public final int mode;
    public final Consumer consumer;

    public BooleanClickListener(int i, Consumer consumer) {
        this.mode = i;
        this.consumer = consumer;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        Consumer consumer = this.consumer;
        // Only mode 0 yields false; any other value, including negatives, falls to default and
        // yields true.
        switch (i) {
            case 0:
                consumer.accept(java.lang.Boolean.FALSE);
                break;
            default:
                consumer.accept(java.lang.Boolean.TRUE);
                break;
        }
    }
}
