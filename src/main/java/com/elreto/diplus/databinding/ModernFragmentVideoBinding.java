package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

/**
 * Holds the views of the video fragment layout; every field is final and set once in the
 * constructor.
 */
public final class ModernFragmentVideoBinding implements ViewBinding {
    @NonNull public final LinearLayout rootLayout;

    @NonNull public final MaterialButton fifthButton;

    @NonNull public final MaterialButton eighthButton;

    @NonNull public final MaterialButton firstButton;

    @NonNull public final MaterialButton fourthButton;

    @NonNull public final TabLayout tabLayout;

    @NonNull public final TextView titleText;

    @NonNull public final MaterialButton seventhButton;

    @NonNull public final MaterialButton secondButton;

    @NonNull public final MaterialButton sixthButton;

    @NonNull public final Slider progressSlider;

    @NonNull public final MaterialButton thirdButton;

    @NonNull public final ViewPager2 pager;

    @NonNull public final LinearLayout secondaryLayout;

    /**
     * Arguments are positional and several share the MaterialButton type, so swapping two buttons
     * compiles but wires the wrong views. The parameter order differs from the field declaration
     * order.
     */
    public ModernFragmentVideoBinding(@NonNull LinearLayout rootLayout,
        @NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton,
        @NonNull MaterialButton thirdButton, @NonNull MaterialButton fourthButton,
        @NonNull MaterialButton fifthButton, @NonNull MaterialButton sixthButton,
        @NonNull MaterialButton seventhButton, @NonNull MaterialButton eighthButton,
        @NonNull LinearLayout secondaryLayout, @NonNull TextView titleText,
        @NonNull Slider progressSlider, @NonNull ViewPager2 pager,
        @NonNull TabLayout tabLayout) {
        this.rootLayout = rootLayout;
        this.fifthButton = fifthButton;
        this.eighthButton = eighthButton;
        this.firstButton = firstButton;
        this.fourthButton = fourthButton;
        this.tabLayout = tabLayout;
        this.titleText = titleText;
        this.seventhButton = seventhButton;
        this.secondButton = secondButton;
        this.sixthButton = sixthButton;
        this.progressSlider = progressSlider;
        this.thirdButton = thirdButton;
        this.pager = pager;
        this.secondaryLayout = secondaryLayout;
    }

    /**
     * The root is the same LinearLayout passed first to the constructor, never the secondary
     * layout.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
