/*
 * Checks an integer field after each edit. It passes the parsed value to the callback when the
 * value lies between minValue and 999, passes null when the field is blank, and otherwise shows an
 * error on the layout.
 */
package app.theme.editor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;

import java.util.function.Consumer;

public final class RangeTextWatcher implements TextWatcher {

    public final TextInputLayout layout;
    public final Consumer callback;
    public final int minValue;
    public final int maxValue;
    public final Context context;

    public RangeTextWatcher(TextInputLayout layout,
                            PreviewIntConsumer callback,
                            int minValue,
                            Context context)
    {
        this.layout = layout;
        this.callback = callback;
        this.minValue = minValue;
        // The upper bound is fixed at 999 for every instance; only the lower bound comes from the
        // caller.
        this.maxValue = 999;
        this.context = context;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        int maxValue_ = this.maxValue;
        int minValue_ = this.minValue;
        String trimmed = s.toString().trim();
        // Blank or whitespace-only text clears the error and sends null, so the consumer receives
        // "no value".
        if (trimmed.isEmpty()) {
            this.layout.setError(null);
            this.callback.accept(null);
            return;
        }

        try {
            int value = Integer.parseInt(trimmed);
            // Both bounds are inclusive. With minValue 1, "1" and "999" pass, while "0", "1000"
            // and "abc" show the error. On an error the callback is not called, so the last
            // accepted value stays in effect.
            if (value >= minValue_ && value <= maxValue_) {
                this.layout.setError(null);
                this.callback.accept(value);
                return;
            }
        } catch (NumberFormatException e) {
        }

        // Not a number or out of range
        this.layout.setError(this.context.getString(R.string.theme_sim_number_error, minValue_, maxValue_));
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
    }
}
