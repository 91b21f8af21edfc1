package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of the fisheye automation screen as final fields set once in the constructor;
 * none can be swapped later, so a layout change means building a new binding.
 */
public final class ActivityFisheyeAutomationBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialButton bottomAutoMaticSelect;

    /**
     * This is the only EditText here, so it is the one field whose text the user can type; its
     * content arrives as text and has to be parsed before use as a number.
     */
    @NonNull
    public final EditText bottomOriginalViewRclHoldindTime;

    @NonNull
    public final TextView bottomOriginalViewRclHoldindTimeTest;

    @NonNull
    public final LinearLayout bottomViewCottent;

    @NonNull
    public final LinearLayout bottomViewHide;

    /**
     * Uses the platform Switch, not SwitchMaterial as in the other calibration bindings, so
     * styling and listener code written for one does not carry over unchanged.
     */
    @NonNull
    public final Switch bottomViewSwitch;

    @NonNull
    public final MaterialButton bottomViewTest;

    @NonNull
    public final CheckBox carBodyCondition;

    @NonNull
    public final MaterialButton carBodyConditionTest;

    @NonNull
    public final CheckBox chassisWebCondition;

    @NonNull
    public final CheckBox rearLeftCondition;

    @NonNull
    public final CheckBox rearRightCondition;

    /**
     * The name starts with "right" but it sits among the rear fields in both the field list and
     * the constructor order; code must refer to it by this exact name.
     */
    @NonNull
    public final TextView rightLeftCameraHolidTime;

    @NonNull
    public final MaterialButton rearRightConditionTest;

    @NonNull
    public final TextView rightLeftCameraTitle;

    @NonNull
    public final MaterialButton rightLeftCameraTest;

    @NonNull
    public final MaterialButton rightOriginalRclReset;

    @NonNull
    public final TextView rightOriginalRclTime;

    @NonNull
    public final MaterialButton rightOriginalRclTest;

    @NonNull
    public final TextView sequentialOpen;

    @NonNull
    public final MaterialButton sequentialOpenReset;

    @NonNull
    public final MaterialButton sequentialOpenTest;

    @NonNull
    public final MaterialButton topAngelCameraHolidReset;

    @NonNull
    public final MaterialButton topAngelCameraHolidTest;

    @NonNull
    public final CheckBox topDownCondition;

    @NonNull
    public final MaterialButton topDownConditionTest;

    /**
     * The three web top check boxes are separate fields, not a list, so code that checks all of
     * them has to name each one.
     */
    @NonNull
    public final CheckBox webTopCondition;

    @NonNull
    public final CheckBox webTopCondition2;

    @NonNull
    public final CheckBox webTopCondition3;

    @NonNull
    public final MaterialButton webTopConditionTest;

    @NonNull
    public final LinearLayout webViewHolidLayout;

    @NonNull
    public final TextView webViewHolidTitle;

    /**
     * A RadioGroup allows at most one checked child, so a selection made here replaces any earlier
     * one within the group.
     */
    @NonNull
    public final RadioGroup webViewSelector;

    @NonNull
    public final LinearLayout webViewStatus;

    /**
     * Thirty-five views in a fixed order; many neighbours share a type, such as CheckBox or
     * MaterialButton, so swapped arguments still compile and wire the wrong control.
     */
    public ActivityFisheyeAutomationBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton bottomAutoMaticSelect,
            @NonNull EditText bottomOriginalViewRclHoldindTime,
            @NonNull TextView bottomOriginalViewRclHoldindTimeTest,
            @NonNull LinearLayout bottomViewCottent, @NonNull LinearLayout bottomViewHide,
            @NonNull Switch bottomViewSwitch, @NonNull MaterialButton bottomViewTest,
            @NonNull CheckBox carBodyCondition, @NonNull MaterialButton carBodyConditionTest,
            @NonNull CheckBox chassisWebCondition, @NonNull CheckBox rearLeftCondition,
            @NonNull CheckBox rearRightCondition, @NonNull TextView rightLeftCameraHolidTime,
            @NonNull MaterialButton rearRightConditionTest,
            @NonNull TextView rightLeftCameraTitle,
            @NonNull MaterialButton rightLeftCameraTest, @NonNull MaterialButton rightOriginalRclReset,
            @NonNull TextView rightOriginalRclTime, @NonNull MaterialButton rightOriginalRclTest,
            @NonNull TextView sequentialOpen, @NonNull MaterialButton sequentialOpenReset,
            @NonNull MaterialButton sequentialOpenTest,
            @NonNull MaterialButton topAngelCameraHolidReset,
            @NonNull MaterialButton topAngelCameraHolidTest,
            @NonNull CheckBox topDownCondition, @NonNull MaterialButton topDownConditionTest,
            @NonNull CheckBox webTopCondition, @NonNull CheckBox webTopCondition2,
            @NonNull CheckBox webTopCondition3, @NonNull MaterialButton webTopConditionTest,
            @NonNull LinearLayout webViewHolidLayout, @NonNull TextView webViewHolidTitle,
            @NonNull RadioGroup webViewSelector, @NonNull LinearLayout webViewStatus) {
        this.rootView = rootView;
        this.bottomAutoMaticSelect = bottomAutoMaticSelect;
        this.bottomOriginalViewRclHoldindTime = bottomOriginalViewRclHoldindTime;
        this.bottomOriginalViewRclHoldindTimeTest = bottomOriginalViewRclHoldindTimeTest;
        this.bottomViewCottent = bottomViewCottent;
        this.bottomViewHide = bottomViewHide;
        this.bottomViewSwitch = bottomViewSwitch;
        this.bottomViewTest = bottomViewTest;
        this.carBodyCondition = carBodyCondition;
        this.carBodyConditionTest = carBodyConditionTest;
        this.chassisWebCondition = chassisWebCondition;
        this.rearLeftCondition = rearLeftCondition;
        this.rearRightCondition = rearRightCondition;
        this.rightLeftCameraHolidTime = rightLeftCameraHolidTime;
        this.rearRightConditionTest = rearRightConditionTest;
        this.rightLeftCameraTitle = rightLeftCameraTitle;
        this.rightLeftCameraTest = rightLeftCameraTest;
        this.rightOriginalRclReset = rightOriginalRclReset;
        this.rightOriginalRclTime = rightOriginalRclTime;
        this.rightOriginalRclTest = rightOriginalRclTest;
        this.sequentialOpen = sequentialOpen;
        this.sequentialOpenReset = sequentialOpenReset;
        this.sequentialOpenTest = sequentialOpenTest;
        this.topAngelCameraHolidReset = topAngelCameraHolidReset;
        this.topAngelCameraHolidTest = topAngelCameraHolidTest;
        this.topDownCondition = topDownCondition;
        this.topDownConditionTest = topDownConditionTest;
        this.webTopCondition = webTopCondition;
        this.webTopCondition2 = webTopCondition2;
        this.webTopCondition3 = webTopCondition3;
        this.webTopConditionTest = webTopConditionTest;
        this.webViewHolidLayout = webViewHolidLayout;
        this.webViewHolidTitle = webViewHolidTitle;
        this.webViewSelector = webViewSelector;
        this.webViewStatus = webViewStatus;
    }

    /**
     * Returns the constructor's LinearLayout, the parent of every other field in this binding.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
