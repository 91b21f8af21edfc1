/*
 * Shows a full-screen dialog of system settings split into eight scopes, and rebuilds its whole
 * content each time the scope, the sub-tab or an external state changes. onCreateView binds the
 * views and picks the starting scope and section. It takes them from saved state first, then from
 * search arguments, then from the data-recording-only flag. It then calls rebuildContent.
 * rebuildContent clears the content host, makes a fresh sectionContainer, and fills it through the
 * add-row helpers, which all append to that container. A CommandStatusPoller polls a logic service
 * on one background thread, and the poller is closed in onDestroyView. A receiver registered
 * between onStart and onStop records orientation broadcasts.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NamedThreadFactory;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.DeferredTask;
import com.elreto.diplus.cmd.ModeCheck;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.databinding.ModernSystemSettingsDialogBinding;
import com.elreto.diplus.host.persistent.KindedIntConsumer;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.service.IMainService;
import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import app.util.ConfigTask;
import app.util.DeferredCondition;
import app.util.DeviceFeatures;
import app.theme.ModernStyles;
import app.externalaudio.TaskDispatcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

public final class ModernSystemSettingsDialogFragment extends DialogFragment {
    /**
     * Package names paired by index with CAR_APP_LABELS. The PERFORMANCE loop reads indices 0 to
     * 6, so both arrays must keep at least seven entries in the same order.
     */
    public static final String[] CAR_APP_PACKAGES = {"com.byd.hicar", "cn.kuwo.kwmusiccar", "com.ximalaya.ting.android.car", "cmgyunting.vehicleplayer.cnr", "com.byd.multipletheme", "com.byd.suggest", "com.autonavi.amapauto"};
    /**
     * Label resources for CAR_APP_PACKAGES, in the same index order.
     */
    public static final int[] CAR_APP_LABELS = {R.string.com_byd_hicar, R.string.cn_kuwo_kwmusiccar, R.string.com_ximalaya_ting_android_car, R.string.cmgyunting_vehicleplayer_cnr, R.string.com_byd_multipletheme, R.string.com_byd_suggest, R.string.com_autonavi_amapauto};
    /**
     * Null-object poller, used before a real poller exists and after onDestroyView. fetch reports
     * failure at once, and getResult returns null, so the GPS status row falls back to its fixed
     * text.
     */
    public static final StatusPoller EMPTY_POLLER = new StatusPoller() {
        @Override
        public final void fetch(long commandId, SystemSettingsConsumer systemSettingsConsumer) {
            // A fetch with no backend behind it always ends in failure, so callers never wait.
            systemSettingsConsumer.accept(Boolean.FALSE);
        }

        @Override
        @Nullable
        public final String getResult() {
            return null;
        }
    };
    /**
     * Non-null only between onCreateView and onDestroyView. rebuildContent and the orientation
     * receiver check it before touching views.
     */
    public ModernSystemSettingsDialogBinding binding;
    /**
     * Resolved in onCreateView before the first rebuild. Every card, chip, switch and button style
     * reads it, so it must be set before any add-row helper runs.
     */
    public int accentColor;
    public NaviActivity activity;
    /**
     * Read from the arguments. When set, it hides the navigation panel and pins the scope to
     * DATA_RECORDING.
     */
    public boolean dataRecordingOnly;
    /**
     * A negative value means no cleanup date has been chosen. Any value of 0 or more is shown as a
     * date and enables the cleanup action. The value survives recreation through
     * onSaveInstanceState.
     */
    public long gpsCleanupCutoffMillis = -1L;
    public final BroadcastReceiver orientationReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the orientation action is handled, although the receiver is registered for that
            // single action.
            if (!"com.elreto.diplus.action.SCREEN_ORIENTATION_CHANGED".equals(intent.getAction())) {
                return;
            }
            boolean booleanExtra = intent.getBooleanExtra("enabled", false);
            // Stores the broadcast flag, defaulting to false when the extra is absent. apply
            // updates the in-memory preferences at once, so the rebuild below reads the new value.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("force_app_landscape", booleanExtra).apply();
            // Rebuilds only while the view exists and the display scope is shown. Other scopes
            // pick up the change on their next rebuild.
            if (ModernSystemSettingsDialogFragment.this.binding != null && ModernSystemSettingsDialogFragment.this.currentScope == Scope.DISPLAY) {
                ModernSystemSettingsDialogFragment.this.rebuildContent();
            }
        }
    };
    /**
     * Scope shown now. setScope, the saved state, the search arguments and the ADB fallback in
     * rebuildContent all change it.
     */
    public Scope currentScope = Scope.STATUS;
    /**
     * The poller this fragment created and must close. It is non-null only between onCreateView
     * and onDestroyView.
     */
    public CommandStatusPoller statusPoller;
    /**
     * Records whether onStart registered the receiver, so that onStop unregisters it only once.
     */
    public boolean started;
    /**
     * The poller the content reads from: either EMPTY_POLLER or the same object as statusPoller.
     */
    public StatusPoller poller = EMPTY_POLLER;
    /**
     * String resource id of the row the settings search should scroll to, where 0 means none. Rows
     * are tagged with their label resource through setViewTag, which the scroll runnable can match
     * against.
     */
    public int searchTargetTitle;
    /**
     * Recreated inside a new scroll view on every rebuild. All add-row helpers append here, so
     * they may only run after rebuildContent has set it.
     */
    public LinearLayout sectionContainer;
    /**
     * Sub-tab index, used only by PERFORMANCE. rebuildContent clamps it to 0 or 1, and setScope
     * resets it to 0.
     */
    public int section;

    /**
     * The ordinal is what onSaveInstanceState stores and the name is what the search argument
     * holds. Reordering or renaming constants changes which scope a restored or searched dialog
     * opens.
     */
    public enum Scope {
        STATUS,
        STARTUP,
        ADB,
        DISPLAY,
        PERFORMANCE,
        DIAGNOSTICS,
        DATA_RECORDING,
        AUDIO
    }

    /**
     * Runs every service request on one scheduled thread, so polls never block the UI thread and
     * never overlap. The closed flag and the executor shutdown end both the command polling and
     * the status refreshes.
     */
    public final class CommandStatusPoller implements StatusPoller, AutoCloseable {
        /** The dialog this poller reports to. */
        public final ModernSystemSettingsDialogFragment owner = ModernSystemSettingsDialogFragment.this;

        /**
         * Flipped from false to true by refresh, so at most one status task is waiting or running
         * at a time.
         */
        public final AtomicBoolean pollPending;

        /**
         * A single thread, so scheduled re-polls and status refreshes run one after another in
         * submission order.
         */
        public final ScheduledExecutorService executor;

        /**
         * Elapsed-realtime timestamp that refresh compares against its five-second window. It is
         * volatile because the UI thread and the executor thread both touch the poller.
         */
        public volatile long lastPollMillis;

        /**
         * Volatile so that a close on the UI thread is seen by a task already running on the
         * executor.
         */
        public volatile boolean closed;

        /**
         * Last status text handed out by getResult. It stays null until a refresh fills it.
         */
        public volatile String result;

        public CommandStatusPoller() {
            this.executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(12));
            this.pollPending = new AtomicBoolean();
        }

        @Override
        public final void fetch(long commandId, SystemSettingsConsumer consumer) {
            // Wraps the command id and consumer in a task for the poller thread, so the caller
            // returns at once.
            androidx.camera.core.impl.e task = new androidx.camera.core.impl.e(this, commandId, consumer, 12);
            this.executor.execute(task);
        }

        // Polls the command state every 500 ms until it finishes, for at most 240 attempts.
        public final void queryUntilDone(long commandId, int attempts, Consumer<Boolean> consumer) {
            String result;
            // Bounds the polling. With 240 attempts spaced 500 ms apart, a command is given up as
            // failed after about two minutes. Closing the poller also ends the chain with false.
            if (this.closed || attempts >= 240) {
                consumer.accept(Boolean.FALSE);
                return;
            }
            String clientResult = null;
            LogicServiceClient client = LogicServiceClient.instance;
            // With no client instance the request is skipped, clientResult stays null and the
            // state lookup falls to its default.
            if (client != null) {
                clientResult = client.request(8, 0, commandId, 0L);
            }
            // Reads the state field from the reply, with the empty string as the fallback. The
            // empty string matches none of the branches below and so ends in false.
            result = SafeRunner.callOrDefault(new ConfigTask(clientResult, "state", 3), "");
            if ("SUCCESS".equals(result)) {
                // A forced refresh skips the five-second throttle, so the status text reflects the
                // finished command on the next getResult.
                refresh(true);
                consumer.accept(Boolean.TRUE);
            } else if ("FAILED".equals(result)) {
                consumer.accept(Boolean.FALSE);
            } else if ("QUEUED".equals(result) || "RUNNING".equals(result)) {
                // Still pending. The next attempt is scheduled on the same executor rather than
                // sleeping, so the thread stays free for status refreshes in between.
                this.executor.schedule(new DeferredTask(this, commandId, attempts, consumer, 3), 500L, TimeUnit.MILLISECONDS);
            } else {
                // Any unknown state counts as failure, so the consumer is called exactly once on
                // every path.
                consumer.accept(Boolean.FALSE);
            }
        }

        @Override
        @Nullable
        public final String getResult() {
            // Starts an unforced, possibly throttled refresh and returns the cached value at once.
            // A caller therefore sees the previous poll's text, which is null on the very first
            // call.
            refresh(false);
            return this.result;
        }

        @Override
        public final void close() {
            // The flag is set before the shutdown, so a task already running sees it and stops
            // rescheduling. shutdownNow drops queued tasks and interrupts the running one.
            this.closed = true;
            this.executor.shutdownNow();
        }

        // Starts a background poll unless one is pending or the last one is younger than five seconds.
        public final void refresh(boolean force) {
            long nowMillis = SystemClock.elapsedRealtime();
            // Example: with the last poll at 10000 ms and now at 12000 ms, 2000 is less than 5000,
            // so an unforced call returns. A forced call still needs the compareAndSet to win,
            // which keeps at most one task pending.
            if (this.closed || !(force || nowMillis - this.lastPollMillis >= 5000L) || !this.pollPending.compareAndSet(false, true)) {
                return;
            }
            this.executor.execute(new GpsStatusTask(this, 0));
        }
    }

    /**
     * Abstraction the content reads GPS status through, so the dialog works the same way with a
     * real poller or with EMPTY_POLLER.
     */
    public interface StatusPoller {
        void fetch(long commandId, SystemSettingsConsumer systemSettingsConsumer);

        @Nullable
        String getResult();
    }

    /**
     * Copies a vehicle camera property to the clipboard. Null or blank values only show the
     * empty-value toast.
     */
    public static void copyAvmToClipboard(ModernSystemSettingsDialogFragment fragment) {
        String avmValue = SystemProperties.get("vehicle.config.camInfo.avm");

        if (avmValue != null && !ModernSettingsHelpers.isBlank(avmValue)) {
            ((ClipboardManager) fragment.requireContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("AVM", avmValue));
            int messageRes = R.string.modern_system_avm_copied;
            Toast.makeText(fragment.requireContext(), messageRes, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(fragment.requireContext(), R.string.modern_system_avm_empty, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a fixed activity by explicit component. Any Throwable, such as the activity being
     * absent, falls back to the host activity's lookup with a fixed query string.
     */
    public static void openRapidMode(ModernSystemSettingsDialogFragment fragment) {
        try {
            fragment.startActivity(new Intent().setAction("android.intent.action.MAIN").setClassName("com.byd.rapidmode", "com.byd.rapidmode.RapidModeActivity"));
        } catch (Throwable e) {
            fragment.activity.lookup("\u8bbe\u7f6e\u767d\u540d\u5355");
        }
    }

    /**
     * Action row whose button is always enabled, labelled with the given string resource.
     */
    public final void addActionRow(final int labelRes, int contentDescriptionRes, final int buttonTextRes, Runnable task) {
        addActionCard(labelRes, contentDescriptionRes, task, getString(buttonTextRes), true);
    }

    public final void addChoiceRow(final int labelRes, int contentDescriptionRes, int optionsResId, int currentIndex, IntConsumer consumer) {
        String[] labels = getResources().getStringArray(optionsResId);
        // Clamps the index into the option range. Example: with three options, 5 becomes 2 and -1
        // becomes 0. The options array must not be empty, or the lookup below fails.
        currentIndex = Math.max(0, Math.min(currentIndex, labels.length - 1));
        String label = labels[currentIndex];
        // The button shows the current option. Tapping it hands the labels, the clamped index and
        // the consumer to ModernSingleChoiceDialogTask.
        addActionCard(labelRes, contentDescriptionRes, new ModernSingleChoiceDialogTask(this, labelRes, labels, currentIndex, consumer, 2), label, true);
    }

    /**
     * Builds a card with a title block and a switch. i3 is either 0 or a confirmation string
     * resource, and z is a flag; both are forwarded to SwitchCheckedListener together with the
     * label and the consumer.
     */
    public final void addSwitchRow(int i, int i2, BooleanSupplier booleanSupplier, Consumer<Boolean> consumer, int i3, boolean z) {
        MaterialCardView cardView = createCard();
        ModernSettingsUtils.setViewTag(i, cardView);
        LinearLayout linearLayout = createRow();
        ViewGroup viewGroup = createRowTitle(getString(i), getString(i2));
        linearLayout.addView(viewGroup, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // The supplier is read once, when the row is built. The switch shows a stale state until
        // the next rebuild if the value changes elsewhere.
        boolean asBoolean = booleanSupplier.getAsBoolean();
        SwitchMaterial switchMaterial = new SwitchMaterial(requireContext());
        // Set before the listener is attached, so the initial state does not fire the consumer.
        switchMaterial.setChecked(asBoolean);
        // A ColorStateList takes the first matching state, so the checked entry must come before
        // the empty catch-all entry.
        int[][] iArr = {new int[]{android.R.attr.state_checked}, new int[0]};
        int colorCompat = ContextCompat.getColor(requireContext(), R.color.modern_surface);
        int colorCompat2 = ContextCompat.getColor(requireContext(), R.color.modern_outline);
        switchMaterial.setThumbTintList(new ColorStateList(iArr, new int[]{this.accentColor, colorCompat}));
        // Alpha 110 of 255 for the checked track and 180 for the unchecked one.
        switchMaterial.setTrackTintList(new ColorStateList(iArr, new int[]{ColorUtils.setAlphaComponent(this.accentColor, 110), ColorUtils.setAlphaComponent(colorCompat2, 180)}));
        // One-element mutable box shared with the listener across its callbacks.
        boolean[] zArr = new boolean[1];
        switchMaterial.setOnCheckedChangeListener(new SwitchCheckedListener(this, zArr, i3, z, consumer, i));
        // The switch gets a fixed 56 by 44 dp, while the title block takes the rest through its
        // weight of 1.
        linearLayout.addView(switchMaterial, new LinearLayout.LayoutParams(dp(56), dp(44)));
        cardView.addView(linearLayout);
        this.sectionContainer.addView(cardView, rowLayoutParams());
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.modern_system_settings_dialog, container, false);
        // Holds the id being checked at each level, so the exception after the nest names the
        // first view that is absent.
        int missingId = R.id.close;
        MaterialButton close = ViewBindings.findChildViewById(view, R.id.close);
        if (close != null) {
            missingId = R.id.contentHost;
            FrameLayout contentHost = ViewBindings.findChildViewById(view, R.id.contentHost);
            if (contentHost != null) {
                missingId = R.id.contentPanel;
                LinearLayout contentPanel = ViewBindings.findChildViewById(view, R.id.contentPanel);
                if (contentPanel != null) {
                    missingId = R.id.navAdb;
                    MaterialButton navAdb = ViewBindings.findChildViewById(view, R.id.navAdb);
                    if (navAdb != null) {
                        missingId = R.id.navAudio;
                        MaterialButton navAudio = ViewBindings.findChildViewById(view, R.id.navAudio);
                        if (navAudio != null) {
                            missingId = R.id.navDiagnostics;
                            MaterialButton navDiagnostics = ViewBindings.findChildViewById(view, R.id.navDiagnostics);
                            if (navDiagnostics != null) {
                                missingId = R.id.navDisplay;
                                MaterialButton navDisplay = ViewBindings.findChildViewById(view, R.id.navDisplay);
                                if (navDisplay != null) {
                                    missingId = R.id.navPerformance;
                                    MaterialButton navPerformance = ViewBindings.findChildViewById(view, R.id.navPerformance);
                                    if (navPerformance != null) {
                                        missingId = R.id.navStartup;
                                        MaterialButton navStartup = ViewBindings.findChildViewById(view, R.id.navStartup);
                                        if (navStartup != null) {
                                            missingId = R.id.navStatus;
                                            MaterialButton navStatus = ViewBindings.findChildViewById(view, R.id.navStatus);
                                            if (navStatus != null) {
                                                missingId = R.id.navigationPanel;
                                                MaterialCardView navigationPanel = ViewBindings.findChildViewById(view, R.id.navigationPanel);
                                                if (navigationPanel != null) {
                                                    missingId = R.id.scopeDescription;
                                                    TextView scopeDescription = ViewBindings.findChildViewById(view, R.id.scopeDescription);
                                                    if (scopeDescription != null) {
                                                        missingId = R.id.scopeStatus;
                                                        TextView scopeStatus = ViewBindings.findChildViewById(view, R.id.scopeStatus);
                                                        if (scopeStatus != null) {
                                                            missingId = R.id.scopeTitle;
                                                            TextView scopeTitle = ViewBindings.findChildViewById(view, R.id.scopeTitle);
                                                            if (scopeTitle != null) {
                                                                missingId = R.id.subNav;
                                                                LinearLayout subNav = ViewBindings.findChildViewById(view, R.id.subNav);
                                                                if (subNav != null) {
                                                                    missingId = R.id.subNavScroll;
                                                                    HorizontalScrollView subNavScroll = ViewBindings.findChildViewById(view, R.id.subNavScroll);
                                                                    if (subNavScroll != null) {
                                                                        // Reached only when all sixteen required children
                                                                        // were found.
                                                                        binding = new ModernSystemSettingsDialogBinding((LinearLayout) view, close, contentHost, contentPanel, navAdb, navAudio, navDiagnostics, navDisplay, navPerformance, navStartup, navStatus, navigationPanel, scopeDescription, scopeStatus, scopeTitle, subNav, subNavScroll);
                                                                        // The host activity must be a NaviActivity; any
                                                                        // other host fails the cast.
                                                                        activity = (NaviActivity) requireActivity();
                                                                        Bundle arguments = getArguments();
                                                                        // An absent argument bundle or an absent key both
                                                                        // mean false.
                                                                        dataRecordingOnly = arguments != null && arguments.getBoolean("dataRecordingOnly", false);
                                                                        // A poller is created only when none is attached.
                                                                        // After onDestroyView resets to EMPTY_POLLER, a
                                                                        // recreated view gets a fresh one.
                                                                        if (poller == EMPTY_POLLER) {
                                                                            poller = statusPoller = new CommandStatusPoller();
                                                                        }
                                                                        accentColor = ModernStyles.resolveAccentColor(requireContext());
                                                                        if (savedInstanceState != null) {
                                                                            int savedScope = savedInstanceState.getInt("scope", 0);
                                                                            // Clamps the saved ordinal. Example: 9 becomes 7
                                                                            // (AUDIO) and -2 becomes 0 (STATUS).
                                                                            currentScope = Scope.values()[Math.max(0, Math.min(savedScope, Scope.values().length - 1))];
                                                                            section = savedInstanceState.getInt("section", 0);
                                                                            gpsCleanupCutoffMillis = savedInstanceState.getLong("gpsCleanupCutoffEpochMillis", -1L);
                                                                        }
                                                                        // Pins the scope for the data-only dialog. Otherwise
                                                                        // DATA_RECORDING is replaced by STATUS, since it has
                                                                        // no navigation button of its own.
                                                                        if (dataRecordingOnly) {
                                                                            currentScope = Scope.DATA_RECORDING;
                                                                        } else if (currentScope == Scope.DATA_RECORDING) {
                                                                            currentScope = Scope.STATUS;
                                                                        }
                                                                        // Search arguments are applied only on first
                                                                        // creation, so a recreated dialog keeps its restored
                                                                        // scope. This step runs after the pin above, so a
                                                                        // valid search scope replaces it.
                                                                        if (savedInstanceState == null) {
                                                                            Bundle searchArguments = getArguments();
                                                                            if (searchArguments != null) {
                                                                                String searchScope = searchArguments.getString("settingsSearchScope", "");
                                                                                try {
                                                                                    // valueOf throws IllegalArgumentException for the
                                                                                    // empty default and for unknown names. In that case
                                                                                    // the section and target are left untouched too.
                                                                                    currentScope = Scope.valueOf(searchScope);
                                                                                    // Negative sections become 0. The upper bound is
                                                                                    // enforced later, in rebuildContent.
                                                                                    section = Math.max(0, searchArguments.getInt("settingsSearchSection", 0));
                                                                                    searchTargetTitle = searchArguments.getInt("settingsSearchTargetTitle", 0);
                                                                                } catch (IllegalArgumentException e) {
                                                                                    // No valid search scope: keep the current one.
                                                                                }
                                                                            }
                                                                        }
                                                                        binding.close.setOnClickListener(new SystemSettingsClickListener(this, 0));
                                                                        if (dataRecordingOnly) {
                                                                            // 8 is View.GONE. The content panel's start margin
                                                                            // is removed so it spans the space the navigation
                                                                            // panel used.
                                                                            binding.navigationPanel.setVisibility(8);
                                                                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.contentPanel.getLayoutParams();
                                                                            layoutParams.setMarginStart(0);
                                                                            binding.contentPanel.setLayoutParams(layoutParams);
                                                                        }
                                                                        binding.navStatus.setOnClickListener(new SystemSettingsClickListener(this, 1));
                                                                        binding.navStartup.setOnClickListener(new SystemSettingsClickListener(this, 2));
                                                                        // 0 is VISIBLE and 8 is GONE. The ADB button exists
                                                                        // only in extended mode, which matches the ADB
                                                                        // fallback in rebuildContent.
                                                                        binding.navAdb.setVisibility(DeviceFeatures.isExtendedMode() ? 0 : 8);
                                                                        binding.navAdb.setOnClickListener(new SystemSettingsClickListener(this, 3));
                                                                        binding.navDisplay.setOnClickListener(new SystemSettingsClickListener(this, 4));
                                                                        binding.navPerformance.setOnClickListener(new SystemSettingsClickListener(this, 5));
                                                                        binding.navDiagnostics.setOnClickListener(new SystemSettingsClickListener(this, 6));
                                                                        binding.navAudio.setOnClickListener(new SystemSettingsClickListener(this, 7));
                                                                        ModernStyles.styleTextOption(binding.close, accentColor, false);
                                                                        binding.close.setCornerRadius(dp(12));
                                                                        // Runs after the binding, accent colour and scope
                                                                        // are settled, since every row reads them.
                                                                        rebuildContent();
                                                                        activity.refreshState(new SystemSettingsConsumer(this, 0));
                                                                        return binding.getRoot();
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
                }
            }
        }
        // Turns the absent id into its resource name for the exception message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void rebuildContent() {
        // Checked before the binding test, so the fallback to STATUS holds even while no view
        // exists.
        if (currentScope == Scope.ADB && !DeviceFeatures.isExtendedMode()) {
            currentScope = Scope.STATUS;
        }
        if (binding == null) {
            return;
        }
        // Both containers are emptied so that old tabs and cards do not pile up across rebuilds.
        binding.subNav.removeAllViews();
        binding.contentHost.removeAllViews();
        bindHeader();
        styleNavButton(binding.navStatus, currentScope == Scope.STATUS);
        styleNavButton(binding.navStartup, currentScope == Scope.STARTUP);
        styleNavButton(binding.navAdb, currentScope == Scope.ADB);
        styleNavButton(binding.navDisplay, currentScope == Scope.DISPLAY);
        styleNavButton(binding.navPerformance, currentScope == Scope.PERFORMANCE);
        styleNavButton(binding.navDiagnostics, currentScope == Scope.DIAGNOSTICS);
        styleNavButton(binding.navAudio, currentScope == Scope.AUDIO);
        if (currentScope == Scope.PERFORMANCE) {
            int[] tabs = {R.string.modern_system_apps_tab, R.string.modern_system_xiaodi_tab};
            binding.subNavScroll.setVisibility(0);
            // Example: a search section of 3 becomes 1 and shows the second tab.
            section = Math.max(0, Math.min(section, 1));
            for (int tab = 0; tab < 2; tab++) {
                int tabLabel = tabs[tab];
                boolean selected = section == tab;
                // Each tab's runnable carries its own tab index.
                SystemSettingsRunnable task = new SystemSettingsRunnable(this, tab, 1);
                MaterialButton button = createActionButton(getString(tabLabel), selected, task);
                // Width 0 with weight 1 gives both tabs an equal share of the strip.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
                params.setMargins(dp(4), 0, dp(4), 0);
                binding.subNav.addView(button, params);
            }
        } else {
            binding.subNavScroll.setVisibility(8);
        }
        // A fresh scroll view every time. With clipToPadding false, the last card can scroll into
        // the 12 dp bottom padding instead of being cut off.
        NestedScrollView scrollView = new NestedScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, 0, dp(4), dp(12));
        sectionContainer = new LinearLayout(requireContext());
        // 1 is vertical orientation.
        sectionContainer.setOrientation(1);
        scrollView.addView(sectionContainer, new ViewGroup.LayoutParams(-1, -2));
        binding.contentHost.addView(scrollView);
        switch (currentScope) {
            case STATUS: {
                // The switch that allows ADB mode appears only while adbMode is 0.
                if (DeviceFeatures.adbMode == 0) {
                    addSwitchRow(R.string.allow_adb_mode, R.string.allow_adb_mode_summary, new ModeCheck(9), new SystemSettingsConsumer(this, 1), 0, false);
                }
                addHeroCard(R.string.modern_system_status_hero, R.string.modern_system_status_hero_desc);
                // The app-process row is always online, because this code is running in that
                // process.
                addStatusRow(R.string.modern_system_app_process, R.string.modern_system_app_process_desc, R.string.modern_system_online, null, true);
                IMainService service = activity.service;
                addStatusRow(R.string.modern_system_service_process, R.string.modern_system_service_process_desc, service == null ? R.string.modern_system_offline : R.string.modern_system_online, null, service != null);
                LogicHostStatus status = activity.getHostStatus();
                // Only state 2 counts as ready. It tints the host row and, combined with the
                // capability check, the capabilities row.
                boolean ready = status != null && status.state == 2;
                // A positive host pid picks an enhanced or application-host label by host type.
                // Otherwise the generic logic-host label is used.
                int hostLabel = status != null && status.hostPid > 0
                        ? LogicHostStatus.isEnhancedHost(status.hostType) ? R.string.modern_system_enhanced_host : R.string.modern_system_application_host
                        : R.string.modern_system_logic_host;
                String hostValue;
                if (status != null) {
                    int state = status.state;
                    // States 0 to 3 map to fixed texts, and any other value shows the unknown
                    // text.
                    String stateText = getString(state == 0 ? R.string.modern_system_logic_unavailable
                            : state == 1 ? R.string.modern_system_logic_starting
                            : state == 2 ? R.string.modern_system_logic_ready
                            : state == 3 ? R.string.modern_system_logic_config_error
                            : R.string.modern_system_logic_unknown);
                    String message = status.message;
                    boolean blank = true;
                    int index = 0;
                    // Walks the message by code point to decide whether it is blank. The message
                    // must be non-null here.
                    while (index < message.length()) {
                        int codePoint = message.codePointAt(index);
                        if (!Character.isWhitespace(codePoint)) {
                            blank = false;
                            break;
                        }
                        index += Character.charCount(codePoint);
                    }
                    // The message is appended only when it is non-blank and extended mode is on.
                    // The two longer phrases that begin with the same prefix are replaced before
                    // the bare prefix; otherwise they would be only partly replaced.
                    hostValue = !blank && DeviceFeatures.isExtendedMode()
                            ? android.support.v4.media.a.h(stateText, " \u00b7 ",
                            message.replace("P2000\u903b\u8f91\u670d\u52a1", getString(R.string.modern_system_logic_host))
                                    .replace("P2000 \u903b\u8f91\u670d\u52a1", getString(R.string.modern_system_logic_host))
                                    .replace("P2000", getString(R.string.modern_system_logic_host)))
                            : stateText;
                } else {
                    hostValue = getString(R.string.modern_system_logic_unavailable);
                }
                addValueRow(hostLabel, R.string.modern_system_logic_host_desc, null, hostValue, ready);
                String capabilities;
                if (status == null) {
                    capabilities = getString(R.string.modern_system_logic_unavailable);
                } else {
                    // An empty list shows the all-present text. Otherwise the names are joined
                    // with the localized separator.
                    ArrayList<String> missing = collectMissingCapabilities(status);
                    if (missing.isEmpty()) {
                        capabilities = getString(R.string.modern_system_logic_capabilities_ok);
                    } else {
                        String separator = getString(R.string.modern_system_logic_capability_separator);
                        capabilities = getString(R.string.modern_system_logic_capabilities_missing, TextUtils.join(separator, missing));
                    }
                }
                // Highlighted only when the host is ready and no capability is missing. For a null
                // status the list is empty, but ready is false.
                addValueRow(R.string.modern_system_logic_capabilities, R.string.modern_system_logic_capabilities_desc, null, capabilities, ready && collectMissingCapabilities(status).isEmpty());
                if (DeviceFeatures.isExtendedMode()) {
                    int adbValue = isAdbEnabled() ? R.string.modern_system_enabled : R.string.modern_system_disabled;
                    boolean adbEnabled = isAdbEnabled();
                    addStatusRow(R.string.modern_system_adb_switch, R.string.modern_system_adb_switch_desc, adbValue, new SystemSettingsTask(this, 0), adbEnabled);
                }
                int authValue = ModernAdbState.hasRequiredPermissions(requireContext()) ? R.string.modern_system_authorized : R.string.modern_system_not_authorized;
                boolean authorized = ModernAdbState.hasRequiredPermissions(requireContext());
                addStatusRow(R.string.modern_system_required_auth, R.string.modern_system_required_auth_desc, authValue, new SystemSettingsTask(this, 1), authorized);
                // Always unhighlighted: the row only offers a confirm action and shows no state.
                addStatusRow(R.string.modern_system_autostart, R.string.modern_system_autostart_desc, R.string.modern_system_go_confirm, new SystemSettingsTask(this, 2), false);
                if (DeviceFeatures.isExtendedMode()) {
                    addStatusRow(R.string.modern_system_whitelist, R.string.modern_system_whitelist_desc, R.string.modern_system_go_confirm, new SystemSettingsTask(this, 3), false);
                }
                break;
            }
            case STARTUP: {
                addHeroCard(R.string.modern_system_autostart, R.string.modern_system_autostart_desc);
                addActionRow(R.string.modern_system_autostart, R.string.modern_system_autostart_desc, R.string.modern_system_go_confirm, new SystemSettingsTask(this, 8));
                if (DeviceFeatures.isExtendedMode()) {
                    addActionRow(R.string.modern_system_whitelist, R.string.modern_system_whitelist_desc, R.string.modern_system_go_confirm, new SystemSettingsTask(this, 9));
                }
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                // The stored boot-mode index falls back to 0 if reading it fails. addChoiceRow
                // clamps it to the entries.
                addChoiceRow(R.string.modern_system_boot_mode, R.string.modern_system_boot_mode_desc, R.array.boot_type_entries,
                        SafeRunner.callOrDefault(new TaskDispatcher(defaultSharedPreferences, 14), 0),
                        new KindedIntConsumer(defaultSharedPreferences, 2));
                break;
            }
            case ADB:
                if (DeviceFeatures.isExtendedMode()) {
                    addSwitchRow(R.string.modern_system_adb_switch, R.string.modern_system_adb_switch_desc, new SystemSettingsFlagSupplier(this, 0), new SystemSettingsConsumer(this, 3), R.string.modern_system_confirm_disable_adb, false);
                }
                addSwitchRow(R.string.modern_system_uninstall_keep, R.string.modern_system_uninstall_keep_desc, new SystemSettingsFlagSupplier(this, 1), new SystemSettingsConsumer(this, 4), R.string.modern_system_confirm_uninstall_keep, true);
                addActionRow(R.string.modern_system_reauthorize, R.string.modern_system_reauthorize_desc, R.string.modern_system_run, new SystemSettingsTask(this, 14));
                // If the install check fails, the default of false shows the install label.
                addActionRow(R.string.modern_system_byd_tool, R.string.modern_system_byd_tool_desc,
                        SafeRunner.callOrDefault(new AppInstalledChecker(this, "com.byd.byddevelopmenttools", 1), Boolean.FALSE) ? R.string.modern_system_open : R.string.modern_system_install,
                        new SystemSettingsTask(this, 15));
                break;
            case DISPLAY: {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                // An unknown stored value leaves selected at 0 (auto). The entry array must list
                // its options in the same order as values. Example: "en" selects index 2.
                String language = defaultSharedPreferences.getString("base_language", "auto");
                String[] values = {"auto", "zh", "en"};
                int selected = 0;
                for (int index = 0; index < 3; index++) {
                    if (values[index].equals(language)) {
                        selected = index;
                        break;
                    }
                }
                addChoiceRow(R.string.modern_system_language, R.string.modern_system_language_desc, R.array.base_language_entries, selected, new LanguageSelectListener(this, defaultSharedPreferences, values));
                DvrSettings state = activity.state;
                addSwitchRow(R.string.modern_system_sphere, R.string.modern_system_sphere_desc, new ConfigBooleanSupplier(state, 2), SettingsSwitches.setter(state, state, 27), 0, true);
                addSwitchRow(R.string.modern_system_energy, R.string.modern_system_energy_desc, new PreferenceBooleanSupplier(defaultSharedPreferences, 0), new SystemPreferenceConsumer(this, defaultSharedPreferences, 0), 0, false);
                addSwitchRow(R.string.modern_system_cpu_monitor, R.string.modern_system_cpu_monitor_desc, new PreferenceBooleanSupplier(defaultSharedPreferences, 1), new SystemPreferenceConsumer(this, defaultSharedPreferences, 1), 0, false);
                addSwitchRow(R.string.screen_orientation_title, R.string.screen_orientation_summary, new PreferenceBooleanSupplier(defaultSharedPreferences, 2), new SystemSettingsConsumer(this, 2), 0, false);
                break;
            }
            case AUDIO: {
                // While disconnected, only an offline status row is shown, and no playback-mode
                // choice.
                if (!activity.connected) {
                    addStatusRow(R.string.external_audio_mode_title, R.string.external_audio_mode_summary, R.string.modern_system_offline, null, false);
                    break;
                }
                int mode = activity.state.externalAudioPlaybackMode;
                DvrSettings state = activity.state;
                // The playback mode is clamped by addChoiceRow, so an out-of-range value shows the
                // nearest entry.
                addChoiceRow(R.string.external_audio_mode_title, R.string.external_audio_mode_summary, R.array.external_audio_mode_entries, mode, new SettingsIntSetter(state, 10));
                break;
            }
            case DATA_RECORDING: {
                addHeroCard(R.string.modern_system_data_recording_hero, R.string.modern_system_data_recording_hero_desc);
                DvrSettings state = activity.state;
                BooleanSupplier gpsTrackSupplier = SettingsSwitches.getter(state, state, 22);
                addSwitchRow(R.string.modern_system_gps_track, R.string.modern_system_gps_track_desc, gpsTrackSupplier, SettingsSwitches.setter(state, state, 22), 0, true);
                // The GPS status chip is highlighted only while track recording is on.
                boolean recording = activity.state.recordGpsTrack;
                // getResult may start a background refresh. Null means no result yet, and the
                // fallback text depends on whether recording is on.
                String gpsStatus = poller.getResult();
                addValueRow(R.string.modern_system_gps_status, R.string.modern_system_gps_status_desc, null,
                        gpsStatus == null
                                ? getString(recording ? R.string.modern_system_gps_backend_unavailable : R.string.modern_system_gps_track_off)
                                : gpsStatus,
                        recording);
                // A negative cutoff shows the unselected text. Otherwise the date is formatted in
                // DateFormat.MEDIUM style (2) for the default locale.
                String cutoffLabel = gpsCleanupCutoffMillis < 0L ? getString(R.string.modern_system_gps_cleanup_date_unselected)
                        : getString(R.string.modern_system_gps_cleanup_date_selected, DateFormat.getDateInstance(2).format(Long.valueOf(gpsCleanupCutoffMillis)));
                addActionCard(R.string.modern_system_gps_cleanup_date, R.string.modern_system_gps_cleanup_date_desc, new SystemSettingsTask(this, 4), cutoffLabel, true);
                boolean cutoffSelected = gpsCleanupCutoffMillis >= 0L;
                // Cleanup stays disabled until a cutoff date has been chosen.
                addActionCard(R.string.modern_system_gps_cleanup, R.string.modern_system_gps_cleanup_desc, new SystemSettingsTask(this, 5), getString(R.string.modern_system_gps_cleanup_action), cutoffSelected);
                break;
            }
            case PERFORMANCE: {
                // Section 0 lists the car apps; any other section, which is 1 after clamping,
                // shows the second tab.
                if (section == 0) {
                    addHeroCard(R.string.modern_system_apps_hero, R.string.modern_system_apps_hero_desc);
                    addActionRow(R.string.map_switch_title, R.string.map_switch_summary, R.string.map_switch_open, new SystemSettingsTask(this, 11));
                    for (int index = 0; index < 7; index++) {
                        String packageName = CAR_APP_PACKAGES[index];
                        int labelRes = CAR_APP_LABELS[index];
                        // If the install check fails, it counts as not installed, which gives an
                        // inert status row. Installed packages get a toggle with a confirmation
                        // message.
                        if (!SafeRunner.callOrDefault(new AppInstalledChecker(this, packageName, 0), Boolean.FALSE)) {
                            addStatusRow(labelRes, R.string.modern_system_package_desc, R.string.modern_system_not_installed, null, false);
                        } else {
                            addSwitchRow(labelRes, R.string.modern_system_package_desc, new DeferredCondition(3, this, packageName), new PackageToggle(6, this, packageName), R.string.modern_system_confirm_disable_package, false);
                        }
                    }
                    break;
                }
                addHeroCard(R.string.modern_system_xiaodi_optimization, R.string.modern_system_xiaodi_optimization_desc);
                DvrSettings state = activity.state;
                addSwitchRow(R.string.modern_system_press_xiaodi, R.string.modern_system_press_xiaodi_desc, new ConfigBooleanSupplier(state, 3), SettingsSwitches.setter(state, state, 28), R.string.modern_system_confirm_press_xiaodi, true);
                addActionRow(R.string.modern_system_disable_xiaodi, R.string.modern_system_disable_xiaodi_desc, R.string.modern_system_disable_xiaodi, new SystemSettingsTask(this, 12));
                addActionRow(R.string.modern_system_restore_xiaodi, R.string.modern_system_disable_xiaodi_desc, R.string.modern_system_restore_xiaodi, new SystemSettingsTask(this, 13));
                break;
            }
            case DIAGNOSTICS: {
                String[] debugModes = getResources().getStringArray(R.array.test_debug_mode_entries);
                // Clamps the stored debug mode into the entries. Example: mode 9 with four entries
                // selects index 3.
                int selectedMode = Math.max(0, Math.min(activity.state.debugMode, debugModes.length - 1));
                String debugModeLabel = debugModes[selectedMode];
                addActionCard(R.string.modern_system_debug_mode, R.string.modern_system_debug_mode_desc, new androidx.media3.common.util.b(this, debugModes, selectedMode, 12), debugModeLabel, true);
                DvrSettings state = activity.state;
                BooleanSupplier remoteDebugSupplier = SettingsSwitches.getter(state, state, 23);
                addSwitchRow(R.string.modern_system_remote_debug, R.string.modern_system_remote_debug_desc, remoteDebugSupplier, SettingsSwitches.setter(state, state, 23), R.string.modern_system_confirm_remote_debug, true);
                addActionRow(R.string.modern_system_copy_avm, R.string.modern_system_copy_avm_desc, R.string.modern_system_copy, new SystemSettingsTask(this, 6));
                if (DeviceFeatures.isExtendedMode()) {
                    BooleanSupplier stallLogSupplier = SettingsSwitches.getter(state, state, 24);
                    addSwitchRow(R.string.modern_system_stall_log, R.string.modern_system_stall_log_desc, stallLogSupplier, SettingsSwitches.setter(state, state, 24), 0, true);
                }
                addSwitchRow(R.string.modern_system_automation_log, R.string.modern_system_automation_log_desc, new ConfigBooleanSupplier(state, 0), SettingsSwitches.setter(state, state, 25), 0, true);
                addSwitchRow(R.string.modern_system_logcat, R.string.modern_system_logcat_desc, new ConfigBooleanSupplier(state, 1), SettingsSwitches.setter(state, state, 26), R.string.modern_system_confirm_logcat, true);
                addActionRow(R.string.modern_system_recalculate, R.string.modern_system_recalculate_desc, R.string.modern_system_recalculate_action, new SystemSettingsTask(this, 7));
                break;
            }
            default:
                break;
        }
        // Scroll to the row requested by the settings search once layout is done.
        int targetTitle = searchTargetTitle;
        // 0 means no search target. post runs the scroll after the current layout pass, when the
        // new rows have positions.
        if (targetTitle != 0) {
            ModernSystemSettingsDialogBinding currentBinding = binding;
            if (currentBinding != null) {
                currentBinding.getRoot().post(new SystemSettingsRunnable(this, targetTitle, 0));
            }
        }
    }

    /**
     * Fills the header title, description and status chip for the current scope. The binding must
     * be non-null.
     */
    public final void bindHeader() {
        String formatted;
        int titleRes;
        int subtitleRes;
        switch (currentScope) {
            case STATUS:
                formatted = getString(R.string.modern_system_normal);
                titleRes = R.string.modern_system_status;
                subtitleRes = R.string.modern_system_status_desc;
                break;
            case STARTUP:
                formatted = getString(R.string.modern_system_needs_confirmation);
                titleRes = R.string.modern_system_startup;
                subtitleRes = R.string.modern_system_startup_desc;
                break;
            case ADB:
                formatted = getString(isAdbEnabled() ? R.string.modern_system_adb_on : R.string.modern_system_adb_off);
                titleRes = R.string.modern_system_adb_auth;
                subtitleRes = R.string.modern_system_adb_auth_desc;
                break;
            case DISPLAY:
                String language = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("base_language", "auto");
                String[] values = {"auto", "zh", "en"};
                String[] options = getResources().getStringArray(R.array.base_language_entries);
                int i = 0;
                // Same matching as in the display rows, but a value that matches nothing shows the
                // follow-system text instead of entry 0.
                while (true) {
                    if (i < 3) {
                        if (!values[i].equals(language)) {
                            i++;
                        } else {
                            formatted = options[i];
                            break;
                        }
                    } else {
                        formatted = getString(R.string.modern_system_follow_system);
                        break;
                    }
                }
                titleRes = R.string.modern_system_display_language;
                subtitleRes = R.string.modern_system_display_language_desc;
                break;
            case AUDIO:
                String[] options2 = getResources().getStringArray(R.array.external_audio_mode_entries);
                formatted = options2[activity.state.externalAudioPlaybackMode];
                titleRes = R.string.external_audio_settings_title;
                subtitleRes = R.string.external_audio_mode_summary;
                break;
            case DATA_RECORDING:
                formatted = getString(activity.state.recordGpsTrack ? R.string.modern_system_gps_track_on : R.string.modern_system_gps_track_off);
                titleRes = R.string.modern_system_data_recording;
                subtitleRes = R.string.modern_system_data_recording_desc;
                break;
            case PERFORMANCE:
                formatted = getString(section == 0 ? R.string.modern_system_apps_tab : R.string.modern_system_xiaodi_tab);
                titleRes = R.string.modern_system_performance;
                subtitleRes = R.string.modern_system_performance_desc;
                break;
            case DIAGNOSTICS:
                DeviceSettings deviceSettings = activity.state;
                // Counts the enabled logs. Example: stall log and logcat on with the trigger log
                // off gives 2, while 0 shows the logs-off text.
                int count
                        = (deviceSettings.enableStallLog ? 1 : 0)
                        + (deviceSettings.triggerLog ? 1 : 0)
                        + (deviceSettings.logcat ? 1 : 0);
                formatted = count == 0 ? getString(R.string.modern_system_logs_off) : getString(R.string.modern_automation_status_enabled, count);
                titleRes = R.string.modern_system_diagnostics;
                subtitleRes = R.string.modern_system_diagnostics_desc;
                break;
            default:
                // The cases above cover all eight scopes. This branch only satisfies definite
                // assignment of the three locals.
                throw new IllegalStateException();
        }
        binding.scopeTitle.setText(titleRes);
        binding.scopeDescription.setText(subtitleRes);
        binding.scopeStatus.setText(formatted);
        // The chip is always styled as active, whatever the scope's state.
        ModernStyles.styleChip(binding.scopeStatus, accentColor, true);
    }

    /**
     * Vertical block: a bold 14 sp title and a 10 sp secondary description, with right padding so
     * the description stays clear of the row's control.
     */
    public final LinearLayout createRowTitle(String string, String string2) {
        LinearLayout linearLayout = new LinearLayout(requireContext());
        linearLayout.setOrientation(1);
        linearLayout.addView(createTextView(string, 14, R.color.modern_text_primary, true));
        TextView textView = createTextView(string2, 10, R.color.modern_text_secondary, false);
        textView.setPadding(0, dp(4), dp(10), 0);
        linearLayout.addView(textView);
        return linearLayout;
    }

    public final MaterialButton createActionButton(String str, boolean z, Runnable runnable) {
        // Outlined style, with zero vertical insets and a 52 dp minimum height so the button fills
        // the row height.
        MaterialButton materialButton = new MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        materialButton.setText(str);
        materialButton.setTextSize(12.0f);
        materialButton.setAllCaps(false);
        materialButton.setMinWidth(0);
        materialButton.setMinHeight(dp(52));
        materialButton.setInsetTop(0);
        materialButton.setInsetBottom(0);
        materialButton.setCornerRadius(dp(11));
        ModernStyles.styleTextOption(materialButton, accentColor, z);
        // The runnable is wrapped in a click listener and run on each tap.
        materialButton.setOnClickListener(new RunnableClickListener(13, runnable));
        return materialButton;
    }

    public final boolean isAdbEnabled() {
        return AdbHelper.isAdbEnabled(requireContext().getContentResolver());
    }

    /**
     * enabled controls both the button and the card, so a disabled action cannot be triggered
     * through either one.
     */
    public final void addActionCard(int labelRes, int contentDescriptionRes, Runnable runnable, String label, boolean enabled) {
        MaterialCardView card = createCard();
        ModernSettingsUtils.setViewTag(labelRes, card);
        LinearLayout row = createRow();
        row.addView(createRowTitle(getString(labelRes), getString(contentDescriptionRes)), new LinearLayout.LayoutParams(0, -2, 1.0f));
        MaterialButton button = createActionButton(label, true, runnable);
        button.setEnabled(enabled);
        card.setEnabled(enabled);
        card.setClickable(enabled);
        row.addView(button, new LinearLayout.LayoutParams(-2, -2));
        card.addView(row);
        sectionContainer.addView(card, rowLayoutParams());
    }

    /**
     * Header card without a control. Its background blends 9 percent of the accent colour into the
     * surface colour.
     */
    public final void addHeroCard(int i, int i2) {
        MaterialCardView cardView = createCard();
        int blendColor = ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface), this.accentColor, 0.09f);
        cardView.setCardBackgroundColor(blendColor);
        ViewGroup container = createRowTitle(getString(i), getString(i2));
        container.setPadding(dp(20), dp(16), dp(20), dp(16));
        cardView.addView(container);
        this.sectionContainer.addView(cardView, rowLayoutParams());
    }

    /**
     * Resolves the value resource and delegates. A null task gives a row that cannot be clicked.
     */
    public final void addStatusRow(int labelRes, int contentDescriptionRes, int valueRes, @Nullable final SystemSettingsTask settingsTask, boolean enabled) {
        addValueRow(labelRes, contentDescriptionRes, settingsTask, getString(valueRes), enabled);
    }

    /**
     * The chip's colour follows enabled. The card becomes clickable and focusable only when a task
     * is given.
     */
    public final void addValueRow(final int labelRes, int contentDescriptionRes, @Nullable final SystemSettingsTask settingsTask, String value, boolean enabled) {
        MaterialCardView materialCardView = createCard();
        ModernSettingsUtils.setViewTag(labelRes, materialCardView);
        ViewGroup viewGroup = createRow();
        viewGroup.addView(createRowTitle(getString(labelRes), getString(contentDescriptionRes)), new LinearLayout.LayoutParams(0, -2, 1.0f));

        TextView textView = createTextView(value, 10, R.color.modern_text_secondary, true);
        ModernStyles.styleChip(textView, this.accentColor, enabled);
        // 17 is Gravity.CENTER, which centres the text in the chip's fixed 32 dp height.
        textView.setGravity(17);
        textView.setPadding(dp(10), 0, dp(10), 0);
        viewGroup.addView(textView, new LinearLayout.LayoutParams(-2, dp(32)));
        materialCardView.addView(viewGroup);

        if (settingsTask != null) {
            materialCardView.setClickable(true);
            materialCardView.setFocusable(true);
            materialCardView.setOnClickListener(new RunnableClickListener(12, settingsTask));
        }
        sectionContainer.addView(materialCardView, rowLayoutParams());
    }

    public final void addCapabilityIfMissing(ArrayList<String> missingCapabilities, LogicHostStatus logicHostStatus, long capability, int labelRes) {
        // Treats the status field named uptime as a bit set. Example: with uptime 3, bits 1 and 2
        // are present, so testing 512 adds the runtime-cache label.
        if ((logicHostStatus.uptime & capability) == 0L) {
            missingCapabilities.add(getString(labelRes));
        }
    }

    /** Whether ADB is switched on in the system settings. */
    public final boolean isFeatureAvailable() {
        return AdbHelper.getSettingFlag(requireContext().getContentResolver(), "adb_enabled");
    }

    @Override
    public final void onDestroyView() {
        // The shared poller is detached before it is closed, so any later getResult meets
        // EMPTY_POLLER rather than a shut-down executor.
        CommandStatusPoller currentPoller = this.statusPoller;
        if (currentPoller != null) {
            if (poller == currentPoller) {
                poller = EMPTY_POLLER;
            }
            currentPoller.close();
            this.statusPoller = null;
        }
        // Clearing the views and the activity means the fragment holds neither past its view's
        // life. A null binding also makes the orientation receiver skip its rebuild.
        sectionContainer = null;
        binding = null;
        activity = null;
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle bundle) {
        // The scope is saved by ordinal; onCreateView clamps it on restore.
        bundle.putInt("scope", currentScope.ordinal());
        bundle.putInt("section", section);
        bundle.putLong("gpsCleanupCutoffEpochMillis", gpsCleanupCutoffMillis);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Context context = requireContext();
        IntentFilter filter = new IntentFilter("com.elreto.diplus.action.SCREEN_ORIENTATION_CHANGED");
        // From API 33 a dynamically registered receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED stops other apps from delivering this action.
        if (android.os.Build.VERSION.SDK_INT >= 33) context.registerReceiver(orientationReceiver, filter, Context.RECEIVER_NOT_EXPORTED); else context.registerReceiver(orientationReceiver, filter);
        started = true;
        Dialog dialog = getDialog();
        Window window;
        if (dialog == null) {
            window = null;
        } else {
            window = dialog.getWindow();
        }
        if (window == null) {
            return;
        }
        // A transparent window background lets the layout's own rounded panels show without the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Takes 98 percent of the width and 94 percent of the height, truncated. Example: a 1920
        // by 720 display gives 1881 by 676.
        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.98f),
                (int) (getResources().getDisplayMetrics().heightPixels * 0.94f));
        window.setGravity(17);
        // Integer.MIN_VALUE is the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS window flag.
        window.addFlags(Integer.MIN_VALUE);
    }

    @Override
    public final void onStop() {
        // Unregistering a receiver that is not registered throws, so the flag guards the call.
        if (started) {
            requireContext().unregisterReceiver(orientationReceiver);
            started = false;
        }
        super.onStop();
    }

    /**
     * Full-width rows with 4 dp above and below, giving 8 dp between cards.
     */
    public final LinearLayout.LayoutParams rowLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, dp(4), 0, dp(4));
        return params;
    }

    /**
     * Cancel only dismisses. Confirm runs the runnable through DialogConfirmListener.
     */
    public final void showConfirmDialog(String str, final Runnable runnable) {
        new MaterialAlertDialogBuilder(requireContext(), ModernStyles.themeOverlayRes(requireContext())).setTitle(R.string.modern_system_confirm).setMessage(str).setNegativeButton(R.string.modern_system_cancel, null).setPositiveButton(R.string.modern_system_confirm, new DialogConfirmListener(0, runnable)).show();
    }

    /**
     * Rounds to the nearest pixel. Example: at density 1.5, 12 dp is 18 px; at density 1.33, 11 dp
     * gives 14.63, which rounds to 15.
     */
    public final int dp(int i) {
        return Math.round(i * getResources().getDisplayMetrics().density);
    }

    public final LinearLayout createRow() {
        LinearLayout viewGroup = new LinearLayout(requireContext());
        // 0 is horizontal orientation and 16 is Gravity.CENTER_VERTICAL. The minimum height of 68
        // dp keeps rows even when the description is short.
        viewGroup.setOrientation(0);
        viewGroup.setGravity(16);
        viewGroup.setPadding(dp(16), dp(11), dp(14), dp(11));
        viewGroup.setMinimumHeight(dp(68));
        return viewGroup;
    }

    /**
     * Checks ten fixed capability bits. A null status gives an empty list, so callers must test
     * readiness separately.
     */
    public final ArrayList<String> collectMissingCapabilities(LogicHostStatus status) {
        ArrayList<String> list = new ArrayList<>();
        if (status == null) {
            return list;
        }
        addCapabilityIfMissing(list, status, 1L, R.string.modern_system_logic_cap_shell_uid);
        addCapabilityIfMissing(list, status, 2L, R.string.modern_system_logic_cap_internal_storage);
        addCapabilityIfMissing(list, status, 512L, R.string.modern_system_logic_cap_runtime_cache);
        addCapabilityIfMissing(list, status, 16L, R.string.modern_system_logic_cap_audio);
        addCapabilityIfMissing(list, status, 32L, R.string.modern_system_logic_cap_input);
        addCapabilityIfMissing(list, status, 64L, R.string.modern_system_logic_cap_media_codec);
        addCapabilityIfMissing(list, status, 128L, R.string.modern_system_logic_cap_screen_capture);
        addCapabilityIfMissing(list, status, 256L, R.string.modern_system_logic_cap_local_server);
        addCapabilityIfMissing(list, status, 1024L, R.string.modern_system_logic_cap_vehicle_data);
        addCapabilityIfMissing(list, status, 2048L, R.string.modern_system_logic_cap_vehicle_control);
        return list;
    }

    public final MaterialCardView createCard() {
        MaterialCardView materialCardView = new MaterialCardView(requireContext());
        materialCardView.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.modern_surface));
        materialCardView.setRadius(dp(16));
        materialCardView.setCardElevation(0.0f);
        materialCardView.setStrokeWidth(dp(1));
        materialCardView.setStrokeColor(ContextCompat.getColor(requireContext(), R.color.modern_outline_soft));
        // The ripple is the accent colour at alpha 32, so pressing a card gives a faint tint.
        materialCardView.setRippleColor(ColorStateList.valueOf(ModernStyles.withAlpha(accentColor, 32)));
        return materialCardView;
    }

    /**
     * ADB falls back to STATUS outside extended mode, mirroring the hidden ADB button. The section
     * is reset so a new scope opens on its first tab.
     */
    public final void setScope(Scope scope) {
        this.currentScope = scope;
        if (scope == Scope.ADB && !DeviceFeatures.isExtendedMode()) {
            this.currentScope = Scope.STATUS;
        }
        section = 0;
        rebuildContent();
    }

    /**
     * Shared look for the navigation buttons; z marks the selected scope.
     */
    public final void styleNavButton(MaterialButton materialButton, boolean z) {
        ModernStyles.styleTextOption(materialButton, this.accentColor, z);
        materialButton.setCornerRadius(dp(12));
        materialButton.setTextSize(11.0f);
    }

    public final TextView createTextView(String str, int i, int i2, boolean z) {
        TextView textView = new TextView(requireContext());
        textView.setText(str);
        // The int is widened to float and taken as sp, the default unit of setTextSize(float).
        textView.setTextSize(i);
        textView.setTextColor(ContextCompat.getColor(requireContext(), i2));
        textView.setIncludeFontPadding(false);
        textView.setLineSpacing(0.0f, 1.08f);
        if (z) {
            // Style 1 is Typeface.BOLD, applied on top of the current typeface.
            textView.setTypeface(textView.getTypeface(), 1);
        }
        return textView;
    }
}
