package com.elreto.diplus.activity;

import static com.elreto.diplus.ProgramJoin.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.hardware.BmmCameraInfo;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import app.calverel.CameraLoader;
import app.tordedex.FisheyeCommand;
import app.util.PermissionChecker;

import com.elreto.diplus.R;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.SignedLogicHostService;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.fanout.FanoutManager;
import app.tordedex.LensModel;
import app.tordedex.PanoTordeDex;
import app.tordedex.TordeDexParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The camera calibration screens run against the program as it joins itself (logic host,
 * MainService, launcher): what each screen saves or applies reaches the service, the host or the
 * screen that asked for it, and comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SignedLogicHostService host;


    /** As SettingsRoundTripTest joins it: the logic host, MainService bound to it, the launcher. */
    @Before
    public void startProgram() throws Exception {
        // The head unit's panorama camera, found afresh as a new process finds it.
        BmmCameraInfo.register("pano_h", 5, 1280, 720);
        CameraLoader.FEATURE_INFO = null;
        host = new com.elreto.diplus.ProgramJoin(app).host;
        NaviActivity launcher = Robolectric.buildActivity(NaviActivity.class).setup().get();
        waitFor(() -> launcher.connected);
        assertTrue(launcher.connected);
    }

    @After
    public void stopProgram() {
        if (host.hostService != null) host.hostService.close();
        BmmCameraInfo.clear();
        CameraLoader.FEATURE_INFO = null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void roiRegionSavedThroughTheServiceIsShownWhenTheEditorOpensAgain() throws Exception {
        Intent intent = new Intent(app, ROIActivity.class).putExtra("id", 2);
        ROIActivity roi = open(ROIActivity.class, intent);
        Path region = new Path();
        region.moveTo(10, 10);
        region.lineTo(200, 10);
        region.lineTo(200, 120);
        region.close();
        roi.binding.smudgeView.strokes.add(region);
        roi.binding.firstPercentInput.setText("25");
        roi.binding.enabledToggle.setChecked(true);
        roi.binding.saveButton.performClick();
        assertTrue(roi.isFinishing());

        ROIActivity again = open(ROIActivity.class, intent);
        waitFor(() -> again.binding.smudgeView.strokes.size() == 1);
        assertEquals(1, again.binding.smudgeView.strokes.size());
        assertEquals("25.0", again.binding.firstPercentInput.getText().toString());
        assertTrue(again.binding.enabledToggle.isChecked());
    }

    @Test
    public void automationRuleEditedAndSavedReachesTheHostConfig() throws Exception {
        FisheyeAutomationActivity screen = open(FisheyeAutomationActivity.class, new Intent(app, FisheyeAutomationActivity.class));
        waitFor(() -> screen.config != null && !screen.busy);
        // The front camera's rule: on, opened by reverse gear.
        screen.binding.enabledSwitch.setChecked(true);
        screen.binding.triggerReverse.setChecked(true);
        screen.binding.saveButton.performClick();
        waitFor(() -> !screen.saving);
        FisheyeAutomationConfig.Item stored = host.hostService.persistentHost.fisheyeAutomation.config.items[0];
        assertTrue(stored.enabled);
        assertEquals(1 << 2, stored.triggers);
        assertFalse(screen.hasUnsavedChanges());
    }

    /**
     * Save pressed while a rule is previewed and another rule is on without a trigger: the screen
     * turns to that rule, and the preview of the rule it leaves is stopped, as the camera buttons
     * stop it (else Stop would close the other rule's window and leave this one open).
     */
    @Test
    public void saveThatTurnsToARuleWithoutTriggerStopsThePreviewOfTheRuleLeft() throws Exception {
        FisheyeAutomationActivity rules = open(FisheyeAutomationActivity.class, new Intent(app, FisheyeAutomationActivity.class));
        waitFor(() -> rules.config != null && !rules.busy);
        // The front camera's rule on with no trigger; then the rear camera's rule previewed.
        rules.binding.enabledSwitch.setChecked(true);
        rules.binding.cameraToggle.check(R.id.cameraRear);
        rules.binding.previewButton.performClick();
        assertTrue(rules.previewing);
        rules.binding.saveButton.performClick();
        assertEquals(0, rules.cameraIndex);
        assertFalse("preview of the rear rule still running after the screen turned to the front rule", rules.previewing);
        assertEquals(app.getString(R.string.fisheye_auto_preview), rules.binding.previewButton.getText().toString());
    }

    /**
     * The fisheye grid screen in live preview, then the source saved in an earlier run opened
     * instead: the hidden live preview's camera stream ends, as it does when a video frame is
     * taken or another camera picked.
     */
    @Test
    public void livePreviewLeftForTheSavedSourceEndsItsCameraStream() throws Exception {
        FisheyeCalibrationActivity grid = open(FisheyeCalibrationActivity.class, new Intent(app, FisheyeCalibrationActivity.class));
        waitFor(() -> grid.service != null);
        java.io.File saved = grid.getCalibrationImageFile();
        saved.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(saved)) {
            android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The live preview of the front camera: its texture exists, the camera is picked.
        grid.previewTexture.setSurfaceTexture(new android.graphics.SurfaceTexture(0));
        ViewGroup buttons = (ViewGroup) ((ViewGroup) grid.statusView.getParent()).getChildAt(2);
        buttons.getChildAt(0).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        int live = grid.surfaceId;
        assertTrue(live > 0);
        assertTrue(host.hostService.drawnStreams.containsKey(live));
        // "Use source": the saved image is shown instead of the camera.
        buttons.getChildAt(3).performClick();
        assertEquals(2, grid.mode);
        assertFalse("the hidden live preview is still drawn", host.hostService.drawnStreams.containsKey(live));
    }

    /**
     * "Open, then close after the delay" tapped and the screen left before the delay: the close
     * still goes out, and the screen's ending crashes nothing.
     */
    @Test
    public void ruleTriedAndScreenLeftBeforeItsCloseDelayDoesNotCrash() throws Exception {
        org.robolectric.android.controller.ActivityController<FisheyeAutomationActivity> controller =
                Robolectric.buildActivity(FisheyeAutomationActivity.class, new Intent(app, FisheyeAutomationActivity.class)).setup();
        FisheyeAutomationActivity rules = controller.get();
        waitFor(() -> rules.config != null && !rules.busy);
        rules.binding.actionButton.performClick();
        controller.pause().stop().destroy();
        assertTrue(rules.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** The ROI editor closed with its preview shown: its view's surface goes after onDestroy, as the platform detaches it. */
    @Test
    public void roiEditorClosedWithItsPreviewShownDoesNotCrash() throws Exception {
        org.robolectric.android.controller.ActivityController<ROIActivity> controller =
                Robolectric.buildActivity(ROIActivity.class, new Intent(app, ROIActivity.class).putExtra("id", 2)).setup();
        ROIActivity roi = controller.get();
        // The texture the view makes at its first hardware draw, and the listener told of it.
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(0);
        roi.binding.previewTexture.setSurfaceTexture(texture);
        roi.surfaceListener.onSurfaceTextureAvailable(texture, 640, 360);
        controller.pause().stop().destroy();
        assertTrue(roi.isDestroyed());
    }

    @Test
    public void automationDialogOpensTheRuleItNames() throws Exception {
        NaviActivity launcher = Robolectric.buildActivity(NaviActivity.class).setup().get();
        com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment dialog =
                new com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment();
        dialog.show(launcher.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The left camera's rule (direction 2), as its card's edit button opens it; its camera button shows it picked.
        dialog.openFisheyeActivity(2, true);
        FisheyeAutomationActivity rules = open(FisheyeAutomationActivity.class, shadowOf(launcher).getNextStartedActivity());
        waitFor(() -> rules.config != null && !rules.busy);
        assertEquals(java.util.List.of(R.id.cameraLeft), rules.binding.cameraToggle.getCheckedButtonIds());
        assertTrue(rules.currentItem() == rules.config.items[2]);
    }

    @Test
    public void dewarpEditOfARuleCommandGoesBackToTheAutomationRule() throws Exception {
        FisheyeAutomationActivity rules = open(FisheyeAutomationActivity.class, new Intent(app, FisheyeAutomationActivity.class));
        waitFor(() -> rules.config != null && !rules.busy);
        rules.binding.editCommandButton.performClick();
        Intent edit = shadowOf(rules).getNextStartedActivityForResult().intent;
        FisheyeDewarpCalibrationActivity dewarp = open(FisheyeDewarpCalibrationActivity.class, edit);
        assertTrue(dewarp.editMode);
        dewarp.binding.windowIdRow.valueInput.setText("7");
        dewarp.binding.applyScene.performClick();
        shadowOf(rules).receiveResult(edit, shadowOf(dewarp).getResultCode(), shadowOf(dewarp).getResultIntent());
        assertEquals(7, FisheyeCommand.parseCommand(rules.currentItem().openCommand).window);
        assertEquals(0, FisheyeCommand.parseCommand(rules.currentItem().openCommand).direction);
    }

    /** Opened for a calibration, as the automation dialog opens it (no command to edit), the screen shows no apply button. */
    @Test
    public void dewarpScreenOpenedForACalibrationShowsNoApplyButton() throws Exception {
        FisheyeDewarpCalibrationActivity dewarp = open(FisheyeDewarpCalibrationActivity.class,
                new Intent(app, FisheyeDewarpCalibrationActivity.class).putExtra("camera", 1));
        assertFalse("apply button shown", dewarp.binding.applyScene.isShown());
    }

    @Test
    public void viewPickedInTheSelectorComesBackToTheDewarpScreen() throws Exception {
        FisheyeDewarpCalibrationActivity dewarp = open(FisheyeDewarpCalibrationActivity.class,
                new Intent(app, FisheyeDewarpCalibrationActivity.class).putExtra("camera", 2));
        waitFor(() -> dewarp.sourceReady);
        dewarp.binding.openVisualSelector.performClick();
        Intent linked = shadowOf(dewarp).getNextStartedActivityForResult().intent;
        FisheyeViewSelectorActivity selector = open(FisheyeViewSelectorActivity.class, linked);
        assertTrue(selector.linkedMode);
        // The user resets the view to 110 degrees straight ahead and takes it.
        selector.binding.reset.performClick();
        selector.binding.applySelection.performClick();
        shadowOf(dewarp).receiveResult(linked, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(110.0, dewarp.scenes[1].fov, 1e-6);
        assertTrue(dewarp.scenes[1].viewAxes);
    }

    /** Once the first mesh has loaded, the copy button puts the current view's open command on the clipboard. */
    @Test
    public void selectorCopiesTheViewCommandOnceLoaded() throws Exception {
        FisheyeViewSelectorActivity selector = open(FisheyeViewSelectorActivity.class,
                new Intent(app, FisheyeViewSelectorActivity.class).putExtra("camera", 2));
        // The native mesh build answers 0 here; on the car the first load ends with viewReady set.
        selector.viewReady = true;
        selector.binding.copyCommand.performClick();
        android.content.ClipData clip = app.getSystemService(android.content.ClipboardManager.class).getPrimaryClip();
        FisheyeCommand.ParsedCommand copied = FisheyeCommand.parseCommand(clip.getItemAt(0).getText().toString());
        assertEquals(1, copied.direction);
        assertEquals(110.0, copied.fov, 1e-6);
    }

    @Test
    public void gridCommandCopiedFromOneCalibrationIsAppliedInTheNext() throws Exception {
        Intent intent = new Intent(app, FisheyeCalibrationActivity.class).putExtra("camera", 2);
        FisheyeCalibrationActivity first = open(FisheyeCalibrationActivity.class, intent);
        button(first, R.string.fisheye_grid).performClick();
        ViewGroup form = (ViewGroup) shadowOf(latestDialog()).getView();
        ((EditText) ((ViewGroup) form.getChildAt(0)).getChildAt(1)).setText("5");
        ((EditText) ((ViewGroup) form.getChildAt(0)).getChildAt(3)).setText("4");
        ((CheckBox) form.getChildAt(1)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        float[] grid = first.view.controlPoints.clone();
        assertEquals(5 * 4 * 2, grid.length);
        button(first, R.string.fisheye_command).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        FisheyeCalibrationActivity next = open(FisheyeCalibrationActivity.class, intent);
        button(next, R.string.fisheye_command).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, next.view.gridColumns);
        assertEquals(4, next.view.gridRows);
        assertArrayEquals(grid, next.view.controlPoints, 1e-3f);
    }

    /** The grid calibration's command is one the host's command parser takes: its camera's view, opened through the grid. */
    @Test
    public void gridCommandOfTheCalibrationIsACommandTheHostRuns() throws Exception {
        FisheyeCalibrationActivity screen = open(FisheyeCalibrationActivity.class,
                new Intent(app, FisheyeCalibrationActivity.class).putExtra("camera", 2));
        button(screen, R.string.fisheye_command).performClick();
        String command = ((EditText) shadowOf(latestDialog()).getView()).getText().toString();
        com.elreto.diplus.cmd.CarCommand parsed = com.elreto.diplus.cmd.CarCommand.parseCommand(command, false, null);
        assertEquals(60, parsed.commandType);
        // Camera 2 is the rear one (subType 2 in each group of four windows).
        assertEquals(2, (parsed.subType - 1) % 4 + 1);
        assertEquals(9, ((app.tordedex.DewarpConfig) parsed.payload).grid.cols);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A dialog button: its click reaches the listener through the main looper. */
    private static void press(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View button(Activity screen, int label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(label), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The bird-view calibration screen loads its stitching parameters from the data service. */
    @Test
    public void birdViewCalibrationLoadsItsParameters() throws Exception {
        TordeDexCalibrationActivity screen = open(TordeDexCalibrationActivity.class, new Intent(app, TordeDexCalibrationActivity.class));
        waitFor(() -> screen.paramsLoaded);
        assertTrue(java.util.Arrays.equals(TordeDexParams.defaultParams(), screen.params));
    }

    /** An open bird view whose applied lens (150) differs from the car's own (120). */
    private static void openBirdView() {
        double[] own = new double[LensModel.SIZE];
        own[1] = 1;
        own[2] = 1;
        own[3] = 1280;
        own[4] = 720;
        own[5] = 120;
        double[] applied = own.clone();
        applied[5] = 150;
        FanoutManager.PreviewEntry view = new FanoutManager.PreviewEntry(new PanoTordeDex("bird",
                new app.config.ConfigHolder[0], null, null, null, false, 1280, 720), null, 1280, 720);
        view.cachedMesh = new LensModel(own);
        view.lastMesh = new LensModel(applied);
        FanoutManager.getInstance().sessions.put("bird", view);
    }

    /** The bird-view screen edits the lens models the open view applies; a lens's restore takes the car's own. */
    @Test
    public void birdViewCalibrationEditsTheAppliedLensesAndRestoresTheCars() throws Exception {
        openBirdView();
        try {
            TordeDexCalibrationActivity screen = open(TordeDexCalibrationActivity.class, new Intent(app, TordeDexCalibrationActivity.class));
            waitFor(() -> screen.deviceLens != null && !screen.loading);
            assertEquals(150, screen.editedLens.getCoefficient(0, 0), 0);
            button(screen, R.string.bird_lens_restore).performClick();
            assertEquals(120, screen.editedLens.getCoefficient(0, 0), 0);
        } finally {
            FanoutManager.getInstance().sessions.remove("bird");
        }
    }

    /** An open bird view whose car lens file cannot be read: the lens read fails, and the stitching parameters can still be saved. */
    @Test
    public void birdViewParametersAreSavedWhenTheCarsLensCannotBeRead() throws Exception {
        FanoutManager.getInstance().sessions.put("bird", new FanoutManager.PreviewEntry(new PanoTordeDex("bird",
                new app.config.ConfigHolder[0], null, null, null, false, 1280, 720), null, 1280, 720));
        try {
            TordeDexCalibrationActivity screen = open(TordeDexCalibrationActivity.class, new Intent(app, TordeDexCalibrationActivity.class));
            waitFor(() -> screen.generation > 0 && !screen.loading);
            assertTrue("Save stays disabled after the failed lens read", screen.binding.saveButton.isEnabled());
            screen.binding.saveButton.performClick();
            waitFor(() -> !screen.saving);
            assertEquals(screen.getString(R.string.bird_view_saved), screen.binding.statusText.getText().toString());
        } finally {
            FanoutManager.getInstance().sessions.remove("bird");
        }
    }

    /** With no bird view open there is no lens to edit: a tap on a lens's switch leaves the screen running. */
    @Test
    public void lensSwitchTappedWithNoBirdViewOpenDoesNotCrashTheScreen() throws Exception {
        TordeDexCalibrationActivity screen = open(TordeDexCalibrationActivity.class, new Intent(app, TordeDexCalibrationActivity.class));
        waitFor(() -> screen.generation > 0 && !screen.loading);
        View lensSwitch = ((ViewGroup) ((ViewGroup) screen.binding.lensList.getChildAt(0)).getChildAt(0)).getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        lensSwitch.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        lensSwitch.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(screen.isFinishing());
        assertEquals(null, screen.editedLens);
    }

    /** The check the dewarp, panorama and calibration runs make first passes once the data service runs. */
    @Test
    public void calibrationCheckPassesWithTheDataServiceStarted() throws Exception {
        FisheyeErrorMessages.checkCalibrationResponse(MainService.instance.serviceBinder);
    }

    /** With the data service gone, reading the car's calibration is refused and the screen says why. */
    @Test
    public void calibrationReadRefusedWhenTheDataServiceIsGone() throws Exception {
        FisheyeDewarpCalibrationActivity dewarp = open(FisheyeDewarpCalibrationActivity.class,
                new Intent(app, FisheyeDewarpCalibrationActivity.class).putExtra("camera", 2));
        waitFor(() -> dewarp.sourceReady);
        com.elreto.diplus.safe.DiplusDataService remote = MainService.instance.getRemote();
        // The logic host's process is gone: MainService drops its data service.
        MainService.instance.setRemoteService(null);
        try {
            assertTrue(dewarp.binding.readOem.isEnabled());
            dewarp.binding.readOem.performClick();
            BooleanSupplier refused = () -> dewarp.binding.status.getText().toString().contains("P2000 service is not connected");
            waitFor(refused);
            assertTrue(dewarp.binding.status.getText().toString(), refused.getAsBoolean());
        } finally {
            MainService.instance.setRemoteService(remote);
        }
    }

    /** The head unit's night-mode configuration, as it switches at dusk. */
    private static android.content.res.Configuration night(Activity screen) {
        android.content.res.Configuration config = new android.content.res.Configuration(screen.getResources().getConfiguration());
        config.uiMode = (config.uiMode & ~android.content.res.Configuration.UI_MODE_NIGHT_MASK) | android.content.res.Configuration.UI_MODE_NIGHT_YES;
        return config;
    }

    /** A region drawn and not yet saved is still there after the head unit switches to night mode. */
    @Test
    public void roiRegionDrawnIsKeptThroughANightModeSwitch() throws Exception {
        org.robolectric.android.controller.ActivityController<ROIActivity> controller =
                Robolectric.buildActivity(ROIActivity.class, new Intent(app, ROIActivity.class).putExtra("id", 3)).setup();
        Path region = new Path();
        region.moveTo(10, 10);
        region.lineTo(200, 10);
        region.lineTo(200, 120);
        region.close();
        controller.get().binding.smudgeView.strokes.add(region);
        controller.configurationChange(night(controller.get()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the drawn region was lost", 1, controller.get().binding.smudgeView.strokes.size());
    }

    /** A grid laid over the source and not yet turned into a command is still there after a night-mode switch. */
    @Test
    public void fisheyeGridInProgressIsKeptThroughANightModeSwitch() throws Exception {
        org.robolectric.android.controller.ActivityController<FisheyeCalibrationActivity> controller = Robolectric.buildActivity(
                FisheyeCalibrationActivity.class, new Intent(app, FisheyeCalibrationActivity.class).putExtra("camera", 3)).setup();
        button(controller.get(), R.string.fisheye_grid).performClick();
        ViewGroup form = (ViewGroup) shadowOf(latestDialog()).getView();
        ((EditText) ((ViewGroup) form.getChildAt(0)).getChildAt(1)).setText("5");
        ((EditText) ((ViewGroup) form.getChildAt(0)).getChildAt(3)).setText("4");
        press(DialogInterface.BUTTON_POSITIVE);
        controller.configurationChange(night(controller.get()));
        assertEquals("the grid went back to the default one", 5 * 4 * 2, controller.get().view.controlPoints.length);
    }

    /** A lens restored on the bird-view screen and not yet saved stays restored after a night-mode switch. */
    @Test
    public void birdViewLensEditIsKeptThroughANightModeSwitch() throws Exception {
        openBirdView();
        try {
            org.robolectric.android.controller.ActivityController<TordeDexCalibrationActivity> controller =
                    Robolectric.buildActivity(TordeDexCalibrationActivity.class, new Intent(app, TordeDexCalibrationActivity.class)).setup();
            waitFor(() -> controller.get().deviceLens != null && !controller.get().loading);
            button(controller.get(), R.string.bird_lens_restore).performClick();
            controller.configurationChange(night(controller.get()));
            waitFor(() -> controller.get().deviceLens != null && !controller.get().loading);
            assertEquals("the restored lens went back to the applied one", 120, controller.get().editedLens.getCoefficient(0, 0), 0);
        } finally {
            FanoutManager.getInstance().sessions.remove("bird");
        }
    }
}
