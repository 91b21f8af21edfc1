/*
 * Holds the views of the activity_roi layout so the screen can reach them without repeated
 * lookups. inflate builds the layout with no parent and hands the root to bind. bind looks up each
 * child by id in a fixed order and stops at the first one absent, throwing a NullPointerException
 * that names that resource. Only when every lookup succeeds is the binding built, with the root
 * cast to LinearLayout.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.common.DiGLSurfaceView;
import com.elreto.diplus.ui.common.SmudgeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Binding for layout activity_roi: one field per view that the screen's code looks up, in layout
 * order.
 */
public final class ActivityRoiBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextureView previewTexture;

    @NonNull
    public final DiGLSurfaceView previewView;

    @NonNull
    public final SmudgeView smudgeView;

    @NonNull
    public final SwitchMaterial enabledToggle;

    @NonNull
    public final CheckBox eraseCheck;

    @NonNull
    public final CheckBox modeCheck;

    @NonNull
    public final EditText valueText;

    @NonNull
    public final EditText firstPercentInput;

    @NonNull
    public final EditText secondPercentInput;

    @NonNull
    public final MaterialButton previewButton;

    @NonNull
    public final MaterialButton saveButton;

    /**
     * Takes views that are already resolved; nothing here checks them, so only bind guarantees
     * they are present and a direct caller must pass non-null views itself.
     */
    public ActivityRoiBinding(@NonNull LinearLayout rootView,
            @NonNull TextureView previewTexture,
            @NonNull DiGLSurfaceView previewView,
            @NonNull SmudgeView smudgeView,
            @NonNull SwitchMaterial enabledToggle,
            @NonNull CheckBox eraseCheck,
            @NonNull CheckBox modeCheck,
            @NonNull EditText valueText,
            @NonNull EditText firstPercentInput,
            @NonNull EditText secondPercentInput,
            @NonNull MaterialButton previewButton,
            @NonNull MaterialButton saveButton) {
        this.rootView = rootView;
        this.previewTexture = previewTexture;
        this.previewView = previewView;
        this.smudgeView = smudgeView;
        this.enabledToggle = enabledToggle;
        this.eraseCheck = eraseCheck;
        this.modeCheck = modeCheck;
        this.valueText = valueText;
        this.firstPercentInput = firstPercentInput;
        this.secondPercentInput = secondPercentInput;
        this.previewButton = previewButton;
        this.saveButton = saveButton;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRoiBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and attach false, so no parent layout params are applied and
        // the caller must attach the root itself.
        return bind(inflater.inflate(R.layout.activity_roi, null, false));
    }

    @NonNull
    public static ActivityRoiBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that missing() can name the exact view that
        // failed.
        int id;
        id = R.id.previewTexture;
        // findChildViewById searches the root's descendants; the typed assignment casts the
        // result, so a view of another class under this id throws ClassCastException instead of
        // being reported as missing.
        TextureView previewTexture = ViewBindings.findChildViewById(rootView, id);
        if (previewTexture == null) {
            // The return only satisfies the method's type; missing always throws, so bind never
            // returns a partial binding.
            return missing(rootView, id);
        }
        id = R.id.previewView;
        DiGLSurfaceView previewView = ViewBindings.findChildViewById(rootView, id);
        if (previewView == null) {
            return missing(rootView, id);
        }
        id = R.id.smudgeView;
        SmudgeView smudgeView = ViewBindings.findChildViewById(rootView, id);
        if (smudgeView == null) {
            return missing(rootView, id);
        }
        id = R.id.enabledToggle;
        SwitchMaterial enabledToggle = ViewBindings.findChildViewById(rootView, id);
        if (enabledToggle == null) {
            return missing(rootView, id);
        }
        id = R.id.eraseCheck;
        CheckBox eraseCheck = ViewBindings.findChildViewById(rootView, id);
        if (eraseCheck == null) {
            return missing(rootView, id);
        }
        id = R.id.modeCheck;
        CheckBox modeCheck = ViewBindings.findChildViewById(rootView, id);
        if (modeCheck == null) {
            return missing(rootView, id);
        }
        id = R.id.valueText;
        EditText valueText = ViewBindings.findChildViewById(rootView, id);
        if (valueText == null) {
            return missing(rootView, id);
        }
        id = R.id.firstPercentInput;
        EditText firstPercentInput = ViewBindings.findChildViewById(rootView, id);
        if (firstPercentInput == null) {
            return missing(rootView, id);
        }
        id = R.id.secondPercentInput;
        EditText secondPercentInput = ViewBindings.findChildViewById(rootView, id);
        if (secondPercentInput == null) {
            return missing(rootView, id);
        }
        id = R.id.previewButton;
        MaterialButton previewButton = ViewBindings.findChildViewById(rootView, id);
        if (previewButton == null) {
            return missing(rootView, id);
        }
        id = R.id.saveButton;
        MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
        if (saveButton == null) {
            return missing(rootView, id);
        }
        // The root is cast to LinearLayout only after every child was found, so a root of another
        // type fails here with ClassCastException rather than with the missing-view message.
        return new ActivityRoiBinding((LinearLayout) rootView, previewTexture, previewView, smudgeView, enabledToggle, eraseCheck, modeCheck, valueText, firstPercentInput, secondPercentInput, previewButton, saveButton);
    }

    /**
     * Generic in T so each call site can write return missing(...) as the binding type; it never
     * returns, and the message ends with the full resource name of the id that was not found.
     */
    private static <T> T missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
