package com.elreto.diplus.ui.setting;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.common.KeyEditTextPreference;
import com.elreto.diplus.ui.setting.sentry.AccSentrySettingFragment;
import com.elreto.diplus.ui.setting.sentry.CdrSettingFragment;
import com.elreto.diplus.ui.setting.sentry.StallSettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The classic settings screens (video, XiaoDi, cast devices) show the stored choices and write the ones picked where the program reads them. */
@RunWith(RobolectricTestRunner.class)
public class ClassicVideoSettingsTest {
    private ProgramJoin program;
    private NaviActivity activity;

    @Before
    public void start() throws Exception {
        program = new ProgramJoin(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
        waitFor(() -> activity.connected);
    }

    @After
    public void stop() {
        if (program.host.hostService != null) program.host.hostService.close();
    }

    private <T extends androidx.preference.Preference> T list(PreferenceFragmentCompat screen, String key) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) screen).commitNow();
        return screen.findPreference(key);
    }

    @Test
    public void parkedSentryQualityListHoldsEveryPreset() {
        ListPreference quality = list(new StallSettingFragment(), "av_quality");
        // A first start stores preset 4 (the lowest bitrate), the last of the five.
        assertEquals("4", quality.getValue());
        quality.callChangeListener("1");
        assertEquals(1.5f, activity.state.cBitrate, 0f);
        assertEquals(1, activity.state.getQualityLevel(0));
    }

    /** Each recorder mode the recorder tab offers is the mode the host's recorder then runs in. */
    @Test
    public void recorderModeListOffersTheHostsModes() throws Exception {
        ListPreference mode = list(new CdrSettingFragment(), "sentry_cdr_enable2");
        for (CharSequence value : mode.getEntryValues()) {
            int picked = Integer.parseInt(value.toString());
            mode.callChangeListener(value.toString());
            waitFor(() -> program.host.hostService.settings.panoramaCdrMode == picked);
            assertEquals(picked, program.host.hostService.settings.panoramaCdrMode);
        }
    }

    /** A time-lapse size code set through the local API shows on the parked tab (once a change there brought the host's settings) as the size the sentry records at. */
    @Test
    public void timeLapseListNamesTheSizeTheSentryRecords() {
        assertEquals("200 {\"success\":true}", ProgramJoin.get("/api/setConf?key=TimeLapseResolution&value=3"));
        list(new StallSettingFragment(), "av_quality").callChangeListener("1");
        ListPreference resolution = list(new StallSettingFragment(), "stall_sentry_low_resolution");
        android.util.Size size = activity.state.getResolution(1);
        assertEquals(size.getWidth() + " x " + size.getHeight(), resolution.getEntry());
    }

    /** The parked sentry mode picked by its name is the one the host's sentry runs: continuous recording is its plain MP4 mode 1. */
    @Test
    public void parkedSentryModePickedByNameReachesTheHost() throws Exception {
        ListPreference mode = list(new StallSettingFragment(), "stall_sentry");
        int continuous = java.util.Arrays.asList(mode.getEntries()).indexOf("Continuous recording");
        mode.callChangeListener(mode.getEntryValues()[continuous].toString());
        waitFor(() -> program.host.hostService.settings.stallSentryN == 1);
        assertEquals(1, program.host.hostService.settings.stallSentryN);
    }

    /** A sensitivity level of the older scale (a stored SentryAccuracy of 150 loads as level 4, which the sentry runs) shows on the parked tab. */
    @Test
    public void parkedSentryTabShowsAnOlderScaleSensitivity() {
        int level = app.dvr.config.DeviceSettings.accuracyToLevel(150);
        assertEquals("200 {\"success\":true}", ProgramJoin.get("/api/setConf?key=SentryAccuracyLevel&value=" + level));
        list(new StallSettingFragment(), "av_quality").callChangeListener("1");
        ListPreference sensitivity = list(new StallSettingFragment(), "sentryAccuracy");
        assertEquals(String.valueOf(level), sensitivity.getValue());
    }

    /** "Keep USB powered" picked on the parked tab is the USB mode on: the one an older StallUsbOn=true loads as. */
    @Test
    public void parkedUsbModePickedByNameIsTheUsbOnMode() throws Exception {
        java.util.Properties older = new java.util.Properties();
        older.setProperty("StallUsbOn", "true");
        app.dvr.config.DvrSettings usbOn = new app.dvr.config.DvrSettings(activity);
        usbOn.load(older);
        ListPreference usb = list(new StallSettingFragment(), "stall_usb");
        int powered = java.util.Arrays.asList(usb.getEntries()).indexOf("Keep USB powered");
        usb.callChangeListener(usb.getEntryValues()[powered].toString());
        waitFor(() -> program.host.hostService.settings.stallUsb == usbOn.stallUsb);
        assertEquals(usbOn.stallUsb, program.host.hostService.settings.stallUsb);
    }

    /** A wake-up mode the sentry runs (4: a wake-up request every 5 s), set through the local API, shows on the parked tab. */
    @Test
    public void parkedTabShowsEveryWakeUpModeTheSentryRuns() {
        assertEquals("200 {\"success\":true}", ProgramJoin.get("/api/setConf?key=StallWakeUpMcu&value=4"));
        list(new StallSettingFragment(), "av_quality").callChangeListener("1");
        ListPreference wakeUp = list(new StallSettingFragment(), "stall_wakeup");
        assertEquals("4", wakeUp.getValue());
    }

    @Test
    public void pickedVideoSizeBecomesTheResolution() {
        ListPreference size = list(new RtvsSettingFragment(), "avSize");
        CharSequence picked = size.getEntryValues()[0];
        size.callChangeListener(picked.toString());
        assertEquals(picked, activity.state.width + "x" + activity.state.height);
    }

    /** A video size picked on the RTVS screen is the size the host loads from its settings file at its next start. */
    @Test
    public void pickedVideoSizeOutlastsAHostRestart() {
        list(new RtvsSettingFragment(), "avSize").callChangeListener("1920x1080");
        assertEquals(1920, program.host.hostService.settings.width);
        // The load HostConfigRepository runs at the host's start (its map-size check reads the device's Parcel layout, not Robolectric's).
        app.dvr.config.DvrSettings restarted = new app.dvr.config.DvrSettings(activity);
        restarted.load(app.dvr.config.DvrSettings.loadProperties(program.host.hostService.settings.mConfigFile));
        assertEquals("1920x1080", restarted.width + "x" + restarted.height);
    }

    /** The start page picked on the root screen reaches the host, so the host's answer to the next saved setting keeps it. */
    @Test
    public void rootScreenStartPageOutlastsTheNextSavedSetting() {
        list(new SettingFragment(), "modern_start_page").callChangeListener("video");
        // The floating-ball switch, saved through the host as the system dialog saves it.
        activity.changeSettingBool(10, 0, true);
        assertEquals("video", program.host.hostService.settings.modernStartPage);
        assertEquals("video", activity.state.modernStartPage);
    }

    /** The recorder tab's fixmp4 switch, turned off, shows off when the tab is opened again. */
    @Test
    public void recorderFixMp4SwitchShowsTheSavedChoice() {
        list(new CdrSettingFragment(), "sentry_cdr_fixmp4").callChangeListener(false);
        assertEquals(false, activity.state.dipStream);
        androidx.preference.SwitchPreferenceCompat reopened = list(new CdrSettingFragment(), "sentry_cdr_fixmp4");
        assertEquals("fixmp4 switch shown on after it was turned off", false, reopened.isChecked());
    }

    /** The reverse-gear window switch, turned on where the modern screen turns it on (the host's settings), shows on when the vehicle-control screen opens. */
    @Test
    public void reverseWindowSwitchShowsTheSavedChoice() {
        activity.state.setReverseOpenWindow(true);
        activity.applyPendingSettings();
        androidx.preference.SwitchPreferenceCompat shown = list(new VctrlFragment(), "vctrl_reverse_open_window");
        assertEquals("reverse window switch shown off while the setting is on", true, shown.isChecked());
    }

    /** The recorder and ACC-sentry tabs write their choices into the settings the logic host runs on. */
    @Test
    public void recorderAndAccSentryTabsReachTheHost() throws Exception {
        list(new CdrSettingFragment(), "sentry_rear_cdr_enable").callChangeListener(true);
        list(new AccSentrySettingFragment(), "sentry_file_mb").callChangeListener("7");
        waitFor(() -> program.host.hostService.settings.sentryFileMb == 7.0);
        assertEquals(true, program.host.hostService.settings.rearCdr);
        assertEquals(7.0, program.host.hostService.settings.sentryFileMb, 0.0);
    }

    /** The recorder tab's storage dialogs (quota, order) write what OK confirms into the host's settings. */
    @Test
    public void storageDialogsWriteTheirChoiceToTheHost() throws Exception {
        // The internal storage as a 64 GB disk (blocks of 4096 bytes), so its quota bar runs 0..64.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.util.AppUtils.internalStoragePath, 64 * 262_144, 32 * 262_144, 32 * 262_144);
        CdrSettingFragment cdr = new CdrSettingFragment();
        list(cdr, "storage_quota").performClick();
        cdr.findPreference("sentry_cdr_storage_priority").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.elreto.diplus.ui.common.StorageQuotaDialogFragment quota = (com.elreto.diplus.ui.common.StorageQuotaDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("storage_dialog_storage_quota");
        // The internal row's bar (scroll view > column > first row > its bar) is touched at 16 of 64 GB: the nearer thumb, the recordings' most, moves there.
        android.view.ViewGroup scroll = (android.view.ViewGroup) ((android.view.ViewGroup) quota.getDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        com.elreto.diplus.ui.common.DualSeekBar bar = (com.elreto.diplus.ui.common.DualSeekBar)
                ((android.view.ViewGroup) ((android.view.ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildAt(1);
        bar.layout(0, 0, 650, 100);
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 25 + 600 * 16 / 64f, 50, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 25 + 600 * 16 / 64f, 50, 0));
        assertEquals(16, bar.first);
        ((AlertDialog) quota.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        com.elreto.diplus.ui.common.StoragePriorityDialogFragment order = (com.elreto.diplus.ui.common.StoragePriorityDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("storage_dialog_sentry_cdr_storage_priority");
        java.util.Collections.reverse(order.priorityList);
        ((AlertDialog) order.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> program.host.hostService.settings.cdrStoragePriority.endsWith("/storage/sdcard"));
        assertEquals(16.0, program.host.hostService.settings.sentryMaxFolderGb, 0.0);
        assertEquals(order.priorityList.get(0).first, program.host.hostService.settings.cdrStoragePriority.split(",")[0]);
    }

    /** A storage row dragged down past the next row in one quick move lands where it was dropped, and OK saves that order. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h720dp")
    public void storageOrderRowDraggedPastTheNextRowIsSavedAsShown() throws Exception {
        list(new CdrSettingFragment(), "sentry_cdr_storage_priority").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.elreto.diplus.ui.common.StoragePriorityDialogFragment order = (com.elreto.diplus.ui.common.StoragePriorityDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("storage_dialog_sentry_cdr_storage_priority");
        java.util.List<String> expected = new java.util.ArrayList<>();
        for (android.util.Pair<String, String> item : order.priorityList) expected.add(item.first);
        expected.add(2, expected.remove(0));
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView)
                ((android.view.ViewGroup) order.getDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        android.view.View first = rows.getChildAt(0);
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Touching the row starts its drag; one move then takes it two and a half rows down, past the middle row.
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x, y + 1, 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, x, y + 2.5f * first.getHeight(), 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y + 2.5f * first.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected.get(0), order.priorityAdapter.items.get(0).first);
        ((AlertDialog) order.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String saved = String.join(",", expected);
        waitFor(() -> saved.equals(program.host.hostService.settings.cdrStoragePriority));
        assertEquals(saved, program.host.hostService.settings.cdrStoragePriority);
    }

    @Test
    public void storageQuotaPageReadsTheDisksFigures() {
        storage.StorageInfo sdcard = com.elreto.diplus.ui.common.StorageQuotaPreference.queryStorage("/storage/sdcard", () -> false);
        assertNotNull(sdcard);
        assertEquals(null, com.elreto.diplus.ui.common.StorageQuotaPreference.queryStorage("/elsewhere", () -> false));
    }

    /** The quota page's internal storage line (the disk the alarm videos are kept on) gets the host's figures for that disk. */
    @Test
    public void storageQuotaPageReadsTheInternalStorage() {
        storage.StorageInfo internal = com.elreto.diplus.ui.common.StorageQuotaPreference.queryStorage(app.util.AppUtils.internalStoragePath, () -> false);
        assertNotNull("no figures for the internal storage", internal);
        assertTrue(internal.available);
    }

    /** A command added on the XiaoDi screen is one of the host's XiaoDi commands (record 0). */
    @Test
    public void xiaodiCommandAddedReachesTheHost() {
        androidx.preference.Preference add = list(new XiaoDiFragment(), "xiaodi_add");
        add.callChangeListener(new KeyEditTextPreference.KeyValuePair("回家模式", "迪加打开空调"));
        assertTrue(activity.getHostString(0), activity.getHostString(0).contains("回家模式"));
        assertTrue(activity.getHostString(0), activity.getHostString(0).contains("迪加打开空调"));
    }

    /** The key-down screen's switch turns MainService's key control on: its accessibility service gets listed. */
    @Test
    public void keyDownSwitchTurnsKeyControlOn() throws Exception {
        android.content.ContentResolver resolver = activity.getContentResolver();
        list(new KeyDownSettingFragment(), "keydown_enable").callChangeListener(true);
        waitFor(() -> String.valueOf(android.provider.Settings.Secure.getString(resolver, "enabled_accessibility_services"))
                .contains(com.elreto.diplus.service.KeyDownController.KEY_SERVICE));
        assertTrue(program.main.keyBindingManager.enabled);
        assertTrue(android.provider.Settings.Secure.getString(resolver, "enabled_accessibility_services")
                .contains(com.elreto.diplus.service.KeyDownController.KEY_SERVICE));
    }

    /** The tools screen's "new key" makes a pairing key the host takes and shows it as a QR code. */
    @Test
    public void toolsNewKeyReachesTheHostAndShowsItsCode() throws Exception {
        ToolsSettingFragment tools = new ToolsSettingFragment();
        String before = program.host.hostService.settings.goncKey;
        androidx.preference.Preference newKey = list(tools, "tools_gonc_key");
        // The screen binds its rows once the launcher is connected.
        shadowOf(Looper.getMainLooper()).idle();
        newKey.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.state.goncKey.equals(before));
        assertEquals(activity.state.goncKey, program.host.hostService.settings.goncKey);
        // The code shown, read back as a phone's scanner would, is the key the host took.
        android.graphics.Bitmap qr = tools.imgPreference.image;
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String scanned = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(program.host.hostService.settings.goncKey, scanned);
    }

    /** The tools screen closed and opened again shows the pairing key it made as a QR code. */
    @Test
    public void toolsScreenReopenedShowsTheKeysCode() throws Exception {
        ToolsSettingFragment tools = new ToolsSettingFragment();
        list(tools, "tools_gonc_key").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tools.imgPreference.image);
        activity.getSupportFragmentManager().beginTransaction().remove(tools).commitNow();
        ToolsSettingFragment again = new ToolsSettingFragment();
        list(again, "tools_gonc_Img");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the reopened tools screen shows no code for its key", again.imgPreference.image);
    }

    /** The first-setup screen's parked sentry setup (offered once secure settings are granted) reaches the host. */
    @Test
    public void initSentrySetupReachesTheHost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        list(new InitFragment(), "init_stall_sentry").performClick();
        waitFor(() -> program.host.hostService.settings.enableSentry);
        // The preset's other values are the loaded defaults; the sentry switch is the change.
        assertTrue(program.host.hostService.settings.enableSentry);
    }

    /**
     * On Android 10+ the platform's software encoders are named c2.android.* (OMX.google.* before);
     * a head unit with no hardware HEVC encoder lists only c2.android.hevc.encoder (capped at
     * 512x512), so the screens that pick the codec must keep H.264.
     */
    private static void listOnlyTheSoftwareEncoders() {
        for (String[] codec : new String[][]{{"c2.android.hevc.encoder", "video/hevc"}, {"c2.android.avc.encoder", "video/avc"}}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(codec[0]).setIsEncoder(true).setIsSoftwareOnly(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                            .setMediaFormat(MediaFormat.createVideoFormat(codec[1], 1920, 1080)).setColorFormats(new int[]{0x7f420888}).build())
                    .build());
        }
    }

    @Test
    public void initQualityKeepsAvcWhenOnlyTheSoftwareHevcEncoderIsListed() throws Exception {
        listOnlyTheSoftwareEncoders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        list(new InitFragment(), "init_qly").performClick();
        assertEquals("the software HEVC encoder was taken as the car's hardware encoder", 98, activity.state.cAvCodeType);
    }

    @Test
    public void rtvsScreenKeepsAvcWhenOnlyTheSoftwareHevcEncoderIsListed() throws Exception {
        listOnlyTheSoftwareEncoders();
        boolean loaded = RtvsSettingFragment.codecsLoaded;
        // The screen scans the encoders the first time it opens in a process.
        RtvsSettingFragment.codecsLoaded = true;
        try {
            list(new RtvsSettingFragment(), "qlyEnable");
            assertEquals("the software HEVC encoder was taken as the car's hardware encoder", 98, activity.state.cAvCodeType);
        } finally {
            RtvsSettingFragment.codecsLoaded = loaded;
        }
    }

    /** "Read settings" scans the encoders again, so H.265 picked on a head unit without a hardware HEVC encoder goes back to H.264. */
    @Test
    public void rtvsReadSettingsScansTheEncodersAgain() throws Exception {
        listOnlyTheSoftwareEncoders();
        boolean loaded = RtvsSettingFragment.codecsLoaded;
        RtvsSettingFragment.codecsLoaded = true;
        try {
            RtvsSettingFragment screen = new RtvsSettingFragment();
            list(screen, "avCodeType").callChangeListener("H265");
            screen.findPreference("qlyReadSetting").performClick();
            assertEquals(98, activity.state.cAvCodeType);
        } finally {
            RtvsSettingFragment.codecsLoaded = loaded;
        }
    }

    /** The cast screen's "add device" row only opens a new device: a tap keeps no on/off state. */
    @Test
    public void addDeviceRowKeepsNoSwitchState() throws Exception {
        androidx.preference.Preference add = list(new DiYcsFragment(), "ycs_add");
        add.performClick();
        assertFalse(add.getSharedPreferences().contains("ycs_add"));
    }

    /** A cast device added and named on the device screens is in MainService's device list. */
    @Test
    public void castDeviceAddedOnItsScreenIsListedByMainService() throws Exception {
        addCastDeviceNamedTablet();
        assertTrue(activity.service.getSessionId().contains("Tablet"));
    }

    /** A saved cast device is listed again by MainService after the app's process starts again. */
    @Test
    public void castDeviceSavedIsListedAgainAfterARestart() throws Exception {
        // The service's cast folder is this app's, as in a fresh process (an earlier test's may be set).
        startAgainAsANewProcess();
        addCastDeviceNamedTablet();
        startAgainAsANewProcess();
        assertTrue(activity.service.getSessionId(), activity.service.getSessionId().contains("Tablet"));
    }

    /** The main service's start again as in a new process: the registry is empty and the cast statics unset. */
    private void startAgainAsANewProcess() throws Exception {
        registry.DeviceRegistry.byUuid.clear();
        registry.DeviceRegistry.byName.clear();
        ycs.YcsContext.handler = null;
        program.main.serviceBinder.stop(false);
        program.main.serviceBinder.start();
        waitFor(() -> program.main.settingsReceived && program.main.ycsReceiver != null);
    }

    private void addCastDeviceNamedTablet() throws Exception {
        list(new DiYcsFragment(), "ycs_add").performClick();
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        DiYcsItemFragment item = (DiYcsItemFragment) manager.findFragmentById(android.R.id.content);
        item.findPreference("tmp_diycs_e" + R.string.ycs_item_name).callChangeListener("Tablet");
        manager.popBackStack();
        manager.executePendingTransactions();
        waitFor(() -> DiYcsFragment.devices.values().stream().anyMatch(device -> "Tablet".equals(device.name)));
    }
}
