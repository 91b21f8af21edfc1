/*
 * Builds a large dialog of recording settings split into the five Scope tabs, each filled with
 * cards that read and write fields of the host activity's state object. onCreateView finds the
 * layout's views, reads optional search arguments (scope, section, mode and a title to scroll to),
 * wires the tab and close buttons, then calls refreshUi. refreshUi clears and rebuilds the whole
 * card list from activity.state, and is run again after tab changes, preset choices and background
 * results. Storage detection, CPU sampling and recorder control run on worker threads; the static
 * callbacks do nothing once onDestroyView has cleared binding. A receiver registered from onStart
 * to onStop keeps the CPU monitor switch in step with broadcasts.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.TaskRunnable;
import com.elreto.diplus.cmd.ActionDispatcher;
import com.elreto.diplus.databinding.ModernRecordingSettingsDialogBinding;
import com.elreto.diplus.logic.client.ClientHelper;
import com.elreto.diplus.ui.common.StoragePriorityPreference;
import app.dvr.config.DvrSettings;
import app.handlers.DispatchTask;
import app.theme.ModernStyles;
import app.util.DeviceFeatures;
import com.elreto.diplus.ui.common.StoragePaths;
import app.util.SystemUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

/**
 * Dialog fragment whose content is regenerated in code rather than kept in the layout; the layout
 * supplies only the header, the tab buttons, the sub-tab row and an empty content column.
 */
public final class ModernRecordingSettingsDialogFragment extends DialogFragment {

    /**
     * Tabs of the dialog; STALL falls back to CDR wherever DeviceFeatures reports stall as
     * unavailable, at construction, argument parsing, setScope and each refreshUi.
     */
    public enum Scope { STALL, CDR, COMMON, STORAGE, TOOLS }

    public static final int DEFAULT_SCOPE_INDEX = 0;

    /**
     * Set in onCreateView and cleared in onDestroyView, so a null value means there is no view;
     * the receiver, the static callbacks and refreshUi test it before touching views.
     */
    public ModernRecordingSettingsDialogBinding binding;
    public NaviActivity activity;
    /**
     * Chooses between the sub-tab detail cards (true) and the guide with plan cards (false);
     * refreshUi reads it only for STALL and CDR.
     */
    public boolean advanced;
    /**
     * Index of the selected sub tab within the current scope; addSubTabs clamps it to the last
     * tab, and setScope resets it to 0.
     */
    public int section;
    public int accentColor;
    public Consumer<Double> valueListener;
    public ActionDispatcher commandSender;
    /**
     * Set by runCdrControl and read by the CDR preflight card to choose between the two "disabled"
     * status texts.
     */
    public boolean oemDisabledRecently;
    /**
     * Result of the last storage probe; null means no probe has finished since the last reset,
     * which makes the STORAGE tab start a new one.
     */
    public SystemUtil.MountInfo mountInfo;
    /**
     * True from startStorageDetect until a static callback or onDestroyView clears it; it blocks a
     * second probe thread and shows the "detecting" text.
     */
    public boolean detectingStorage;
    /**
     * Raised only while the CPU monitor switch is set from code, each time around a single
     * setChecked call.
     */
    public boolean updatingCpuSwitch;
    /**
     * Guards registerReceiver and unregisterReceiver so that repeated onStart or onStop calls do
     * not register twice or unregister a receiver that is not registered.
     */
    public boolean receiverRegistered;
    /**
     * String resource id of a card title to scroll to after layout; 0 means no search target.
     */
    public int targetTitle;
    /**
     * Initial tab when no search arguments supply one: STALL if the device supports it, else CDR.
     */
    public Scope scope = DeviceFeatures.isStallAvailable() ? Scope.STALL : Scope.CDR;

