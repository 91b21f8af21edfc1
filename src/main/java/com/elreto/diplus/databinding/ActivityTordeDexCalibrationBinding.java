/*
 * Holds references to a LinearLayout root and eleven controls, among them a SurfaceView, a
 * FrameLayout and a TabLayout. The class has no inflate or bind factory, so code elsewhere must
 * find each view and pass it to the public constructor; getRoot then returns the root it was
 * given.
 */
package com.elreto.diplus.databinding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

public final class ActivityTordeDexCalibrationBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialButton tordeDexLoadRef2DBtn;

    @NonNull
    public final MaterialButton tordeDexLoadRef3DBtn;

    @NonNull
    public final SwitchMaterial tordeDexOnOffSwitch;

    @NonNull
    public final SwitchMaterial blendSwitch;

    /**
     * Bound as a plain SurfaceView; this class neither creates nor manages its surface.
     */
    @NonNull
    public final SurfaceView frontRtsp;

    @NonNull
    public final FrameLayout glContainer;

    @NonNull
    public final MaterialButton loadCaliButton;

    @NonNull
    public final LinearLayout parkingAssistControls;

    @NonNull
    public final MaterialButton parkingLineButton;

    @NonNull
    public final TextView pathReading;

    @NonNull
    public final TabLayout settingTab;

    /**
     * Stores the twelve arguments as given, with no null or type checks. Because nothing here
     * looks views up, a wrong or null argument only shows up when a field is used.
     */
    public ActivityTordeDexCalibrationBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton tordeDexLoadRef2DBtn, @NonNull MaterialButton tordeDexLoadRef3DBtn,
            @NonNull SwitchMaterial tordeDexOnOffSwitch, @NonNull SwitchMaterial blendSwitch,
            @NonNull SurfaceView frontRtsp, @NonNull FrameLayout glContainer,
            @NonNull MaterialButton loadCaliButton, @NonNull LinearLayout parkingAssistControls,
            @NonNull MaterialButton parkingLineButton, @NonNull TextView pathReading,
            @NonNull TabLayout settingTab) {
        this.rootView = rootView;
        this.tordeDexLoadRef2DBtn = tordeDexLoadRef2DBtn;
        this.tordeDexLoadRef3DBtn = tordeDexLoadRef3DBtn;
        this.tordeDexOnOffSwitch = tordeDexOnOffSwitch;
        this.blendSwitch = blendSwitch;
        this.frontRtsp = frontRtsp;
        this.glContainer = glContainer;
        this.loadCaliButton = loadCaliButton;
        this.parkingAssistControls = parkingAssistControls;
        this.parkingLineButton = parkingLineButton;
        this.pathReading = pathReading;
        this.settingTab = settingTab;
    }

    /**
     * Returns whatever root the constructor received.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
