/*
 * Lets the user edit fisheye dewarp settings for four cameras. Each camera's settings live in a
 * DewarpScene that is loaded from SharedPreferences with clamped defaults, or, in edit mode, built
 * from a command passed in the intent. Slider rows and text fields write into the scene of the
 * selected camera. After an edit the rows are validated, a command string is built through
 * FisheyeCommand and shown, the scene is saved, and a delayed live update is queued. Previews go
 * to a one-thread executor that keeps at most one waiting job, while lens conversions and the
 * source-size read run in order on a second worker thread; conversionSeq and updateSeq number the
 * jobs handed to those threads.
 */
package com.elreto.diplus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.R;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.databinding.ActivityFisheyeDewarpCalibrationBinding;
import com.elreto.diplus.databinding.FisheyeDewarpParameterBinding;
import com.elreto.diplus.databinding.FisheyeDewarpSliderBinding;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.tordedex.FisheyeCommand;
import app.util.AppUtils;

public final class FisheyeDewarpCalibrationActivity extends BindActivity {

    /**
     * Ordered by camera index 0 to 3. The same index selects the entry in scenes and the "d0_" to
     * "d3_" preference prefix, so refreshViews can check the button for cameraIndex directly.
     */
    public static final int[] CAMERA_IDS = {R.id.cameraFront, R.id.cameraRear, R.id.cameraLeft, R.id.cameraRight};
    /**
     * Indexed by DewarpScene.model: 0 checks the first button, 1 the PI button and 2 the CV
     * button.
     */
    public static final int[] MODEL_IDS = {R.id.modelOem, R.id.modelPi, R.id.modelCv};
    /**
     * Index 1 is checked when the scene's meter flag is set, index 0 otherwise.
     */
    public static final int[] DISPLAY_IDS = {R.id.displayMain, R.id.displayMeter};
    
    /**
     * One title per section tab, in the order that showSectionTab maps positions 0 to 3 onto the
     * window, output, view and lens sections.
     */
    public static final int[] TAB_TITLES = {R.string.fisheye_dewarp_tab_window, R.string.fisheye_dewarp_tab_output,
        R.string.fisheye_dewarp_tab_view, R.string.fisheye_dewarp_tab_lens};
    /**
     * Ten labels, one for each entry of a PI parameter array from defaultParams. Label i names
     * params[i], and the first two are the width and height rows, which get no slider.
     */
    public static final int[] PI_PARAM_LABELS = {R.string.fisheye_dewarp_param_width, R.string.fisheye_dewarp_param_height,
        R.string.fisheye_dewarp_param_t, R.string.fisheye_dewarp_param_v, R.string.fisheye_dewarp_param_a,
        R.string.fisheye_dewarp_param_b, R.string.fisheye_dewarp_param_c, R.string.fisheye_dewarp_param_d,
        R.string.fisheye_dewarp_param_e, R.string.fisheye_dewarp_param_vr};
    /**
     * Eleven labels matching the CV array from buildStatsRow. The short names in the default
     * branch of showError follow the same order, so an error key can point at its row.
     */
    public static final int[] CV_PARAM_LABELS = {R.string.fisheye_dewarp_param_width, R.string.fisheye_dewarp_param_height,
        R.string.fisheye_dewarp_param_fx, R.string.fisheye_dewarp_param_fy, R.string.fisheye_dewarp_param_cx,
        R.string.fisheye_dewarp_param_cy, R.string.fisheye_dewarp_param_k1, R.string.fisheye_dewarp_param_k2,
        R.string.fisheye_dewarp_param_k3, R.string.fisheye_dewarp_param_k4, R.string.fisheye_dewarp_param_vr};

