/*
 * Redraws a two-step guide panel from states[0]. A value of 0 shows step one, and any other value
 * shows step two. The views, both buttons and the step-two bitmap are fixed at construction.
 * Changing the shared array and running this again is what moves the panel between steps.
 */
package com.elreto.diplus.ui.modern.setting;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.elreto.diplus.R;

public final class InterconnectQualityUpdater implements Runnable {
    public final ModernInterconnectSettingsDialogFragment fragment;
    /**
     * Read only at index 0 and only inside run(), so the array's contents at the time of each run
     * decide the step.
     */
    public final int[] states;
    public final TextView stepText;
    public final TextView titleText;
    public final ImageView imageView;
    public final TextView descText;
    public final MaterialButton actionButton;
    public final Bitmap bitmap;
    public final MaterialButton nextButton;

    @Override
    public final void run() {
        boolean firstStep = states[0] == 0;
        stepText.setText(firstStep ? R.string.modern_interconnect_qly_step_one : R.string.modern_interconnect_qly_step_two);
        // The step label uses the fragment's accent colour on step one and the success colour on
        // step two.
        stepText.setTextColor(firstStep ? fragment.accentColor
                : ContextCompat.getColor(fragment.requireContext(), R.color.modern_success));
        titleText.setText(firstStep ? R.string.modern_interconnect_qly_step_one_title
                : R.string.modern_interconnect_qly_step_two_title);
        int buttonText;
        if (firstStep) {
            // Step one shows a drawable resource, and step two shows the bitmap passed in.
            imageView.setImageResource(R.drawable.xcx);
            descText.setText(R.string.modern_interconnect_qly_step_one_desc);
            buttonText = R.string.modern_interconnect_qly_next;
        } else {
            imageView.setImageBitmap(bitmap);
            // The route and warning texts are joined with a blank line between them.
            descText.setText(fragment.getString(R.string.modern_interconnect_qly_step_two_route) + "\n\n"
                    + fragment.getString(R.string.modern_interconnect_qly_step_two_warning));
            buttonText = R.string.modern_interconnect_qly_done;
        }
        actionButton.setText(buttonText);
        // nextButton is hidden on step one and shown on step two, while actionButton stays visible
        // and only its label changes.
        nextButton.setVisibility(firstStep ? View.GONE : View.VISIBLE);
    }

    public InterconnectQualityUpdater(
            ModernInterconnectSettingsDialogFragment fragment,
            int[] states,
            TextView stepText,
            TextView titleText,
            ImageView imageView,
            TextView descText,
            MaterialButton actionButton,
            Bitmap bitmap,
            MaterialButton nextButton) {
        this.fragment = fragment;
        this.states = states;
        this.stepText = stepText;
        this.titleText = titleText;
        this.imageView = imageView;
        this.descText = descText;
        this.actionButton = actionButton;
        this.bitmap = bitmap;
        this.nextButton = nextButton;
    }
}
