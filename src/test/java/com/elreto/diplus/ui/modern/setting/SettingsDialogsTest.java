package com.elreto.diplus.ui.modern.setting;

import static com.elreto.diplus.ProgramJoin.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.SignedLogicHostService;
import com.elreto.diplus.ui.setting.BuiltinMapSwitchDialog;
import com.elreto.diplus.ui.setting.InstrumentProjectionSettingsDialog;
import mapswitch.MapSwitchHelper;
import app.util.PermissionChecker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The settings dialogs' changes reach the logic host or MainService and read back in a new dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {


    private SignedLogicHostService host;
    private MainService main;
    private ActivityController<NaviActivity> controller;
    private NaviActivity activity;

    /** The logic host, MainService bound to it and the launcher, as SettingsRoundTripTest joins them. */
    @Before
    public void startProgram() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        host = program.host;
        main = program.main;
        controller = Robolectric.buildActivity(NaviActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.connected);
    }

    @After
    public void stopProgram() {
        if (controller != null) controller.pause().stop().destroy();
        if (host.hostService != null) host.hostService.close();
    }

    private <T extends androidx.fragment.app.DialogFragment> T open(T dialog) {
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The recording dialog opened on a tab, as a settings search result opens it. */
    private ModernRecordingSettingsDialogFragment recording(String scope) {
        ModernRecordingSettingsDialogFragment dialog = new ModernRecordingSettingsDialogFragment();
        android.os.Bundle target = new android.os.Bundle();
        target.putString("settingsSearchScope", scope);
        dialog.setArguments(target);
        return open(dialog);
    }

    private ModernAutomationSettingsDialogFragment customRules() throws InterruptedException {
        ModernAutomationSettingsDialogFragment dialog = open(new ModernAutomationSettingsDialogFragment());
        waitFor(() -> dialog.libraryLoaded);
        dialog.setScope(ModernAutomationSettingsDialogFragment.Scope.CUSTOM);
        return dialog;
    }

    /** The switch of the rule card titled name in the dialog's content column. */
    private static CompoundButton ruleSwitch(ModernAutomationSettingsDialogFragment dialog, String name) {
        for (int i = 0; i < dialog.contentLayout.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) dialog.contentLayout.getChildAt(i)).getChildAt(0);
            ViewGroup text = (ViewGroup) row.getChildAt(0);
            if (name.contentEquals(((android.widget.TextView) text.getChildAt(0)).getText())) {
                return (CompoundButton) row.getChildAt(row.getChildCount() - 1);
            }
        }
        throw new AssertionError("no rule " + name);
    }

    @Test
    public void automationRuleSwitchReachesTheHostsTriggerConfigAndReadsBack() throws Exception {
        String rule = "左转自动全景";
        // The host's trigger rules as an empty store holds them: its two default rules, both on.
        host.hostService.persistentHost.triggerConfig.apply("");
        assertTrue(host.hostService.persistentHost.triggerConfig.triggers.get(rule).isEnable());
        ModernAutomationSettingsDialogFragment dialog = customRules();
        CompoundButton toggle = ruleSwitch(dialog, rule);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(host.hostService.persistentHost.triggerConfig.triggers.get(rule).isEnable());
        dialog.dismiss();
        // A new dialog reads the rule back from the host, switched off.
        assertFalse(ruleSwitch(customRules(), rule).isChecked());
    }

    /** The automation dialog's tab, open when the launcher is rebuilt (a system language change), is the tab it shows again. */
    @Test
    public void automationTabOutlastsTheLaunchersRecreation() throws Exception {
        customRules();
        controller.recreate();
        activity = controller.get();
        waitFor(() -> activity.uiInitialized && activity.connected);
        shadowOf(Looper.getMainLooper()).idle();
        ModernAutomationSettingsDialogFragment restored = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ModernAutomationSettingsDialogFragment) restored = (ModernAutomationSettingsDialogFragment) f;
        }
        assertEquals("the dialog went back to its first tab", ModernAutomationSettingsDialogFragment.Scope.CUSTOM, restored.scope);
    }

    @Test
    public void keyBindingSavedReachesMainServiceAndReadsBack() throws Exception {
        ModernKeyControlsDialogFragment dialog = open(new ModernKeyControlsDialogFragment());
        waitFor(() -> dialog.loaded);
        for (ModernKeyControlsDialogFragment.ControlSlot key : new ModernKeyControlsDialogFragment.ControlSlot[] {
                ModernKeyControlsDialogFragment.KEYS[0], ModernKeyControlsDialogFragment.KEYS[1]}) {
            // The raw command editor of the key's single press, and its save button.
            new ModernSettingsDialogTask(dialog, new AlertDialog[1], key, ModernKeyControlsDialogFragment.Gesture.SINGLE, 0).run();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
            ((com.google.android.material.textfield.TextInputLayout) ((ViewGroup) editor.findViewById(androidx.appcompat.R.id.custom))
                    .getChildAt(0)).getEditText().setText("一键关窗" + key.singleCode);
            editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("一键关窗" + key.singleCode, main.keyBindingManager.keyMap.bindingFor(key.singleCode).singleTap.source);
        }
        dialog.dismiss();
        ModernKeyControlsDialogFragment again = open(new ModernKeyControlsDialogFragment());
        waitFor(() -> again.loaded);
        // A new dialog reads the bindings back from MainService.
        assertEquals("一键关窗88", again.getBinding(ModernKeyControlsDialogFragment.KEYS[1], ModernKeyControlsDialogFragment.Gesture.SINGLE));
    }

    /** Each Common tab card writes its own setting only: optimize size the GOP setting, loss protection (the fixmp4 summary) the recorder tab's fixmp4 switch, which the classic page then shows. */
    @Test
    public void commonCardsWriteTheirOwnSettingOnly() throws Exception {
        boolean gop5 = host.hostService.settings.gop5, usbAon = host.hostService.settings.usbAon;
        boolean dipStream = host.hostService.settings.dipStream, pressingXiaodi = host.hostService.settings.pressingXiaodi;
        for (int title : new int[] {com.elreto.diplus.R.string.modern_recording_optimize_size, com.elreto.diplus.R.string.modern_recording_loss_protection}) {
            ModernRecordingSettingsDialogFragment dialog = recording("COMMON");
            ViewGroup row = (ViewGroup) ((ViewGroup) SettingsSearchTargets.find(dialog.binding.content, title)).getChildAt(0);
            row.getChildAt(row.getChildCount() - 1).performClick();
        }
        assertEquals(!gop5, host.hostService.settings.gop5);
        assertEquals(usbAon, host.hostService.settings.usbAon);
        assertEquals(!dipStream, host.hostService.settings.dipStream);
        assertEquals(pressingXiaodi, host.hostService.settings.pressingXiaodi);
        com.elreto.diplus.ui.setting.sentry.CdrSettingFragment cdr = new com.elreto.diplus.ui.setting.sentry.CdrSettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cdr).commitNow();
        assertEquals(!dipStream, ((androidx.preference.SwitchPreferenceCompat) cdr.findPreference("sentry_cdr_fixmp4")).isChecked());
    }

    @Test
    public void instrumentProjectionSwitchIsSavedToTheHostAndReadsBack() throws Exception {
        InstrumentProjectionSettingsDialog dialog = open(new InstrumentProjectionSettingsDialog());
        dialog.binding.navUsb.performClick();
        assertFalse(dialog.config.desayEnabled);
        ((CompoundButton) ((ViewGroup) ((ViewGroup) dialog.binding.content.getChildAt(1)).getChildAt(0)).getChildAt(0)).performClick();
        dialog.binding.save.performClick();
        assertTrue(InstrumentProjectionConfig.parse(host.hostService.settings.instrumentProjection).desayEnabled);
        assertTrue(InstrumentProjectionConfig.parse(activity.state.instrumentProjection).desayEnabled);
        assertTrue(open(new InstrumentProjectionSettingsDialog()).config.desayEnabled);
    }

    /** The USB page's status card says why the projection is not ready: its switch is off. */
    @Test
    public void instrumentStatusCardSaysWhyItIsNotReady() throws Exception {
        InstrumentProjectionSettingsDialog dialog = open(new InstrumentProjectionSettingsDialog());
        dialog.binding.navUsb.performClick();
        String off = activity.getString(com.elreto.diplus.R.string.instrument_connection_disabled);
        waitFor(() -> dialog.statusView.getText().toString().contains(off));
        assertTrue(dialog.statusView.getText().toString(), dialog.statusView.getText().toString().contains(off));
    }

    /** A manual command too long for a QR code is refused with its length and the 2000-byte limit. */
    @Test
    public void manualCommandTooLongForAQrCodeNamesTheLimit() throws Exception {
        ModernAutomationSettingsDialogFragment dialog = open(new ModernAutomationSettingsDialogFragment());
        dialog.binding.manualCommand.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        com.google.android.material.textfield.TextInputLayout layout = find(input.getWindow().getDecorView(), com.google.android.material.textfield.TextInputLayout.class);
        layout.getEditText().setText("迪".repeat(700));
        input.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String error = String.valueOf(layout.getError());
        assertTrue(error, error.contains("2100") && error.contains("2000"));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A projection quality number chosen is the value its input opens with the next time. */
    @Test
    public void instrumentFpsChosenIsTheValueItsInputReopensWith() throws Exception {
        InstrumentProjectionSettingsDialog dialog = open(new InstrumentProjectionSettingsDialog());
        dialog.binding.navUsb.performClick();
        withText(dialog.binding.content, activity.getString(com.elreto.diplus.R.string.instrument_quality_expand)).performClick();
        View fps = ((ViewGroup) withText(dialog.binding.content, activity.getString(com.elreto.diplus.R.string.instrument_fps)).getParent()).getChildAt(1);
        int chosen = dialog.config.fps + 1;
        String tag = "instrument-number-" + com.elreto.diplus.R.string.instrument_fps;
        fps.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ModernNumberInputDialogFragment input = (ModernNumberInputDialogFragment) dialog.getChildFragmentManager().findFragmentByTag(tag);
        input.firstInput.setText(String.valueOf(chosen));
        ((AlertDialog) input.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, dialog.config.fps);
        fps.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        input = (ModernNumberInputDialogFragment) dialog.getChildFragmentManager().findFragmentByTag(tag);
        assertEquals(String.valueOf(chosen), input.firstInput.getText().toString());
    }

    /** The recorder's segment length typed in the recording dialog is the length the host splits its files at. */
    @Test
    public void recordingSegmentLengthTypedReachesTheHost() throws Exception {
        ModernRecordingSettingsDialogFragment dialog = recording("CDR");
        dialog.advanced = true;
        dialog.refreshUi();
        int chosen = host.hostService.settings.getCdrSplitSec() + 60;
        SettingsSearchTargets.find(dialog.binding.content, com.elreto.diplus.R.string.modern_recording_split).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ModernNumberInputDialogFragment input = (ModernNumberInputDialogFragment) dialog.getChildFragmentManager().findFragmentByTag("modern_number_input");
        input.firstInput.setText(String.valueOf(chosen));
        ((AlertDialog) input.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, host.hostService.settings.getCdrSplitSec());
    }

    /** The own instrument window's switch and size, saved, are the projection settings the host runs on. */
    @Test
    public void ownInstrumentWindowSavedReachesTheHost() throws Exception {
        com.elreto.diplus.ui.setting.OwnInstrumentSettingsDialog dialog = open(new com.elreto.diplus.ui.setting.OwnInstrumentSettingsDialog());
        dialog.binding.enabled.setChecked(true);
        dialog.binding.width.setText("800");
        dialog.binding.save.performClick();
        InstrumentProjectionConfig saved = InstrumentProjectionConfig.parse(host.hostService.settings.instrumentProjection);
        assertTrue(saved.ownEnabled);
        assertEquals(800, saved.width);
    }

    /** The data recording page, opened from its hub card, has no navigation and its content starts at the dialog's own padding. */
    @Test
    public void dataRecordingPageTakesTheWidthTheHiddenNavigationLeaves() {
        ModernSettingsFragment hub = new ModernSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commitNow();
        new SettingsClickListener(hub, 10).onClick(hub.getView());
        shadowOf(Looper.getMainLooper()).idle();
        ModernSystemSettingsDialogFragment dialog = (ModernSystemSettingsDialogFragment) hub.getChildFragmentManager().findFragmentByTag("modern_data_recording_settings");
        int[] root = new int[2];
        int[] content = new int[2];
        dialog.binding.getRoot().getLocationOnScreen(root);
        dialog.binding.contentHost.getLocationOnScreen(content);
        assertEquals(View.GONE, dialog.binding.navigationPanel.getVisibility());
        assertEquals(dialog.binding.getRoot().getPaddingLeft(), content[0] - root[0]);
    }

    /** The data recording page's GPS cleanup, a date picked and confirmed, deletes the host's older track. */
    @Test
    public void gpsCleanupConfirmedDeletesTheOlderTrack() throws Exception {
        com.elreto.diplus.host.persistent.GpsTrackRecorder gps = host.hostService.persistentHost.locationService.gpsSource;
        int[] left = {-1};
        Runnable count = () -> {
            gps.openDatabase(false);
            left[0] = gps.chunkDao.selectOldestEndedBefore(Long.MAX_VALUE).size();
        };
        Thread writer = new Thread(() -> {
            gps.setRecording(true);
            for (int i = 0; i < 3; i++) {
                gps.appendPoint(new app.trackdb.GpsPoint(1_700_000_100_000L + i * 60_000L, i, 22_500_000L, 114_000_000L, 40, 90, 300, 500, true));
            }
            gps.flushPending();
            count.run();
        });
        writer.start();
        writer.join();
        assertTrue(left[0] > 0);
        ModernSystemSettingsDialogFragment dialog = new ModernSystemSettingsDialogFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("dataRecordingOnly", true);
        dialog.setArguments(args);
        open(dialog);
        // A cutoff the day before the track (13 November 2023), confirmed, leaves the track.
        ShadowToast.reset();
        new SystemDateSetListener(dialog).onDateSet(null, 2023, 10, 13);
        new SystemSettingsTask(dialog, 5).run();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Thread kept = new Thread(count);
        kept.start();
        kept.join();
        assertTrue("the track after the picked day was deleted", left[0] > 0);
        ShadowToast.reset();
        new SystemDateSetListener(dialog).onDateSet(null, 2024, 0, 1);
        new SystemSettingsTask(dialog, 5).run();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String done = activity.getString(com.elreto.diplus.R.string.modern_system_gps_cleanup_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        Thread reader = new Thread(count);
        reader.start();
        reader.join();
        assertEquals(0, left[0]);
    }

    @Test
    public void automationBluetoothSignalTypeChosenReachesTheHost() throws Exception {
        ModernAutomationSettingsDialogFragment dialog = open(new ModernAutomationSettingsDialogFragment());
        dialog.setScope(ModernAutomationSettingsDialogFragment.Scope.MEDIA);
        dialog.contentLayout.findViewWithTag(com.elreto.diplus.R.string.modern_automation_bluetooth_strategy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", host.hostService.settings.getBluetoothParts()[1]);
    }

    /** The execute button of a command library card runs it through the host's command runner. */
    @Test
    public void libraryCommandExecutedFromTheAutomationDialogReachesTheCar() throws Exception {
        new app.byd.BydDevice(activity).setInt(1001, app.byd.EventIds.doorLock, 0);
        ModernAutomationSettingsDialogFragment dialog = open(new ModernAutomationSettingsDialogFragment());
        waitFor(() -> dialog.libraryLoaded);
        dialog.setScope(ModernAutomationSettingsDialogFragment.Scope.COMMANDS);
        View lockCard = null;
        for (View card : dialog.commandRows) {
            if ("迪加车门上锁".equals(((ModernCommandLibrary.CommandItem) card.getTag()).value)) lockCard = card;
        }
        ((ViewGroup) ((ViewGroup) lockCard).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> app.byd.BydDevice.instance != null && app.byd.BydDevice.instance.get2(1001, app.byd.EventIds.doorLock) == 2);
        assertEquals(2, app.byd.BydDevice.instance.get2(1001, app.byd.EventIds.doorLock));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(com.elreto.diplus.R.string.modern_automation_execute_success, "迪加车门上锁"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("迪加车门上锁"));
    }

    /** The system page's host row: the started logic host reads as ready. */
    @Test
    public void systemStatusShowsTheStartedHostReady() throws Exception {
        waitFor(() -> activity.getHostStatus() != null && activity.getHostStatus().state == 2);
        assertEquals(2, activity.getHostStatus().state);
    }

    /**
     * The apps page's built-in map switch, with another map installed too, applied and confirmed:
     * navigation links then open the built-in map, and the dialog says so.
     */
    @Test
    public void builtinMapSwitchAppliedMakesTheBuiltinMapOpenNavigationLinks() throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // As on the car: two handlers and none preferred resolve to the system's chooser.
        pm.setShouldShowActivityChooser(true);
        ComponentName builtin = new ComponentName(MapSwitchHelper.BUILTIN_MAP_PACKAGE, "com.autonavi.auto.MainMapActivity");
        for (ComponentName map : new ComponentName[] {builtin, new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.WelcomeScreen")}) {
            pm.addActivityIfNotPresent(map);
            IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
            geo.addCategory(Intent.CATEGORY_DEFAULT);
            geo.addDataScheme("geo");
            pm.addIntentFilterForActivity(map, geo);
        }
        ModernSystemSettingsDialogFragment settings = new ModernSystemSettingsDialogFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("settingsSearchScope", "PERFORMANCE");
        settings.setArguments(args);
        open(settings);
        ViewGroup row = (ViewGroup) ((ViewGroup) SettingsSearchTargets.find(settings.binding.contentHost,
                com.elreto.diplus.R.string.map_switch_title)).getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BuiltinMapSwitchDialog dialog = (BuiltinMapSwitchDialog) settings.getChildFragmentManager().findFragmentByTag("builtin_map_switch");
        String elsewhere = activity.getString(com.elreto.diplus.R.string.map_switch_public);
        waitFor(() -> elsewhere.contentEquals(dialog.binding.status.getText()));
        assertEquals(elsewhere, dialog.binding.status.getText().toString());
        dialog.binding.apply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String verified = activity.getString(com.elreto.diplus.R.string.map_switch_verified);
        waitFor(() -> verified.contentEquals(dialog.binding.status.getText()));
        assertEquals(verified, dialog.binding.status.getText().toString());
        assertFalse(dialog.binding.apply.isEnabled());
        android.content.pm.ActivityInfo opens = activity.getPackageManager()
                .resolveActivity(MapSwitchHelper.navigationIntent(), PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(builtin, new ComponentName(opens.packageName, opens.name));
    }

    /** The sentry pages' "AI model installed" is the host's answer of the model's version, none without it. */
    @Test
    public void aiModelCountsAsInstalledOnlyWithItsVersion() throws Exception {
        java.io.File version = new java.io.File(app.util.ModelFiles.dir, "ver.txt");
        version.delete();
        assertFalse(com.elreto.diplus.logic.client.ClientHelper.isServiceReady());
        app.util.AppUtils.ensureDirectory(app.util.ModelFiles.dir);
        java.nio.file.Files.write(version.toPath(), "yvc3".getBytes());
        try {
            assertTrue(com.elreto.diplus.logic.client.ClientHelper.isServiceReady());
        } finally {
            version.delete();
        }
    }

    /** The setup assistant's "press xiaodi" is the switch the recording dialog shows under that name. */
    @Test
    public void setupAssistantPressXiaodiIsTheRecordingDialogsSwitch() throws Exception {
        CompoundButton recordingSwitch = pressXiaodiCard();
        if (!recordingSwitch.isChecked()) recordingSwitch.performClick();
        ModernSetupAssistantDialogFragment assistant = open(new ModernSetupAssistantDialogFragment());
        new SetupAssistantFlagConsumer(assistant, 5).accept(true);
        assistant.page = ModernSetupAssistantDialogFragment.Page.CDR;
        assistant.rebuildPage();
        CompoundButton assistantSwitch = null;
        for (int i = 0; i < assistant.content.getChildCount(); i++) {
            View child = assistant.content.getChildAt(i);
            if (child instanceof CompoundButton && activity.getString(com.elreto.diplus.R.string.modern_setup_press_xiaodi)
                    .contentEquals(((CompoundButton) child).getText())) assistantSwitch = (CompoundButton) child;
        }
        assertTrue(assistantSwitch.isChecked());
        assistantSwitch.performClick();
        assistant.applySettings();
        assertFalse(pressXiaodiCard().isChecked());
    }

    /** The dashcam storage picked in the setup assistant, applied, is the storage order the host records to. */
    @Test
    public void setupAssistantStoragePickedReachesTheHost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_SECURE_SETTINGS);
        ModernSetupAssistantDialogFragment assistant = open(new ModernSetupAssistantDialogFragment());
        new SetupAssistantFlagConsumer(assistant, 5).accept(true);
        assistant.page = ModernSetupAssistantDialogFragment.Page.CDR;
        assistant.rebuildPage();
        withText(assistant.content, activity.getString(com.elreto.diplus.R.string.modern_setup_storage_usb)).performClick();
        assistant.page = ModernSetupAssistantDialogFragment.Page.REVIEW;
        assistant.rebuildPage();
        withText(assistant.content, activity.getString(com.elreto.diplus.R.string.modern_setup_apply)).performClick();
        assertEquals(ModernSetupAssistantDialogFragment.Page.DONE, assistant.page);
        assertEquals("/storage/usbotg", com.elreto.diplus.ui.common.StoragePriorityPreference.parse(host.hostService.settings.cdrStoragePriority).get(0));
    }

    /** QLY picked in the setup assistant, applied, turns on the start with the car that the QLY page's enable switch is. */
    @Test
    public void setupAssistantQlyAppliedStartsThePlatformLinkWithTheCar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_SECURE_SETTINGS);
        activity.state.setPowerBoot(false);
        activity.applyPendingSettings();
        waitFor(() -> !host.hostService.settings.powerBoot);
        assertFalse(host.hostService.settings.powerBoot);
        ModernSetupAssistantDialogFragment assistant = open(new ModernSetupAssistantDialogFragment());
        new SetupAssistantFlagConsumer(assistant, 6).accept(true);
        assistant.page = ModernSetupAssistantDialogFragment.Page.REVIEW;
        assistant.rebuildPage();
        withText(assistant.content, activity.getString(com.elreto.diplus.R.string.modern_setup_apply)).performClick();
        assertEquals(ModernSetupAssistantDialogFragment.Page.DONE, assistant.page);
        waitFor(() -> host.hostService.settings.powerBoot);
        assertTrue(host.hostService.settings.powerBoot);
    }

    /** The area picked in the AI parameters opened from the setup assistant's sentry page is the area its apply saves. */
    @Test
    public void setupAssistantAiParamsAreaIsTheAreaItApplies() throws Exception {
        ModernSetupAssistantDialogFragment assistant = open(new ModernSetupAssistantDialogFragment());
        new SetupAssistantFlagConsumer(assistant, 4).accept(true);
        assistant.page = ModernSetupAssistantDialogFragment.Page.SENTRY;
        assistant.rebuildPage();
        withText(assistant.content, activity.getString(com.elreto.diplus.R.string.modern_setup_ai_params)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.elreto.diplus.ui.common.SentryAiParamsDialogFragment ai = (com.elreto.diplus.ui.common.SentryAiParamsDialogFragment)
                assistant.getChildFragmentManager().findFragmentByTag("modern_setup_ai");
        int area = (activity.state.stallSentryAiArea + 1) % 3;
        ai.areaSpinner.setSelection(area);
        ((AlertDialog) ai.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assistant.applySettings();
        assertEquals(area, host.hostService.settings.stallSentryAiArea);
    }

    /** "Five cameras" picked on the setup assistant's dashcam page, applied, is the mode the host records five cameras in (Cdr5). */
    @Test
    public void setupAssistantCdrModePickedByNameIsTheModeTheHostRecords() throws Exception {
        ModernSetupAssistantDialogFragment assistant = open(new ModernSetupAssistantDialogFragment());
        new SetupAssistantFlagConsumer(assistant, 5).accept(true);
        assistant.page = ModernSetupAssistantDialogFragment.Page.CDR;
        assistant.rebuildPage();
        withText(assistant.content, "Five cameras").performClick();
        assistant.applySettings();
        waitFor(() -> host.hostService.recordingController.state == 2);
        assertEquals("Cdr5", host.hostService.recordingController.getLogTag());
    }

    /** The setup assistant's sentry page starts on the SD card and tells its file system, without the card being picked again. */
    @Test
    public void setupAssistantSentryPageTellsTheFileSystemOfTheSdCardItStartsOn() throws Exception {
        ModernSetupAssistantDialogFragment assistant = open(new ModernSetupAssistantDialogFragment());
        new SetupAssistantFlagConsumer(assistant, 4).accept(true);
        assistant.page = ModernSetupAssistantDialogFragment.Page.SENTRY;
        assistant.rebuildPage();
        waitFor(() -> assistant.sdFileSystem != null);
        String row = activity.getString(com.elreto.diplus.R.string.modern_setup_sd_format, assistant.sdFileSystem);
        assertTrue("the sentry page shows no SD card file system (still: " + activity.getString(com.elreto.diplus.R.string.modern_setup_sd_detecting) + ")",
                withText(assistant.content, row) != null);
    }

    /** The setup assistant's QLY binding code, asked for while the platform link is off, says what the interconnect page's QLY binding says. */
    @Test
    public void setupAssistantQlyCodeWhileTheLinkIsOffSaysItWaitsForTheLink() throws Exception {
        activity.state.setPowerBoot(false);
        activity.applyPendingSettings();
        waitFor(() -> !host.hostService.settings.powerBoot);
        ModernSetupAssistantDialogFragment assistant = open(new ModernSetupAssistantDialogFragment());
        new SetupAssistantFlagConsumer(assistant, 6).accept(true);
        assistant.page = ModernSetupAssistantDialogFragment.Page.QLY;
        assistant.rebuildPage();
        withText(assistant.content, activity.getString(com.elreto.diplus.R.string.modern_setup_qly_show_code)).performClick();
        assertTrue("the QLY page does not say the binding waits for the platform link",
                withText(assistant.content, activity.getString(com.elreto.diplus.R.string.modern_interconnect_qly_wait_online)) != null);
    }

    /** The view under root that shows text. */
    private static View withText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) child).getText())) return child;
            View found = child instanceof ViewGroup ? withText((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** A cast device added in the interconnect dialog is a network device: editing it again offers delete. */
    @Test
    public void castDeviceAddedInTheInterconnectDialogCanBeDeleted() throws Exception {
        ModernInterconnectSettingsDialogFragment dialog = open(new ModernInterconnectSettingsDialogFragment());
        new InterconnectSettingsActionTask(dialog, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) dialog.editDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ViewGroup column = (ViewGroup) scroll.getChildAt(0);
        ((com.google.android.material.textfield.TextInputLayout) column.getChildAt(0)).getEditText().setText("Phone");
        dialog.editDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog.devices != null && dialog.devices.values().stream().anyMatch(d -> "Phone".equals(d.name)));
        new CastTask(dialog, dialog.devices.values().stream().filter(d -> "Phone".equals(d.name)).findFirst().get(), 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.editDialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    /** With MainService gone (its connection reports the disconnect), the cast device list says the service is unavailable, not that no device is saved. */
    @Test
    public void castDeviceListWithMainServiceGoneSaysTheServiceIsUnavailable() throws Exception {
        activity.serviceConnection.onServiceDisconnected(new ComponentName(activity, MainService.class));
        ModernInterconnectSettingsDialogFragment dialog = open(new ModernInterconnectSettingsDialogFragment());
        waitFor(() -> dialog.devices != null);
        assertTrue("the device list does not say the cast service is unavailable", withText(dialog.binding.content, activity.getString(com.elreto.diplus.R.string.modern_interconnect_cast_service_unavailable)) != null);
        assertTrue(withText(dialog.binding.content, activity.getString(com.elreto.diplus.R.string.modern_interconnect_devices_empty)) == null);
    }

    /** The recording dialog's CPU monitor switch shows the floating CPU monitor, as MainService reads it back. */
    @Test
    public void recordingCpuMonitorSwitchShowsTheMonitor() throws Exception {
        ModernRecordingSettingsDialogFragment dialog = recording("CDR");
        assertFalse(activity.isCpuMonitorVisible());
        dialog.binding.cpuMonitor.performClick();
        assertTrue(activity.isCpuMonitorVisible());
    }

    /** The ADB setup's auto-start row switches the flag MainService's start reads (Autostart). */
    @Test
    public void adbSetupAutoStartSwitchIsTheServiceStartFlag() throws Exception {
        ModernAdbSetupDialogFragment dialog = open(new ModernAdbSetupDialogFragment());
        assertTrue(app.recorder.Autostart.isAllowed(activity));
        View card = null;
        for (int i = 0; i < dialog.binding.getChildCount(); i++) {
            View child = dialog.binding.getChildAt(i);
            if (child instanceof ViewGroup && child.hasOnClickListeners() && activity.getString(com.elreto.diplus.R.string.modern_system_autostart)
                    .contentEquals(((android.widget.TextView) ((ViewGroup) ((ViewGroup) child).getChildAt(0)).getChildAt(0)).getText())) card = child;
        }
        card.performClick();
        waitFor(() -> !app.recorder.Autostart.isAllowed(activity));
        assertFalse(app.recorder.Autostart.isAllowed(activity));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(activity.getString(com.elreto.diplus.R.string.modern_system_autostart)));
    }

    /** The ADB setup's grant commands name only permissions the app requests: pm grant refuses any other. */
    @Test
    public void adbSetupGrantsOnlyRequestedPermissions() throws Exception {
        java.util.List<String> requested = java.util.Arrays.asList(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String command : app.util.SystemUtil.getGrantCommands()) {
            if (!command.startsWith("pm grant")) continue;
            String permission = command.substring(command.lastIndexOf(' ') + 1);
            assertTrue(permission + " not requested", requested.contains(permission));
        }
    }

    /** About's help rows open the settings dialog they name. */
    @Test
    public void aboutHelpRowOpensTheDialogItNames() throws Exception {
        ModernAboutDialogFragment about = open(new ModernAboutDialogFragment());
        about.scope = ModernAboutDialogFragment.Scope.HELP;
        about.populateScope();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsSearchTargets.find(about.binding.content, com.elreto.diplus.R.string.modern_settings_recording).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("modern_recording_settings") instanceof ModernRecordingSettingsDialogFragment);
    }

    /** The switch of the Common recording tab's "press xiaodi" card in a newly opened dialog. */
    private CompoundButton pressXiaodiCard() {
        ModernRecordingSettingsDialogFragment recording = recording("COMMON");
        ViewGroup row = (ViewGroup) ((ViewGroup) SettingsSearchTargets.find(recording.binding.content,
                com.elreto.diplus.R.string.modern_recording_press_xiaodi)).getChildAt(0);
        return (CompoundButton) row.getChildAt(row.getChildCount() - 1);
    }
}
