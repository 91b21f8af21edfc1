/*
 * Builds a number-entry dialog from its arguments bundle alone. newInstance packs the request key,
 * title, labels, starting values and the decimal flag, and onCreateDialog rebuilds the fields from
 * that bundle each time the dialog is created. A NaN second value marks the one-field form. The OK
 * handler is attached only after the dialog is shown, and it parses every shown field through read
 * before any result is set. The created fields are kept in instance fields so the OK handler can
 * read them later.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elreto.diplus.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import app.theme.ModernStyles;

/**
 * Asks for one number, or two (such as the seconds before and after an event). OK sets the
 * fragment result named by the request key on the parent manager: "value", and "secondValue"
 * when a second field is shown. A field that does not hold a number keeps the dialog open.
 */
public final class ModernNumberInputDialogFragment extends DialogFragment {

    /**
     * One-field form: label 0 leaves the field without a hint, and the NaN second value makes
     * onCreateDialog skip the second field.
     */
    public static ModernNumberInputDialogFragment newInstance(String requestKey, int titleRes, double value, boolean decimal) {
        return newInstance(requestKey, titleRes, 0, value, decimal, 0, Double.NaN);
    }

    /**
     * All settings go into the arguments bundle rather than into fields, so they survive the
     * fragment being recreated. Pass Double.NaN as secondValue to show a single field; a label
     * resource of 0 means no hint.
     */
    public static ModernNumberInputDialogFragment newInstance(String requestKey, int titleRes, int labelRes, double value,
                                                              boolean decimal, int secondLabelRes, double secondValue) {
        Bundle arguments = new Bundle();
        arguments.putString("requestKey", requestKey);
        arguments.putInt("title", titleRes);
        arguments.putInt("label", labelRes);
        arguments.putDouble("value", value);
        arguments.putBoolean("decimal", decimal);
        arguments.putInt("secondLabel", secondLabelRes);
        arguments.putDouble("secondValue", secondValue);
        ModernNumberInputDialogFragment fragment = new ModernNumberInputDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Both are set in onCreateDialog. secondInput stays null unless a second value was passed, and
     * the OK handler uses that null both to skip reading it and to leave secondValue out of the
     * result.
     */
    public TextInputEditText firstInput;
    public TextInputEditText secondInput;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle arguments = requireArguments();
        boolean decimal = arguments.getBoolean("decimal");
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp of side padding to pixels; the top gets half of that and the bottom none.
        // For example, at density 2.0 the sides get 40 px and the top 20 px.
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding / 2, padding, 0);
        firstInput = addField(context, column, arguments.getInt("label"), arguments.getDouble("value"), decimal);
        // NaN is also the default here, so a missing key means a single field as well.
        double second = arguments.getDouble("secondValue", Double.NaN);
        if (!Double.isNaN(second)) {
            secondInput = addField(context, column, arguments.getInt("secondLabel"), second, decimal);
        }
        AlertDialog dialog = new MaterialAlertDialogBuilder(context, ModernStyles.themeOverlayRes(context))
                .setTitle(arguments.getInt("title"))
                .setView(column)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The OK button is wired once shown, so an invalid entry can keep the dialog open.
        dialog.setOnShowListener(shown -> {
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setOnClickListener(view -> {
                Double first = read(firstInput);
                // With one field, the second slot is filled with 0, so the null check below can
                // only fail on the first field.
                Double secondRead = secondInput == null ? Double.valueOf(0) : read(secondInput);
                // Both fields have already been read at this point, so each invalid field gets its
                // own error mark in the same click.
                if (first == null || secondRead == null) {
                    return;
                }
                Bundle result = new Bundle();
                result.putDouble("value", first);
                if (secondInput != null) {
                    result.putDouble("secondValue", secondRead);
                }
                // An empty key is used when none was passed. The result goes to the manager that
                // showed this dialog.
                getParentFragmentManager().setFragmentResult(arguments.getString("requestKey", ""), result);
                dismiss();
            });
        });
        return dialog;
    }

    public final TextInputEditText addField(Context context, LinearLayout column, int labelRes, double value, boolean decimal) {
        TextInputLayout layout = new TextInputLayout(context);
        if (labelRes != 0) {
            layout.setHint(getString(labelRes));
        }
        TextInputEditText field = new TextInputEditText(layout.getContext());
        // The signed flag lets a minus sign be typed; the decimal flag is added only in decimal
        // mode.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | (decimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        // Integer mode casts to long, which truncates toward zero, so 2.7 shows as 2. Decimal mode
        // shows the double's own text, so 5 shows as 5.0.
        field.setText(decimal ? String.format(Locale.ROOT, "%s", value) : String.valueOf((long) value));
        layout.addView(field);
        column.addView(layout);
        return field;
    }

    /** The field's number, or null after marking the field as wrong. */
    @Nullable
    public final Double read(TextInputEditText field) {
        try {
            // The text is trimmed, so surrounding spaces are accepted; empty text throws
            // NumberFormatException and takes the error path.
            return Double.parseDouble(String.valueOf(field.getText()).trim());
        } catch (NumberFormatException e) {
            field.setError(getString(R.string.modern_number_invalid));
            return null;
        }
    }
}
