/*
 * Handles taps in the automation settings dialog, choosing the action from the index fixed at
 * construction. Index 0 closes the fragment's dialog, and index 1 builds and shows a separate
 * dialog for typing a manual command. Indexes 2 to 8 each switch the fragment to one scope, and
 * any other index falls back to the COMMANDS scope. The command dialog starts from the fragment's
 * stored command text and takes its accent colour and theme from the fragment and the app theme.
 */
package com.elreto.diplus.ui.modern.setting;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.theme.ModernStyles;

public final class AutomationClickListener implements View.OnClickListener {
    /**
     * Chosen by the caller and read on every click; values outside 0 to 8 all select COMMANDS.
     */
    public final int index;
    public final ModernAutomationSettingsDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0 -> fragment.dismiss();
            case 1 -> {
                LinearLayout container = new LinearLayout(fragment.requireContext());
                container.setOrientation(LinearLayout.VERTICAL);
                container.setPadding(fragment.dp(4), fragment.dp(6), fragment.dp(4), 0);
                TextInputLayout inputLayout = new TextInputLayout(fragment.requireContext(), null,
                        R.attr.textInputOutlinedStyle);
                inputLayout.setHint(com.elreto.diplus.R.string.modern_automation_manual_command_hint);
                inputLayout.setHelperText(fragment.getString(com.elreto.diplus.R.string.modern_automation_manual_command_helper));
                inputLayout.setCounterEnabled(true);
                // The counter limit matches the 4096-character LengthFilter set on the field, so
                // the counter shows the same cap the filter enforces when typing or pasting.
                inputLayout.setCounterMaxLength(4096);
                inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                inputLayout.setBoxBackgroundColor(ContextCompat.getColor(fragment.requireContext(),
                        com.elreto.diplus.R.color.modern_surface));
                inputLayout.setBoxCornerRadii(fragment.dp(14), fragment.dp(14), fragment.dp(14), fragment.dp(14));
                inputLayout.setBoxStrokeColor(fragment.accentColor);
                inputLayout.setBoxStrokeWidth(fragment.dp(1));
                inputLayout.setBoxStrokeWidthFocused(fragment.dp(2));
                TextInputEditText input = new TextInputEditText(fragment.requireContext());
                // The field's own background is removed so that only the outlined box of the
                // surrounding layout frames the text.
                input.setBackground(null);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4096)});
                // The length filter also applies to text set here, so a stored command longer than
                // 4096 characters is cut to that length.
                input.setText(fragment.manualCommandText);
                // The cursor is placed after the prefilled text so editing continues from its end.
                input.setSelection(input.length());
                input.setSingleLine(false);
                input.setMinLines(3);
                input.setMaxLines(6);
                input.setGravity(Gravity.TOP | Gravity.START);
                input.setTextSize(12.0F);
                input.setTypeface(Typeface.MONOSPACE);
                // The keyboard is asked for multi-line text and not to offer suggestions, so a
                // command is entered as typed.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                input.setHorizontallyScrolling(false);
                input.addTextChangedListener(new ErrorClearingWatcher(fragment, inputLayout));
                // The field is added inside the TextInputLayout, which is what lets the layout
                // draw the outline, hint and counter around it.
                inputLayout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fragment.dp(118)));
                container.addView(inputLayout);
                // All three buttons are created with no click listener here; the dialog, field and
                // layout are handed to the show listener below, which runs once the shown dialog
                // has its buttons.
                AlertDialog dialog = new MaterialAlertDialogBuilder(fragment.requireContext(),
                        ModernStyles.getDialogTheme(fragment.requireContext()))
                        .setTitle(com.elreto.diplus.R.string.modern_automation_manual_command_dialog_title)
                        .setView(container, fragment.dp(20), fragment.dp(4), fragment.dp(20), fragment.dp(8))
                        .setNegativeButton(com.elreto.diplus.R.string.modern_automation_cancel, null)
                        .setNeutralButton(com.elreto.diplus.R.string.modern_automation_manual_command_qr, null)
                        .setPositiveButton(com.elreto.diplus.R.string.modern_automation_execute, null)
                        .create();
                dialog.setOnShowListener(new DialogShowListener2(fragment, dialog, input, inputLayout, 0));
                dialog.show();
            }
            case 2 -> fragment.setScope(ModernAutomationSettingsDialogFragment.Scope.PRESET);
            case 3 -> fragment.setScope(ModernAutomationSettingsDialogFragment.Scope.CUSTOM);
            case 4 -> fragment.setScope(ModernAutomationSettingsDialogFragment.Scope.CUSTOM_XIAODI);
            case 5 -> fragment.setScope(ModernAutomationSettingsDialogFragment.Scope.XIAODI);
            case 6 -> fragment.setScope(ModernAutomationSettingsDialogFragment.Scope.MEDIA);
            case 7 -> fragment.setScope(ModernAutomationSettingsDialogFragment.Scope.DATA_ADAPTATION);
            case 8 -> fragment.setScope(ModernAutomationSettingsDialogFragment.Scope.FISHEYE);
            // The default branch means an unexpected index still selects a scope instead of doing
            // nothing.
            default -> fragment.setScope(ModernAutomationSettingsDialogFragment.Scope.COMMANDS);
        }
    }

    public AutomationClickListener(ModernAutomationSettingsDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
