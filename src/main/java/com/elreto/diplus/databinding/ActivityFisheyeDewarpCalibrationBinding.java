/*
 * Collects final references to the views of the activity_fisheye_dewarp_calibration layout, so
 * screen code can use them without its own lookups. inflate builds the view tree and passes its
 * root to bind, which walks 77 ids one after another beneath that root. bind throws a
 * NullPointerException naming the first id it cannot find. 23 of those ids belong to slider rows:
 * for each one, bind finds the row's container and hands it to FisheyeDewarpSliderBinding.bind, so
 * the field stores that row binding instead of a view. The constructor runs only once every lookup
 * has passed, and the finished object holds nothing but these final references.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding for layout activity_fisheye_dewarp_calibration: one field per view that the screen's code looks up, in layout
 * order.
 */
public final class ActivityFisheyeDewarpCalibrationBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to LinearLayout there. Every other view in this binding was
     * found by searching beneath it, and getRoot returns this same object.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * Declared as NestedScrollView. A layout that puts a different scroll container under this id
     * passes the null check in bind and then fails with ClassCastException at the assignment.
     */
    @NonNull
    public final NestedScrollView sectionScroll;

    @NonNull
    public final MaterialButton close;

    @NonNull
    public final MaterialButton applyScene;

    @NonNull
    public final TextView status;

    /**
     * The group and four camera buttons each get a field. The buttons are found from the root, so
     * this binding does not depend on whether they sit inside the group.
     */
    @NonNull
    public final MaterialButtonToggleGroup cameraToggle;

    @NonNull
    public final MaterialButton cameraFront;

    @NonNull
    public final MaterialButton cameraRear;

    @NonNull
    public final MaterialButton cameraLeft;

    @NonNull
    public final MaterialButton cameraRight;

    @NonNull
    public final SwitchMaterial dewarpEnabled;

    @NonNull
    public final SwitchMaterial liveUpdate;

    @NonNull
    public final MaterialButton openPreview;

    @NonNull
    public final MaterialButton closePreview;

    /**
     * Only the TabLayout is bound; nothing in this class links its tabs to the four section
     * containers that follow.
     */
    @NonNull
    public final TabLayout sectionTabs;

    /**
     * First of four LinearLayout section containers: window, output, view and lens. The controls
     * listed after each container are bound as separate fields found from the root, not from the
     * container, so they stay reachable through the binding whatever is done to the container.
     */
    @NonNull
    public final LinearLayout windowSection;

    /**
     * Bound alongside two buttons that have their own fields, displayMain and displayMeter; bind
     * checks all three independently.
     */
    @NonNull
    public final MaterialButtonToggleGroup displayToggle;

    @NonNull
    public final MaterialButton displayMain;

    @NonNull
    public final MaterialButton displayMeter;

    /**
     * First of 23 slider rows. The field is the row's FisheyeDewarpSliderBinding, built in bind
     * from the view found under this id; that container view is not stored as a field of its own.
     */
    @NonNull
    public final FisheyeDewarpSliderBinding windowIdRow;

    @NonNull
    public final SwitchMaterial customWindow;

    @NonNull
    public final FisheyeDewarpSliderBinding windowXRow;

    @NonNull
    public final FisheyeDewarpSliderBinding windowYRow;

    @NonNull
    public final FisheyeDewarpSliderBinding windowWidthRow;

    @NonNull
    public final FisheyeDewarpSliderBinding windowHeightRow;

    @NonNull
    public final MaterialButton resetWindowDefaults;

    @NonNull
    public final LinearLayout outputSection;

    /**
     * Precedes four crop rows kept in the order left, right, top, bottom. Fields, constructor
     * parameters, assignments, lookups and the final call all repeat that order.
     */
    @NonNull
    public final SwitchMaterial cropEnabled;

    @NonNull
    public final FisheyeDewarpSliderBinding cropLeftRow;

    @NonNull
    public final FisheyeDewarpSliderBinding cropRightRow;

    @NonNull
    public final FisheyeDewarpSliderBinding cropTopRow;

    @NonNull
    public final FisheyeDewarpSliderBinding cropBottomRow;

    /**
     * One of three hint TextViews, together with quadrilateralFovHint and
     * quadrilateralRotationHint, required like any other view. This class never sets their text.
     */
    @NonNull
    public final TextView cropFovHint;

    /**
     * Precedes eight corner rows, X then Y for top left, top right, bottom left and bottom right.
     * All eight share one type, so only their position in the constructor call keeps each field
     * bound to its own row.
     */
    @NonNull
    public final SwitchMaterial quadrilateralEnabled;

    @NonNull
    public final FisheyeDewarpSliderBinding quadTopLeftXRow;

    @NonNull
    public final FisheyeDewarpSliderBinding quadTopLeftYRow;

    @NonNull
    public final FisheyeDewarpSliderBinding quadTopRightXRow;

    @NonNull
    public final FisheyeDewarpSliderBinding quadTopRightYRow;

    @NonNull
    public final FisheyeDewarpSliderBinding quadBottomLeftXRow;

    @NonNull
    public final FisheyeDewarpSliderBinding quadBottomLeftYRow;

    @NonNull
    public final FisheyeDewarpSliderBinding quadBottomRightXRow;

    @NonNull
    public final FisheyeDewarpSliderBinding quadBottomRightYRow;

    @NonNull
    public final TextView quadrilateralFovHint;

    @NonNull
    public final TextView quadrilateralRotationHint;

    @NonNull
    public final SwitchMaterial autoOutputRotation;

    @NonNull
    public final FisheyeDewarpSliderBinding outputRotationRow;

    @NonNull
    public final SwitchMaterial outputMirror;

    @NonNull
    public final FisheyeDewarpSliderBinding cornerRadiusRow;

    @NonNull
    public final MaterialButton resetOutputDefaults;

    @NonNull
    public final LinearLayout viewSection;

    @NonNull
    public final SwitchMaterial autoFov;

    @NonNull
    public final SwitchMaterial fullEdge;

    @NonNull
    public final SwitchMaterial extendedRim;

    /**
     * fovRow, yawRow, pitchRow and rollRow are four more rows of the same slider binding type,
     * bound in that order after the three switches above.
     */
    @NonNull
    public final FisheyeDewarpSliderBinding fovRow;

    @NonNull
    public final FisheyeDewarpSliderBinding yawRow;

    @NonNull
    public final FisheyeDewarpSliderBinding pitchRow;

    @NonNull
    public final FisheyeDewarpSliderBinding rollRow;

    @NonNull
    public final MaterialButton openVisualSelector;

    @NonNull
    public final MaterialButton resetViewDefaults;

    @NonNull
    public final LinearLayout lensSection;

    @NonNull
    public final TextView modelHeading;

    /**
     * Bound alongside three buttons that also get fields: modelOem, modelPi and modelCv. As with
     * the camera group, each button is found from the root and not through the group.
     */
    @NonNull
    public final MaterialButtonToggleGroup modelToggle;

    @NonNull
    public final MaterialButton modelOem;

    @NonNull
    public final MaterialButton modelPi;

    @NonNull
    public final MaterialButton modelCv;

    @NonNull
    public final MaterialButton readOem;

    @NonNull
    public final TextView oemReadWarning;

    @NonNull
    public final TextView parameterTitle;

    @NonNull
    public final TextView parameterDescription;

    /**
     * A plain LinearLayout whose children get no fields here. Anything inside it, whether placed
     * in the layout or at runtime, has to be reached through this view.
     */
    @NonNull
    public final LinearLayout parameterGrid;

    @NonNull
    public final MaterialButton resetLensDefaults;

    @NonNull
    public final TextView conversionInfo;

    @NonNull
    public final MaterialButton convertPi;

    @NonNull
    public final MaterialButton convertCv;

    /**
     * The last four fields are this TextView and the copyCommand, shareCommandQr and importCommand
     * buttons. The binding only exposes them and attaches no listeners.
     */
    @NonNull
    public final TextView commandPreview;

    @NonNull
    public final MaterialButton copyCommand;

    @NonNull
    public final MaterialButton shareCommandQr;

    @NonNull
    public final MaterialButton importCommand;

    public ActivityFisheyeDewarpCalibrationBinding(@NonNull LinearLayout rootView,
            @NonNull NestedScrollView sectionScroll,
            @NonNull MaterialButton close,
            @NonNull MaterialButton applyScene,
            @NonNull TextView status,
            @NonNull MaterialButtonToggleGroup cameraToggle,
            @NonNull MaterialButton cameraFront,
            @NonNull MaterialButton cameraRear,
            @NonNull MaterialButton cameraLeft,
            @NonNull MaterialButton cameraRight,
            @NonNull SwitchMaterial dewarpEnabled,
            @NonNull SwitchMaterial liveUpdate,
            @NonNull MaterialButton openPreview,
            @NonNull MaterialButton closePreview,
            @NonNull TabLayout sectionTabs,
            @NonNull LinearLayout windowSection,
            @NonNull MaterialButtonToggleGroup displayToggle,
            @NonNull MaterialButton displayMain,
            @NonNull MaterialButton displayMeter,
            @NonNull FisheyeDewarpSliderBinding windowIdRow,
            @NonNull SwitchMaterial customWindow,
            @NonNull FisheyeDewarpSliderBinding windowXRow,
            @NonNull FisheyeDewarpSliderBinding windowYRow,
            @NonNull FisheyeDewarpSliderBinding windowWidthRow,
            @NonNull FisheyeDewarpSliderBinding windowHeightRow,
            @NonNull MaterialButton resetWindowDefaults,
            @NonNull LinearLayout outputSection,
            @NonNull SwitchMaterial cropEnabled,
            @NonNull FisheyeDewarpSliderBinding cropLeftRow,
            @NonNull FisheyeDewarpSliderBinding cropRightRow,
            @NonNull FisheyeDewarpSliderBinding cropTopRow,
            @NonNull FisheyeDewarpSliderBinding cropBottomRow,
            @NonNull TextView cropFovHint,
            @NonNull SwitchMaterial quadrilateralEnabled,
            @NonNull FisheyeDewarpSliderBinding quadTopLeftXRow,
            @NonNull FisheyeDewarpSliderBinding quadTopLeftYRow,
            @NonNull FisheyeDewarpSliderBinding quadTopRightXRow,
            @NonNull FisheyeDewarpSliderBinding quadTopRightYRow,
            @NonNull FisheyeDewarpSliderBinding quadBottomLeftXRow,
            @NonNull FisheyeDewarpSliderBinding quadBottomLeftYRow,
            @NonNull FisheyeDewarpSliderBinding quadBottomRightXRow,
            @NonNull FisheyeDewarpSliderBinding quadBottomRightYRow,
            @NonNull TextView quadrilateralFovHint,
            @NonNull TextView quadrilateralRotationHint,
            @NonNull SwitchMaterial autoOutputRotation,
            @NonNull FisheyeDewarpSliderBinding outputRotationRow,
            @NonNull SwitchMaterial outputMirror,
            @NonNull FisheyeDewarpSliderBinding cornerRadiusRow,
            @NonNull MaterialButton resetOutputDefaults,
            @NonNull LinearLayout viewSection,
            @NonNull SwitchMaterial autoFov,
            @NonNull SwitchMaterial fullEdge,
            @NonNull SwitchMaterial extendedRim,
            @NonNull FisheyeDewarpSliderBinding fovRow,
            @NonNull FisheyeDewarpSliderBinding yawRow,
            @NonNull FisheyeDewarpSliderBinding pitchRow,
            @NonNull FisheyeDewarpSliderBinding rollRow,
            @NonNull MaterialButton openVisualSelector,
            @NonNull MaterialButton resetViewDefaults,
            @NonNull LinearLayout lensSection,
            @NonNull TextView modelHeading,
            @NonNull MaterialButtonToggleGroup modelToggle,
            @NonNull MaterialButton modelOem,
            @NonNull MaterialButton modelPi,
            @NonNull MaterialButton modelCv,
            @NonNull MaterialButton readOem,
            @NonNull TextView oemReadWarning,
            @NonNull TextView parameterTitle,
            @NonNull TextView parameterDescription,
            @NonNull LinearLayout parameterGrid,
            @NonNull MaterialButton resetLensDefaults,
            @NonNull TextView conversionInfo,
            @NonNull MaterialButton convertPi,
            @NonNull MaterialButton convertCv,
            @NonNull TextView commandPreview,
            @NonNull MaterialButton copyCommand,
            @NonNull MaterialButton shareCommandQr,
            @NonNull MaterialButton importCommand) {
        // One assignment per final field, in declaration order. A new view needs a field, a
        // parameter, an assignment here, and a lookup plus an argument in bind; a final field left
        // unassigned is a compile error.
        this.rootView = rootView;
        this.sectionScroll = sectionScroll;
        this.close = close;
        this.applyScene = applyScene;
        this.status = status;
        this.cameraToggle = cameraToggle;
        this.cameraFront = cameraFront;
        this.cameraRear = cameraRear;
        this.cameraLeft = cameraLeft;
        this.cameraRight = cameraRight;
        this.dewarpEnabled = dewarpEnabled;
        this.liveUpdate = liveUpdate;
        this.openPreview = openPreview;
        this.closePreview = closePreview;
        this.sectionTabs = sectionTabs;
        this.windowSection = windowSection;
        this.displayToggle = displayToggle;
        this.displayMain = displayMain;
        this.displayMeter = displayMeter;
        this.windowIdRow = windowIdRow;
        this.customWindow = customWindow;
        this.windowXRow = windowXRow;
        this.windowYRow = windowYRow;
        this.windowWidthRow = windowWidthRow;
        this.windowHeightRow = windowHeightRow;
        this.resetWindowDefaults = resetWindowDefaults;
        this.outputSection = outputSection;
        this.cropEnabled = cropEnabled;
        this.cropLeftRow = cropLeftRow;
        this.cropRightRow = cropRightRow;
        this.cropTopRow = cropTopRow;
        this.cropBottomRow = cropBottomRow;
        this.cropFovHint = cropFovHint;
        this.quadrilateralEnabled = quadrilateralEnabled;
        this.quadTopLeftXRow = quadTopLeftXRow;
        this.quadTopLeftYRow = quadTopLeftYRow;
        this.quadTopRightXRow = quadTopRightXRow;
        this.quadTopRightYRow = quadTopRightYRow;
        this.quadBottomLeftXRow = quadBottomLeftXRow;
        this.quadBottomLeftYRow = quadBottomLeftYRow;
        this.quadBottomRightXRow = quadBottomRightXRow;
        this.quadBottomRightYRow = quadBottomRightYRow;
        this.quadrilateralFovHint = quadrilateralFovHint;
        this.quadrilateralRotationHint = quadrilateralRotationHint;
        this.autoOutputRotation = autoOutputRotation;
        this.outputRotationRow = outputRotationRow;
        this.outputMirror = outputMirror;
        this.cornerRadiusRow = cornerRadiusRow;
        this.resetOutputDefaults = resetOutputDefaults;
        this.viewSection = viewSection;
        this.autoFov = autoFov;
        this.fullEdge = fullEdge;
        this.extendedRim = extendedRim;
        this.fovRow = fovRow;
        this.yawRow = yawRow;
        this.pitchRow = pitchRow;
        this.rollRow = rollRow;
        this.openVisualSelector = openVisualSelector;
        this.resetViewDefaults = resetViewDefaults;
        this.lensSection = lensSection;
        this.modelHeading = modelHeading;
        this.modelToggle = modelToggle;
        this.modelOem = modelOem;
        this.modelPi = modelPi;
        this.modelCv = modelCv;
        this.readOem = readOem;
        this.oemReadWarning = oemReadWarning;
        this.parameterTitle = parameterTitle;
        this.parameterDescription = parameterDescription;
        this.parameterGrid = parameterGrid;
        this.resetLensDefaults = resetLensDefaults;
        this.conversionInfo = conversionInfo;
        this.convertPi = convertPi;
        this.convertCv = convertCv;
        this.commandPreview = commandPreview;
        this.copyCommand = copyCommand;
        this.shareCommandQr = shareCommandQr;
        this.importCommand = importCommand;
    }

    /**
     * Returns the rootView field typed as View, the same object bind received.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and no attach, so the root's layout attributes are not applied
     * until the caller adds it to a parent. Every view in the layout, custom ones included, is
     * constructed during this inflation, before bind runs a single lookup. Each call yields a new
     * tree and a new binding.
     */
    @NonNull
    public static ActivityFisheyeDewarpCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_fisheye_dewarp_calibration, null, false));
    }

    /**
     * Repeats three kinds of step. Ordinary views get a typed lookup with a null check. Slider
     * rows get an untyped lookup with a null check, followed by FisheyeDewarpSliderBinding.bind on
     * the found view. At the end come the root cast and the constructor call. Nothing here catches
     * exceptions, so anything thrown by a row's bind call leaves this method directly instead of
     * going through missing.
     */
    @NonNull
    public static ActivityFisheyeDewarpCalibrationBinding bind(@NonNull View rootView) {
        // id always holds the id being tried, which is what missing receives when a lookup returns
        // null. Example: with cameraLeft absent, sectionScroll through cameraRear pass, id is set
        // to R.id.cameraLeft, and the lookup returns null. That id is reported, and the later ids
        // are never tried.
        int id;
        id = R.id.sectionScroll;
        NestedScrollView sectionScroll = ViewBindings.findChildViewById(rootView, id);
        // return missing(...) always throws, so no later step runs with an earlier view left null.
        if (sectionScroll == null) {
            return missing(rootView, id);
        }
        id = R.id.close;
        MaterialButton close = ViewBindings.findChildViewById(rootView, id);
        if (close == null) {
            return missing(rootView, id);
        }
        id = R.id.applyScene;
        MaterialButton applyScene = ViewBindings.findChildViewById(rootView, id);
        if (applyScene == null) {
            return missing(rootView, id);
        }
        id = R.id.status;
        TextView status = ViewBindings.findChildViewById(rootView, id);
        if (status == null) {
            return missing(rootView, id);
        }
        id = R.id.cameraToggle;
        MaterialButtonToggleGroup cameraToggle = ViewBindings.findChildViewById(rootView, id);
        if (cameraToggle == null) {
            return missing(rootView, id);
        }
        // Looked up from rootView rather than from cameraToggle, so the id only has to exist
        // somewhere beneath the root.
        id = R.id.cameraFront;
        MaterialButton cameraFront = ViewBindings.findChildViewById(rootView, id);
        if (cameraFront == null) {
            return missing(rootView, id);
        }
        id = R.id.cameraRear;
        MaterialButton cameraRear = ViewBindings.findChildViewById(rootView, id);
        if (cameraRear == null) {
            return missing(rootView, id);
        }
        id = R.id.cameraLeft;
        MaterialButton cameraLeft = ViewBindings.findChildViewById(rootView, id);
        if (cameraLeft == null) {
            return missing(rootView, id);
        }
        id = R.id.cameraRight;
        MaterialButton cameraRight = ViewBindings.findChildViewById(rootView, id);
        if (cameraRight == null) {
            return missing(rootView, id);
        }
        id = R.id.dewarpEnabled;
        SwitchMaterial dewarpEnabled = ViewBindings.findChildViewById(rootView, id);
        if (dewarpEnabled == null) {
            return missing(rootView, id);
        }
        id = R.id.liveUpdate;
        SwitchMaterial liveUpdate = ViewBindings.findChildViewById(rootView, id);
        if (liveUpdate == null) {
            return missing(rootView, id);
        }
        id = R.id.openPreview;
        MaterialButton openPreview = ViewBindings.findChildViewById(rootView, id);
        if (openPreview == null) {
            return missing(rootView, id);
        }
        id = R.id.closePreview;
        MaterialButton closePreview = ViewBindings.findChildViewById(rootView, id);
        if (closePreview == null) {
            return missing(rootView, id);
        }
        id = R.id.sectionTabs;
        TabLayout sectionTabs = ViewBindings.findChildViewById(rootView, id);
        if (sectionTabs == null) {
            return missing(rootView, id);
        }
        // The window container is checked before the controls that follow it, so if both it and
        // one of those controls are absent, the container's id is the one reported.
        id = R.id.windowSection;
        LinearLayout windowSection = ViewBindings.findChildViewById(rootView, id);
        if (windowSection == null) {
            return missing(rootView, id);
        }
        id = R.id.displayToggle;
        MaterialButtonToggleGroup displayToggle = ViewBindings.findChildViewById(rootView, id);
        if (displayToggle == null) {
            return missing(rootView, id);
        }
        id = R.id.displayMain;
        MaterialButton displayMain = ViewBindings.findChildViewById(rootView, id);
        if (displayMain == null) {
            return missing(rootView, id);
        }
        id = R.id.displayMeter;
        MaterialButton displayMeter = ViewBindings.findChildViewById(rootView, id);
        if (displayMeter == null) {
            return missing(rootView, id);
        }
        // Row containers are fetched as plain View. bind only needs them to exist, and their
        // concrete class never matters to this method.
        id = R.id.windowIdRow;
        View windowIdRowView = ViewBindings.findChildViewById(rootView, id);
        if (windowIdRowView == null) {
            return missing(rootView, id);
        }
        // The row binding is built right after its container passes the null check and before the
        // next id is set. Building it from the container rather than from rootView confines
        // whatever lookups that binding makes to this one row, which matters because 23 rows share
        // this binding type.
        FisheyeDewarpSliderBinding windowIdRow = FisheyeDewarpSliderBinding.bind(windowIdRowView);
        id = R.id.customWindow;
        SwitchMaterial customWindow = ViewBindings.findChildViewById(rootView, id);
        if (customWindow == null) {
            return missing(rootView, id);
        }
        // The remaining window rows repeat the same two steps. An exception from any row's bind
        // call stops the method before the ids after it are checked.
        id = R.id.windowXRow;
        View windowXRowView = ViewBindings.findChildViewById(rootView, id);
        if (windowXRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding windowXRow = FisheyeDewarpSliderBinding.bind(windowXRowView);
        id = R.id.windowYRow;
        View windowYRowView = ViewBindings.findChildViewById(rootView, id);
        if (windowYRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding windowYRow = FisheyeDewarpSliderBinding.bind(windowYRowView);
        id = R.id.windowWidthRow;
        View windowWidthRowView = ViewBindings.findChildViewById(rootView, id);
        if (windowWidthRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding windowWidthRow = FisheyeDewarpSliderBinding.bind(windowWidthRowView);
        id = R.id.windowHeightRow;
        View windowHeightRowView = ViewBindings.findChildViewById(rootView, id);
        if (windowHeightRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding windowHeightRow = FisheyeDewarpSliderBinding.bind(windowHeightRowView);
        id = R.id.resetWindowDefaults;
        MaterialButton resetWindowDefaults = ViewBindings.findChildViewById(rootView, id);
        if (resetWindowDefaults == null) {
            return missing(rootView, id);
        }
        id = R.id.outputSection;
        LinearLayout outputSection = ViewBindings.findChildViewById(rootView, id);
        if (outputSection == null) {
            return missing(rootView, id);
        }
        id = R.id.cropEnabled;
        SwitchMaterial cropEnabled = ViewBindings.findChildViewById(rootView, id);
        if (cropEnabled == null) {
            return missing(rootView, id);
        }
        // Crop rows follow in left, right, top, bottom order, each found, null-checked and wrapped
        // before the next begins.
        id = R.id.cropLeftRow;
        View cropLeftRowView = ViewBindings.findChildViewById(rootView, id);
        if (cropLeftRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding cropLeftRow = FisheyeDewarpSliderBinding.bind(cropLeftRowView);
        id = R.id.cropRightRow;
        View cropRightRowView = ViewBindings.findChildViewById(rootView, id);
        if (cropRightRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding cropRightRow = FisheyeDewarpSliderBinding.bind(cropRightRowView);
        id = R.id.cropTopRow;
        View cropTopRowView = ViewBindings.findChildViewById(rootView, id);
        if (cropTopRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding cropTopRow = FisheyeDewarpSliderBinding.bind(cropTopRowView);
        id = R.id.cropBottomRow;
        View cropBottomRowView = ViewBindings.findChildViewById(rootView, id);
        if (cropBottomRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding cropBottomRow = FisheyeDewarpSliderBinding.bind(cropBottomRowView);
        id = R.id.cropFovHint;
        TextView cropFovHint = ViewBindings.findChildViewById(rootView, id);
        if (cropFovHint == null) {
            return missing(rootView, id);
        }
        id = R.id.quadrilateralEnabled;
        SwitchMaterial quadrilateralEnabled = ViewBindings.findChildViewById(rootView, id);
        if (quadrilateralEnabled == null) {
            return missing(rootView, id);
        }
        // Eight corner rows, X before Y for each corner, in the order top left, top right, bottom
        // left, bottom right. Example: quadTopRightYRow is the fourth corner row looked up here
        // and the fourth corner argument passed to the constructor.
        id = R.id.quadTopLeftXRow;
        View quadTopLeftXRowView = ViewBindings.findChildViewById(rootView, id);
        if (quadTopLeftXRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding quadTopLeftXRow = FisheyeDewarpSliderBinding.bind(quadTopLeftXRowView);
        id = R.id.quadTopLeftYRow;
        View quadTopLeftYRowView = ViewBindings.findChildViewById(rootView, id);
        if (quadTopLeftYRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding quadTopLeftYRow = FisheyeDewarpSliderBinding.bind(quadTopLeftYRowView);
        id = R.id.quadTopRightXRow;
        View quadTopRightXRowView = ViewBindings.findChildViewById(rootView, id);
        if (quadTopRightXRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding quadTopRightXRow = FisheyeDewarpSliderBinding.bind(quadTopRightXRowView);
        id = R.id.quadTopRightYRow;
        View quadTopRightYRowView = ViewBindings.findChildViewById(rootView, id);
        if (quadTopRightYRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding quadTopRightYRow = FisheyeDewarpSliderBinding.bind(quadTopRightYRowView);
        id = R.id.quadBottomLeftXRow;
        View quadBottomLeftXRowView = ViewBindings.findChildViewById(rootView, id);
        if (quadBottomLeftXRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding quadBottomLeftXRow = FisheyeDewarpSliderBinding.bind(quadBottomLeftXRowView);
        id = R.id.quadBottomLeftYRow;
        View quadBottomLeftYRowView = ViewBindings.findChildViewById(rootView, id);
        if (quadBottomLeftYRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding quadBottomLeftYRow = FisheyeDewarpSliderBinding.bind(quadBottomLeftYRowView);
        id = R.id.quadBottomRightXRow;
        View quadBottomRightXRowView = ViewBindings.findChildViewById(rootView, id);
        if (quadBottomRightXRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding quadBottomRightXRow = FisheyeDewarpSliderBinding.bind(quadBottomRightXRowView);
        id = R.id.quadBottomRightYRow;
        View quadBottomRightYRowView = ViewBindings.findChildViewById(rootView, id);
        if (quadBottomRightYRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding quadBottomRightYRow = FisheyeDewarpSliderBinding.bind(quadBottomRightYRowView);
        id = R.id.quadrilateralFovHint;
        TextView quadrilateralFovHint = ViewBindings.findChildViewById(rootView, id);
        if (quadrilateralFovHint == null) {
            return missing(rootView, id);
        }
        id = R.id.quadrilateralRotationHint;
        TextView quadrilateralRotationHint = ViewBindings.findChildViewById(rootView, id);
        if (quadrilateralRotationHint == null) {
            return missing(rootView, id);
        }
        id = R.id.autoOutputRotation;
        SwitchMaterial autoOutputRotation = ViewBindings.findChildViewById(rootView, id);
        if (autoOutputRotation == null) {
            return missing(rootView, id);
        }
        // The rotation row is checked on its own, independently of the autoOutputRotation switch
        // found just before it; both must exist.
        id = R.id.outputRotationRow;
        View outputRotationRowView = ViewBindings.findChildViewById(rootView, id);
        if (outputRotationRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding outputRotationRow = FisheyeDewarpSliderBinding.bind(outputRotationRowView);
        id = R.id.outputMirror;
        SwitchMaterial outputMirror = ViewBindings.findChildViewById(rootView, id);
        if (outputMirror == null) {
            return missing(rootView, id);
        }
        id = R.id.cornerRadiusRow;
        View cornerRadiusRowView = ViewBindings.findChildViewById(rootView, id);
        if (cornerRadiusRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding cornerRadiusRow = FisheyeDewarpSliderBinding.bind(cornerRadiusRowView);
        id = R.id.resetOutputDefaults;
        MaterialButton resetOutputDefaults = ViewBindings.findChildViewById(rootView, id);
        if (resetOutputDefaults == null) {
            return missing(rootView, id);
        }
        // Section containers are looked up like any other view and are never used as the search
        // root for the controls after them.
        id = R.id.viewSection;
        LinearLayout viewSection = ViewBindings.findChildViewById(rootView, id);
        if (viewSection == null) {
            return missing(rootView, id);
        }
        id = R.id.autoFov;
        SwitchMaterial autoFov = ViewBindings.findChildViewById(rootView, id);
        if (autoFov == null) {
            return missing(rootView, id);
        }
        id = R.id.fullEdge;
        SwitchMaterial fullEdge = ViewBindings.findChildViewById(rootView, id);
        if (fullEdge == null) {
            return missing(rootView, id);
        }
        id = R.id.extendedRim;
        SwitchMaterial extendedRim = ViewBindings.findChildViewById(rootView, id);
        if (extendedRim == null) {
            return missing(rootView, id);
        }
        // View rows in the order fov, yaw, pitch, roll, each wrapped as a slider binding before
        // the next id is set.
        id = R.id.fovRow;
        View fovRowView = ViewBindings.findChildViewById(rootView, id);
        if (fovRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding fovRow = FisheyeDewarpSliderBinding.bind(fovRowView);
        id = R.id.yawRow;
        View yawRowView = ViewBindings.findChildViewById(rootView, id);
        if (yawRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding yawRow = FisheyeDewarpSliderBinding.bind(yawRowView);
        id = R.id.pitchRow;
        View pitchRowView = ViewBindings.findChildViewById(rootView, id);
        if (pitchRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding pitchRow = FisheyeDewarpSliderBinding.bind(pitchRowView);
        id = R.id.rollRow;
        View rollRowView = ViewBindings.findChildViewById(rootView, id);
        if (rollRowView == null) {
            return missing(rootView, id);
        }
        FisheyeDewarpSliderBinding rollRow = FisheyeDewarpSliderBinding.bind(rollRowView);
        id = R.id.openVisualSelector;
        MaterialButton openVisualSelector = ViewBindings.findChildViewById(rootView, id);
        if (openVisualSelector == null) {
            return missing(rootView, id);
        }
        id = R.id.resetViewDefaults;
        MaterialButton resetViewDefaults = ViewBindings.findChildViewById(rootView, id);
        if (resetViewDefaults == null) {
            return missing(rootView, id);
        }
        id = R.id.lensSection;
        LinearLayout lensSection = ViewBindings.findChildViewById(rootView, id);
        if (lensSection == null) {
            return missing(rootView, id);
        }
        id = R.id.modelHeading;
        TextView modelHeading = ViewBindings.findChildViewById(rootView, id);
        if (modelHeading == null) {
            return missing(rootView, id);
        }
        // The group and its three model buttons are looked up separately from the root, like the
        // camera and display groups.
        id = R.id.modelToggle;
        MaterialButtonToggleGroup modelToggle = ViewBindings.findChildViewById(rootView, id);
        if (modelToggle == null) {
            return missing(rootView, id);
        }
        id = R.id.modelOem;
        MaterialButton modelOem = ViewBindings.findChildViewById(rootView, id);
        if (modelOem == null) {
            return missing(rootView, id);
        }
        id = R.id.modelPi;
        MaterialButton modelPi = ViewBindings.findChildViewById(rootView, id);
        if (modelPi == null) {
            return missing(rootView, id);
        }
        id = R.id.modelCv;
        MaterialButton modelCv = ViewBindings.findChildViewById(rootView, id);
        if (modelCv == null) {
            return missing(rootView, id);
        }
        id = R.id.readOem;
        MaterialButton readOem = ViewBindings.findChildViewById(rootView, id);
        if (readOem == null) {
            return missing(rootView, id);
        }
        id = R.id.oemReadWarning;
        TextView oemReadWarning = ViewBindings.findChildViewById(rootView, id);
        if (oemReadWarning == null) {
            return missing(rootView, id);
        }
        id = R.id.parameterTitle;
        TextView parameterTitle = ViewBindings.findChildViewById(rootView, id);
        if (parameterTitle == null) {
            return missing(rootView, id);
        }
        id = R.id.parameterDescription;
        TextView parameterDescription = ViewBindings.findChildViewById(rootView, id);
        if (parameterDescription == null) {
            return missing(rootView, id);
        }
        id = R.id.parameterGrid;
        LinearLayout parameterGrid = ViewBindings.findChildViewById(rootView, id);
        if (parameterGrid == null) {
            return missing(rootView, id);
        }
        id = R.id.resetLensDefaults;
        MaterialButton resetLensDefaults = ViewBindings.findChildViewById(rootView, id);
        if (resetLensDefaults == null) {
            return missing(rootView, id);
        }
        id = R.id.conversionInfo;
        TextView conversionInfo = ViewBindings.findChildViewById(rootView, id);
        if (conversionInfo == null) {
            return missing(rootView, id);
        }
        id = R.id.convertPi;
        MaterialButton convertPi = ViewBindings.findChildViewById(rootView, id);
        if (convertPi == null) {
            return missing(rootView, id);
        }
        id = R.id.convertCv;
        MaterialButton convertCv = ViewBindings.findChildViewById(rootView, id);
        if (convertCv == null) {
            return missing(rootView, id);
        }
        id = R.id.commandPreview;
        TextView commandPreview = ViewBindings.findChildViewById(rootView, id);
        if (commandPreview == null) {
            return missing(rootView, id);
        }
        id = R.id.copyCommand;
        MaterialButton copyCommand = ViewBindings.findChildViewById(rootView, id);
        if (copyCommand == null) {
            return missing(rootView, id);
        }
        id = R.id.shareCommandQr;
        MaterialButton shareCommandQr = ViewBindings.findChildViewById(rootView, id);
        if (shareCommandQr == null) {
            return missing(rootView, id);
        }
        // Last lookup. Once it passes, all 77 ids have been found and only the root cast remains.
        id = R.id.importCommand;
        MaterialButton importCommand = ViewBindings.findChildViewById(rootView, id);
        if (importCommand == null) {
            return missing(rootView, id);
        }
        // The root is cast only here, after every lookup, so a layout that defines every id but
        // has a different root type fails with ClassCastException rather than
        // NullPointerException. With 24 MaterialButton and 23 slider-binding arguments, swapping
        // two of the same type still compiles and mis-wires both fields.
        return new ActivityFisheyeDewarpCalibrationBinding((LinearLayout) rootView, sectionScroll, close, applyScene, status, cameraToggle, cameraFront, cameraRear, cameraLeft, cameraRight, dewarpEnabled, liveUpdate, openPreview, closePreview, sectionTabs, windowSection, displayToggle, displayMain, displayMeter, windowIdRow, customWindow, windowXRow, windowYRow, windowWidthRow, windowHeightRow, resetWindowDefaults, outputSection, cropEnabled, cropLeftRow, cropRightRow, cropTopRow, cropBottomRow, cropFovHint, quadrilateralEnabled, quadTopLeftXRow, quadTopLeftYRow, quadTopRightXRow, quadTopRightYRow, quadBottomLeftXRow, quadBottomLeftYRow, quadBottomRightXRow, quadBottomRightYRow, quadrilateralFovHint, quadrilateralRotationHint, autoOutputRotation, outputRotationRow, outputMirror, cornerRadiusRow, resetOutputDefaults, viewSection, autoFov, fullEdge, extendedRim, fovRow, yawRow, pitchRow, rollRow, openVisualSelector, resetViewDefaults, lensSection, modelHeading, modelToggle, modelOem, modelPi, modelCv, readOem, oemReadWarning, parameterTitle, parameterDescription, parameterGrid, resetLensDefaults, conversionInfo, convertPi, convertCv, commandPreview, copyCommand, shareCommandQr, importCommand);
    }

    /**
     * Typed as T only so that a return statement can call it; it always throws. The message is the
     * fixed prefix plus getResourceName, which gives the package:type/entry form, so an absent
     * fovRow container is reported with a name ending in id/fovRow.
     */
    private static <T> T missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
