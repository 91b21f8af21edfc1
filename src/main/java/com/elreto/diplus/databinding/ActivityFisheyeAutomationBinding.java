/*
 * Holds direct references to the views of the activity_fisheye_automation layout, so screen code
 * can use them without doing its own lookups. You can inflate the layout through inflate, or hand
 * an already inflated root to bind; both paths end in bind. bind searches below the root for 29
 * ids in a fixed order. It stops at the first id it cannot find by throwing a NullPointerException
 * that names it, so a binding returned by bind never holds a null field. The result keeps only
 * these final references, and the class has no release method.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Binding for layout activity_fisheye_automation: one field per view that the screen's code looks up, in layout
 * order.
 */
public final class ActivityFisheyeAutomationBinding implements ViewBinding {
    /**
     * The layout root itself, not a child. bind casts the view it was given to LinearLayout, so a
     * layout whose top element is another type fails there with a ClassCastException. getRoot
     * returns this same object.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * First id that bind checks. If several views are absent, the exception always names the
     * earliest one in this field order, so backButton is reported before any other.
     */
    @NonNull
    public final MaterialButton backButton;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final ProgressBar loadingIndicator;

    @NonNull
    public final MaterialButton reloadButton;

    @NonNull
    public final MaterialButton saveButton;

    /**
     * Only the group is bound; any buttons inside it have no fields in this binding.
     */
    @NonNull
    public final MaterialButtonToggleGroup cameraToggle;

    @NonNull
    public final LinearLayout configPanel;

    @NonNull
    public final SwitchMaterial enabledSwitch;

    @NonNull
    public final SwitchMaterial hideSwitch;

    /**
     * First of seven CheckBox fields, each looked up and null-checked on its own. Dropping any one
     * of them from the layout makes bind throw rather than leave that field unset.
     */
    @NonNull
    public final CheckBox triggerLeftTurn;

    @NonNull
    public final CheckBox triggerRightTurn;

    @NonNull
    public final CheckBox triggerReverse;

    @NonNull
    public final CheckBox triggerLeftRadar;

    @NonNull
    public final CheckBox triggerRightRadar;

    @NonNull
    public final CheckBox triggerLeftSteering;

    @NonNull
    public final CheckBox triggerRightSteering;

    /**
     * Only the RadioGroup is bound; any radio buttons inside it have no fields here.
     */
    @NonNull
    public final RadioGroup targetGroup;

    /**
     * Typed EditText, so the field exposes raw text; this class does no parsing or range check on
     * it.
     */
    @NonNull
    public final EditText closeDelayText;

    @NonNull
    public final TextView commandText;

    @NonNull
    public final MaterialButton presetFront;

    @NonNull
    public final MaterialButton presetRear;

    @NonNull
    public final MaterialButton presetLeft;

    @NonNull
    public final MaterialButton presetRight;

    @NonNull
    public final MaterialButton editCommandButton;

    @NonNull
    public final MaterialButton restoreButton;

    @NonNull
    public final MaterialButton previewButton;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final MaterialButton openButton;

    @NonNull
    public final MaterialButton closeButton;

    public ActivityFisheyeAutomationBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton backButton,
            @NonNull TextView statusText,
            @NonNull ProgressBar loadingIndicator,
            @NonNull MaterialButton reloadButton,
            @NonNull MaterialButton saveButton,
            @NonNull MaterialButtonToggleGroup cameraToggle,
            @NonNull LinearLayout configPanel,
            @NonNull SwitchMaterial enabledSwitch,
            @NonNull SwitchMaterial hideSwitch,
            @NonNull CheckBox triggerLeftTurn,
            @NonNull CheckBox triggerRightTurn,
            @NonNull CheckBox triggerReverse,
            @NonNull CheckBox triggerLeftRadar,
            @NonNull CheckBox triggerRightRadar,
            @NonNull CheckBox triggerLeftSteering,
            @NonNull CheckBox triggerRightSteering,
            @NonNull RadioGroup targetGroup,
            @NonNull EditText closeDelayText,
            @NonNull TextView commandText,
            @NonNull MaterialButton presetFront,
            @NonNull MaterialButton presetRear,
            @NonNull MaterialButton presetLeft,
            @NonNull MaterialButton presetRight,
            @NonNull MaterialButton editCommandButton,
            @NonNull MaterialButton restoreButton,
            @NonNull MaterialButton previewButton,
            @NonNull MaterialButton actionButton,
            @NonNull MaterialButton openButton,
            @NonNull MaterialButton closeButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.statusText = statusText;
        this.loadingIndicator = loadingIndicator;
        this.reloadButton = reloadButton;
        this.saveButton = saveButton;
        this.cameraToggle = cameraToggle;
        this.configPanel = configPanel;
        this.enabledSwitch = enabledSwitch;
        this.hideSwitch = hideSwitch;
        this.triggerLeftTurn = triggerLeftTurn;
        this.triggerRightTurn = triggerRightTurn;
        this.triggerReverse = triggerReverse;
        this.triggerLeftRadar = triggerLeftRadar;
        this.triggerRightRadar = triggerRightRadar;
        this.triggerLeftSteering = triggerLeftSteering;
        this.triggerRightSteering = triggerRightSteering;
        this.targetGroup = targetGroup;
        this.closeDelayText = closeDelayText;
        this.commandText = commandText;
        this.presetFront = presetFront;
        this.presetRear = presetRear;
        this.presetLeft = presetLeft;
        this.presetRight = presetRight;
        this.editCommandButton = editCommandButton;
        this.restoreButton = restoreButton;
        this.previewButton = previewButton;
        this.actionButton = actionButton;
        this.openButton = openButton;
        this.closeButton = closeButton;
    }

    /**
     * Returns the LinearLayout that bind received. Attaching it to a window or parent is left to
     * the caller, because nothing in this class attaches a view.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and attach set to false, so the root's layout_ attributes are not
     * applied until the caller adds it somewhere. Each call builds a fresh view tree and a fresh
     * binding, and any absent id surfaces here as the NullPointerException from bind.
     */
    @NonNull
    public static ActivityFisheyeAutomationBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_fisheye_automation, null, false));
    }

    /**
     * Looks up each child in field order with ViewBindings.findChildViewById, which searches
     * beneath rootView rather than matching rootView itself. If a view is found under an expected
     * id but is of another class, it fails with ClassCastException at the assignment, where the
     * generic lookup result is cast to the declared type. Nothing is cached: calling bind twice on
     * the same root yields two bindings holding the same views.
     */
    @NonNull
    public static ActivityFisheyeAutomationBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up and is reused by every step. This lets each
        // failure branch pass to missing exactly the id that came back null.
        int id;
        id = R.id.backButton;
        MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
        // Written as return missing(...), but the call always throws, so control never reaches the
        // next lookup with a null in hand.
        if (backButton == null) {
            return missing(rootView, id);
        }
        id = R.id.statusText;
        TextView statusText = ViewBindings.findChildViewById(rootView, id);
        if (statusText == null) {
            return missing(rootView, id);
        }
        id = R.id.loadingIndicator;
        ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
        if (loadingIndicator == null) {
            return missing(rootView, id);
        }
        id = R.id.reloadButton;
        MaterialButton reloadButton = ViewBindings.findChildViewById(rootView, id);
        if (reloadButton == null) {
            return missing(rootView, id);
        }
        id = R.id.saveButton;
        MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
        if (saveButton == null) {
            return missing(rootView, id);
        }
        id = R.id.cameraToggle;
        MaterialButtonToggleGroup cameraToggle = ViewBindings.findChildViewById(rootView, id);
        if (cameraToggle == null) {
            return missing(rootView, id);
        }
        id = R.id.configPanel;
        LinearLayout configPanel = ViewBindings.findChildViewById(rootView, id);
        if (configPanel == null) {
            return missing(rootView, id);
        }
        id = R.id.enabledSwitch;
        SwitchMaterial enabledSwitch = ViewBindings.findChildViewById(rootView, id);
        if (enabledSwitch == null) {
            return missing(rootView, id);
        }
        id = R.id.hideSwitch;
        SwitchMaterial hideSwitch = ViewBindings.findChildViewById(rootView, id);
        if (hideSwitch == null) {
            return missing(rootView, id);
        }
        id = R.id.triggerLeftTurn;
        CheckBox triggerLeftTurn = ViewBindings.findChildViewById(rootView, id);
        if (triggerLeftTurn == null) {
            return missing(rootView, id);
        }
        id = R.id.triggerRightTurn;
        CheckBox triggerRightTurn = ViewBindings.findChildViewById(rootView, id);
        if (triggerRightTurn == null) {
            return missing(rootView, id);
        }
        id = R.id.triggerReverse;
        CheckBox triggerReverse = ViewBindings.findChildViewById(rootView, id);
        if (triggerReverse == null) {
            return missing(rootView, id);
        }
        id = R.id.triggerLeftRadar;
        CheckBox triggerLeftRadar = ViewBindings.findChildViewById(rootView, id);
        if (triggerLeftRadar == null) {
            return missing(rootView, id);
        }
        id = R.id.triggerRightRadar;
        CheckBox triggerRightRadar = ViewBindings.findChildViewById(rootView, id);
        if (triggerRightRadar == null) {
            return missing(rootView, id);
        }
        id = R.id.triggerLeftSteering;
        CheckBox triggerLeftSteering = ViewBindings.findChildViewById(rootView, id);
        if (triggerLeftSteering == null) {
            return missing(rootView, id);
        }
        id = R.id.triggerRightSteering;
        CheckBox triggerRightSteering = ViewBindings.findChildViewById(rootView, id);
        if (triggerRightSteering == null) {
            return missing(rootView, id);
        }
        id = R.id.targetGroup;
        RadioGroup targetGroup = ViewBindings.findChildViewById(rootView, id);
        if (targetGroup == null) {
            return missing(rootView, id);
        }
        id = R.id.closeDelayText;
        EditText closeDelayText = ViewBindings.findChildViewById(rootView, id);
        if (closeDelayText == null) {
            return missing(rootView, id);
        }
        id = R.id.commandText;
        TextView commandText = ViewBindings.findChildViewById(rootView, id);
        if (commandText == null) {
            return missing(rootView, id);
        }
        // The four preset buttons are separate lookups of one type. Their order here matches the
        // constructor's parameter order, which matters at the final call.
        id = R.id.presetFront;
        MaterialButton presetFront = ViewBindings.findChildViewById(rootView, id);
        if (presetFront == null) {
            return missing(rootView, id);
        }
        id = R.id.presetRear;
        MaterialButton presetRear = ViewBindings.findChildViewById(rootView, id);
        if (presetRear == null) {
            return missing(rootView, id);
        }
        id = R.id.presetLeft;
        MaterialButton presetLeft = ViewBindings.findChildViewById(rootView, id);
        if (presetLeft == null) {
            return missing(rootView, id);
        }
        id = R.id.presetRight;
        MaterialButton presetRight = ViewBindings.findChildViewById(rootView, id);
        if (presetRight == null) {
            return missing(rootView, id);
        }
        id = R.id.editCommandButton;
        MaterialButton editCommandButton = ViewBindings.findChildViewById(rootView, id);
        if (editCommandButton == null) {
            return missing(rootView, id);
        }
        id = R.id.restoreButton;
        MaterialButton restoreButton = ViewBindings.findChildViewById(rootView, id);
        if (restoreButton == null) {
            return missing(rootView, id);
        }
        id = R.id.previewButton;
        MaterialButton previewButton = ViewBindings.findChildViewById(rootView, id);
        if (previewButton == null) {
            return missing(rootView, id);
        }
        id = R.id.actionButton;
        MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
        if (actionButton == null) {
            return missing(rootView, id);
        }
        id = R.id.openButton;
        MaterialButton openButton = ViewBindings.findChildViewById(rootView, id);
        if (openButton == null) {
            return missing(rootView, id);
        }
        id = R.id.closeButton;
        MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            return missing(rootView, id);
        }
        // Arguments must stay in the constructor's parameter order. Thirteen of them are
        // MaterialButton, so swapping two of those still compiles but wires each field to the
        // other view. The cast to LinearLayout is the last check and runs only after every child
        // was found.
        return new ActivityFisheyeAutomationBinding((LinearLayout) rootView, backButton, statusText, loadingIndicator, reloadButton, saveButton, cameraToggle, configPanel, enabledSwitch, hideSwitch, triggerLeftTurn, triggerRightTurn, triggerReverse, triggerLeftRadar, triggerRightRadar, triggerLeftSteering, triggerRightSteering, targetGroup, closeDelayText, commandText, presetFront, presetRear, presetLeft, presetRight, editCommandButton, restoreButton, previewButton, actionButton, openButton, closeButton);
    }

    /**
     * Declared generic so that a method returning the binding type can write return
     * missing(rootView, id); it never actually returns. The message is the fixed prefix followed
     * by getResourceName, which gives the package:type/entry form, so an absent statusText is
     * reported with a name ending in id/statusText.
     */
    private static <T> T missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
