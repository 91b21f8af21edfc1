package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Holds the recording settings dialog: a scrolling content area, a switch, seven buttons, two
 * labels and a bottom bar.
 */
public final class ModernRecordingSettingsDialogBinding implements ViewBinding {
    @NonNull public final LinearLayout rootLayout;

    @NonNull public final MaterialButton firstButton;

    @NonNull public final TextView firstLabel;

    @NonNull public final MaterialButton fifthButton;

    @NonNull public final LinearLayout bottomLayout;

    @NonNull public final MaterialButton secondButton;

    @NonNull public final MaterialButton sixthButton;

    @NonNull public final MaterialButton seventhButton;

    @NonNull public final LinearLayout contentLayout;

    @NonNull public final TextView secondLabel;

    @NonNull public final MaterialButton fourthButton;

    @NonNull public final NestedScrollView scrollView;

    @NonNull public final SwitchMaterial enableSwitch;

    @NonNull public final MaterialButton thirdButton;

    /**
     * Seven MaterialButton parameters run in sequence, so callers must keep first through seventh
     * in this exact order. Swapping any two still compiles. The same holds for the two TextView
     * labels and for the three LinearLayouts placed at separate positions.
     */
    public ModernRecordingSettingsDialogBinding(@NonNull LinearLayout rootLayout,
        @NonNull MaterialButton firstButton, @NonNull LinearLayout contentLayout,
        @NonNull NestedScrollView scrollView, @NonNull SwitchMaterial enableSwitch,
        @NonNull MaterialButton secondButton, @NonNull MaterialButton thirdButton,
        @NonNull MaterialButton fourthButton, @NonNull MaterialButton fifthButton,
        @NonNull MaterialButton sixthButton, @NonNull MaterialButton seventhButton,
        @NonNull TextView firstLabel, @NonNull TextView secondLabel,
        @NonNull LinearLayout bottomLayout) {
        this.rootLayout = rootLayout;
        this.firstButton = firstButton;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.enableSwitch = enableSwitch;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.sixthButton = sixthButton;
        this.seventhButton = seventhButton;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.bottomLayout = bottomLayout;
    }

    /**
     * Returns the outer layout, not the scroll view or the content layout inside it.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
