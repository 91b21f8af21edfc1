package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding for the fisheye dewarp calibration screen. Besides plain views it holds many
 * FisheyeDewarpSliderBinding fields, each a nested binding for one included slider block, so one
 * slider's parts are reached through its own field.
 */
public final class ActivityFisheyeDewarpCalibrationBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialButton adBtn0SubCa;

    @NonNull
    public final SwitchMaterial adChassisSubViewSwitch;

    @NonNull
    public final SwitchMaterial adOnOffSwitch;

    /**
     * A toggle group, so code has to read which child button is checked instead of treating the
     * group as one button.
     */
    @NonNull
    public final MaterialButtonToggleGroup adSelectBtnGroup;

    @NonNull
    public final MaterialButton brightnessAdd;

    @NonNull
    public final MaterialButton brightnessReduce;

    @NonNull
    public final TextView brightnessTv;

    /**
     * carX displays a value, and carXAdd, carXReduce and carXReset below are its only controls
     * held in this binding; any step size or limits live outside this class.
     */
    @NonNull
    public final TextView carX;

    @NonNull
    public final MaterialButton carXAdd;

    @NonNull
    public final MaterialButton carXReduce;

    @NonNull
    public final MaterialButton carXReset;

    /**
     * This is the first of the nested slider bindings. Each one is a separate instance, so
     * changing one slider's parts leaves the others alone even though they share a layout type.
     */
    @NonNull
    public final FisheyeDewarpSliderBinding deviceAutoSlider;

    @NonNull
    public final FisheyeDewarpSliderBinding deviceOneScaleSlider;

    @NonNull
    public final SwitchMaterial dewarpAdOpoSwitch;

    @NonNull
    public final TextView dewarpAdOpoSwitchTitle;

    @NonNull
    public final FisheyeDewarpSliderBinding dewarpAutoScaleSlider;

    @NonNull
    public final FisheyeDewarpSliderBinding dewarpDownScaleSlider;

    @NonNull
    public final FisheyeDewarpSliderBinding dewarpOneScaleSlider;

    @NonNull
    public final SwitchMaterial dewarpOnOffSwitch;

    @NonNull
    public final SwitchMaterial dewarpSubViewSwitch;

    @NonNull
    public final MaterialButtonToggleGroup dewarpSubViewSelectBtnGroup;

    @NonNull
    public final SwitchMaterial myPlayerLoopSwitch;

    @NonNull
    public final FisheyeDewarpSliderBinding myPlayerSpeedSlider;

    @NonNull
    public final SwitchMaterial myPlayerTransferSwitch;

    /**
     * This is a MaterialButton despite sitting beside the switch of a similar name, so it takes
     * click listeners, not checked-change listeners.
     */
    @NonNull
    public final MaterialButton myPlayerTransferSwitchReset;

    @NonNull
    public final MaterialCardView playingPositionCard;

    @NonNull
    public final SwitchMaterial recordVodSwitch;

    @NonNull
    public final MaterialButton rightLeftCameraDisCor;

    @NonNull
    public final TextView rightLeftCameraHolidTime;

    @NonNull
    public final MaterialButton rightLeftCameraReset;

    @NonNull
    public final MaterialButton rightLeftCameraTest;

    /**
     * One of three toggle groups here, with adSelectBtnGroup and dewarpSubViewSelectBtnGroup; they
     * are separate fields, so a selection in one does not change the others.
     */
    @NonNull
    public final MaterialButtonToggleGroup rightRefSelctBtnGroup;

    @NonNull
    public final TextView rightTransferY;

    @NonNull
    public final MaterialButton rightTransferYAdd;

    @NonNull
    public final MaterialButton rightTransferYReduce;

    @NonNull
    public final SwitchMaterial rightViewScreenVisibility;

    @NonNull
    public final FisheyeDewarpSliderBinding rightViewScreenXYDDependentSlider;

    @NonNull
    public final MaterialCardView rightViewScrollView;

    @NonNull
    public final TextView roadMarkAmount;

    @NonNull
    public final LinearLayout rootFisheyeDewarpParking;

    @NonNull
    public final TextView scrollViewBrightness;

    /**
     * The slider0 to slider8 fields keep their index in the name, and that index is the only order
     * this binding gives them, with no array of them kept.
     */
    @NonNull
    public final FisheyeDewarpSliderBinding slider0zoomSd;

    @NonNull
    public final FisheyeDewarpSliderBinding slider1zoomSd;

    @NonNull
    public final FisheyeDewarpSliderBinding slider2wdhSSd;

    @NonNull
    public final FisheyeDewarpSliderBinding slider3zoomSd2;

    @NonNull
    public final FisheyeDewarpSliderBinding slider4offsetSd;

    @NonNull
    public final FisheyeDewarpSliderBinding slider5depth;

    @NonNull
    public final FisheyeDewarpSliderBinding slider6angleSd;

    @NonNull
    public final FisheyeDewarpSliderBinding slider7s2highSd;

    @NonNull
    public final FisheyeDewarpSliderBinding slider8tpPosSd;

    @NonNull
    public final SwitchMaterial subviewSwitch;

    @NonNull
    public final TextView subviewSwitchTitle;

    /**
     * Declared as a TextView although the name ends in "Slider", so it carries text and has no
     * slider parts.
     */
    @NonNull
    public final TextView subviewViewScreenXYDDependentSlider;

    @NonNull
    public final MaterialButton textViewScrollAllTestBtn;

    @NonNull
    public final MaterialButton textViewScrollAllZeroBtn;

    @NonNull
    public final MaterialButton textViewScrollAllZeroBtn2;

    @NonNull
    public final MaterialButton textViewScrollCodeByLandMarkBtn;

    @NonNull
    public final MaterialButton textViewScrollCodeByLandMarkTestBtn;

    @NonNull
    public final FisheyeDewarpSliderBinding textViewScrollCodeByLandMarkXHigherBtn;

    /**
     * The only NestedScrollView here; its contents scroll inside it, while views outside it stay
     * in place.
     */
    @NonNull
    public final NestedScrollView textViewScrollView;

    @NonNull
    public final TabLayout tlTabs0;

    @NonNull
    public final MaterialButton virtualGpsDemo;

    @NonNull
    public final TextView xText;

    /**
     * This card and xyScrollViewTirePath are separate MaterialCardViews, each followed by the
     * sliders named after it in the field order.
     */
    @NonNull
    public final MaterialCardView xyScrollView;

    @NonNull
    public final FisheyeDewarpSliderBinding xyScrollViewSlider1;

    @NonNull
    public final FisheyeDewarpSliderBinding xyScrollViewSlider1TpSt;

    @NonNull
    public final MaterialCardView xyScrollViewTirePath;

    @NonNull
    public final FisheyeDewarpSliderBinding xyScrollViewTirePathSlider2;

    @NonNull
    public final FisheyeDewarpSliderBinding xyScrollViewTirePathSlider2T0Y;

    @NonNull
    public final FisheyeDewarpSliderBinding xyScrollViewTirePathSlider2T0YSlTTT;

    @NonNull
    public final FisheyeDewarpSliderBinding xyScrollViewTirePathSlider2T1Y;

    /**
     * Seventy views, passed in field declaration order. Runs of the same type, such as the
     * FisheyeDewarpSliderBinding and MaterialButton runs, let a swapped pair compile while wiring
     * the wrong control, so keep this order matching the fields.
     */
    public ActivityFisheyeDewarpCalibrationBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton adBtn0SubCa, @NonNull SwitchMaterial adChassisSubViewSwitch,
            @NonNull SwitchMaterial adOnOffSwitch, @NonNull MaterialButtonToggleGroup adSelectBtnGroup,
            @NonNull MaterialButton brightnessAdd, @NonNull MaterialButton brightnessReduce,
            @NonNull TextView brightnessTv, @NonNull TextView carX, @NonNull MaterialButton carXAdd,
            @NonNull MaterialButton carXReduce, @NonNull MaterialButton carXReset,
            @NonNull FisheyeDewarpSliderBinding deviceAutoSlider,
            @NonNull FisheyeDewarpSliderBinding deviceOneScaleSlider,
            @NonNull SwitchMaterial dewarpAdOpoSwitch, @NonNull TextView dewarpAdOpoSwitchTitle,
            @NonNull FisheyeDewarpSliderBinding dewarpAutoScaleSlider,
            @NonNull FisheyeDewarpSliderBinding dewarpDownScaleSlider,
            @NonNull FisheyeDewarpSliderBinding dewarpOneScaleSlider,
            @NonNull SwitchMaterial dewarpOnOffSwitch, @NonNull SwitchMaterial dewarpSubViewSwitch,
            @NonNull MaterialButtonToggleGroup dewarpSubViewSelectBtnGroup,
            @NonNull SwitchMaterial myPlayerLoopSwitch,
            @NonNull FisheyeDewarpSliderBinding myPlayerSpeedSlider,
            @NonNull SwitchMaterial myPlayerTransferSwitch,
            @NonNull MaterialButton myPlayerTransferSwitchReset,
            @NonNull MaterialCardView playingPositionCard, @NonNull SwitchMaterial recordVodSwitch,
            @NonNull MaterialButton rightLeftCameraDisCor, @NonNull TextView rightLeftCameraHolidTime,
            @NonNull MaterialButton rightLeftCameraReset, @NonNull MaterialButton rightLeftCameraTest,
            @NonNull MaterialButtonToggleGroup rightRefSelctBtnGroup,
            @NonNull TextView rightTransferY, @NonNull MaterialButton rightTransferYAdd,
            @NonNull MaterialButton rightTransferYReduce,
            @NonNull SwitchMaterial rightViewScreenVisibility,
            @NonNull FisheyeDewarpSliderBinding rightViewScreenXYDDependentSlider,
            @NonNull MaterialCardView rightViewScrollView, @NonNull TextView roadMarkAmount,
            @NonNull LinearLayout rootFisheyeDewarpParking, @NonNull TextView scrollViewBrightness,
            @NonNull FisheyeDewarpSliderBinding slider0zoomSd,
            @NonNull FisheyeDewarpSliderBinding slider1zoomSd,
            @NonNull FisheyeDewarpSliderBinding slider2wdhSSd,
            @NonNull FisheyeDewarpSliderBinding slider3zoomSd2,
            @NonNull FisheyeDewarpSliderBinding slider4offsetSd,
            @NonNull FisheyeDewarpSliderBinding slider5depth, @NonNull FisheyeDewarpSliderBinding slider6angleSd,
            @NonNull FisheyeDewarpSliderBinding slider7s2highSd,
            @NonNull FisheyeDewarpSliderBinding slider8tpPosSd,
            @NonNull SwitchMaterial subviewSwitch, @NonNull TextView subviewSwitchTitle,
            @NonNull TextView subviewViewScreenXYDDependentSlider,
            @NonNull MaterialButton textViewScrollAllTestBtn,
            @NonNull MaterialButton textViewScrollAllZeroBtn,
            @NonNull MaterialButton textViewScrollAllZeroBtn2,
            @NonNull MaterialButton textViewScrollCodeByLandMarkBtn,
            @NonNull MaterialButton textViewScrollCodeByLandMarkTestBtn,
            @NonNull FisheyeDewarpSliderBinding textViewScrollCodeByLandMarkXHigherBtn,
            @NonNull NestedScrollView textViewScrollView, @NonNull TabLayout tlTabs0,
            @NonNull MaterialButton virtualGpsDemo, @NonNull TextView xText,
            @NonNull MaterialCardView xyScrollView,
            @NonNull FisheyeDewarpSliderBinding xyScrollViewSlider1,
            @NonNull FisheyeDewarpSliderBinding xyScrollViewSlider1TpSt,
            @NonNull MaterialCardView xyScrollViewTirePath,
            @NonNull FisheyeDewarpSliderBinding xyScrollViewTirePathSlider2,
            @NonNull FisheyeDewarpSliderBinding xyScrollViewTirePathSlider2T0Y,
            @NonNull FisheyeDewarpSliderBinding xyScrollViewTirePathSlider2T0YSlTTT,
            @NonNull FisheyeDewarpSliderBinding xyScrollViewTirePathSlider2T1Y) {
        // Each assignment only stores a reference; no listener, value or visibility is set here,
        // so all setup falls to the code that owns the binding.
        this.rootView = rootView;
        this.adBtn0SubCa = adBtn0SubCa;
        this.adChassisSubViewSwitch = adChassisSubViewSwitch;
        this.adOnOffSwitch = adOnOffSwitch;
        this.adSelectBtnGroup = adSelectBtnGroup;
        this.brightnessAdd = brightnessAdd;
        this.brightnessReduce = brightnessReduce;
        this.brightnessTv = brightnessTv;
        this.carX = carX;
        this.carXAdd = carXAdd;
        this.carXReduce = carXReduce;
        this.carXReset = carXReset;
        this.deviceAutoSlider = deviceAutoSlider;
        this.deviceOneScaleSlider = deviceOneScaleSlider;
        this.dewarpAdOpoSwitch = dewarpAdOpoSwitch;
        this.dewarpAdOpoSwitchTitle = dewarpAdOpoSwitchTitle;
        this.dewarpAutoScaleSlider = dewarpAutoScaleSlider;
        this.dewarpDownScaleSlider = dewarpDownScaleSlider;
        this.dewarpOneScaleSlider = dewarpOneScaleSlider;
        this.dewarpOnOffSwitch = dewarpOnOffSwitch;
        this.dewarpSubViewSwitch = dewarpSubViewSwitch;
        this.dewarpSubViewSelectBtnGroup = dewarpSubViewSelectBtnGroup;
        this.myPlayerLoopSwitch = myPlayerLoopSwitch;
        this.myPlayerSpeedSlider = myPlayerSpeedSlider;
        this.myPlayerTransferSwitch = myPlayerTransferSwitch;
        this.myPlayerTransferSwitchReset = myPlayerTransferSwitchReset;
        this.playingPositionCard = playingPositionCard;
        this.recordVodSwitch = recordVodSwitch;
        this.rightLeftCameraDisCor = rightLeftCameraDisCor;
        this.rightLeftCameraHolidTime = rightLeftCameraHolidTime;
        this.rightLeftCameraReset = rightLeftCameraReset;
        this.rightLeftCameraTest = rightLeftCameraTest;
        this.rightRefSelctBtnGroup = rightRefSelctBtnGroup;
        this.rightTransferY = rightTransferY;
        this.rightTransferYAdd = rightTransferYAdd;
        this.rightTransferYReduce = rightTransferYReduce;
        this.rightViewScreenVisibility = rightViewScreenVisibility;
        this.rightViewScreenXYDDependentSlider = rightViewScreenXYDDependentSlider;
        this.rightViewScrollView = rightViewScrollView;
        this.roadMarkAmount = roadMarkAmount;
        this.rootFisheyeDewarpParking = rootFisheyeDewarpParking;
        this.scrollViewBrightness = scrollViewBrightness;
        this.slider0zoomSd = slider0zoomSd;
        this.slider1zoomSd = slider1zoomSd;
        this.slider2wdhSSd = slider2wdhSSd;
        this.slider3zoomSd2 = slider3zoomSd2;
        this.slider4offsetSd = slider4offsetSd;
        this.slider5depth = slider5depth;
        this.slider6angleSd = slider6angleSd;
        this.slider7s2highSd = slider7s2highSd;
        this.slider8tpPosSd = slider8tpPosSd;
        this.subviewSwitch = subviewSwitch;
        this.subviewSwitchTitle = subviewSwitchTitle;
        this.subviewViewScreenXYDDependentSlider = subviewViewScreenXYDDependentSlider;
        this.textViewScrollAllTestBtn = textViewScrollAllTestBtn;
        this.textViewScrollAllZeroBtn = textViewScrollAllZeroBtn;
        this.textViewScrollAllZeroBtn2 = textViewScrollAllZeroBtn2;
        this.textViewScrollCodeByLandMarkBtn = textViewScrollCodeByLandMarkBtn;
        this.textViewScrollCodeByLandMarkTestBtn = textViewScrollCodeByLandMarkTestBtn;
        this.textViewScrollCodeByLandMarkXHigherBtn = textViewScrollCodeByLandMarkXHigherBtn;
        this.textViewScrollView = textViewScrollView;
        this.tlTabs0 = tlTabs0;
        this.virtualGpsDemo = virtualGpsDemo;
        this.xText = xText;
        this.xyScrollView = xyScrollView;
        this.xyScrollViewSlider1 = xyScrollViewSlider1;
        this.xyScrollViewSlider1TpSt = xyScrollViewSlider1TpSt;
        this.xyScrollViewTirePath = xyScrollViewTirePath;
        this.xyScrollViewTirePathSlider2 = xyScrollViewTirePathSlider2;
        this.xyScrollViewTirePathSlider2T0Y = xyScrollViewTirePathSlider2T0Y;
        this.xyScrollViewTirePathSlider2T0YSlTTT = xyScrollViewTirePathSlider2T0YSlTTT;
        this.xyScrollViewTirePathSlider2T1Y = xyScrollViewTirePathSlider2T1Y;
    }

    /**
     * Returns the outer LinearLayout, not rootFisheyeDewarpParking, which is a separate inner
     * field with a similar name.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