    /**
     * Mirrors outside changes of the CPU monitor setting onto the switch while the dialog is
     * started.
     */
    public final BroadcastReceiver cpuMonitorReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts arriving when there is no view are dropped; the "enabled" extra defaults
            // to false when absent.
            if (binding != null && "com.elreto.diplus.action.CPU_MONITOR_ENABLED_CHANGED".equals(intent.getAction())) {
                boolean visible = intent.getBooleanExtra("enabled", false);
                // The flag brackets the programmatic change in the same way as onStart and
                // refreshUi do.
                updatingCpuSwitch = true;
                binding.cpuMonitor.setChecked(visible);
                updatingCpuSwitch = false;
            }
        }
    };

    /**
     * Called with the probe result from the storage detection thread; the new info is stored even
     * on other tabs, but the UI is rebuilt only when STORAGE is showing.
     */
    public static void onStorageDetected(ModernRecordingSettingsDialogFragment fragment, SystemUtil.MountInfo info) {
        if (fragment.binding != null) {
            fragment.detectingStorage = false;
            fragment.mountInfo = info;
            if (fragment.scope == Scope.STORAGE) {
                fragment.refreshUi();
            }
        }
    }

    /**
     * Reports a format attempt, then forgets the mount info so the storage tab probes the disk
     * again.
     */
    public static void onFormatFinished(ModernRecordingSettingsDialogFragment fragment, boolean sameDisk, boolean formatted,
            NaviActivity activity) {
        if (fragment.binding != null) {
            // Message choice: sameDisk false gives "disk changed" whatever formatted is; sameDisk
            // true with formatted true gives success; sameDisk true with formatted false gives
            // "format failed".
            Toast.makeText(activity,
                    !sameDisk ? R.string.modern_recording_disk_changed
                    : formatted ? R.string.tf_format_ok : R.string.modern_recording_disk_format_failed,
                    Toast.LENGTH_SHORT).show();
            fragment.detectingStorage = false;
            // With mountInfo null and detectingStorage false, the refreshUi below reaches
            // startStorageDetect, so the file system shown reflects the disk after formatting.
            fragment.mountInfo = null;
            if (fragment.scope == Scope.STORAGE) {
                fragment.refreshUi();
            }
        }
    }

    /**
     * Looks up each required child in a fixed order; any missing view ends in the
     * NullPointerException at the bottom, and only a complete set creates the binding and builds
     * the UI.
     */
    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saved) {
        View view = inflater.inflate(R.layout.modern_recording_settings_dialog, container, false);
        // missingId always holds the id being looked up, so when a lookup returns null the
        // exception names that view's resource.
        int missingId = R.id.close;
        MaterialButton close = (MaterialButton) ViewBindings.findChildViewById(view, R.id.close);
        if (close != null) {
            missingId = R.id.content;
            LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(view, R.id.content);
            if (content != null) {
                missingId = R.id.contentScroll;
                NestedScrollView contentScroll = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.contentScroll);
                if (contentScroll != null) {
                    missingId = R.id.cpuMonitor;
                    SwitchMaterial cpuMonitor = (SwitchMaterial) ViewBindings.findChildViewById(view, R.id.cpuMonitor);
                    if (cpuMonitor != null) {
                        missingId = R.id.modeToggle;
                        MaterialButton modeToggle = (MaterialButton) ViewBindings.findChildViewById(view, R.id.modeToggle);
                        if (modeToggle != null) {
                            missingId = R.id.navCdr;
                            MaterialButton navCdr = (MaterialButton) ViewBindings.findChildViewById(view, R.id.navCdr);
                            if (navCdr != null) {
                                missingId = R.id.navCommon;
                                MaterialButton navCommon = (MaterialButton) ViewBindings.findChildViewById(view,
                                        R.id.navCommon);
                                if (navCommon != null) {
                                    missingId = R.id.navStall;
                                    MaterialButton navStall = (MaterialButton) ViewBindings.findChildViewById(view,
                                            R.id.navStall);
                                    if (navStall != null) {
                                        missingId = R.id.navStorage;
                                        MaterialButton navStorage = (MaterialButton) ViewBindings.findChildViewById(view,
                                                R.id.navStorage);
                                        if (navStorage != null) {
                                            missingId = R.id.navTools;
                                            MaterialButton navTools = (MaterialButton) ViewBindings.findChildViewById(view,
                                                    R.id.navTools);
                                            if (navTools != null) {
                                                missingId = R.id.scopeDescription;
                                                TextView scopeDescription = (TextView) ViewBindings.findChildViewById(view,
                                                        R.id.scopeDescription);
                                                if (scopeDescription != null) {
                                                    missingId = R.id.scopeTitle;
                                                    TextView scopeTitle = (TextView) ViewBindings.findChildViewById(view,
                                                            R.id.scopeTitle);
                                                    if (scopeTitle != null) {
                                                        missingId = R.id.subNav;
                                                        LinearLayout subNav = (LinearLayout) ViewBindings.findChildViewById(view,
                                                                R.id.subNav);
                                                        if (subNav != null) {
                                                            binding = new ModernRecordingSettingsDialogBinding((LinearLayout) view,
                                                                    close, content, contentScroll, cpuMonitor, modeToggle,
                                                                    navCdr, navCommon, navStall, navStorage, navTools,
                                                                    scopeDescription, scopeTitle, subNav);
                                                            // The host activity must be a NaviActivity; the
                                                            // fragment reads and writes its state field
                                                            // throughout.
                                                            activity = (NaviActivity) requireActivity();
                                                            accentColor = ModernStyles.accentColor(requireContext());

                                                            Bundle arguments = getArguments();
                                                            if (arguments != null) {
                                                                try {
                                                                    // A missing or unknown scope name makes valueOf
                                                                    // throw IllegalArgumentException, which is caught,
                                                                    // so scope, section, advanced and targetTitle all
                                                                    // keep their field values.
                                                                    scope = Scope.valueOf(arguments.getString("settingsSearchScope", ""));
                                                                    if (scope == Scope.STALL && !DeviceFeatures.isStallAvailable()) scope = Scope.CDR;
                                                                    // A negative section from the arguments becomes 0;
                                                                    // the upper bound is applied later by addSubTabs.
                                                                    section = Math.max(0, arguments.getInt("settingsSearchSection", 0));
                                                                    // Without an explicit value, advanced defaults to
                                                                    // true for COMMON, STORAGE and TOOLS and false for
                                                                    // STALL and CDR, matching setScope.
                                                                    advanced = arguments.getBoolean("settingsSearchAdvanced", scope != Scope.STALL && scope != Scope.CDR);
                                                                    targetTitle = arguments.getInt("settingsSearchTargetTitle", 0);
                                                                } catch (IllegalArgumentException ignored) {
                                                                }
                                                            }

                                                            FragmentManager childFragmentManager = getChildFragmentManager();
                                                            // Child dialogs report back under these keys, each
                                                            // handled by a listener with its own index;
                                                            // registering with this fragment as owner ties them
                                                            // to its lifecycle.
                                                            childFragmentManager.setFragmentResultListener("modern_recording_ai",
                                                                    this, new RecordingResultListener(this, 0));
                                                            childFragmentManager.setFragmentResultListener("modern_recording_number",
                                                                    this, new RecordingResultListener(this, 1));
                                                            childFragmentManager.setFragmentResultListener("modern_recording_event_window",
                                                                    this, new RecordingResultListener(this, 2));
                                                            childFragmentManager.setFragmentResultListener("modern_stall_storage",
                                                                    this, new RecordingResultListener(this, 4));
                                                            childFragmentManager.setFragmentResultListener("modern_cdr_storage",
                                                                    this, new RecordingResultListener(this, 3));

                                                            binding.close.setOnClickListener(new RecordingSettingsClickListener(this, 0));
                                                            // The stall tab button is hidden on devices without
                                                            // stall support, matching the fallback to CDR.
                                                            binding.navStall.setVisibility(DeviceFeatures.isStallAvailable() ? View.VISIBLE : View.GONE);
                                                            binding.navStall.setOnClickListener(new RecordingSettingsClickListener(this, 1));
                                                            binding.navCdr.setOnClickListener(new RecordingSettingsClickListener(this, 2));
                                                            binding.navCommon.setOnClickListener(new RecordingSettingsClickListener(this, 3));
                                                            binding.navStorage.setOnClickListener(new RecordingSettingsClickListener(this, 4));
                                                            binding.navTools.setOnClickListener(new RecordingSettingsClickListener(this, 5));
                                                            binding.cpuMonitor.setOnCheckedChangeListener(new com.google.android.material.chip.a(this, 4));
                                                            binding.modeToggle.setOnClickListener(new RecordingSettingsClickListener(this, 6));

                                                            ModernStyles.styleTextTab(binding.close, accentColor, false);
                                                            ModernStyles.styleTextTab(binding.modeToggle, accentColor, true);
                                                            // Header buttons get 12dp corners; modeToggle
                                                            // additionally gets a 7dp accent dot as an icon and
                                                            // a 136dp minimum width.
                                                            binding.close.setCornerRadius(dp(12));
                                                            binding.modeToggle.setCornerRadius(dp(12));
                                                            GradientDrawable guideIcon = new GradientDrawable();
                                                            guideIcon.setShape(GradientDrawable.OVAL);
                                                            guideIcon.setColor(accentColor);
                                                            guideIcon.setSize(dp(7), dp(7));
                                                            binding.modeToggle.setIcon(guideIcon);
                                                            binding.modeToggle.setIconSize(dp(7));
                                                            binding.modeToggle.setIconPadding(dp(7));
                                                            binding.modeToggle.setMinWidth(dp(136));
                                                            binding.modeToggle.setPaddingRelative(dp(14), 0, dp(14), 0);
                                                            // The UI is built once from the current state before
                                                            // the activity's refresh is requested with a
                                                            // callback bound to this fragment.
                                                            refreshUi();
                                                            activity.refreshState(new SettingsConsumer(this, 0));
                                                            return binding.rootView;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Registers the receiver, resyncs the CPU switch, then sizes the dialog window.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            Context context = requireContext();
            IntentFilter filter = new IntentFilter("com.elreto.diplus.action.CPU_MONITOR_ENABLED_CHANGED");
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only
            // broadcasts from this app reach it; older releases use the plain overload.
            if (android.os.Build.VERSION.SDK_INT >= 33) context.registerReceiver(cpuMonitorReceiver, filter, Context.RECEIVER_NOT_EXPORTED); else context.registerReceiver(cpuMonitorReceiver, filter);
            receiverRegistered = true;
        }
        // The switch is resynced each start because broadcasts sent while stopped were not
        // received.
        boolean visible = activity.isCpuMonitorVisible();
        updatingCpuSwitch = true;
        binding.cpuMonitor.setChecked(visible);
        updatingCpuSwitch = false;
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog; window sizing is then
        // skipped.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Window takes 98% of screen width and 94% of height, truncated to int; for a 1920×1080
        // screen that is 1881×1015 pixels.
        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * .98f), (int) (getResources().getDisplayMetrics().heightPixels * .94f));
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Unregisters before the superclass call, paired with the registration in onStart.
     */
    @Override
    public final void onStop() {
        if (receiverRegistered) {
            requireContext().unregisterReceiver(cpuMonitorReceiver);
            receiverRegistered = false;
        }
        super.onStop();
    }

    /**
     * Tab button handler: stall falls back to CDR when unavailable, the guide view is chosen for
     * STALL and CDR and the advanced view for the rest, and the sub tab resets to the first.
     */
    public final void setScope(Scope target) {
        scope = target == Scope.STALL && !DeviceFeatures.isStallAvailable() ? Scope.CDR : target;
        advanced = target != Scope.STALL && target != Scope.CDR;
        section = 0;
        refreshUi();
    }

    public final void setScopeTitle(int title, int description) {
        binding.scopeTitle.setText(title);
        binding.scopeDescription.setText(description);
    }

    /**
     * Selected tab: surface blended 14% toward the accent, accent text, 1dp stroke of the accent
     * at alpha 70. Unselected: plain surface, secondary text and a zero-width stroke in the fill
     * color.
     */
    public final void styleNavButton(MaterialButton button, boolean introPassed) {
        int background = ContextCompat.getColor(requireContext(), R.color.modern_surface);
        int fill = introPassed ? ColorUtils.blendARGB(background, accentColor, .14f) : ContextCompat.getColor(requireContext(), R.color.modern_surface);
        button.setBackgroundTintList(ColorStateList.valueOf(fill));
        button.setTextColor(introPassed ? accentColor : ContextCompat.getColor(requireContext(), R.color.modern_text_secondary));
        button.setStrokeWidth(introPassed ? dp(1) : 0);
        button.setStrokeColor(ColorStateList.valueOf(introPassed ? ColorUtils.setAlphaComponent(accentColor, 70) : fill));
    }

    /**
     * Takes resource ids for both text and color; text size is in sp, font padding is removed and
     * lines are spaced by 1.08.
     */
    public final TextView createText(int text, int size, int code, boolean bold) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(ContextCompat.getColor(requireContext(), code));
        view.setIncludeFontPadding(false);
        view.setLineSpacing(0f, 1.08f);
        if (bold) view.setTypeface(view.getTypeface(), Typeface.BOLD);
        return view;
    }

    public final void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Zero width with weight 1, so the plan cards in a row share its width equally, with 3dp side
     * and 4dp vertical margins.
     */
    public final LinearLayout.LayoutParams planCardParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(dp(3), dp(4), dp(3), dp(4));
        return params;
    }

    /**
     * Rebuilds the whole dialog body for the current scope, section and advanced flag; every view
     * added earlier is discarded first, so it can be called after any state change.
     */
    public final void refreshUi() {
        if (scope == Scope.STALL && !DeviceFeatures.isStallAvailable()) {
            scope = Scope.CDR;
        }
        // Returns without touching views when the view has been destroyed, which lets background
        // callbacks call it late.
        ModernRecordingSettingsDialogBinding current = binding;
        if (current == null) return;
        styleNavButton(current.navStall, scope == Scope.STALL);
        styleNavButton(binding.navCdr, scope == Scope.CDR);
        styleNavButton(binding.navCommon, scope == Scope.COMMON);
        styleNavButton(binding.navStorage, scope == Scope.STORAGE);
        styleNavButton(binding.navTools, scope == Scope.TOOLS);
        // Both containers are emptied so each call starts from a blank list; the card builders
        // only append.
        binding.content.removeAllViews();
        binding.subNav.removeAllViews();
        // The guide/advanced toggle exists only for STALL and CDR; its label shows the mode to
        // switch to.
        boolean showsAdvanced = scope == Scope.STALL || scope == Scope.CDR;
        binding.modeToggle.setVisibility(showsAdvanced ? View.VISIBLE : View.GONE);
        binding.modeToggle.setText(advanced ? R.string.modern_recording_back_guide : R.string.modern_recording_advanced);
        // The CPU monitor switch appears only on the CDR tab but is resynced on every rebuild.
        binding.cpuMonitor.setVisibility(scope == Scope.CDR ? View.VISIBLE : View.GONE);
        boolean visible = activity.isCpuMonitorVisible();
        updatingCpuSwitch = true;
        binding.cpuMonitor.setChecked(visible);
        updatingCpuSwitch = false;

        if (scope == Scope.STALL) {
            setScopeTitle(R.string.modern_recording_stall, R.string.modern_recording_stall_desc);
            if (advanced) {
                // Four sub tabs, so section ends up in 0..3; the final else branch serves section
                // 3.
                addSubTabs(new int[]{R.string.modern_recording_detect, R.string.modern_recording_power, R.string.modern_recording_parameters, R.string.modern_recording_professional});
                if (section == 0) {
                    addChoiceCard(R.string.modern_recording_mode, R.string.modern_recording_stall_desc, R.array.stall_sentry_entries, new SettingsIntGetter(activity.state, 4), new SettingsIntSetter(activity.state, 3));
                    addSensitivityCard();
                    addSwitchCard(R.string.modern_recording_vibration, R.string.modern_recording_vibration_desc, SettingsSwitches.getter(activity.state, activity.state, 17), SettingsSwitches.setter(activity.state, activity.state, 17));
                    addAiParamsCard();
                    addActionCard(R.string.modern_recording_event_window, R.string.modern_recording_event_window, getString(R.string.modern_recording_value_seconds, activity.state.sentryBackSec, activity.state.sentryDelaySec), new RecordingActionRunnable(this, 12));
                } else if (section == 1) {
                    addChoiceCard(R.string.modern_recording_sleep, R.string.modern_recording_usb_network_desc, R.array.stall_sleep_entries, new SettingsIntGetter(activity.state, 6), new SettingsIntSetter(activity.state, 5));
                    addChoiceCard(R.string.modern_recording_battery_mode, R.string.stall_wakeup, R.array.stall_wakeup_entries, new SettingsIntGetter(activity.state, 7), new SettingsIntSetter(activity.state, 6));
                    addChoiceCard(R.string.modern_recording_usb_network, R.string.modern_recording_usb_network_desc, R.array.stall_usb_entries, new SettingsIntGetter(activity.state, 8), new SettingsIntSetter(activity.state, 2));
                    // Voltages above 12 are shown and edited as 12, e.g. a stored 14 appears as
                    // "12V" and opens the editor at 12.
                    addNumberCard(R.string.modern_recording_low_voltage, String.format(Locale.ROOT, "%dV", Math.min(activity.state.lowVoltage, 12)), Math.min(activity.state.lowVoltage, 12), new RecordingIntConsumer(this, 4));
                    addNumberCard(R.string.modern_recording_power_battery, getString(R.string.modern_recording_value_percent, activity.state.getSentryLowBattery()), activity.state.getSentryLowBattery(), new RecordingIntConsumer(this, 5));
                    addSwitchCard(R.string.modern_recording_usb_always, R.string.modern_recording_usb_always_desc, SettingsSwitches.getter(activity.state, activity.state, 13), SettingsSwitches.setter(activity.state, activity.state, 13));
                } else if (section == 2) {
                    addSwitchCard(R.string.modern_recording_audio, R.string.stall_audio_summary, SettingsSwitches.getter(activity.state, activity.state, 14), SettingsSwitches.setter(activity.state, activity.state, 14));
                    addStoragePriorityCard(false);
                    addChoiceCard(R.string.modern_recording_quality, R.string.modern_recording_quality, R.array.av_quality_entries, new SettingsIntSupplier(this, 2), new RecordingIntConsumer(this, 6));
                    addChoiceCard(R.string.modern_recording_fps, R.string.sentry_cam_fps, R.array.sentry_cam_fps, new SettingsIntSupplier(this, 3), new RecordingIntConsumer(this, 7));
                    addSwitchCard(R.string.modern_recording_optimize_size, R.string.sentry_gop_5_summary, SettingsSwitches.getter(activity.state, activity.state, 15), SettingsSwitches.setter(activity.state, activity.state, 15));
                    addChoiceCard(R.string.modern_recording_timelapse_resolution, R.string.modern_recording_timelapse_resolution, R.array.av_resolution_entries, new SettingsIntGetter(activity.state, 5), new SettingsIntSetter(activity.state, 4));
                } else {
                    addNumberCard(R.string.modern_recording_detection_fps, String.valueOf(activity.state.sentryFps), activity.state.sentryFps, new RecordingIntConsumer(this, 8));
                    addSwitchCard(R.string.modern_recording_stall_log, R.string.modern_recording_stall_desc, SettingsSwitches.getter(activity.state, activity.state, 16), SettingsSwitches.setter(activity.state, activity.state, 16));
                }
            } else {
                // Guide view: shows the current stall mode and four preset cards, one per mode
                // value 3, 2, 1 and 0.
                int selectedMode = activity.state.stallSentryN;
                // The mode is clamped to 0..3 before indexing the entries array, so a stored 7
                // shows entry 3 and -1 shows entry 0.
                addCurrentModeCard(getResources().getStringArray(R.array.stall_sentry_entries)[Math.max(0, Math.min(selectedMode, 3))]);
                LinearLayout row = new LinearLayout(requireContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(createPlanCard(R.string.modern_recording_recommended, R.string.modern_recording_stall_recommended_title, R.string.modern_recording_stall_recommended_desc, new RecordingActionRunnable(this, 8), selectedMode == 3), planCardParams());
                row.addView(createPlanCard(R.string.modern_recording_space_saving, R.string.modern_recording_stall_event_title, R.string.modern_recording_stall_event_desc, new RecordingActionRunnable(this, 9), selectedMode == 2), planCardParams());
                row.addView(createPlanCard(R.string.modern_recording_simple, R.string.modern_recording_stall_full_title, R.string.modern_recording_stall_full_desc, new RecordingActionRunnable(this, 10), selectedMode == 1), planCardParams());
                row.addView(createPlanCard(R.string.modern_recording_value_off, R.string.modern_recording_stall_off_title, R.string.modern_recording_stall_off_desc, new RecordingActionRunnable(this, 11), selectedMode == 0), planCardParams());
                binding.content.addView(row);
                addGuideText();
                addSensitivityCard();
                addAiParamsCard();
                // The switch reads any nonzero stallUsb as on; changes go through a callback bound
                // to this fragment.
                addSwitchCard(R.string.modern_recording_usb_network, R.string.modern_recording_usb_network_desc,
                        () -> activity.state.stallUsb != 0, new SettingsConsumer(this, 2));
                addStoragePriorityCard(false);
                addWarningCard(R.string.modern_recording_expiry_note, false);
            }
        } else if (scope == Scope.CDR) {
            setScopeTitle(R.string.modern_recording_cdr, R.string.modern_recording_cdr_desc);
            if (advanced) {
                // Two sub tabs, so section ends up in 0 or 1 and the else branch serves the
                // second.
                addSubTabs(new int[]{R.string.modern_recording_panorama_tab, R.string.modern_recording_rear_tab});
                if (section == 0) {
                    addChoiceCard(R.string.modern_recording_cdr_mode, R.string.modern_recording_cdr_desc, R.array.sentry_cdr_mode_entries, new SettingsIntGetter(activity.state, 3), new RecordingIntConsumer(this, 0));
                    addSwitchCard(R.string.modern_recording_watermark, R.string.sentry_cdr_watermark_enable_summary, SettingsSwitches.getter(activity.state, activity.state, 12), SettingsSwitches.setter(activity.state, activity.state, 12));
                    addStoragePriorityCard(true);
                    addNumberCard(R.string.modern_recording_split, activity.state.getCdrSplitSec() + "s", activity.state.getCdrSplitSec(), new RecordingIntConsumer(this, 1));
                    addChoiceCard(R.string.modern_recording_quality, R.string.modern_recording_quality, R.array.av_quality_entries, new SettingsIntSupplier(this, 0), new RecordingIntConsumer(this, 2));
                    addChoiceCard(R.string.modern_recording_fps, R.string.sentry_cam_fps, R.array.sentry_cam_fps, new SettingsIntSupplier(this, 1), new RecordingIntConsumer(this, 3));
                    addSwitchCard(R.string.modern_recording_audio, R.string.sentry_cdr_audio_summary, SettingsSwitches.getter(activity.state, activity.state, 10), SettingsSwitches.setter(activity.state, activity.state, 10));
                } else {
                    addSwitchCard(R.string.modern_recording_rear_enable, R.string.sentry_rear_cdr_enable_summary, () -> activity.state.rearCdr, new SettingsConsumer(this, 1));
                    addSwitchCard(R.string.modern_recording_rear_watermark, R.string.sentry_rear_cdr_watermark_enable_summary, SettingsSwitches.getter(activity.state, activity.state, 11), SettingsSwitches.setter(activity.state, activity.state, 11));
                    // With a null action this card only displays whether panoramaCdrMode is 2; it
                    // is not clickable.
                    addActionCard(R.string.modern_recording_mutex, R.string.modern_recording_mutex_desc, getString(activity.state.panoramaCdrMode == 2 ? R.string.modern_recording_value_on : R.string.modern_recording_value_off), null);
                }
            } else {
                // Guide view: mode and rear flag pick the current-mode title and the selected plan
                // card.
                DvrSettings settings = activity.state;
                int mode = settings.panoramaCdrMode;
                boolean rearOnly = settings.rearCdr;
                // Title precedence: mode 2 wins over the rear flag, then rear, then mode 1, then
                // the fallback; mode 1 with rear true shows the rear title.
                addCurrentModeCard(getString(mode == 2 ? R.string.modern_recording_cdr_five_title : rearOnly ? R.string.modern_recording_cdr_rear_title : mode == 1 ? R.string.modern_recording_cdr_four_title : R.string.modern_recording_cdr_oem_title));
                MaterialCardView preflight = createCard();
                preflight.setContentPadding(dp(16), dp(12), dp(16), dp(12));
                LinearLayout inner = new LinearLayout(requireContext());
                inner.setOrientation(LinearLayout.VERTICAL);
                inner.addView(createText(R.string.modern_recording_preflight, 13, R.color.modern_text_primary, true));
                boolean pressingAutovoice = activity.state.pressingAutovoice1;
                // notExpired is true only when getSafeString, given the expired text, returns
                // something other than that text.
                boolean notExpired = !getString(R.string.expired).equals(activity.state.getSafeString(getString(R.string.expired)));
                // The row counts as ready only when both the autovoice flag is set and notExpired
                // holds; otherwise its warning color is used.
                addStatusRow(inner, R.string.modern_recording_press_xiaodi, getString(pressingAutovoice ? (notExpired ? R.string.modern_recording_preflight_xiaodi_ready : R.string.modern_recording_preflight_xiaodi_expired) : R.string.modern_recording_preflight_xiaodi_off), pressingAutovoice && notExpired);
                boolean oemDisabled;
                try {
                    // Enabled states 2, 3 and 4 are the package manager's disabled,
                    // disabled-by-user and disabled-until-used states; a missing package throws
                    // IllegalArgumentException and is shown as enabled.
                    int setting = requireContext().getPackageManager().getApplicationEnabledSetting("com.byd.cdr");
                    oemDisabled = setting == 2 || setting == 3 || setting == 4;
                } catch (IllegalArgumentException ignored) {
                    oemDisabled = false;
                }
                addStatusRow(inner, R.string.modern_recording_oem_status, getString(oemDisabled ? (oemDisabledRecently ? R.string.modern_recording_oem_disabled_recent : R.string.modern_recording_oem_disabled) : R.string.modern_recording_oem_enabled), oemDisabled);
                // The value view is returned so the worker thread started next can replace the
                // initial "sampling" text.
                TextView cpu = addStatusRow(inner, R.string.modern_recording_cpu_usage, getString(R.string.modern_recording_cpu_sampling), true);
                new Thread(new DispatchTask(16, this, cpu), "modern-cpu-sample").start();
                TextView note = createText(R.string.modern_recording_preflight_notice, 10, R.color.modern_text_secondary, false);
                note.setPadding(0, dp(8), 0, 0);
                inner.addView(note);
                preflight.addView(inner);
                binding.content.addView(preflight, cardParams());

                LinearLayout row = new LinearLayout(requireContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                // For modes 0 to 2 exactly one of the four cards is selected, using the same
                // precedence as the title: mode 2, then rear, then mode 1, then mode 0.
                row.addView(createPlanCard(R.string.modern_recording_stable, R.string.modern_recording_cdr_four_title, R.string.modern_recording_cdr_four_desc, new RecordingActionRunnable(this, 4), mode == 1 && !rearOnly), planCardParams());
                row.addView(createPlanCard(R.string.modern_recording_high_load, R.string.modern_recording_cdr_five_title, R.string.modern_recording_cdr_five_desc, new RecordingActionRunnable(this, 5), mode == 2), planCardParams());
                row.addView(createPlanCard(R.string.modern_recording_low_load, R.string.modern_recording_cdr_rear_title, R.string.modern_recording_cdr_rear_desc, new RecordingActionRunnable(this, 6), rearOnly && mode != 2), planCardParams());
                row.addView(createPlanCard(R.string.modern_recording_simple, R.string.modern_recording_cdr_oem_title, R.string.modern_recording_cdr_oem_desc, new RecordingActionRunnable(this, 7), mode == 0 && !rearOnly), planCardParams());
                binding.content.addView(row);
                addGuideText();
                addStoragePriorityCard(true);
            }
        } else if (scope == Scope.COMMON) {
            setScopeTitle(R.string.modern_recording_common_rules, R.string.modern_recording_common_desc);
            addChoiceCard(R.string.modern_recording_draw_mode, R.string.modern_recording_draw_mode_desc, R.array.camera_fanout_render_mode_entries, new SettingsIntGetter(activity.state, 10), new SettingsIntSetter(activity.state, 8));
            addSwitchCard(R.string.modern_recording_loss_protection, R.string.sentry_cdr_fixmp4_enable_summary, SettingsSwitches.getter(activity.state, activity.state, 20), SettingsSwitches.setter(activity.state, activity.state, 20));
            addSwitchCard(R.string.modern_recording_press_xiaodi, R.string.modern_recording_press_xiaodi_desc, SettingsSwitches.getter(activity.state, activity.state, 21), SettingsSwitches.setter(activity.state, activity.state, 21));
            String fileSize = getString(R.string.modern_recording_value_mb, activity.state.sentryFileMb);
            double currentMb = activity.state.sentryFileMb;
            SettingsConsumer onFileSize = new SettingsConsumer(this, 3);
            // The action opens a decimal input seeded with the current size and reports the result
            // through the callback built above.
            addActionCard(R.string.modern_recording_file_size, R.string.modern_recording_file_size, fileSize, new RecordingFileSizeInputTask(this, currentMb, onFileSize));
            addChoiceCard(R.string.modern_recording_codec, R.string.modern_recording_common_desc, R.array.av_cov_yuv_entries, new SettingsIntGetter(activity.state, 11), new SettingsIntSetter(activity.state, 9));
            addChoiceCard(R.string.modern_recording_video_codec, R.string.modern_recording_video_codec_desc, R.array.modern_recording_video_codec_entries, new SettingsIntSupplier(this, 4), new RecordingIntConsumer(this, 9));
            addSwitchCard(R.string.modern_recording_optimize_size, R.string.sentry_gop_5_summary, SettingsSwitches.getter(activity.state, activity.state, 15), SettingsSwitches.setter(activity.state, activity.state, 15));
        } else if (scope == Scope.STORAGE) {
            setScopeTitle(R.string.modern_recording_storage, R.string.modern_recording_storage_desc);
            MaterialCardView recommended = createCard();
            recommended.setCardBackgroundColor(ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface), accentColor, .09f));
            LinearLayout inner = new LinearLayout(requireContext());
            inner.setOrientation(LinearLayout.VERTICAL);
            inner.setPadding(dp(20), dp(16), dp(20), dp(16));
            TextView recommendedLabel = createText(R.string.modern_recording_recommended, 10, R.color.modern_text_secondary, true);
            recommendedLabel.setTextColor(accentColor);
            inner.addView(recommendedLabel);
            inner.addView(createText(R.string.modern_recording_storage, 20, R.color.modern_text_primary, true));
            inner.addView(createText(R.string.modern_recording_storage_desc, 11, R.color.modern_text_secondary, false));
            recommended.addView(inner);
            binding.content.addView(recommended, cardParams());
            addActionCard(R.string.modern_recording_storage_open, R.string.modern_recording_storage_desc, "", new RecordingActionRunnable(this, 1));
            // Opening the tab with no result and no probe running starts detection; the text below
            // then already shows "detecting".
            if (mountInfo == null && !detectingStorage) startStorageDetect();
            // Text precedence: a running probe, then the file system type of a mounted disk, then
            // "unavailable" for an unmounted or missing result.
            String detect = detectingStorage ? getString(R.string.modern_recording_disk_detecting) : mountInfo != null && mountInfo.mounted ? mountInfo.fileSystemType : getString(R.string.modern_recording_disk_unavailable);
            addActionCard(R.string.modern_recording_disk_detect, R.string.modern_recording_disk_detect_desc, detect, new RecordingActionRunnable(this, 2));
            if (mountInfo != null && mountInfo.mounted) {
                addActionCard(R.string.tf_format, R.string.tf_format_summary, getString(R.string.tf_format), new RecordingActionRunnable(this, 3));
            }
        } else {
            setScopeTitle(R.string.modern_recording_tools, R.string.modern_recording_tools_desc);
            addWarningCard(R.string.modern_recording_tools_warning, true);
            addChoiceCard(R.string.modern_recording_player, R.string.sentry_cdr_player_mode_summary, R.array.sentry_cdr_player_mode_entries, new SettingsIntGetter(activity.state, 9), new SettingsIntSetter(activity.state, 7));
            addActionCard(R.string.modern_recording_screen_record, R.string.modern_recording_screen_record_action, "", new RecordingActionRunnable(this, 14));
            addSwitchCard(R.string.modern_recording_panorama_screen, R.string.sentry_panorama_record_summary, SettingsSwitches.getter(activity.state, activity.state, 18), SettingsSwitches.setter(activity.state, activity.state, 18));
            addActionCard(R.string.modern_recording_disable_oem, R.string.cdr_disable_summary, "", new RecordingActionRunnable(this, 15));
            addActionCard(R.string.modern_recording_enable_oem, R.string.cdr_enable_summary, "", new RecordingActionRunnable(this, 16));
        }
        // Posted so it runs after the new cards have been laid out.
        binding.contentScroll.post(new RecordingActionRunnable(this, 0));
        int title = targetTitle;
        // A search target title is scrolled to after layout, until a highlight succeeds.
        if (title != 0) {
            ModernRecordingSettingsDialogBinding root = binding;
            if (root != null) root.rootView.post(new RecordingSettingsRunnable(this, title, 1));
        }
    }

    /**
     * The stored index is clamped into the entries array before lookup; with four labels a stored
     * 7 shows label 3 and -1 shows label 0. Tapping opens a single-choice dialog starting at that
     * index.
     */
    public final void addChoiceCard(int title, int description, int options, IntSupplier getter, IntConsumer setter) {
        String[] labels = getResources().getStringArray(options);
        int selected = Math.max(0, Math.min(getter.getAsInt(), labels.length - 1));
        addActionCard(title, description, labels[selected], new ModernSingleChoiceDialogTask(this, title, labels, selected, setter, 1));
    }

    /**
     * Adds a titled card with a switch whose initial state comes from getter; the check listener
     * receives both setter and getter.
     */
    public final void addSwitchCard(int title, int description, BooleanSupplier getter, Consumer<Boolean> setter) {
        MaterialCardView card = createCard();
        // Cards are tagged with their title resource so a search target title can find them.
        SettingsSearchTargets.tag(title, card);
        LinearLayout row = createRowLayout();
        LinearLayout text = new LinearLayout(requireContext());
        text.setOrientation(LinearLayout.VERTICAL);
        text.addView(createText(title, 14, R.color.modern_text_primary, true));
        text.addView(createText(description, 10, R.color.modern_text_secondary, false));
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        SwitchMaterial toggle = new SwitchMaterial(requireContext());
        toggle.setChecked(getter.getAsBoolean());
        // States are matched in order, so the checked entry must come before the empty catch-all.
        int[][] states = {{android.R.attr.state_checked}, {}};
        int surface = ContextCompat.getColor(requireContext(), R.color.modern_surface);
        int outline = ContextCompat.getColor(requireContext(), R.color.modern_outline);
        toggle.setThumbTintList(new ColorStateList(states, new int[]{accentColor, surface}));
        toggle.setTrackTintList(new ColorStateList(states, new int[]{ColorUtils.setAlphaComponent(accentColor, 110), ColorUtils.setAlphaComponent(outline, 180)}));
        toggle.setOnCheckedChangeListener(new SwitchCheckListener(this, setter, getter, 1));
        row.addView(toggle, new LinearLayout.LayoutParams(dp(56), dp(44)));
        card.addView(row);
        binding.content.addView(card, cardParams());
    }

    /**
     * Adds a titled card with a right-aligned value text; a null action leaves the card
     * display-only.
     */
    public final void addActionCard(int title, int description, String value, Runnable action) {
        MaterialCardView card = createCard();
        SettingsSearchTargets.tag(title, card);
        LinearLayout row = createRowLayout();
        LinearLayout text = new LinearLayout(requireContext());
        text.setOrientation(LinearLayout.VERTICAL);
        text.addView(createText(title, 14, R.color.modern_text_primary, true));
        text.addView(createText(description, 10, R.color.modern_text_secondary, false));
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // createText needs a resource id, so a placeholder is passed and replaced by the runtime
        // value at once.
        TextView valueView = createText(android.R.string.untitled, 11, R.color.modern_text_secondary, true);
        valueView.setText(value);
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Long values are held to 240dp so the title column keeps its space.
        valueView.setMaxWidth(dp(240));
        row.addView(valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        card.addView(row);
        if (action != null) {
            card.setClickable(true);
            card.setFocusable(true);
            card.setOnClickListener(new RunnableClickListener(9, action));
        }
        binding.content.addView(card, cardParams());
    }

    public final void addSensitivityCard() {
        addChoiceCard(R.string.modern_recording_sensitivity, R.string.modern_recording_sensitivity_desc, R.array.sentryAccuracy_entries, new SettingsIntGetter(activity.state, 12), new RecordingIntConsumer(this, 10));
    }

    /**
     * Reuses the title as the description; the tap action receives the title, the current value
     * and the setter.
     */
    public final void addNumberCard(int title, String value, int currentValue, RecordingIntConsumer setter) {
        addActionCard(title, title, value, new TaskRunnable(this, title, currentValue, setter, 3));
    }

    /**
     * Summarises the AI settings in one card; the area index is clamped into the area entries, and
     * enabled cards get an accent fill and a 2dp accent stroke.
     */
    public final void addAiParamsCard() {
        String[] labels = getResources().getStringArray(R.array.stall_sentry_ai_area_entries);
        int area = Math.max(0, Math.min(activity.state.stallSentryAiArea, labels.length - 1));
        boolean enabled = activity.state.enableAi;
        // The format string receives, in order: enabled text, model installed text, area label,
        // then the alarm value and the gyro and G-sensor thresholds with their maxima.
        String summary = getString(R.string.sentry_ai_params_summary,
                getString(enabled ? R.string.sentry_ai_enabled : R.string.sentry_ai_disabled),
                getString(ClientHelper.isServiceReady() ? R.string.sentry_ai_model_installed : R.string.sentry_ai_model_missing),
                labels[area],
                activity.state.aiAlarmVal,
                activity.state.alarmGyro,
                activity.state.alarmGyroMax,
                activity.state.alarmGSensor,
                activity.state.alarmGSensorMax);
        MaterialCardView card = createCard();
        SettingsSearchTargets.tag(R.string.sentry_ai_params, card);
        if (enabled) {
            card.setCardBackgroundColor(ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface), accentColor, .09f));
            card.setStrokeColor(accentColor);
            card.setStrokeWidth(dp(2));
        }
        LinearLayout row = createRowLayout();
        LinearLayout text = new LinearLayout(requireContext());
        text.setOrientation(LinearLayout.VERTICAL);
        text.addView(createText(R.string.sentry_ai_params, 14, R.color.modern_text_primary, true));
        TextView summaryView = createText(android.R.string.untitled, 10, R.color.modern_text_secondary, false);
        summaryView.setText(summary);
        text.addView(summaryView);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView selectedView = createText(enabled ? R.string.modern_recording_ai_selected : R.string.sentry_ai_disabled, 10, R.color.modern_text_secondary, true);
        int neutral = ContextCompat.getColor(requireContext(), R.color.modern_surface_variant);
        int tint = enabled ? ColorUtils.blendARGB(neutral, accentColor, .18f) : neutral;
        selectedView.setTextColor(enabled ? accentColor : ContextCompat.getColor(requireContext(), R.color.modern_text_secondary));
        selectedView.setGravity(Gravity.CENTER);
        selectedView.setPadding(dp(10), 0, dp(10), 0);
        selectedView.setBackground(ModernStyles.createStrokeBackground(selectedView, tint, enabled ? accentColor : ContextCompat.getColor(requireContext(), R.color.modern_outline), 11));
        row.addView(selectedView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(30)));
        card.addView(row);
        card.setClickable(true);
        card.setFocusable(true);
        card.setOnClickListener(new RecordingSettingsClickListener(this, 7));
        binding.content.addView(card, cardParams());
    }

    /**
     * Highlighted card showing the active mode with an accent label; used only by the STALL and
     * CDR guide views.
     */
    public final void addCurrentModeCard(String value) {
        MaterialCardView card = createCard();
        card.setCardBackgroundColor(ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface), accentColor, .08f));
        card.setStrokeColor(ColorUtils.setAlphaComponent(accentColor, 90));
        LinearLayout row = createRowLayout();
        row.setMinimumHeight(dp(48));
        TextView label = createText(R.string.modern_recording_current_mode, 11, R.color.modern_text_secondary, true);
        label.setTextColor(accentColor);
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView current = createText(android.R.string.untitled, 12, R.color.modern_text_primary, true);
        current.setText(value);
        row.addView(current);
        card.addView(row);
        binding.content.addView(card, cardParams());
    }

    /**
     * Appends a label/value row to parent and returns the value view so callers can update it
     * later; success picks the success color, otherwise the warning color.
     */
    public final TextView addStatusRow(LinearLayout parent, int title, String value, boolean success) { LinearLayout row = new LinearLayout(requireContext()); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(0, dp(7), 0, 0); row.addView(createText(title, 11, R.color.modern_text_secondary, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)); TextView tv = createText(android.R.string.untitled, 10, R.color.modern_text_secondary, true); tv.setText(value); tv.setTextColor(ContextCompat.getColor(requireContext(), success ? R.color.modern_success : R.color.modern_warning)); row.addView(tv); parent.addView(row); return tv; }

    /**
     * Shows the CDR or stall storage order as names joined by " › ", e.g. "SD › USB › Internal";
     * tapping opens an editor for the chosen list.
     */
    public final void addStoragePriorityCard(boolean cdr) {
        DvrSettings settings = activity.state;
        String priority = cdr ? DvrSettings.normalizeStoragePaths(settings.cdrStoragePriority) : DvrSettings.normalizeStoragePaths(settings.stallSentryStoragePriority);
        int description = cdr ? R.string.sentry_cdr_storage_priority_dialog : R.string.stall_sentry_storage_priority_dialog;
        ArrayList<String> paths = StoragePriorityPreference.parse(priority);
        // An empty saved order is shown as the default order: SD card, USB, then the internal
        // path.
        ArrayList<String> order = paths.isEmpty() ? StoragePriorityPreference.parse("/storage/sdcard,/storage/usbotg," + StoragePaths.internalPath)
                : paths;
        StringBuilder builder = new StringBuilder();
        for (String path : order) {
            if (builder.length() > 0) {
                // The separator goes between names only, so a single path shows without any.
                builder.append(" \u203a ");
            }
            String name;
            if (StoragePaths.isSdCard(path)) {
                name = getString(R.string.storage_name_sd);
            } else if (StoragePaths.isUsb(path)) {
                name = getString(R.string.storage_name_usb);
            } else if (!StoragePaths.isInternal(path)) {
                name = new File(path).getName();
            } else {
                name = getString(R.string.storage_name_internal);
            }
            builder.append(name);
        }
        addActionCard(R.string.modern_recording_priority, description, builder.toString(), new androidx.camera.camera2.interop.b(13, this, cdr));
    }

    /**
     * Runs the preset synchronously, so the state is changed before applyPendingSettings pushes
     * it; the toast names the plan for mode 1, 2 or 3 and otherwise the off plan.
     */
    public final void applyStallPreset(int mode) {
        new RecordingSettingsRunnable(this, mode, 2).run();
        activity.applyPendingSettings();
        showToast(getString(R.string.modern_recording_plan_applied, getString(mode == 1 ? R.string.modern_recording_stall_full_title : mode == 2 ? R.string.modern_recording_stall_event_title : mode == 3 ? R.string.modern_recording_stall_recommended_title : R.string.modern_recording_stall_off_title)));
        refreshUi();
    }

    /**
     * Writes mode and rear flag to the state; any mode above 0 also turns on the autovoice flag
     * and asks for secure settings before the pending settings are applied.
     */
    public final void applyCdrPreset(int mode, boolean isRear) {
        activity.state.setPanoramaCdrMode(mode);
        activity.state.setRearCdr(isRear);
        if (mode > 0) {
            activity.state.setPressingAutovoice1(true);
            activity.requestSecureSettings(true);
        }
        activity.applyPendingSettings();
        // Toast title follows the same precedence as the CDR guide: mode 2, then rear, then mode
        // 1, then the fallback.
        showToast(getString(R.string.modern_recording_plan_applied, getString(mode == 2 ? R.string.modern_recording_cdr_five_title : isRear ? R.string.modern_recording_cdr_rear_title : mode == 1 ? R.string.modern_recording_cdr_four_title : R.string.modern_recording_cdr_oem_title)));
        refreshUi();
    }

    /** Reads the aggregate line of /proc/stat and returns {total, idle + iowait} jiffies, or null. */
    @Nullable
    public static long[] readCpuStat() {
        // Any failure, including a missing file or a non-numeric or too short line, yields null.
        try {
            try (RandomAccessFile file = new RandomAccessFile("/proc/stat", "r")) {
                String line = file.readLine();
                // Only the first line, the aggregate across all cores, is read; the trailing space
                // in "cpu " keeps per-core lines out.
                if (line == null || !line.startsWith("cpu ")) {
                    return null;
                }
                String[] fields = line.trim().split("\\s+");
                long total = 0L;
                // Sums every counter after the label; for "cpu 100 20 30 800 50" the total is
                // 1000.
                for (int i = 1; i < fields.length; i++) {
                    total += Long.parseLong(fields[i]);
                }
                long idle = Long.parseLong(fields[4]);
                // Adds iowait when present, so the example returns {1000, 850}; a line with only
                // four counters returns idle alone.
                return new long[]{total, fields.length > 5 ? idle + Long.parseLong(fields[5]) : idle};
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Remembers which OEM status to show, runs a UI-thread step, then sends the command on a
     * worker thread named "modern-cdr-control".
     */
    public final void runCdrControl(int action, String command, boolean oemDisabled) {
        this.oemDisabledRecently = oemDisabled;
        activity.runOnUiThread(new RecordingActionRunnable(this, 17));
        new Thread(new androidx.media3.common.util.b(this, command, action, 10), "modern-cdr-control").start();
    }

    /**
     * Primary warnings tint the card toward the warning color, others toward the accent, both at
     * 8%.
     */
    public final void addWarningCard(int text, boolean primary) {
        MaterialCardView card = createCard();
        int color = primary ? ContextCompat.getColor(requireContext(), R.color.modern_warning) : accentColor;
        card.setCardBackgroundColor(ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface), color, .08f));
        TextView tv = createText(text, 10, R.color.modern_text_secondary, false);
        tv.setPadding(dp(16), dp(12), dp(16), dp(12));
        card.addView(tv);
        binding.content.addView(card, cardParams());
    }

    public final void addGuideText() {
        TextView guide = createText(R.string.modern_recording_guide, 12, R.color.modern_text_secondary, true);
        guide.setPadding(dp(8), dp(14), dp(8), dp(5));
        binding.content.addView(guide);
    }

    /**
     * Builds one outlined button per label; each click handler receives its tab index.
     */
    public final void addSubTabs(int[] tabs) {
        // Clamps a section carried over from arguments or a larger tab set, e.g. section 3 with
        // two tabs becomes 1.
        section = Math.min(section, tabs.length - 1);
        for (int i = 0; i < tabs.length; i++) {
            MaterialButton button = new MaterialButton(requireContext(), null,
                    com.google.android.material.R.attr.materialButtonOutlinedStyle);
            button.setText(tabs[i]);
            button.setTextSize(11f);
            button.setAllCaps(false);
            button.setMinWidth(0);
            button.setMinHeight(0);
            button.setInsetTop(0);
            button.setInsetBottom(0);
            button.setSingleLine(true);
            button.setPaddingRelative(dp(16), 0, dp(16), 0);
            // Only the button at the current section is styled as selected.
            ModernStyles.styleTextTab(button, accentColor, i == section);
            button.setCornerRadius(dp(11));
            button.setOnClickListener(new androidx.navigation.c_2(i, 1, this));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(34));
            params.setMargins(dp(4), 0, dp(4), 0);
            binding.subNav.addView(button, params);
        }
    }

    /**
     * Full-width card with 4dp space above and below, shared by all content cards.
     */
    public final LinearLayout.LayoutParams cardParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dp(4), 0, dp(4));
        return params;
    }

    /**
     * Starts one storage probe thread at a time; skipped when a probe is running or the view has
     * been destroyed, as activity is then null.
     */
    public final void startStorageDetect() {
        if (!detectingStorage) {
            NaviActivity current = activity;
            if (current != null) {
                detectingStorage = true;
                // The old result is cleared so the tab shows "detecting" until onStorageDetected
                // delivers a new one.
                mountInfo = null;
                new Thread(new DispatchTask(15, this, current), "modern-storage-format-detect").start();
            }
        }
    }

    /**
     * Converts dp to pixels with rounding; at density 1.5, dp(7) is 10.5 and rounds to 11.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Shared row layout for cards: horizontal, vertically centred, at least 64dp tall.
     */
    public final LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dp(16), dp(10), dp(14), dp(10));
        layout.setMinimumHeight(dp(64));
        return layout;
    }

    /**
     * Base card look: surface fill, 16dp corners, no elevation, 1dp soft outline and an accent
     * ripple at alpha 32; callers override fill and stroke for highlighted states.
     */
    public final MaterialCardView createCard() {
        MaterialCardView card = new MaterialCardView(requireContext());
        card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.modern_surface));
        card.setRadius(dp(16));
        card.setCardElevation(0f);
        card.setStrokeWidth(dp(1));
        card.setStrokeColor(ContextCompat.getColor(requireContext(), R.color.modern_outline_soft));
        card.setRippleColor(ColorStateList.valueOf(ModernStyles.withAlpha(accentColor, 32)));
        return card;
    }

    /**
     * Preset card with badge, title, description and an apply button that runs action; when
     * selected both badge and button read "current" and the card gets an accent fill and stroke.
     */
    public final MaterialCardView createPlanCard(int badge, int title, int description, RecordingActionRunnable action, boolean selected) {
        MaterialCardView card = createCard();
        if (selected) {
            card.setCardBackgroundColor(ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface), accentColor, .1f));
            card.setStrokeWidth(dp(2));
            card.setStrokeColor(accentColor);
        }
        card.setContentPadding(dp(14), dp(12), dp(14), dp(12));
        LinearLayout inner = new LinearLayout(requireContext());
        inner.setOrientation(LinearLayout.VERTICAL);
        TextView badgeView = createText(selected ? R.string.modern_recording_current : badge, 9, R.color.modern_text_secondary, true);
        badgeView.setTextColor(accentColor);
        inner.addView(badgeView);
        inner.addView(createText(title, 14, R.color.modern_text_primary, true));
        TextView descView = createText(description, 10, R.color.modern_text_secondary, false);
        // The description keeps at least 44dp so buttons in cards of one row line up.
        descView.setMinHeight(dp(44));
        inner.addView(descView);
        MaterialButton button = new MaterialButton(requireContext(), null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setText(!selected ? R.string.modern_recording_apply : R.string.modern_recording_current);
        button.setTextSize(10f);
        button.setAllCaps(false);
        button.setMinHeight(0);
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setOnClickListener(new RunnableClickListener(8, action));
        ModernStyles.styleTextTab(button, accentColor, true);
        button.setCornerRadius(dp(11));
        inner.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(34)));
        card.addView(inner);
        return card;
    }

    /**
     * Drops every view and activity reference, and resets detectingStorage so a later view can
     * start a fresh probe; async callbacks arriving afterwards find binding null and return.
     */
    @Override
    public final void onDestroyView() {
        valueListener = null;
        commandSender = null;
        mountInfo = null;
        detectingStorage = false;
        binding = null;
        activity = null;
        super.onDestroyView();
    }
}
