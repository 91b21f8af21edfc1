/*
 * A smudge screen binding built only through its public constructor, with no inflate or bind. It
 * keeps the root layout, two buttons, a check box, a label, a strength seek bar, the GL surface,
 * the smudge view and two text inputs. getRoot returns the root layout.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.elreto.diplus.ui.common.DiGLSurfaceView;
import com.elreto.diplus.ui.common.SmudgeView;

public final class SmudgeViewBinding implements ViewBinding {
    @NonNull public final LinearLayout rootLayout;

    @NonNull public final Button secondButton;

    @NonNull public final Button firstButton;

    @NonNull public final SeekBar strengthSeekBar;

    @NonNull public final SmudgeView smudgeView;

    @NonNull public final TextView labelText;

    @NonNull public final DiGLSurfaceView glSurface;

    @NonNull public final CheckBox enableCheckBox;

    @NonNull public final EditText firstInput;

    @NonNull public final EditText secondInput;

    /**
     * firstButton and secondButton, and firstInput and secondInput, are pairs of the same type.
     * Passing either pair in the wrong order compiles and binds the views crosswise.
     */
    public SmudgeViewBinding(@NonNull LinearLayout rootLayout, @NonNull Button firstButton,
        @NonNull Button secondButton, @NonNull CheckBox enableCheckBox,
        @NonNull TextView labelText, @NonNull SeekBar strengthSeekBar,
        @NonNull DiGLSurfaceView glSurface, @NonNull SmudgeView smudgeView,
        @NonNull Switch enableSwitch, @NonNull EditText firstInput, @NonNull EditText secondInput) {
        this.rootLayout = rootLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.enableCheckBox = enableCheckBox;
        this.labelText = labelText;
        this.strengthSeekBar = strengthSeekBar;
        this.glSurface = glSurface;
        this.smudgeView = smudgeView;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
