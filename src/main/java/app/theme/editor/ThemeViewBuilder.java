/*
 * Static helpers that append labelled input controls to a LinearLayout and wire each one to a
 * callback through its own listener class. Each helper adds its label or hint before the control,
 * so they appear in that order in the container.
 */
package app.theme.editor;

import android.content.Context;
import android.text.InputType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;

/**
 * Utility for building theme editor UI components.
 */
public final class ThemeViewBuilder {

    public static void addSpinner(Context ctx, LinearLayout container, int labelRes,
            int[] choiceRes, int selected, PreviewStateIntConsumer onChange) {
        android.widget.TextView label = new android.widget.TextView(ctx);
        label.setText(labelRes);
        container.addView(label);
        // Resolves each choice resource to a string; the order of choiceRes sets the spinner
        // positions, so selected is an index into it.
        String[] labels = new String[choiceRes.length];
        for (int i = 0; i < choiceRes.length; i++)
            labels[i] = ctx.getString(choiceRes[i]);
        Spinner spinner = new Spinner(ctx);
        spinner.setContentDescription(ctx.getString(labelRes));
        spinner.setAdapter(new android.widget.ArrayAdapter<>(ctx,
                android.R.layout.simple_spinner_dropdown_item, labels));
        spinner.setSelection(selected);
        container.addView(spinner);
        spinner.setOnItemSelectedListener(new TouchListener(onChange));
    }

    public static void addSeekBar(Context ctx, LinearLayout container, int labelRes,
            int value, PreviewStateIntConsumer onChange) {
        android.widget.TextView label = new android.widget.TextView(ctx);
        // labelRes is a format string taking the current value, and the same text doubles as the
        // content description so it can be announced.
        label.setText(ctx.getString(labelRes, value));
        container.addView(label);
        SeekBar seekBar = new SeekBar(ctx);
        // The range is 0 to 100, so value and progress updates fall in that range.
        seekBar.setMax(100);
        seekBar.setProgress(value);
        seekBar.setContentDescription(ctx.getString(labelRes, value));
        container.addView(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(label, ctx, labelRes, onChange));
    }

    public static TextInputLayout addTextInput(Context ctx, LinearLayout container, int hintRes,
            Integer value, int minimum, PreviewIntConsumer onChange) {
        TextInputLayout layout = new TextInputLayout(ctx);
        layout.setHint(ctx.getString(hintRes));
        // The helper text shows the accepted range, from minimum up to 999.
        layout.setHelperText(ctx.getString(R.string.theme_sim_number_hint, minimum, 999));
        TextInputEditText edit = new TextInputEditText(ctx);
        edit.setSingleLine(true);
        // Signed input is allowed only when minimum is negative, so a minimum of 0 gives a
        // digits-only keyboard.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER
                | (minimum < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
        // A null value leaves the field empty rather than showing a number.
        edit.setText(value == null ? "" : Integer.toString(value));
        layout.addView(edit);
        container.addView(layout);
        // The watcher is added after setText, so the initial text does not reach onChange.
        edit.addTextChangedListener(new RangeTextWatcher(layout, onChange, minimum, ctx));
        return layout;
    }

}
