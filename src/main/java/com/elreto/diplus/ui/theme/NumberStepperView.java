/*
 * Shows a labelled numeric field between a minus and a plus button that reads its value from one
 * supplier and its step from another, and pushes new values through a listener. A tap moves the
 * value one step in the sign held by direction. A repeating task steps every 90 ms until the
 * finger lifts, the view is disabled or detached, or the listener rejects a value. Typed text is
 * committed when the field loses focus. refreshText re-reads the supplier, so the field shows
 * whatever the listener actually stored.
 */
package com.elreto.diplus.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.R;

import app.theme.editor.EditorSubmitListener;
import app.theme.editor.LongPressSelector;

import java.util.function.Supplier;

public final class NumberStepperView extends LinearLayout {
    /**
     * Returning true marks the value as accepted, and throwing a RuntimeException marks it
     * invalid, which shows an error on the field.
     */
    public interface ValueListener { boolean applyValue(float value, boolean gesture); }
    public final Supplier<Float> valueSupplier;
    public final Supplier<Float> stepSupplier;
    public final ValueListener listener;
    public final TextInputEditText inputField;
    public final MaterialButton decreaseButton;
    public final MaterialButton increaseButton;
    /**
     * Posted on this view itself, so removeCallbacks in stopRepeat cancels the pending run.
     */
    public final RepeatRunnable repeatTask = new RepeatRunnable();
    public boolean repeating;
    /**
     * Set once the listener accepts a stepped value, after which step passes false as the gesture
     * flag.
     */
    public boolean changed;

    public static final int NONE = 0;
    /**
     * Holds -1, 0 or 1 and is multiplied by the step size, so NONE makes a step leave the value
     * unchanged.
     */
    public int direction = NONE;

    public NumberStepperView(Context context, String label, Supplier<Float> valueSupplier,
                      Supplier<Float> stepSupplier, ValueListener listener) {
        super(context);
        this.valueSupplier = valueSupplier;
        this.stepSupplier = stepSupplier;
        this.listener = listener;
        setOrientation(VERTICAL);

        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(11f);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.modern_text_secondary));
        addView(labelView);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        addView(row);

        decreaseButton = createButton(context, R.string.theme_decrease, label);
        row.addView(decreaseButton, new LayoutParams(dp(28), dp(32)));

        inputField = new TextInputEditText(context);
        inputField.setSingleLine(true);
        inputField.setTextSize(13f);
        inputField.setPadding(dp(2), 0, dp(2), 0);
        inputField.setSelectAllOnFocus(true);
        inputField.setContentDescription(label);
        // The signed and decimal flags let the keyboard enter negative and fractional values.
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Width 0 with weight 1 makes the field take the space left between the two fixed-width
        // buttons.
        row.addView(inputField, new LayoutParams(0, dp(36), 1f));

        increaseButton = createButton(context, R.string.theme_increase, label);
        row.addView(increaseButton, new LayoutParams(dp(28), dp(32)));

        inputField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) commitInput();
        });
        inputField.setOnEditorActionListener(new EditorSubmitListener(this));
        decreaseButton.setOnClickListener(v -> {
            direction = -1;
            step();
        });
        // Returning true from LongPressSelector consumes the long press, so the click listener does not
        // also fire on release.
        decreaseButton.setOnLongClickListener(new LongPressSelector(this, -1));
        // Returns false so the button still receives the event for its click and long-click
        // handling, while lift or cancel ends repeating.
        decreaseButton.setOnTouchListener((v, event) -> endRepeatOnLift(event));
        increaseButton.setOnClickListener(v -> {
            direction = 1;
            step();
        });
        increaseButton.setOnLongClickListener(new LongPressSelector(this, 1));
        increaseButton.setOnTouchListener((v, event) -> endRepeatOnLift(event));
        refreshText();
    }

    public static MaterialButton createButton(Context context, int text, String label) {
        MaterialButton button = new MaterialButton(context);
        button.setText(text);
        // Clearing the minimum sizes, padding and insets lets the button shrink to its 28 by 32 dp
        // slot.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(0, 0, 0, 0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setTextSize(15f);
        button.setElevation(0);
        button.setStateListAnimator(null);
        button.setStrokeWidth(0);
        button.setBackgroundTintList(ColorStateList.valueOf(0));
        button.setRippleColor(ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.modern_surface_high)));
        button.setTextColor(ContextCompat.getColor(context, R.color.modern_text_primary));
        button.setContentDescription(label + " · " + context.getString(text));
        return button;
    }

    public final int dp(int value) {
        // Converts dp to pixels, e.g. 28 at density 2.75 gives 77.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns true even when disabled, so the long press is consumed either way. Running the task
     * at once makes the first step immediate, and later steps follow 90 ms apart.
     */
    private boolean startRepeat(int direction) {
        if (isEnabled()) {
            this.direction = direction;
            repeating = true;
            repeatTask.run();
        }
        return true;
    }

    private boolean endRepeatOnLift(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopRepeat();
        }
        return false;
    }

    public final void step() {
        if (!isEnabled()) {
            stopRepeat();
            return;
        }
        if (inputField.hasFocus()) {
            // Clearing focus commits the typed text through the focus listener, and if that left
            // an error, stepping stops so the bad text stays visible.
            inputField.clearFocus();
            if (inputField.getError() != null) return;
        }
        float value = valueSupplier.get() + direction * stepSupplier.get();
        // Rounds to four decimals to drop float drift, e.g. 1.00000012 becomes round(10000.0012) /
        // 10000 = 1.0.
        value = Math.round(value * 10000f) / 10000f;
        try {
            // The flag passed to the listener stays true until it accepts a value.
            if (listener.applyValue(value, !changed)) changed = true;
            // Shows the value the supplier now reports, which may differ from the value requested.
            refreshText();
        } catch (RuntimeException invalid) {
            stopRepeat();
            inputField.setError(getContext().getString(R.string.theme_invalid));
        }
    }

    public final void commitInput() {
        if (!inputField.isEnabled()) return;
        try {
            // parseFloat also accepts NaN and Infinity, so the next line rejects non-finite
            // results.
            float value = Float.parseFloat(inputField.getText().toString().trim());
            if (!Float.isFinite(value)) throw new IllegalArgumentException();
            listener.applyValue(value, true);
            inputField.setError(null);
            refreshText();
        } catch (RuntimeException invalid) {
            inputField.setError(getContext().getString(R.string.theme_invalid));
        }
    }

    public final void refreshText() {
        // Leaves the text alone while the user is typing in the field.
        if (inputField.hasFocus()) return;
        inputField.setError(null);
        float value = valueSupplier.get();
        String text = Float.isFinite(value) ? Float.toString(value) : "—";
        // Skips setText when the text is unchanged, so the field is not rewritten on every step.
        if (!TextUtils.equals(inputField.getText(), text)) inputField.setText(text);
    }

    public final void stopRepeat() {
        repeating = false;
        removeCallbacks(repeatTask);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops repeating so that no posted step runs against a detached view.
        stopRepeat();
        super.onDetachedFromWindow();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputField.setEnabled(enabled);
        decreaseButton.setEnabled(enabled);
        increaseButton.setEnabled(enabled);
        if (!enabled) stopRepeat();
    }

    private final class RepeatRunnable implements Runnable {
        @Override public void run() {
            // A run already dequeued after stopRepeat ends here instead of stepping.
            if (!repeating) return;
            step();
            // If step has stopped repeating, this post still happens, but the next run returns at
            // the check above.
            postDelayed(this, 90);
        }
    }
}