    /**
     * Set just before the size read is queued on ioExecutor, and readSourceSize queues nothing
     * while it is true. It is volatile, so a write from another thread is seen here.
     */
    public volatile boolean readingSize;
    /**
     * Raised around code that writes into sliders and text fields itself. setRowText saves and
     * restores the previous value, so its calls nested inside refreshViews leave the flag raised.
     */
    public boolean suppressListeners;
    /**
     * scheduleLiveUpdate posts nothing unless this is true, the live-update switch is on and the
     * activity is not stopped. onStop clears it, and onActivityResult sets it again after the
     * selector returns.
     */
    public volatile boolean previewReady;
    /**
     * Set in onStop and cleared in onStart. While it is set, requestPreview returns at once and
     * scheduleLiveUpdate posts nothing.
     */
    public volatile boolean stoppedFlag;
    /**
     * Set first in onDestroy, so readSourceSize stops queuing reads from then on.
     */
    public boolean destroyed;
    /**
     * Cleared to null when a command is imported and when a visual-selector result is applied.
     */
    public String lastCommand;
    public FisheyeDewarpSliderBinding cachedSliderBinding;
    public FisheyeDewarpParameterBinding cachedParameterBinding;
    /**
     * Incremented for each conversion started, and also in onStop and importCommand. After such a
     * bump, the job number given to an earlier DewarpConversionTask no longer equals the current
     * value.
     */
    public int conversionSeq;
    /**
     * True from the start of a conversion. While it is set, startConversion returns early and
     * updateConversionInfo disables the convert and read buttons.
     */
    public boolean converting;
    /**
     * Read and cleared in onActivityResult. When it was set, the preview is marked ready again and
     * a task is posted to the root view.
     */
    public boolean awaitingResult;
    public String[] piSnapshot;
    public String[] cvSnapshot;
    /** Set while presets load in the background: the result is kept without showing the choices. */
    public boolean silentLoad;
    /**
     * True when the intent carries a command to edit. In that case the camera buttons are locked,
     * savePreferences writes nothing, and the draft scene is kept in the saved instance state
     * instead.
     */
    public boolean editMode;
    /**
     * Camera index when the screen opened. In edit mode an imported command must target this
     * camera.
     */
    public int initialCamera;
    public ActivityFisheyeDewarpCalibrationBinding binding;
    public SharedPreferences prefs;
    /**
     * Index into scenes of the camera being edited, 0 to 3. It is volatile, so reads from other
     * threads see the latest switch.
     */
    public volatile int cameraIndex;
    /**
     * Incremented for each preview request and on stop, on import and on a visual-selector result.
     * The new value is handed to DewarpApplyTask as its job number.
     */
    public volatile int updateSeq;
    /**
     * Conversions always need this flag, and previews need it while dewarping is on.
     * ensureSourceReady starts a read while it is false.
     */
    public boolean sourceReady;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker with a one-slot queue and DiscardOldestPolicy: while one job runs, at most one
     * more waits, and a new submission drops the waiting one. If requests A, B and C arrive while
     * A runs, only C is left queued, so previews never pile up behind a slow render.
     */
    public final ThreadPoolExecutor renderExecutor = new ThreadPoolExecutor(1, 1, 0L,
        TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(1),
        new NamedThreadFactory(0), new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Runs lens conversions and the source-size read one after another on a single thread, so they
     * never overlap.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    /**
     * One shared instance, so scheduleLiveUpdate can cancel a pending post with removeCallbacks
     * before posting again.
     */
    public final FisheyeDewarpTask liveUpdateTask = new FisheyeDewarpTask(this, 0);
    /**
     * One scene per camera, all filled in onCreate before any view is bound.
     */
    public final DewarpScene[] scenes = new DewarpScene[4];
    /**
     * Rows built by rebuildParameterRows in parameter order. The capacity of 11 fits the longer CV
     * list.
     */
    public final ArrayList<FisheyeDewarpParameterBinding> parameterRows = new ArrayList<>(11);
    /**
     * Size used when the OEM model is active and as the fallback in parseSizeOr. createResult also
     * takes the aspect ratio from this size and defaultHeight.
     */
    public int defaultWidth = 1280;
    public int defaultHeight = 720;
    /**
     * Camera of the preview job currently applied, or -1 when there is none. onStop takes this
     * value and resets it to -1 before queuing a FisheyeResetTask.
     */
    public volatile int activeJobId = -1;
    /**
     * Window passed along with activeJobId to the reset task in onStop. The initial 21 equals the
     * scene's default window id.
     */
    public volatile int activeJobMode = 21;

    /**
     * Returns the parsed size when it is a whole number from min to 8192, and fallback for
     * anything else, including text that does not parse. With min 320, "1920" gives 1920, while
     * "100" and "8193" give fallback. "1280.5" fails parseIntStrict and also gives fallback.
     */
    public static int parseSizeOr(int fallback, int min, String value) {
        try {
            int parsed = parseIntStrict(value, "size");
            return parsed < min || parsed > 8192 ? fallback : parsed;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Re-fits each lens slider after the parameters change, skipping width and height at indices 0
     * and 1. The value is clamped into the new range, or set to the range's low end when the text
     * does not parse. The value is written once if it already fits the old bounds; then the bounds
     * move and it is written again, so the slider ends with the new range and the new value.
     */
    public static void refreshParameterSliders(FisheyeDewarpCalibrationActivity activity, boolean pi, String[] params) {
        for (int index = 2; index < activity.parameterRows.size(); index++) {
            Slider slider = activity.parameterRows.get(index).slider;
            double[] range = activity.sliderRange(pi, index, params);
            double value;
            try {
                value = Math.max(range[0], Math.min(range[1], parseFiniteNumber(params[index])));
            } catch (Throwable ignored) {
                value = range[0];
            }
            float sliderValue = (float) value;
            if (sliderValue >= slider.getValueFrom() && sliderValue <= slider.getValueTo()) {
                slider.setValue(sliderValue);
            }
            slider.setValueFrom((float) range[0]);
            slider.setValueTo((float) range[1]);
            slider.setValue(sliderValue);
        }
    }

    /**
     * Sends a close command for the given camera and window through the shared logic client.
     * Nothing is sent when no client instance exists.
     */
    public static void sendWindowRestore(int camera, int window) {
        LogicServiceClient client = LogicServiceClient.instance;
        if (client != null) {
            client.callLogic(FisheyeCommand.buildCloseCommand(camera, window));
        }
    }

    /**
     * Enables or disables a slider row's slider, text field and label together, so they never
     * disagree.
     */
    public static void setRowEnabled(FisheyeDewarpSliderBinding row, boolean enabled) {
        row.slider.setEnabled(enabled);
        row.valueInput.setEnabled(enabled);
        row.labelText.setEnabled(enabled);
    }

    /**
     * Loads the four scenes, sets up edit mode, binds every row and listener, then restores the
     * saved tab and fills the views. Each value set on the views here comes from scenes, so the
     * scenes must be complete before any row is bound.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.bootstrap(getApplicationContext());
        binding = ActivityFisheyeDewarpCalibrationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        prefs = getSharedPreferences("fisheye_dewarp_calibration", MODE_PRIVATE);
        // Each camera's settings live under a "d<index>_" prefix, so camera 2 reads keys such as
        // "d2_fov". Doubles are stored as strings by savePreferences and whole numbers as ints,
        // which is why values go through numberOrDefault and intOrDefault. A missing or
        // out-of-range value falls back to the default given here.
        for (int index = 0; index < scenes.length; index++) {
            int width = defaultWidth;
            int height = defaultHeight;
            DewarpScene scene = new DewarpScene();
            String prefix = "d" + index + "_";
            Map<String, ?> all = prefs.getAll();
            // Clamps a stored model into 0 to 2, so indexing MODEL_IDS with it cannot go out of
            // bounds.
            scene.model = Math.max(0, Math.min(2, prefs.getInt(prefix + "model", 0)));
            scene.dewarpEnabled = prefs.getBoolean(prefix + "dewarp_enabled", true);
            scene.meter = prefs.getBoolean(prefix + "meter", false);
            scene.window = DewarpScene.intOrDefault(all, prefix + "window", 21, 1, 99);
            scene.customWindow = prefs.getBoolean(prefix + "custom_window", false);
            scene.windowX = DewarpScene.intOrDefault(all, prefix + "window_x", 0, 0, 4096);
            scene.windowY = DewarpScene.intOrDefault(all, prefix + "window_y", 0, 0, 4096);
            scene.windowWidth = DewarpScene.intOrDefault(all, prefix + "window_width", 640, 50, 4096);
            scene.windowHeight = DewarpScene.intOrDefault(all, prefix + "window_height", 480, 50, 4096);
            scene.cropEnabled = prefs.getBoolean(prefix + "crop_enabled", false);
            scene.cropLeft = DewarpScene.intOrDefault(all, prefix + "crop_left", 0, 0, 100);
            scene.cropRight = DewarpScene.intOrDefault(all, prefix + "crop_right", 100, 0, 100);
            scene.cropTop = DewarpScene.intOrDefault(all, prefix + "crop_top", 0, 0, 100);
            scene.cropBottom = DewarpScene.intOrDefault(all, prefix + "crop_bottom", 100, 0, 100);
            scene.quadEnabled = prefs.getBoolean(prefix + "quadrilateral_enabled", false);
            // Crop and quadrilateral selection are kept exclusive: a stored quadrilateral wins and
            // turns crop off.
            if (scene.quadEnabled) {
                scene.cropEnabled = false;
            }
            scene.quadTlX = DewarpScene.intOrDefault(all, prefix + "quad_tl_x", 0, 0, 100);
            scene.quadTlY = DewarpScene.intOrDefault(all, prefix + "quad_tl_y", 0, 0, 100);
            scene.quadTrX = DewarpScene.intOrDefault(all, prefix + "quad_tr_x", 100, 0, 100);
            scene.quadTrY = DewarpScene.intOrDefault(all, prefix + "quad_tr_y", 0, 0, 100);
            scene.quadBlX = DewarpScene.intOrDefault(all, prefix + "quad_bl_x", 0, 0, 100);
            scene.quadBlY = DewarpScene.intOrDefault(all, prefix + "quad_bl_y", 100, 0, 100);
            scene.quadBrX = DewarpScene.intOrDefault(all, prefix + "quad_br_x", 100, 0, 100);
            scene.quadBrY = DewarpScene.intOrDefault(all, prefix + "quad_br_y", 100, 0, 100);
            scene.autoOutputRotation = prefs.getBoolean(prefix + "auto_output_rotation", false);
            scene.outputRotation = DewarpScene.intOrDefault(all, prefix + "output_rotation", 0, 0, 359);
            scene.outputMirror = prefs.getBoolean(prefix + "output_mirror", false);
            scene.cornerRadius = DewarpScene.numberOrDefault(all.get(prefix + "corner_radius"), 0.0, 0.0, 1000.0);
            scene.autoFov = prefs.getBoolean(prefix + "auto_fov", false);
            scene.fullEdge = prefs.getBoolean(prefix + "full_edge", true);
            scene.extendedRim = prefs.getBoolean(prefix + "extended_rim", false);
            scene.fov = DewarpScene.numberOrDefault(all.get(prefix + "fov"), 155.0, 30.0, 179.0);
            scene.yaw = DewarpScene.numberOrDefault(all.get(prefix + "yaw"), 0.0, -180.0, 180.0);
            scene.pitch = DewarpScene.numberOrDefault(all.get(prefix + "pitch"), 0.0, -89.0, 89.0);
            scene.roll = DewarpScene.numberOrDefault(all.get(prefix + "roll"), 0.0, -180.0, 180.0);
            scene.viewAxes = prefs.getBoolean(prefix + "view_axes", false);
            // hasPi and hasCv record whether a parameter set was ever saved. savePreferences
            // writes a set only when its flag is set.
            scene.hasPi = prefs.contains(prefix + "pi");
            scene.hasCv = prefs.contains(prefix + "cv");
            // Width and height are the defaults 1280 and 720 here. A stored string with the wrong
            // number of parts falls back to the default array.
            scene.piParams = DewarpScene.splitParams(prefs.getString(prefix + "pi", null),
                DewarpScene.defaultParams(width, height));
            scene.cvParams = DewarpScene.splitParams(prefs.getString(prefix + "cv", null),
                DewarpScene.buildStatsRow(width, height));
            // Angle limits are kept in radians from 0 to pi. updateConversionInfo converts them to
            // degrees for display.
            scene.piMaxAngle = DewarpScene.numberOrDefault(all.get(prefix + "pi_max_angle"), 0.0, 0.0,
                3.141592653589793);
            scene.cvMaxAngle = DewarpScene.numberOrDefault(all.get(prefix + "cv_max_angle"), 0.0, 0.0,
                3.141592653589793);
            // When no cv_pi_t is stored, the value comes from PI parameter index 2 if it lies from
            // 30 to 360, else 180. A PI set with "190" at index 2 therefore gives 190.
            scene.cvPiT = DewarpScene.numberOrDefault(all.get(prefix + "cv_pi_t"),
                DewarpScene.numberOrDefault(scene.piParams[2], 180.0, 30.0, 360.0), 30.0, 360.0);
            scenes[index] = scene;
        }
        // The extra is 1-based with a default of 1, so camera 1 maps to index 0. Values are
        // clamped, so 7 maps to 3 and 0 maps to 0.
        cameraIndex = Math.max(0, Math.min(3, getIntent().getIntExtra("camera", 1) - 1));
        editMode = getIntent().hasExtra("edit_fisheye_command");
        initialCamera = cameraIndex;
        // In edit mode the command must target the same camera as the extra. After a configuration
        // change, the draft saved by onSaveInstanceState is used instead of parsing the command
        // again, so unsaved edits are kept.
        if (editMode) {
            try {
                FisheyeCommand.ParsedCommand parsed = FisheyeCommand.parseCommand(
                    getIntent().getStringExtra("edit_fisheye_command"));
                if (parsed.direction != cameraIndex) {
                    throw new IllegalArgumentException("direction");
                }
                scenes[cameraIndex] = savedInstanceState != null
                    && savedInstanceState.containsKey("scene_draft")
                    ? GsonFactory.getInstance()
                        .fromJson(savedInstanceState.getString("scene_draft"), DewarpScene.class)
                    : DewarpScene.fromCommand(parsed, defaultWidth, defaultHeight);
            } catch (RuntimeException exception) {
                // Any parse or direction failure, including a draft that Gson cannot read, closes
                // the screen before any row or listener is bound.
                Toast.makeText(this, R.string.fisheye_dewarp_import_invalid, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Locks the camera buttons so the edited command keeps its direction, and shows the
            // apply button.
            for (int index = 0; index < binding.cameraToggle.getChildCount(); index++) {
                binding.cameraToggle.getChildAt(index).setEnabled(false);
            }
            binding.applyScene.setVisibility(View.VISIBLE);
            binding.applyScene.setOnClickListener(new FisheyeDewarpClickListener(this, 0));
        }
        // Each row gets a SceneValueSetter whose kind picks the scene field it writes. The kind
        // numbers do not follow row order. These bounds match the ones buildResult checks and the
        // clamps onCreate applies, so changing one range means changing all three.
        bindIntSlider(binding.windowIdRow, R.string.fisheye_dewarp_window_id, 1, 99,
            new SceneValueSetter(3));
        bindIntSlider(binding.windowXRow, R.string.fisheye_dewarp_window_x, 0, 4096,
            new SceneValueSetter(14));
        bindIntSlider(binding.windowYRow, R.string.fisheye_dewarp_window_y, 0, 4096,
            new SceneValueSetter(18));
        bindIntSlider(binding.windowWidthRow, R.string.fisheye_dewarp_window_width, 50, 4096,
            new SceneValueSetter(19));
        bindIntSlider(binding.windowHeightRow, R.string.fisheye_dewarp_window_height, 50, 4096,
            new SceneValueSetter(20));
        bindIntSlider(binding.cropLeftRow, R.string.fisheye_dewarp_crop_left, 0, 100,
            new SceneValueSetter(21));
        bindIntSlider(binding.cropRightRow, R.string.fisheye_dewarp_crop_right, 0, 100,
            new SceneValueSetter(22));
        bindIntSlider(binding.cropTopRow, R.string.fisheye_dewarp_crop_top, 0, 100,
            new SceneValueSetter(23));
        bindIntSlider(binding.cropBottomRow, R.string.fisheye_dewarp_crop_bottom, 0, 100,
            new SceneValueSetter(24));
        bindIntSlider(binding.quadTopLeftXRow, R.string.fisheye_dewarp_quad_top_left_x, 0, 100,
            new SceneValueSetter(25));
        bindIntSlider(binding.quadTopLeftYRow, R.string.fisheye_dewarp_quad_top_left_y, 0, 100,
            new SceneValueSetter(4));
        bindIntSlider(binding.quadTopRightXRow, R.string.fisheye_dewarp_quad_top_right_x, 0, 100,
            new SceneValueSetter(5));
        bindIntSlider(binding.quadTopRightYRow, R.string.fisheye_dewarp_quad_top_right_y, 0, 100,
            new SceneValueSetter(6));
        bindIntSlider(binding.quadBottomLeftXRow, R.string.fisheye_dewarp_quad_bottom_left_x, 0, 100,
            new SceneValueSetter(7));
        bindIntSlider(binding.quadBottomLeftYRow, R.string.fisheye_dewarp_quad_bottom_left_y, 0, 100,
            new SceneValueSetter(8));
        bindIntSlider(binding.quadBottomRightXRow, R.string.fisheye_dewarp_quad_bottom_right_x, 0, 100,
            new SceneValueSetter(9));
        bindIntSlider(binding.quadBottomRightYRow, R.string.fisheye_dewarp_quad_bottom_right_y, 0, 100,
            new SceneValueSetter(10));
        bindIntSlider(binding.outputRotationRow, R.string.fisheye_dewarp_output_rotation, 0, 359,
            new SceneValueSetter(11));
        // Float rows use step 0 so their sliders move continuously. Their bounds match the fov,
        // yaw, pitch, roll and radius checks in buildResult.
        bindFloatSlider(binding.cornerRadiusRow, R.string.fisheye_dewarp_corner_radius, 0f, 1000f,
            new SceneValueSetter(12));
        bindFloatSlider(binding.fovRow, R.string.fisheye_dewarp_fov, 30f, 179f,
            new SceneValueSetter(13));
        bindFloatSlider(binding.yawRow, R.string.fisheye_dewarp_yaw, -180f, 180f,
            new SceneValueSetter(15));
        bindFloatSlider(binding.pitchRow, R.string.fisheye_dewarp_pitch, -89f, 89f,
            new SceneValueSetter(16));
        bindFloatSlider(binding.rollRow, R.string.fisheye_dewarp_roll, -180f, 180f,
            new SceneValueSetter(17));
        // Listeners are attached only after every row is bound. The number passed to each listener
        // is the only thing that tells apart the instances of one listener class here.
        binding.close.setOnClickListener(new FisheyeDewarpClickListener(this, 1));
        binding.cameraToggle.addOnButtonCheckedListener(new CalibrationToggleListener(this, 0));
        binding.dewarpEnabled.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 4));
        binding.modelToggle.addOnButtonCheckedListener(new CalibrationToggleListener(this, 1));
        binding.displayToggle.addOnButtonCheckedListener(new CalibrationToggleListener(this, 2));
        binding.liveUpdate.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 5));
        binding.autoFov.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 6));
        binding.fullEdge.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 7));
        binding.extendedRim.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 8));
        binding.customWindow.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 9));
        binding.cropEnabled.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 0));
        binding.quadrilateralEnabled.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 1));
        binding.autoOutputRotation.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 2));
        binding.outputMirror.setOnCheckedChangeListener(new FisheyeSwitchListener(this, 3));
        binding.readOem.setOnClickListener(new FisheyeDewarpClickListener(this, 2));
        binding.convertPi.setOnClickListener(new FisheyeDewarpClickListener(this, 3));
        binding.convertCv.setOnClickListener(new FisheyeDewarpClickListener(this, 4));
        binding.openPreview.setOnClickListener(new FisheyeDewarpClickListener(this, 5));
        binding.closePreview.setOnClickListener(new FisheyeDewarpClickListener(this, 6));
        binding.copyCommand.setOnClickListener(new FisheyeDewarpClickListener(this, 7));
        binding.shareCommandQr.setOnClickListener(new FisheyeDewarpClickListener(this, 8));
        binding.importCommand.setOnClickListener(new FisheyeDewarpClickListener(this, 9));
        binding.openVisualSelector.setOnClickListener(new FisheyeDewarpClickListener(this, 10));
        binding.resetViewDefaults.setOnClickListener(new FisheyeDewarpClickListener(this, 11));
        binding.resetLensDefaults.setOnClickListener(new FisheyeDewarpClickListener(this, 12));
        binding.resetWindowDefaults.setOnClickListener(new FisheyeDewarpClickListener(this, 13));
        binding.resetOutputDefaults.setOnClickListener(new FisheyeDewarpClickListener(this, 14));
        // Adding the first tab selects it, so selecting tab 0 again reports no new selection. That
        // is why showSectionTab is called directly before the saved tab is selected.
        for (int titleRes : TAB_TITLES) {
            binding.sectionTabs.addTab(binding.sectionTabs.newTab().setText(titleRes));
        }
        binding.sectionTabs.addOnTabSelectedListener(new DewarpTabListener(this));
        // Restores the last tab from preferences, clamped to the four sections.
        int sectionTab = Math.max(0, Math.min(3, prefs.getInt("section_tab", 0)));
        showSectionTab(sectionTab);
        TabLayout.Tab initialTab = binding.sectionTabs.getTabAt(sectionTab);
        if (initialTab != null) {
            initialTab.select();
        }
        // The views are filled first, and the live-update switch is restored after its listener is
        // attached, so restoring it can reach that listener.
        refreshViews();
        binding.liveUpdate.setChecked(prefs.getBoolean("live_update", true));
        binding.status.setText(R.string.fisheye_dewarp_status_connecting);
    }

    /**
     * Shows only the section for the chosen position. It then posts a task to the scroll view,
     * which runs on the UI thread after this call returns.
     */
    public final void showSectionTab(int position) {
        binding.windowSection.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        binding.outputSection.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        binding.viewSection.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        binding.lensSection.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        binding.sectionScroll.post(new FisheyeDewarpTask(this, 3));
    }

    /**
     * Rebuilds the lens parameter grid for the current model. OEM hides the grid and the reset
     * button and builds no rows, so parameterRows stays empty. PI and CV build one row per
     * parameter, and rows 0 and 1 (width and height) are text only. Each row's listeners get the
     * scene's params array and the row index.
     */
    public final void rebuildParameterRows() {
        binding.parameterGrid.removeAllViews();
        parameterRows.clear();
        DewarpScene scene = scenes[cameraIndex];
        // Runs before the early OEM return, so the conversion text and buttons are updated for
        // every model.
        updateConversionInfo();
        if (scene.model == 0) {
            binding.parameterTitle.setText(R.string.fisheye_dewarp_oem_heading);
            binding.parameterDescription.setText(R.string.fisheye_dewarp_oem_desc);
            binding.resetLensDefaults.setVisibility(View.GONE);
            binding.parameterGrid.setVisibility(View.GONE);
            return;
        }
        binding.resetLensDefaults.setVisibility(View.VISIBLE);
        boolean pi = scene.model == 1;
        binding.parameterTitle.setText(pi ? R.string.fisheye_dewarp_pi_heading : R.string.fisheye_dewarp_cv_heading);
        binding.parameterDescription.setText(pi ? R.string.fisheye_dewarp_pi_desc : R.string.fisheye_dewarp_cv_desc);
        binding.parameterGrid.setVisibility(View.VISIBLE);
        String[] params = pi ? scene.piParams : scene.cvParams;
        int[] labels = pi ? PI_PARAM_LABELS : CV_PARAM_LABELS;
        // The flag stays raised while each row's text and slider value are set, and is lowered
        // only after the last row is added.
        suppressListeners = true;
        for (int index = 0; index < params.length; index++) {
            int labelRes = labels[index];
            FisheyeDewarpParameterBinding row = FisheyeDewarpParameterBinding.inflate(
                getLayoutInflater(), binding.parameterGrid, false);
            row.labelText.setText(labelRes);
            TextInputEditText input = row.valueInput;
            input.setText(params[index]);
            input.setSelection(input.length());
            // Width and height rows keep their slider INVISIBLE rather than GONE, so all rows
            // share one layout. setControlsEnabled also bases a slider's enabled state on this
            // visibility.
            boolean hasSlider = index >= 2;
            Slider slider = row.slider;
            slider.setVisibility(hasSlider ? View.VISIBLE : View.INVISIBLE);
            if (hasSlider) {
                // An unparsable value puts the slider at the range's low end, while the text keeps
                // what was typed.
                double[] range = sliderRange(pi, index, params);
                slider.setValueFrom((float) range[0]);
                slider.setValueTo((float) range[1]);
                slider.setStepSize(0f);
                double value;
                try {
                    value = Math.max(range[0], Math.min(range[1], parseFiniteNumber(params[index])));
                } catch (Throwable ignored) {
                    value = range[0];
                }
                slider.setValue((float) value);
                slider.addOnChangeListener(new DewarpParamSliderListener(this, row, params, index));
            }
            input.addTextChangedListener(new ParameterTextWatcher(this, params, index, row, hasSlider, pi));
            binding.parameterGrid.addView(row.getRoot());
            parameterRows.add(row);
        }
        suppressListeners = false;
    }

    /**
     * Copies every field of the current scene into the views, with suppressListeners raised during
     * the writes. The parameter grid is rebuilt after the flag is lowered because
     * rebuildParameterRows manages the flag itself. setControlsEnabled runs after the rebuild so
     * that it reaches the new parameter rows.
     */
    public final void refreshViews() {
        DewarpScene scene = scenes[cameraIndex];
        clearCachedBindings();
        suppressListeners = true;
        binding.cameraToggle.check(CAMERA_IDS[cameraIndex]);
        binding.modelToggle.check(MODEL_IDS[scene.model]);
        binding.displayToggle.check(DISPLAY_IDS[scene.meter ? 1 : 0]);
        binding.dewarpEnabled.setChecked(scene.dewarpEnabled);
        binding.customWindow.setChecked(scene.customWindow);
        // Old selection-mode errors are cleared before the two switches are set again.
        binding.cropEnabled.setError(null);
        binding.quadrilateralEnabled.setError(null);
        binding.cropEnabled.setChecked(scene.cropEnabled);
        binding.quadrilateralEnabled.setChecked(scene.quadEnabled);
        binding.autoOutputRotation.setChecked(scene.autoOutputRotation);
        binding.outputMirror.setChecked(scene.outputMirror);
        binding.autoFov.setChecked(scene.autoFov);
        binding.fullEdge.setChecked(scene.fullEdge);
        binding.extendedRim.setChecked(scene.extendedRim);
        setRowValue(binding.windowIdRow, scene.window);
        setRowValue(binding.windowXRow, scene.windowX);
        setRowValue(binding.windowYRow, scene.windowY);
        setRowValue(binding.windowWidthRow, scene.windowWidth);
        setRowValue(binding.windowHeightRow, scene.windowHeight);
        setRowValue(binding.cropLeftRow, scene.cropLeft);
        setRowValue(binding.cropRightRow, scene.cropRight);
        setRowValue(binding.cropTopRow, scene.cropTop);
        setRowValue(binding.cropBottomRow, scene.cropBottom);
        setRowValue(binding.quadTopLeftXRow, scene.quadTlX);
        setRowValue(binding.quadTopLeftYRow, scene.quadTlY);
        setRowValue(binding.quadTopRightXRow, scene.quadTrX);
        setRowValue(binding.quadTopRightYRow, scene.quadTrY);
        setRowValue(binding.quadBottomLeftXRow, scene.quadBlX);
        setRowValue(binding.quadBottomLeftYRow, scene.quadBlY);
        setRowValue(binding.quadBottomRightXRow, scene.quadBrX);
        setRowValue(binding.quadBottomRightYRow, scene.quadBrY);
        setRowValue(binding.outputRotationRow, scene.outputRotation);
        setRowValue(binding.cornerRadiusRow, scene.cornerRadius);
        // The view angles set slider and text separately. The FOV row is disabled while automatic
        // FOV is on.
        binding.fovRow.slider.setValue((float) scene.fov);
        binding.yawRow.slider.setValue((float) scene.yaw);
        binding.pitchRow.slider.setValue((float) scene.pitch);
        binding.rollRow.slider.setValue((float) scene.roll);
        binding.fovRow.slider.setEnabled(!scene.autoFov);
        binding.fovRow.valueInput.setEnabled(!scene.autoFov);
        setRowText(binding.fovRow, scene.fov);
        setRowText(binding.yawRow, scene.yaw);
        setRowText(binding.pitchRow, scene.pitch);
        setRowText(binding.rollRow, scene.roll);
        setWindowRowsEnabled(scene.customWindow);
        setCropRowsEnabled(scene.cropEnabled);
        setQuadRowsEnabled(scene.quadEnabled);
        setRowEnabled(binding.outputRotationRow, !scene.autoOutputRotation);
        suppressListeners = false;
        rebuildParameterRows();
        setControlsEnabled(scene.dewarpEnabled);
        updateHints();
        showCommand();
    }

    /**
     * Recomputes the convert and read buttons and the info text. Conversion needs dewarping on, a
     * known source size and no conversion running, and each convert button is disabled for the
     * model it would convert to. Stored command text is shown only if it was made for the current
     * model. A positive angle limit is appended in degrees, so 1.5708 radians shows as about 90.
     */
    public final void updateConversionInfo() {
        DewarpScene scene = scenes[cameraIndex];
        boolean convertible = scene.dewarpEnabled && sourceReady && !converting;
        binding.convertPi.setEnabled(convertible && scene.model != 1);
        binding.convertCv.setEnabled(convertible && scene.model != 2);
        binding.readOem.setEnabled(scene.dewarpEnabled && !converting);
        String text = scene.commandText != null && scene.commandModel == scene.model
            ? scene.commandText
            : getString(R.string.fisheye_dewarp_conversion_hint);
        if (scene.activeAngleLimit() > 0d) {
            text = text + "\n" + getString(R.string.bird_lens_angle_limit,
                Math.toDegrees(scene.activeAngleLimit()));
        }
        binding.conversionInfo.setText(text);
    }

    /**
     * Builds the command for display. Any failure replaces the preview with the invalid text and
     * marks the offending fields.
     */
    public final void showCommand() {
        try {
            binding.commandPreview.setText(buildResult().command);
        } catch (Throwable exception) {
            binding.commandPreview.setText(R.string.fisheye_dewarp_command_invalid);
            showError(exception);
        }
    }

    /**
     * Turns an exception message into a user message and marks the matching rows. Keys such as
     * "crop_horizontal" map to their own text, and "integer" and "size" share the integer text.
     * Any other non-empty key except "number" maps to the range text, while a null key or "number"
     * maps to the number text.
     */
    public final void showError(Throwable exception) {
        String key = exception.getMessage();
        int message = "integer".equals(key) || "size".equals(key)
            ? R.string.fisheye_dewarp_error_integer : "crop_horizontal".equals(key)
            ? R.string.fisheye_dewarp_error_crop_horizontal : "crop_vertical".equals(key)
            ? R.string.fisheye_dewarp_error_crop_vertical : "selection_mode".equals(key)
            ? R.string.fisheye_dewarp_error_selection_mode : "window_bounds".equals(key)
            ? R.string.fisheye_dewarp_error_window_bounds : "quadrilateral".equals(key)
            ? R.string.fisheye_dewarp_error_quadrilateral : key != null && !key.isEmpty()
            && !"number".equals(key) ? R.string.fisheye_dewarp_error_range
            : R.string.fisheye_dewarp_error_number;
        String fieldLabel = getString(message);
        boolean mapped = true;
        if (key != null) {
            switch (key) {
                case "window_bounds":
                    setSliderError(binding.windowXRow, fieldLabel);
                    setSliderError(binding.windowYRow, fieldLabel);
                    setSliderError(binding.windowWidthRow, fieldLabel);
                    setSliderError(binding.windowHeightRow, fieldLabel);
                    break;
                case "selection_mode":
                    binding.cropEnabled.setError(fieldLabel);
                    binding.quadrilateralEnabled.setError(fieldLabel);
                    break;
                case "crop_horizontal":
                    setSliderError(binding.cropLeftRow, fieldLabel);
                    setSliderError(binding.cropRightRow, fieldLabel);
                    break;
                case "crop_vertical":
                    setSliderError(binding.cropTopRow, fieldLabel);
                    setSliderError(binding.cropBottomRow, fieldLabel);
                    break;
                case "quadrilateral":
                    setSliderError(binding.quadTopLeftXRow, fieldLabel);
                    setSliderError(binding.quadTopLeftYRow, fieldLabel);
                    setSliderError(binding.quadTopRightXRow, fieldLabel);
                    setSliderError(binding.quadTopRightYRow, fieldLabel);
                    setSliderError(binding.quadBottomLeftXRow, fieldLabel);
                    setSliderError(binding.quadBottomLeftYRow, fieldLabel);
                    setSliderError(binding.quadBottomRightXRow, fieldLabel);
                    setSliderError(binding.quadBottomRightYRow, fieldLabel);
                    break;
                case "window":
                    setSliderError(binding.windowIdRow, fieldLabel);
                    break;
                case "rotation":
                    setSliderError(binding.outputRotationRow, fieldLabel);
                    break;
                case "radius":
                    setSliderError(binding.cornerRadiusRow, fieldLabel);
                    break;
                case "fov":
                    setSliderError(binding.fovRow, fieldLabel);
                    break;
                case "yaw":
                    setSliderError(binding.yawRow, fieldLabel);
                    break;
                case "pitch":
                    setSliderError(binding.pitchRow, fieldLabel);
                    break;
                case "roll":
                    setSliderError(binding.rollRow, fieldLabel);
                    break;
                // An unknown key is tried as a lens parameter name: "w" from a bad width marks row
                // 0, and "k2" in the CV model marks row 7. The loop also stops at
                // parameterRows.size(), which is zero for OEM.
                default:
                    String[] names = scenes[cameraIndex].model == 1
                        ? new String[]{"w", "h", "t", "v", "a", "b", "c", "d", "e", "vr"}
                        : new String[]{"w", "h", "fx", "fy", "cx", "cy", "k1", "k2", "k3", "k4", "vr"};
                    mapped = false;
                    for (int index = 0; index < names.length
                        && index < parameterRows.size(); index++) {
                        if (names[index].equals(key)) {
                            setParamError(parameterRows.get(index), fieldLabel);
                            mapped = true;
                            break;
                        }
                    }
                    break;
            }
        } else {
            mapped = false;
        }
        // Without a known field, mark the first lens parameter that does not parse.
        if (!mapped && scenes[cameraIndex].model != 0) {
            // A NumberFormatException from parseDoubles carries a message that names no field, so
            // this scan is what finds and marks the entry that fails to parse.
            String[] params = scenes[cameraIndex].activeParams();
            for (int index = 0; index < params.length && index < parameterRows.size(); index++) {
                try {
                    parseFiniteNumber(params[index]);
                } catch (Throwable ignored) {
                    setParamError(parameterRows.get(index), fieldLabel);
                    mapped = true;
                    break;
                }
            }
        }
        // If no row could be marked, the status names the generic number message instead of the
        // mapped one.
        postStatus(R.color.modern_danger, getString(
            R.string.fisheye_dewarp_status_invalid_kept,
            getString(mapped ? message : R.string.fisheye_dewarp_error_number)));
    }

    /**
     * Drops width and height and parses the remaining entries, so the result has two fewer values
     * than params. A ten-entry PI array gives eight doubles.
     */
    public static double[] parseDoubles(String[] params) {
        double[] result = new double[params.length - 2];
        for (int index = 2; index < params.length; index++) {
            result[index - 2] = Double.parseDouble(params[index]);
        }
        return result;
    }

    // Widens the default range so that it also covers a value that lies within the hard limits.
    public static double[] clampedRange(double low, double high, String value,
                                        double lowerLimit, double upperLimit) {
        // Values outside the hard limits, or text that does not parse, leave the default range.
        // With a default of -1 to 1 and limits of -10 to 10, "3.5" gives -1 to 3.5 and "20" gives
        // -1 to 1.
        try {
            double parsed = parseRanged(lowerLimit, upperLimit, value);
            return new double[]{Math.min(low, parsed), Math.max(high, parsed)};
        } catch (Throwable ignored) {
            return new double[]{low, high};
        }
    }

    /**
     * Picks the message for a failed row check. A whole-number row failing with "integer" gets the
     * integer message. Text that does not parse, including empty text, raises
     * NumberFormatException and gets the number message. Anything else gets the range message,
     * such as 150 on the 30 to 179 FOV row.
     */
    public static int errorResId(Throwable exception, boolean integerOnly) {
        if (integerOnly && "integer".equals(exception.getMessage())) {
            return R.string.fisheye_dewarp_error_integer;
        }
        return exception instanceof NumberFormatException
            ? R.string.fisheye_dewarp_error_number : R.string.fisheye_dewarp_error_range;
    }

    /**
     * Rejects NaN and both infinities with key "number". Text that is not a number fails earlier,
     * in Double.parseDouble, with a NumberFormatException.
     */
    public static double parseFiniteNumber(String value) {
        double number = Double.parseDouble(value);
        if (!Double.isFinite(number)) {
            throw new IllegalArgumentException("number");
        }
        return number;
    }

    /**
     * Like parseFiniteNumber, but it also rejects values outside min to max, inclusive, with key
     * "range".
     */
    public static double parseRanged(double min, double max, String value) {
        double number = parseFiniteNumber(value);
        if (number < min || number > max) {
            throw new IllegalArgumentException("range");
        }
        return number;
    }

    /**
     * Accepts values within 0.000001 of a whole number and throws with the caller's key otherwise.
     * So "720.0000001" gives 720, and "720.5" with key "w" lets showError mark the width row.
     */
    public static int parseIntStrict(String value, String key) {
        double raw = Double.parseDouble(value);
        int rounded = (int) Math.round(raw);
        if (Math.abs(raw - rounded) > 0.000001d) {
            throw new IllegalArgumentException(key);
        }
        return rounded;
    }

    /**
     * Writes a number without an exponent or trailing zeros: 155.0 gives "155", 0.25 gives "0.25"
     * and 1.0E-7 gives "0.0000001". Zero, including -0.0, is returned as "0" directly.
     */
    public static String formatNumber(double value) {
        if (value == 0d) {
            return "0";
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Validates and shows the command, then marks the active model's parameter set as present so
     * savePreferences would include it. It then saves and queues a live update. savePreferences
     * writes nothing while editMode is set.
     */
    public final void applyScene() {
        updateConversionInfo();
        try {
            CalibrationResult result = buildResult();
            binding.commandPreview.setText(result.command);
            DewarpScene scene = scenes[cameraIndex];
            if (scene.model == 1) {
                scene.hasPi = true;
            }
            if (scene.model == 2) {
                scene.hasCv = true;
            }
            savePreferences(scene, cameraIndex);
            scheduleLiveUpdate();
        } catch (Throwable throwable) {
            binding.commandPreview.setText(R.string.fisheye_dewarp_command_invalid);
            showError(throwable);
        }
    }

    /**
     * Debounces live updates by removing a pending post before queuing a new one 180 ms later. A
     * slider dragged with a change every 50 ms therefore triggers one run, 180 ms after the last
     * change.
     */
    public final void scheduleLiveUpdate() {
        if (previewReady && binding.liveUpdate.isChecked() && !stoppedFlag) {
            mainHandler.removeCallbacks(liveUpdateTask);
            mainHandler.postDelayed(liveUpdateTask, 180L);
        }
    }

    /**
     * Writes one scene under its "d<index>_" prefix and is skipped entirely in edit mode. Doubles
     * are stored as strings through formatNumber and read back through numberOrDefault. Parameter
     * sets are joined with "|" and written only when their flag is set, so an untouched PI or CV
     * set has no stored entry. apply() writes to disk in the background.
     */
    public final void savePreferences(DewarpScene scene, int index) {
        if (editMode) {
            return;
        }
        String prefix = "d" + index + "_";
        SharedPreferences.Editor editor = prefs.edit()
            .putInt(prefix + "model", scene.model)
            .putBoolean(prefix + "dewarp_enabled", scene.dewarpEnabled)
            .putBoolean(prefix + "meter", scene.meter)
            .putInt(prefix + "window", scene.window)
            .putBoolean(prefix + "custom_window", scene.customWindow)
            .putInt(prefix + "window_x", scene.windowX)
            .putInt(prefix + "window_y", scene.windowY)
            .putInt(prefix + "window_width", scene.windowWidth)
            .putInt(prefix + "window_height", scene.windowHeight)
            .putBoolean(prefix + "crop_enabled", scene.cropEnabled)
            .putInt(prefix + "crop_left", scene.cropLeft)
            .putInt(prefix + "crop_right", scene.cropRight)
            .putInt(prefix + "crop_top", scene.cropTop)
            .putInt(prefix + "crop_bottom", scene.cropBottom)
            .putBoolean(prefix + "quadrilateral_enabled", scene.quadEnabled)
            .putInt(prefix + "quad_tl_x", scene.quadTlX)
            .putInt(prefix + "quad_tl_y", scene.quadTlY)
            .putInt(prefix + "quad_tr_x", scene.quadTrX)
            .putInt(prefix + "quad_tr_y", scene.quadTrY)
            .putInt(prefix + "quad_bl_x", scene.quadBlX)
            .putInt(prefix + "quad_bl_y", scene.quadBlY)
            .putInt(prefix + "quad_br_x", scene.quadBrX)
            .putInt(prefix + "quad_br_y", scene.quadBrY)
            .putBoolean(prefix + "auto_output_rotation", scene.autoOutputRotation)
            .putInt(prefix + "output_rotation", scene.outputRotation)
            .putBoolean(prefix + "output_mirror", scene.outputMirror)
            .putString(prefix + "corner_radius", formatNumber(scene.cornerRadius))
            .putBoolean(prefix + "auto_fov", scene.autoFov)
            .putBoolean(prefix + "full_edge", scene.fullEdge)
            .putBoolean(prefix + "extended_rim", scene.extendedRim)
            .putString(prefix + "fov", formatNumber(scene.fov))
            .putString(prefix + "yaw", formatNumber(scene.yaw))
            .putString(prefix + "pitch", formatNumber(scene.pitch))
            .putString(prefix + "roll", formatNumber(scene.roll))
            .putBoolean(prefix + "view_axes", scene.viewAxes);
        if (scene.hasPi) {
            editor.putString(prefix + "pi", String.join("|", scene.piParams))
                .putString(prefix + "pi_max_angle", formatNumber(scene.piMaxAngle));
        }
        if (scene.hasCv) {
            editor.putString(prefix + "cv", String.join("|", scene.cvParams))
                .putString(prefix + "cv_max_angle", formatNumber(scene.cvMaxAngle))
                .putString(prefix + "cv_pi_t", formatNumber(scene.cvPiT));
        }
        editor.apply();
    }

    /**
     * Starts a lens conversion for the current camera on ioExecutor. The whole scene is validated
     * first with buildResult. The parameter values and size come from the active set, while OEM
     * uses the default size and no values.
     */
    public final void startConversion(int returnCode) {
        DewarpScene scene = scenes[cameraIndex];
        if (converting || !scene.dewarpEnabled || !ensureSourceReady()) {
            return;
        }
        int model = scene.model;
        double threshold;
        int width;
        int height;
        double[] values;
        try {
            buildResult();
            values = model == 0 ? null : parseDoubles(scene.activeParams());
            width = model == 0 ? defaultWidth : parseIntStrict(scene.activeParams()[0], "w");
            height = model == 0 ? defaultHeight : parseIntStrict(scene.activeParams()[1], "h");
            threshold = 180d;
        } catch (IllegalArgumentException exception) {
            showError(exception);
            return;
        }
        // The threshold stays 180 unless it can be read: CV uses the stored cvPiT, and PI uses the
        // t entry if it lies from 30 to 360. An invalid t leaves 180 and shows no error.
        try {
            threshold = model == 2 ? scene.cvPiT : parseRanged(30d, 360d, scene.piParams[2]);
        } catch (IllegalArgumentException ignored) {
        }
        // Camera, angle limit and job number are captured here, so the task keeps them even if the
        // camera is switched before it finishes.
        double angleLimit = scene.activeAngleLimit();
        int index = cameraIndex;
        int job = ++conversionSeq;
        // converting is set before updateConversionInfo, so the convert and read buttons are
        // disabled while the task runs.
        converting = true;
        updateConversionInfo();
        showStatus(R.string.fisheye_dewarp_conversion_working, R.color.modern_text_secondary);
        ioExecutor.execute(new DewarpConversionTask(this, model, width, height, values, threshold, index,
            angleLimit, returnCode, job));
    }

    /**
     * Validates the rows in use and builds the command for the current scene. Rows are combined
     * with the non-short-circuit &, so every row is checked and marked in one pass instead of
     * stopping at the first bad one. Window position and size are checked only with a custom
     * window, crop and quad rows only when enabled, and rotation and FOV only when not automatic.
     * Any failure throws with key "input".
     */
    public final CalibrationResult buildResult() {
        DewarpScene scene = scenes[cameraIndex];
        boolean valid = validateRow(binding.windowIdRow, 1.0, 99.0, true);
        if (scene.customWindow) {
            valid = valid & validateRow(binding.windowXRow, 0.0, 4096.0, true)
                & validateRow(binding.windowYRow, 0.0, 4096.0, true)
                & validateRow(binding.windowWidthRow, 50.0, 4096.0, true)
                & validateRow(binding.windowHeightRow, 50.0, 4096.0, true);
        }
        if (scene.cropEnabled) {
            valid = valid & validateRow(binding.cropLeftRow, 0.0, 100.0, true)
                & validateRow(binding.cropRightRow, 0.0, 100.0, true)
                & validateRow(binding.cropTopRow, 0.0, 100.0, true)
                & validateRow(binding.cropBottomRow, 0.0, 100.0, true);
        }
        if (scene.quadEnabled) {
            valid = valid & validateRow(binding.quadTopLeftXRow, 0.0, 100.0, true)
                & validateRow(binding.quadTopLeftYRow, 0.0, 100.0, true)
                & validateRow(binding.quadTopRightXRow, 0.0, 100.0, true)
                & validateRow(binding.quadTopRightYRow, 0.0, 100.0, true)
                & validateRow(binding.quadBottomLeftXRow, 0.0, 100.0, true)
                & validateRow(binding.quadBottomLeftYRow, 0.0, 100.0, true)
                & validateRow(binding.quadBottomRightXRow, 0.0, 100.0, true)
                & validateRow(binding.quadBottomRightYRow, 0.0, 100.0, true);
        }
        boolean allValid = (!scene.autoOutputRotation
            ? valid & validateRow(binding.outputRotationRow, 0.0, 359.0, true) : valid)
            & validateRow(binding.cornerRadiusRow, 0.0, 1000.0, false);
        if (scene.dewarpEnabled) {
            if (!scene.autoFov) {
                allValid &= validateRow(binding.fovRow, 30.0, 179.0, false);
            }
            allValid = allValid & validateRow(binding.yawRow, -180.0, 180.0, false)
                & validateRow(binding.pitchRow, -89.0, 89.0, false)
                & validateRow(binding.rollRow, -180.0, 180.0, false);
        }
        if (!allValid) {
            throw new IllegalArgumentException("input");
        }
        // Lens parameter errors are cleared before the dewarp part is built, so a bad parameter
        // now shows only through the exception from buildDewarp.
        String dewarp = null;
        if (scene.dewarpEnabled) {
            for (FisheyeDewarpParameterBinding row : parameterRows) {
                setParamError(row, null);
            }
            dewarp = buildDewarp(scene, scene.viewAxes, scene.autoFov, scene.fov, scene.yaw, scene.pitch,
                scene.roll);
        }
        return createResult(scene, dewarp);
    }

    /**
     * Queues a preview of the current scene on renderExecutor; a source size is needed only when
     * dewarping is on. In edit mode the preview uses window 99, or 98 when the scene itself uses
     * 99, so it never shares the edited window id. A scene with window 21 previews in 99.
     */
    public final void requestPreview() {
        if (stoppedFlag) {
            return;
        }
        if (!scenes[cameraIndex].dewarpEnabled || ensureSourceReady()) {
            CalibrationResult result;
            try {
                result = buildResult();
            } catch (Throwable exception) {
                showError(exception);
                return;
            }
            int index = cameraIndex;
            int model = scenes[cameraIndex].model;
            int window = editMode
                ? scenes[cameraIndex].window == 99 ? 98 : 99
                : scenes[cameraIndex].window;
            int job = ++updateSeq;
            showStatus(R.string.fisheye_dewarp_status_updating, R.color.modern_text_secondary);
            renderExecutor.execute(new DewarpApplyTask(this, job, index, window, model, result));
        }
    }

    /**
     * Handles the visual selector result for request code 41. A failed OEM read shows the warning,
     * selects the lens tab and returns. An OK result must be a dewarp command for the same camera
     * with fixed FOV and view axes. Its angles and edge flags replace the scene's, the scene is
     * saved, and updateSeq is bumped before the views refresh.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 41) {
            return;
        }
        boolean wasAwaiting = awaitingResult;
        awaitingResult = false;
        if (data != null && data.getBooleanExtra("oem_read_failed", false)) {
            binding.oemReadWarning.setVisibility(View.VISIBLE);
            binding.sectionTabs.getTabAt(3).select();
            showStatus(R.string.fisheye_selector_oem_failed_message, R.color.modern_danger);
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            binding.oemReadWarning.setVisibility(View.GONE);
            String command = data.getStringExtra("result_command");
            try {
                FisheyeCommand.ParsedCommand parsed = FisheyeCommand.parseCommand(command);
                if (parsed.direction != cameraIndex || parsed.dewarpCommand == null || parsed.fovAuto
                    || !parsed.axesView) {
                    throw new IllegalArgumentException("view result");
                }
                DewarpScene scene = scenes[cameraIndex];
                scene.autoFov = false;
                scene.fullEdge = parsed.edgeFull;
                scene.extendedRim = parsed.rimExtended;
                scene.viewAxes = true;
                scene.fov = parsed.fov;
                scene.yaw = parsed.yaw;
                scene.pitch = parsed.pitch;
                scene.roll = parsed.roll;
                savePreferences(scene, cameraIndex);
                lastCommand = null;
                updateSeq++;
                refreshViews();
                showStatus(R.string.fisheye_dewarp_status_visual_view_applied, R.color.modern_success);
            } catch (Throwable throwable) {
                showStatus(R.string.fisheye_dewarp_status_visual_view_invalid, R.color.modern_danger);
            }
        }
        // If the preview had been paused for the selector, it is marked ready again and a task is
        // posted to run after this callback.
        if (wasAwaiting) {
            previewReady = true;
            binding.getRoot().post(new FisheyeDewarpTask(this, 1));
        }
    }

    /**
     * Enables or dims the model, view and lens controls. Parameter sliders stay disabled while
     * invisible, so width and height never get an active slider. readOem is set here, but
     * updateConversionInfo runs last and sets it again, disabled while a conversion runs.
     */
    public final void setControlsEnabled(boolean enabled) {
        binding.modelHeading.setEnabled(enabled);
        binding.modelOem.setEnabled(enabled);
        binding.modelPi.setEnabled(enabled);
        binding.modelCv.setEnabled(enabled);
        binding.readOem.setEnabled(enabled);
        binding.autoFov.setEnabled(enabled);
        binding.fullEdge.setEnabled(enabled);
        binding.extendedRim.setEnabled(enabled);
        binding.openVisualSelector.setEnabled(enabled);
        binding.resetViewDefaults.setEnabled(enabled);
        binding.resetLensDefaults.setEnabled(enabled);
        DewarpScene scene = scenes[cameraIndex];
        setRowEnabled(binding.fovRow, enabled && !scene.autoFov);
        setRowEnabled(binding.yawRow, enabled);
        setRowEnabled(binding.pitchRow, enabled);
        setRowEnabled(binding.rollRow, enabled);
        for (FisheyeDewarpParameterBinding row : parameterRows) {
            row.labelText.setEnabled(enabled);
            Slider slider = row.slider;
            slider.setEnabled(enabled && slider.getVisibility() == View.VISIBLE);
            row.valueInput.setEnabled(enabled);
        }
        // An alpha of 0.45 dims these sections while dewarping is off.
        float alpha = enabled ? 1f : 0.45f;
        binding.modelHeading.setAlpha(alpha);
        binding.modelToggle.setAlpha(alpha);
        binding.readOem.setAlpha(alpha);
        binding.viewSection.setAlpha(alpha);
        binding.lensSection.setAlpha(alpha);
        updateConversionInfo();
    }

    public final void setCropRowsEnabled(boolean enabled) {
        setRowEnabled(binding.cropLeftRow, enabled);
        setRowEnabled(binding.cropRightRow, enabled);
        setRowEnabled(binding.cropTopRow, enabled);
        setRowEnabled(binding.cropBottomRow, enabled);
    }

    /**
     * Writes a formatted value into a row's text field and clears its error with listeners
     * suppressed. The previous flag value is restored afterwards.
     */
    public final void setRowText(FisheyeDewarpSliderBinding row, double value) {
        boolean previous = suppressListeners;
        suppressListeners = true;
        row.valueInput.setText(formatNumber(value));
        TextInputEditText input = row.valueInput;
        input.setSelection(input.length());
        setSliderError(row, null);
        suppressListeners = previous;
    }

    /**
     * A null error clears the field error and returns the label to the normal text color. Any text
     * turns the label red.
     */
    public final void setParamError(FisheyeDewarpParameterBinding row, String error) {
        row.valueLayout.setError(error);
        int color = ContextCompat.getColor(this,
            error == null ? R.color.modern_text_primary : R.color.modern_danger);
        row.labelText.setTextColor(color);
    }

    public final void setQuadRowsEnabled(boolean enabled) {
        setRowEnabled(binding.quadTopLeftXRow, enabled);
        setRowEnabled(binding.quadTopLeftYRow, enabled);
        setRowEnabled(binding.quadTopRightXRow, enabled);
        setRowEnabled(binding.quadTopRightYRow, enabled);
        setRowEnabled(binding.quadBottomLeftXRow, enabled);
        setRowEnabled(binding.quadBottomLeftYRow, enabled);
        setRowEnabled(binding.quadBottomRightXRow, enabled);
        setRowEnabled(binding.quadBottomRightYRow, enabled);
    }

    /**
     * Slider-row counterpart of setParamError, with the same color rule.
     */
    public final void setSliderError(FisheyeDewarpSliderBinding row, String error) {
        row.valueLayout.setError(error);
        int color = ContextCompat.getColor(this,
            error == null ? R.color.modern_text_primary : R.color.modern_danger);
        row.labelText.setTextColor(color);
    }

    /**
     * Resolves the string on the calling thread, then hands it to postStatus.
     */
    public final void showStatus(int resId, int colorId) {
        postStatus(colorId, getString(resId));
    }

    /**
     * Goes through runOnUiThread, so worker tasks can report status. When already on the UI
     * thread, the update runs at once.
     */
    public final void postStatus(int colorId, String text) {
        runOnUiThread(new androidx.media3.common.util.b(this, text, colorId, 3));
    }

    public final void setWindowRowsEnabled(boolean enabled) {
        setRowEnabled(binding.windowXRow, enabled);
        setRowEnabled(binding.windowYRow, enabled);
        setRowEnabled(binding.windowWidthRow, enabled);
        setRowEnabled(binding.windowHeightRow, enabled);
    }

    /**
     * Lists the import choices in a dialog. The commands array goes to the item listener together
     * with this activity, and the cancel button only dismisses.
     */
    public final void showImportChoices(String[] labels, String[] commands) {
        new MaterialAlertDialogBuilder(this).setTitle(R.string.fisheye_dewarp_import_command)
            .setItems(labels, new androidx.media3.ui.o_2(1, this, commands))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Shows hints when a selection mode meets a limited field of view, which means dewarping is on
     * with automatic FOV or with full edge off. With crop on, dewarping on and auto FOV on, the
     * crop hint shows. The rotation hint shows when quad is on and output rotation is automatic or
     * non-zero.
     */
    public final void updateHints() {
        DewarpScene scene = scenes[cameraIndex];
        boolean fovLimited = scene.dewarpEnabled && (scene.autoFov || !scene.fullEdge);
        binding.cropFovHint.setVisibility(scene.cropEnabled && fovLimited ? View.VISIBLE : View.GONE);
        binding.quadrilateralFovHint.setVisibility(scene.quadEnabled && fovLimited ? View.VISIBLE : View.GONE);
        boolean rotated = scene.quadEnabled && (scene.autoOutputRotation || scene.outputRotation != 0);
        binding.quadrilateralRotationHint.setVisibility(rotated ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks a row's text, not its slider, against min to max, and for whole-number rows also
     * within 1e-06 of an integer. Empty text fails as a number error. The range check comes first,
     * so "150.5" on the 1 to 99 window row reports a range error, not an integer one. The row is
     * marked or cleared either way.
     */
    public final boolean validateRow(FisheyeDewarpSliderBinding row, double min, double max, boolean integerOnly) {
        try {
            double value = parseRanged(min, max,
                row.valueInput.getText() == null ? "" : row.valueInput.getText().toString());
            if (integerOnly && Math.abs(value - Math.rint(value)) > 1e-06) {
                throw new IllegalArgumentException("integer");
            }
            setSliderError(row, null);
            return true;
        } catch (Throwable exception) {
            setSliderError(row, getString(errorResId(exception, integerOnly)));
            return false;
        }
    }

    /**
     * Posts to the main handler, so the work runs on the main thread's queue whichever thread
     * delivers this callback.
     */
    @Override
    public final void onServiceReady() {
        mainHandler.post(new FisheyeDewarpTask(this, 2));
    }

    /**
     * Sets the slider first, then the text through setRowText, which also clears the row's error.
     */
    public final void setRowValue(FisheyeDewarpSliderBinding row, double value) {
        row.slider.setValue((float) value);
        setRowText(row, value);
    }

    /**
     * Builds the dewarp part of the command. PI and CV pass their parameters after width and
     * height, plus the size parsed from entries 0 and 1, while OEM passes no values and 1280 by
     * 720. The keys "w" and "h" let showError mark the size row that failed. viewAxes chooses
     * between the two FisheyeCommand builders, which receive the same arguments.
     */
    public final String buildDewarp(DewarpScene scene, boolean viewAxes, boolean autoFov, double fov, double yaw,
            double pitch, double roll) {
        double[] values;
        if (scene.model == 1) {
            values = parseDoubles(scene.piParams);
        } else if (scene.model == 2) {
            values = parseDoubles(scene.cvParams);
        } else {
            values = new double[0];
        }
        int width = scene.model == 0 ? defaultWidth : parseIntStrict(scene.activeParams()[0], "w");
        int height = scene.model == 0 ? defaultHeight : parseIntStrict(scene.activeParams()[1], "h");
        int model = scene.model;
        boolean fullEdge = scene.fullEdge;
        double angleLimit = scene.activeAngleLimit();
        boolean extendedRim = scene.extendedRim;
        return viewAxes
            ? FisheyeCommand.dewarpWithViewAxes(model, width, height, values, autoFov, fullEdge, fov, yaw, pitch, roll,
                angleLimit, extendedRim)
            : FisheyeCommand.dewarpWithRim(model, width, height, values, autoFov, fullEdge, fov, yaw, pitch, roll,
                angleLimit, extendedRim);
    }

    /**
     * Turns the scene into rectangles for FisheyeCommand, each null when its feature is off. The
     * window Rect stores right and bottom as position plus size, so x 100 and width 640 give right
     * 740. Each quad Rect carries two corner points in its left, top, right and bottom slots: top
     * left and top right in one, bottom left and bottom right in the other. Automatic rotation is
     * passed as -1.
     */
    public final CalibrationResult createResult(DewarpScene scene, String dewarp) {
        Rect crop = scene.cropEnabled
            ? new Rect(scene.cropLeft, scene.cropTop, scene.cropRight, scene.cropBottom) : null;
        Rect window = scene.customWindow
            ? new Rect(scene.windowX, scene.windowY, scene.windowWidth + scene.windowX,
                scene.windowHeight + scene.windowY) : null;
        Rect quadTop = scene.quadEnabled
            ? new Rect(scene.quadTlX, scene.quadTlY, scene.quadTrX, scene.quadTrY) : null;
        Rect quadBottom = scene.quadEnabled
            ? new Rect(scene.quadBlX, scene.quadBlY, scene.quadBrX, scene.quadBrY) : null;
        // The aspect ratio comes from the default size, 1280 / 720 ≈ 1.778, not from the lens
        // parameters.
        float aspectRatio = (float) defaultWidth / defaultHeight;
        String command = FisheyeCommand.buildOpenCommand(cameraIndex, scene.window, scene.meter, crop,
            scene.autoOutputRotation ? -1 : scene.outputRotation, scene.outputMirror, window, quadTop, quadBottom,
            dewarp, scene.cornerRadius);
        return new CalibrationResult(command, dewarp, defaultWidth, defaultHeight, aspectRatio);
    }

    /**
     * Drops both cached row bindings; refreshViews calls this before it fills the views again.
     */
    public final void clearCachedBindings() {
        cachedSliderBinding = null;
        cachedParameterBinding = null;
    }

    public final void bindIntSlider(FisheyeDewarpSliderBinding row, int labelRes, int min, int max,
            SceneValueSetter setter) {
        bindSlider(row, labelRes, min, max, true, setter);
    }

    public final void bindFloatSlider(FisheyeDewarpSliderBinding row, int labelRes, float min, float max,
            SceneValueSetter setter) {
        bindSlider(row, labelRes, min, max, false, setter);
    }

    /**
     * Sets up one slider row: label, bounds, and a step of 1 for whole numbers or 0 for continuous
     * values. A slider listener and a text watcher are attached that share the same setter and
     * bounds.
     */
    public final void bindSlider(FisheyeDewarpSliderBinding row, int labelRes, float min, float max,
            boolean integerOnly, SceneValueSetter setter) {
        row.labelText.setText(labelRes);
        Slider slider = row.slider;
        slider.setValueFrom(min);
        slider.setValueTo(max);
        slider.setStepSize(integerOnly ? 1f : 0f);
        slider.addOnChangeListener(new DewarpSliderChangeListener(this, integerOnly, row, setter));
        DewarpValueWatcher watcher = new DewarpValueWatcher(this, min, max, integerOnly, row, setter);
        row.valueInput.addTextChangedListener(watcher);
    }

    /**
     * Returns true only when the size is known. Otherwise it starts a read, shows a wait status
     * and returns false, and the caller stops and must be triggered again later.
     */
    public final boolean ensureSourceReady() {
        if (sourceReady) {
            return true;
        }
        readSourceSize();
        showStatus(R.string.fisheye_dewarp_status_wait_source, R.color.modern_warning);
        return false;
    }

    /**
     * Marks the activity destroyed and drops every pending main-handler message, since a null
     * token removes them all. Both workers are then interrupted.
     */
    @Override
    public final void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        renderExecutor.shutdownNow();
        ioExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Only edit mode keeps a draft here, because normal mode saves changes to preferences.
     * onCreate reads the draft back under "scene_draft".
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (editMode) {
            outState.putString("scene_draft", GsonFactory.getInstance().toJson(scenes[cameraIndex]));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        stoppedFlag = false;
        super.onStart();
    }

    /**
     * Bumps both counters so the numbers held by running jobs no longer match, cancels any pending
     * live update and takes the active preview job. If a job was applied, the waiting queue is
     * cleared and a reset job for that camera and window is queued to run next. Nothing is queued
     * once the executor is shut down.
     */
    @Override
    public final void onStop() {
        stoppedFlag = true;
        conversionSeq++;
        mainHandler.removeCallbacks(liveUpdateTask);
        previewReady = false;
        updateSeq++;
        int camera = activeJobId;
        int window = activeJobMode;
        activeJobId = -1;
        if (camera >= 0 && !renderExecutor.isShutdown()) {
            renderExecutor.getQueue().clear();
            renderExecutor.execute(new FisheyeResetTask(this, camera, window, 0));
        }
        super.onStop();
    }

    /**
     * Replaces a camera's scene with one parsed from a command, and in edit mode the command must
     * target the starting camera. On success the counters are bumped, the screen switches to the
     * command's camera, and the scene is saved and shown. Only IllegalArgumentException is caught,
     * which includes NumberFormatException.
     */
    public final void importCommand(String command) {
        FisheyeCommand.ParsedCommand parsed;
        DewarpScene scene;
        try {
            parsed = FisheyeCommand.parseCommand(command);
            if (editMode && parsed.direction != initialCamera) {
                throw new IllegalArgumentException("direction");
            }
            scene = DewarpScene.fromCommand(parsed, defaultWidth, defaultHeight);
        } catch (IllegalArgumentException exception) {
            Toast.makeText(this, R.string.fisheye_dewarp_import_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        conversionSeq++;
        updateSeq++;
        lastCommand = null;
        cameraIndex = parsed.direction;
        scenes[cameraIndex] = scene;
        savePreferences(scene, cameraIndex);
        refreshViews();
        scheduleLiveUpdate();
        Toast.makeText(this, R.string.fisheye_dewarp_import_success, Toast.LENGTH_SHORT).show();
    }

    // Slider range for a lens parameter; PI and CV models lay out their parameters differently.
    public final double[] sliderRange(boolean pi, int index, String[] params) {
        // PI ranges: t runs 30 to 360 and v runs 1 to 360. a to c start at ±1 and widen up to ±10,
        // and d and e start at ±1024 and widen up to ±8192. vr runs 0 to width² + height², capped
        // at 1e9, so 1280 by 720 gives 1638400 + 518400 = 2156800.
        if (pi) {
            switch (index) {
                case 2:
                    return new double[]{30.0, 360.0};
                case 3:
                    return new double[]{1.0, 360.0};
                case 4:
                case 5:
                case 6:
                    return clampedRange(-1.0, 1.0, params[index], -10.0, 10.0);
                case 7:
                case 8:
                    return clampedRange(-1024.0, 1024.0, params[index], -8192.0, 8192.0);
                case 9: {
                    double[] range = new double[2];
                    range[0] = 0.0;
                    double widthSquared = Math.pow(parseSizeOr(defaultWidth, 320, params[0]), 2.0);
                    range[1] = Math.min(1E09,
                        Math.pow(parseSizeOr(defaultHeight, 240, params[1]), 2.0) + widthSquared);
                    return range;
                }
                default:
                    // Width and height have no slider, so indices below 2 are not expected here.
                    throw new IllegalArgumentException("PI slider");
            }
        }
        // CV ranges: fx and fy run from 50 to the larger of 1000 and the longer side, widened up
        // to 10000. cx runs 0 to width, cy runs 0 to height, and k1 to k4 start at ±1 and widen up
        // to ±5. vr is computed as for PI but is at least 1. With 1920 by 1080, fx runs 50 to
        // 1920.
        int width = parseSizeOr(defaultWidth, 320, params[0]);
        int height = parseSizeOr(defaultHeight, 240, params[1]);
        switch (index) {
            case 2:
            case 3:
                return clampedRange(50.0, Math.max(1000, Math.max(width, height)), params[index], 50.0, 10000.0);
            case 4:
                return new double[]{0.0, width};
            case 5:
                return new double[]{0.0, height};
            case 6:
            case 7:
            case 8:
            case 9:
                return clampedRange(-1.0, 1.0, params[index], -5.0, 5.0);
            case 10: {
                double[] range = new double[2];
                range[0] = 0.0;
                double widthValue = width;
                double heightValue = height;
                range[1] = Math.max(1.0, Math.min(1E09, heightValue * heightValue + widthValue * widthValue));
                return range;
            }
            default:
                throw new IllegalArgumentException("CV slider");
        }
    }

    /**
     * Queues the size read at most once at a time. It needs the views, an activity that is not
     * destroyed, no known size, no read in progress and a non-null service.
     */
    public final void readSourceSize() {
        if (binding != null && !destroyed && !sourceReady && !readingSize && service != null) {
            readingSize = true;
            showStatus(R.string.fisheye_dewarp_status_reading_size, R.color.modern_text_secondary);
            ioExecutor.execute(new FisheyeDewarpTask(this, 4));
        }
    }

    /**
     * Common path after an edit: refresh the hints, save the scene, build and show the command
     * (which marks any errors), then queue a live update.
     */
    public final void onSceneChanged() {
        DewarpScene scene = scenes[cameraIndex];
        updateHints();
        savePreferences(scene, cameraIndex);
        showCommand();
        scheduleLiveUpdate();
    }

    /**
     * Settings of one camera, saved field by field to preferences and as JSON through Gson for the
     * edit draft. The field initializers match the defaults onCreate falls back to. PI and CV
     * parameters are kept as strings, so typed text survives until it is parsed. model picks the
     * active set, and OEM (0) uses neither.
     */
    public static final class DewarpScene {
        public double cornerRadius;
        public boolean autoFov;
        public boolean extendedRim;
        public double yaw;
        public double pitch;
        public double roll;
        public boolean viewAxes;
        public String[] piParams;
        public String[] cvParams;
        public boolean hasPi;
        public boolean hasCv;
        public double piMaxAngle;
        public double cvMaxAngle;
        /**
         * Conversion text that updateConversionInfo shows only while commandModel equals model.
         */
        public String commandText;
        public int commandModel;
        public int model;
        public boolean meter;
        public boolean customWindow;
        public int windowX;
        public int windowY;
        public boolean cropEnabled;
        public int cropLeft;
        public int cropTop;
        public boolean quadEnabled;
        public int quadTlX;
        public int quadTlY;
        public int quadTrY;
        public int quadBlX;
        public boolean autoOutputRotation;
        public int outputRotation;
        public boolean outputMirror;
        public boolean dewarpEnabled = true;
        public int window = 21;
        public int windowWidth = 640;
        public int windowHeight = 480;
        public int cropRight = 100;
        public int cropBottom = 100;
        public int quadTrX = 100;
        public int quadBlY = 100;
        public int quadBrX = 100;
        public int quadBrY = 100;
        public boolean fullEdge = true;
        public double fov = 155d;
        public double cvPiT = 180d;

        /**
         * Default CV row of eleven strings: width, height, then the first nine values from
         * FisheyeCommand.defaultLensParams, in the order of CV_PARAM_LABELS.
         */
        public static String[] buildStatsRow(int width, int height) {
            double[] values = FisheyeCommand.defaultLensParams(width, height);
            return new String[]{String.valueOf(width), String.valueOf(height), formatNumber(values[0]),
                formatNumber(values[1]), formatNumber(values[2]), formatNumber(values[3]),
                formatNumber(values[4]), formatNumber(values[5]), formatNumber(values[6]),
                formatNumber(values[7]), formatNumber(values[8])};
        }

        /**
         * Builds a scene from a parsed command. Both parameter sets start at their defaults and
         * are marked present, then the command's coefficients, if any, replace the set for its
         * model, with width and height in front. A negative rotation means automatic, with output
         * rotation 0. Crop, window and quad are enabled only when the command carries them, and
         * the bottom quad corners are read only when the top pair exists.
         */
        public static DewarpScene fromCommand(FisheyeCommand.ParsedCommand parsed, int width, int height) {
            DewarpScene scene = new DewarpScene();
            scene.piParams = defaultParams(width, height);
            scene.cvParams = buildStatsRow(width, height);
            scene.hasCv = true;
            scene.hasPi = true;
            scene.model = parsed.model;
            scene.dewarpEnabled = parsed.dewarpCommand != null;
            scene.meter = parsed.meterMode;
            scene.window = parsed.window;
            int rotation = parsed.rotation;
            scene.autoOutputRotation = rotation < 0;
            scene.outputRotation = Math.max(0, rotation);
            scene.outputMirror = parsed.mirrored;
            scene.cornerRadius = parsed.radius;
            scene.autoFov = parsed.fovAuto;
            scene.fullEdge = parsed.edgeFull;
            scene.extendedRim = parsed.rimExtended;
            scene.fov = parsed.fov;
            scene.yaw = parsed.yaw;
            scene.pitch = parsed.pitch;
            scene.roll = parsed.roll;
            scene.viewAxes = parsed.axesView;
            scene.setActiveAngleLimit(parsed.maxAngle);
            if (parsed.coefficients != null) {
                String[] params = new String[parsed.coefficients.length + 2];
                params[0] = Integer.toString(parsed.width);
                params[1] = Integer.toString(parsed.height);
                for (int index = 0; index < parsed.coefficients.length; index++) {
                    params[index + 2] = formatNumber(parsed.coefficients[index]);
                }
                if (parsed.model == 1) {
                    scene.piParams = params;
                } else {
                    scene.cvParams = params;
                }
            }
            Rect crop = parsed.cropRect;
            if (crop != null) {
                scene.cropEnabled = true;
                scene.cropLeft = crop.left;
                scene.cropRight = crop.right;
                scene.cropTop = crop.top;
                scene.cropBottom = crop.bottom;
            }
            Rect windowRect = parsed.windowBounds;
            if (windowRect != null) {
                scene.customWindow = true;
                scene.windowX = windowRect.left;
                scene.windowY = windowRect.top;
                // The command's window is a Rect, so width and height are recovered from its
                // edges, the reverse of createResult.
                scene.windowWidth = windowRect.width();
                scene.windowHeight = parsed.windowBounds.height();
            }
            Rect quadTop = parsed.quadFrom;
            if (quadTop != null) {
                scene.quadEnabled = true;
                scene.quadTlX = quadTop.left;
                scene.quadTlY = quadTop.top;
                scene.quadTrX = quadTop.right;
                scene.quadTrY = quadTop.bottom;
                Rect quadBottom = parsed.quadTo;
                scene.quadBlX = quadBottom.left;
                scene.quadBlY = quadBottom.top;
                scene.quadBrX = quadBottom.right;
                scene.quadBrY = quadBottom.bottom;
            }
            return scene;
        }

        /**
         * Default PI row of ten strings, with t and v at 180 and the rest zero, in the order of
         * PI_PARAM_LABELS.
         */
        public static String[] defaultParams(int width, int height) {
            return new String[]{String.valueOf(width), String.valueOf(height), "180", "180", "0", "0", "0", "0", "0", "0"};
        }

        /**
         * Accepts a Number or its string form, and returns it only when it lies from min to max. A
         * missing value becomes the text "null" and fails to parse, so it returns the fallback, as
         * does bad text or an out-of-range number. A stored fov of "200" gives 155.
         */
        public static double numberOrDefault(Object value, double fallback, double min, double max) {
            try {
                double number;
                if (value instanceof Number) {
                    number = ((Number) value).doubleValue();
                } else {
                    number = parseFiniteNumber(String.valueOf(value));
                }
                if (number >= min && number <= max) {
                    fallback = number;
                }
            } catch (Throwable ignored) {
            }
            return fallback;
        }

        /**
         * Whole-number version of numberOrDefault: the value must be within 1e-06 of an int and
         * lie in range. Both "21" and 21 give 21, while "21.5" gives the fallback.
         */
        public static int intOrDefault(Map<String, ?> values, String key, int fallback, int min, int max) {
            try {
                Object value = values.get(key);
                double number;
                if (value instanceof Number) {
                    number = ((Number) value).doubleValue();
                } else {
                    number = parseFiniteNumber(String.valueOf(value));
                }
                int rounded = (int) Math.rint(number);
                if (Math.abs(number - rounded) <= 1e-06 && rounded >= min && rounded <= max) {
                    fallback = rounded;
                }
            } catch (Throwable ignored) {
            }
            return fallback;
        }

        /**
         * Splits a stored "|"-joined list, keeping empty trailing parts, so "1|2|" has three
         * parts. The list is returned only when its count matches the fallback's length.
         */
        public static String[] splitParams(String value, String[] fallback) {
            if (value == null) {
                return fallback;
            }
            String[] parts = value.split("\\|", -1);
            // A stored nine-value entry gets a zero as tenth value.
            if (fallback.length == 10 && parts.length == 9) {
                parts = Arrays.copyOf(parts, 10);
                parts[9] = "0";
            }
            return parts.length == fallback.length ? parts : fallback;
        }

        /**
         * In radians; OEM has no limit and returns 0.
         */
        public final double activeAngleLimit() {
            return model == 1 ? piMaxAngle : model == 2 ? cvMaxAngle : 0.0;
        }

        /**
         * The value is stored for the active model, and OEM ignores it.
         */
        public final void setActiveAngleLimit(double value) {
            if (model == 1) {
                piMaxAngle = value;
            } else if (model == 2) {
                cvMaxAngle = value;
            }
        }

        /**
         * OEM falls through to cvParams, so callers check the model before relying on this.
         */
        public final String[] activeParams() {
            return model == 1 ? piParams : cvParams;
        }
    }

    public interface Callback {
    }

    /**
     * Writes one slider row's value into the scene field the kind names (whole-number fields are
     * rounded).
     */
    public static final class SceneValueSetter {
        public final int kind;

        public SceneValueSetter(int kind) {
            this.kind = kind;
        }

        /**
         * Kinds map to fields as listed in the switch. Whole-number fields take the value rounded
         * half up, so 20.5 gives 21, while corner radius, FOV and the view angles keep the double.
         */
        public final void set(DewarpScene scene, double value) {
            int whole = (int) Math.round(value);
            switch (kind) {
                case 3: scene.window = whole; break;
                case 4: scene.quadTlY = whole; break;
                case 5: scene.quadTrX = whole; break;
                case 6: scene.quadTrY = whole; break;
                case 7: scene.quadBlX = whole; break;
                case 8: scene.quadBlY = whole; break;
                case 9: scene.quadBrX = whole; break;
                case 10: scene.quadBrY = whole; break;
                case 11: scene.outputRotation = whole; break;
                case 12: scene.cornerRadius = value; break;
                case 13: scene.fov = value; break;
                case 14: scene.windowX = whole; break;
                case 15: scene.yaw = value; break;
                case 16: scene.pitch = value; break;
                case 17: scene.roll = value; break;
                case 18: scene.windowY = whole; break;
                case 19: scene.windowWidth = whole; break;
                case 20: scene.windowHeight = whole; break;
                case 21: scene.cropLeft = whole; break;
                case 22: scene.cropRight = whole; break;
                case 23: scene.cropTop = whole; break;
                case 24: scene.cropBottom = whole; break;
                // Kind 25, which onCreate gives to the top-left X row, lands here along with any
                // unlisted kind.
                default: scene.quadTlX = whole; break;
            }
        }
    }

    /**
     * Value holder returned by buildResult: the full command, its dewarp part (null when dewarping
     * is off), and the default size with its aspect ratio.
     */
    public static final class CalibrationResult {
        public final String command;
        public final String dewarp;
        public final int width;
        public final int height;
        public final float aspectRatio;

        public CalibrationResult(String command, String dewarp, int width, int height, float aspectRatio) {
            this.command = command;
            this.dewarp = dewarp;
            this.width = width;
            this.height = height;
            this.aspectRatio = aspectRatio;
        }
    }

    // Base for watchers that only react once the text has changed.
    public abstract static class SimpleTextWatcher implements TextWatcher {
        /**
         * Both no-op methods are final, so subclasses implement only afterTextChanged.
         */
        @Override
        public final void beforeTextChanged(CharSequence source, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence source, int start, int before, int count) {
        }
    }
}
