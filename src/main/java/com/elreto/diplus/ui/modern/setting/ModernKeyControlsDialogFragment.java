/*
 * Builds and runs a full-screen dialog for mapping physical key presses to actions, with four tabs
 * for the service, an overview, setup and panorama. Every tab's content is built in code:
 * refreshUi clears the content container and rebuilds it from the current scope, the `properties`
 * mappings and shared preferences. Work for the connected IMainService runs on a single-thread
 * executor that this fragment owns and shuts down in onDestroyView. Saving a gesture goes through
 * the activity's applySettings first; the local `properties` copy changes only after that
 * succeeds, and the screen is then rebuilt. The action picker edits one gesture's expression,
 * either as a comma-separated list of actions or as a raw expression kept whole.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NamedThreadFactory;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.ConditionCmd;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.databinding.ModernKeyControlsDialogBinding;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.IMainService;
import app.handlers.DispatchTask;
import app.theme.ModernStyles;
import app.util.AppUtils;
import app.util.KeyMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Every view is created in code and styled with the accent color read in onCreateView; callers
 * must not touch `binding` after onDestroyView sets it to null.
 */
public final class ModernKeyControlsDialogFragment extends DialogFragment {
    /**
     * Fixed table of known keys in display order. Each slot holds a label resource and then its
     * single, double and long codes, where 0 marks a gesture the key does not support. Several
     * slots reuse one code for both single and double, so the two bindings are told apart only by
     * the flag passed to KeyMap.KeyDownSpec.keyDownName.
     */
    public static final ControlSlot[] KEYS = {
            new ControlSlot(R.string.keydown_87, 87, 87, 302),
            new ControlSlot(R.string.keydown_88, 88, 88, 303),
            new ControlSlot(R.string.keydown_289, 289, 289, 0),
            new ControlSlot(R.string.keydown_291, 291, 0, 0),
            new ControlSlot(R.string.keydown_292, 292, 0, 0),
            new ControlSlot(R.string.keydown_293, 293, 293, 0),
            new ControlSlot(R.string.keydown_294, 294, 294, 0),
            new ControlSlot(R.string.keydown_304, 304, 304, 312),
            new ControlSlot(R.string.keydown_305, 305, 305, 306),
            new ControlSlot(R.string.keydown_313, 313, 313, 0),
            new ControlSlot(R.string.keydown_317, 317, 317, 0)
    };

    /**
     * The ordinal is saved in the instance state, so reordering these values changes which tab a
     * restored dialog reopens on.
     */
    public enum Scope { SERVICE, OVERVIEW, SETUP, PANORAMA }
    /**
     * The gesture picks a code through gestureCode. DOUBLE is the only gesture that sets the flag
     * passed to keyDownName and the "1$" prefix in saveKeyBinding.
     */
    public enum Gesture { SINGLE, DOUBLE, LONG }

    public ModernKeyControlsDialogBinding binding;
    public NaviActivity activity;
    public ExecutorService executor;
    /**
     * Defaults to the service tab when neither saved state nor arguments name a valid scope.
     */
    public Scope scope = Scope.SERVICE;
    /**
     * 0 shows the main mapping table and 1 shows the fixed climate mapping on the overview tab.
     */
    public int overviewTab = 0;
    /**
     * True while the setup tab is waiting for a key press. It is cleared when the user leaves
     * setup or the view is destroyed, which stops applyProperties and resetSelection from queueing
     * more capture work.
     */
    public boolean listening;
    public boolean loaded;
    /**
     * Set when queueLoad hands its task to the executor, so that repeated calls while listening
     * queue the task only once.
     */
    public boolean loadQueued;
    /**
     * -1 means no key has been captured yet. The value is saved across recreation and mapped back
     * to a slot with findKeyByCode.
     */
    public int selectedCode = -1;
    /**
     * Title resource of a settings-search target to bring into view after the next rebuild; 0
     * means none.
     */
    public int pendingTargetTitle;
    public ControlSlot selectedKey;
    /**
     * Local copy of the key-down mappings, keyed by the names from keyDownName. applyProperties
     * replaces it as a whole, and saveKeyBinding changes one entry after a successful save.
     */
    public final Properties properties = new Properties();
    /**
     * Volatile because it is read on the main thread and inside executor tasks.
     */
    public volatile IMainService service;
    /**
     * Posts UI work to the main thread. onDestroyView removes every pending message so none runs
     * against a null binding.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int accentColor;
    /**
     * Null until ModernCommandLibrary has a cached or freshly loaded config; the picker will not
     * open while it is null.
     */
    public ModernCommandLibrary.CommandConfig library;
    /** Custom actions shown in the action picker, keyed by name. */
    public ArrayMap<String, ConditionCmd> customActions = new ArrayMap<>();

    /** Parses the custom action map; a missing result becomes an empty map. */
    public static ArrayMap parseCustomActions(ModernKeyControlsDialogFragment fragment, String json) {
        // The type token keeps the generic map type, so Gson builds ConditionCmd values. A null
        // result, such as from null or empty JSON, falls back to an empty map below.
        ArrayMap map = (ArrayMap) GsonFactory.getInstance().fromJson(json, new CustomActionsTypeToken().getType());
        return map == null ? new ArrayMap<>() : map;
    }

    /** Queues the service task at most once while listening and connected. */
    public static void queueLoad(ModernKeyControlsDialogFragment fragment) {
        // All four conditions must hold. A closed view, a missing service or a task already queued
        // turns the call into a no-op.
        if (fragment.listening && !fragment.loadQueued && fragment.binding != null && fragment.service != null) {
            ExecutorService executor = fragment.executor;
            if (executor != null) {
                // The flag is set before execute, so a second call on the main thread cannot queue
                // a duplicate task.
                fragment.loadQueued = true;
                executor.execute(new ServiceCallback(fragment, 6));
            }
        }
    }

    public static void applyProperties(ModernKeyControlsDialogFragment fragment, Properties values) {
        // Clears first so mappings missing from the new set do not linger from an earlier load.
        fragment.properties.clear();
        fragment.properties.putAll(values);
        fragment.loaded = true;
        if (fragment.binding != null) {
            // A load that arrives while setup is capturing queues the same mode-1 callback that
            // resetSelection uses, so capture continues against the fresh mappings.
            if (fragment.scope == Scope.SETUP && fragment.listening && fragment.service != null
                    && fragment.executor != null) {
                fragment.executor.execute(new ServiceCallback(fragment, 1));
            }
            fragment.refreshUi();
        }
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Any previous binding is replaced here and torn down in onDestroyView. The executor below
        // is also created anew for each view.
        binding = ModernKeyControlsDialogBinding.inflate(inflater, container, false);
        activity = (NaviActivity) requireActivity();
        accentColor = ModernStyles.accentColor(requireContext());
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(11));
        if (savedInstanceState != null) {
            // The saved ordinal is clamped to the enum range. For example, a stored 7 becomes
            // index 3 (PANORAMA) and a stored -1 becomes SERVICE.
            scope = Scope.values()[Math.max(0,
                    Math.min(savedInstanceState.getInt("scope", 0), Scope.values().length - 1))];
            overviewTab = savedInstanceState.getInt("overview_tab", 0);
            selectedCode = savedInstanceState.getInt("selected_key", -1);
            // Restores the slot object from the saved code. A code outside KEYS gets a synthetic
            // "unknown" slot.
            if (selectedCode >= 0) selectedKey = findKeyByCode(selectedCode);
        }
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                try {
                    // An empty or unknown scope name throws IllegalArgumentException, which is
                    // caught below. The two reads after it are then skipped, so the tab and target
                    // keep their defaults.
                    scope = Scope.valueOf(args.getString("settingsSearchScope", ""));
                    overviewTab = Math.max(0, args.getInt("settingsSearchSection", 0));
                    pendingTargetTitle = args.getInt("settingsSearchTargetTitle", 0);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // Each button shares one listener class, with an index that selects close or one of the
        // four tabs.
        binding.close.setOnClickListener(new KeyControlsClickListener2(this, 0));
        binding.navService.setOnClickListener(new KeyControlsClickListener2(this, 1));
        binding.navOverview.setOnClickListener(new KeyControlsClickListener2(this, 2));
        binding.navSetup.setOnClickListener(new KeyControlsClickListener2(this, 3));
        binding.navPanorama.setOnClickListener(new KeyControlsClickListener2(this, 4));
        ModernStyles.styleTextTab(binding.close, accentColor, false);
        // The close button is styled as an unselected tab with the same 12dp corners that
        // styleNavButton gives the nav buttons.
        binding.close.setCornerRadius(dp(12));
        activity.runWhenConnected(new ControllerVisibilityHandler(this, 0));
        loadLibrary();
        refreshUi();
        // A fresh setup tab with nothing restored starts listening right away. A restored
        // selection is kept as it is.
        if (scope == Scope.SETUP && selectedCode < 0) resetSelection();
        return binding.getRoot();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("scope", scope.ordinal());
        out.putInt("overview_tab", overviewTab);
        out.putInt("selected_key", selectedCode);
    }

    @Override
    public final void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        final Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) return;
        // The transparent background lets the layout's own rounded surface show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Sizes the window to 98% of the screen width and 94% of its height. On a 1920x1080
        // display that gives (int)1881.6 = 1881 by (int)1015.2 = 1015 pixels.
        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.98f),
                (int) (getResources().getDisplayMetrics().heightPixels * 0.94f));
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public final void onDestroyView() {
        // Listening stops and pending main-thread posts are dropped before the service reset, so
        // no callback reacts to the reset.
        listening = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (service != null) {
            final IMainService target = Objects.requireNonNull(service);
            try {
                // Failures are swallowed and only logged when wireless ADB is enabled, so closing
                // the dialog never throws from here.
                target.reset();
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
        }
        // shutdownNow interrupts any running task and drops queued ones. Nulling the binding next
        // makes later async callbacks that check for null skip their UI work.
        if (executor != null) executor.shutdownNow();
        binding = null;
        activity = null;
        super.onDestroyView();
    }

    public final void loadLibrary() {
        // The shared cache is used when present. Otherwise an async load fills `library` later,
        // and the picker shows a loading toast until then.
        library = ModernCommandLibrary.cachedConfig;
        if (library == null) {
            ModernCommandLibrary.load(requireContext(), new ModernCommandLibrary.LibraryListener() {
                @Override public void onLoaded(ModernCommandLibrary.CommandConfig config) {
                    library = config;
                }

                @Override public void onError() {
                    // The error toast appears only while the view still exists.
                    if (binding != null) showToast(R.string.modern_key_library_error);
                }
            });
        }
        // Queued every time this method runs, including when the picker finds no library and calls
        // it again.
        executor.execute(new DispatchTask(12, this, activity));
    }

    public final void refreshUi() {
        if (binding == null) return;
        // Each call rebuilds both containers from scratch, so adder methods always append to an
        // empty layout.
        binding.content.removeAllViews();
        binding.subNav.removeAllViews();
        binding.subNavScroll.setVisibility(View.GONE);
        styleNavButton(binding.navService, scope == Scope.SERVICE);
        styleNavButton(binding.navOverview, scope == Scope.OVERVIEW);
        styleNavButton(binding.navSetup, scope == Scope.SETUP);
        styleNavButton(binding.navPanorama, scope == Scope.PANORAMA);
        int title, desc;
        String status;
        switch (scope) {
            case SERVICE -> {
                // SafeRunner returns FALSE when the access check throws, so an error reads as
                // "needs authorization".
                boolean ok = Boolean.TRUE.equals(SafeRunner.callOrDefault(new KeyControlsAccessTask(this, 1), Boolean.FALSE));
                title = R.string.modern_key_service;
                desc = R.string.modern_key_service_desc;
                status = getString(ok ? R.string.modern_key_authorized : R.string.modern_key_needs_authorization);
            }
            case PANORAMA -> {
                title = R.string.modern_key_panorama;
                desc = R.string.modern_key_panorama_desc;
                status = getString(PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getBoolean("keydown_panorama", false) ? R.string.modern_key_enabled : R.string.modern_key_disabled);
            }
            case SETUP -> {
                title = R.string.modern_key_setup;
                desc = R.string.modern_key_setup_desc;
                status = listening ? getString(R.string.modern_key_listening) : currentKeyLabel();
            }
            case OVERVIEW -> {
                title = R.string.modern_key_overview;
                desc = R.string.modern_key_overview_desc;
                // Counts mappings whose value is not blank. For example, entries "a", "" and "b"
                // give a count of 2.
                int count = 0; for (Map.Entry<Object, Object> entry : properties.entrySet()) if (!String.valueOf(entry.getValue()).isBlank()) count++;
                status = getString(R.string.modern_key_custom_count, count);
            }
            // Not reachable with the four current scopes; it keeps the switch exhaustive so title,
            // desc and status are always assigned.
            default -> throw new IllegalStateException();
        }
        binding.scopeTitle.setText(title); binding.scopeDescription.setText(desc);
        binding.scopeStatus.setText(status); ModernStyles.styleChip(binding.scopeStatus, accentColor, true);
        switch (scope) {
            case SERVICE -> {
                addInfoCard(R.string.modern_key_service_state, R.string.modern_key_service_state_desc);
                addSwitchRow(R.string.keydown_enable, R.string.keydown_enable_summary,
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("keydown_enable", false),
                        new KeyControlsToggleConsumer(this, 1));
                addCardRow(R.string.modern_key_config_service, R.string.modern_key_status_source,
                        getString(loaded ? R.string.modern_key_connected : R.string.modern_key_waiting_service), null);
                // Checked again here with the same task, so the card reflects the state at rebuild
                // time.
                boolean authorized = Boolean.TRUE.equals(SafeRunner.callOrDefault(new KeyControlsAccessTask(this, 1), Boolean.FALSE));
                addCardRow(R.string.modern_key_accessibility, R.string.modern_key_status_source,
                        getString(authorized ? R.string.modern_key_authorized : R.string.modern_key_needs_authorization), null);
                addCardRow(R.string.keydown_toSetAccessibility, R.string.keydown_toSetAccessibility_summary,
                        getString(R.string.modern_key_open_system_settings), new ServiceCallback(this, 2));
                addNoteCard(R.string.modern_key_adb_note, false);
            }
            case OVERVIEW -> {
                binding.subNavScroll.setVisibility(View.VISIBLE);
                addNavTab(R.string.modern_key_main_mapping, 0);
                addNavTab(R.string.modern_key_climate_mapping, 1);
                if (overviewTab == 1) {
                    addInfoCard(R.string.modern_key_climate_mapping, R.string.modern_key_climate_desc);
                    addFixedRow(R.string.keydown_291, R.string.modern_key_climate_temp_up);
                    addFixedRow(R.string.keydown_292, R.string.modern_key_climate_temp_down);
                    addFixedRow(R.string.keydown_293, R.string.modern_key_climate_off);
                    addFixedRow(R.string.keydown_87, R.string.modern_key_climate_wind_up);
                    addFixedRow(R.string.keydown_88, R.string.modern_key_climate_wind_down);
                    addFixedRow(R.string.keydown_302, R.string.modern_key_climate_auto);
                    addNoteCard(R.string.modern_key_climate_note, false);
                } else {
                    // The main table waits for the first applyProperties, because every cell is
                    // read from `properties`.
                    if (!loaded) addNoteCard(R.string.modern_key_loading, false);
                    else {
                        LinearLayout header = createRow(); header.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.modern_surface_high));
                        header.addView(createLabel(R.string.modern_key_physical_key), weightedParams(0.80f));
                        header.addView(createLabel(R.string.modern_key_single), weightedParams(1f));
                        header.addView(createLabel(R.string.modern_key_double), weightedParams(1f));
                        header.addView(createLabel(R.string.modern_key_long), weightedParams(1f));
                        binding.content.addView(header, cardParams());
                        // Copied so that extra keys found in the mappings can be appended without
                        // changing the shared KEYS table.
                        ArrayList<ControlSlot> overviewKeys = new ArrayList<>(Arrays.asList(KEYS));
                        ArrayMap extraKeys = new ArrayMap<>();
                        // SettingsBiConsumer collects entries from `properties` into extraKeys,
                        // and KeyControlsEntryAdder then appends them to the row list.
                        properties.forEach(new SettingsBiConsumer(this, extraKeys, 1));
                        extraKeys.forEach(new KeyControlsEntryAdder(this, overviewKeys, 0));
                        for (ControlSlot key : overviewKeys) {
                            // Each row is tagged with its label resource so a settings-search
                            // target can locate it. Synthetic slots carry labelRes 0.
                            MaterialCardView card = createCard(); SettingsSearchTargets.tag(key.labelRes, card);
                            LinearLayout row = createRow();
                            // Slots built from a string label have labelRes 0, so their text comes
                            // from `label` instead.
                            row.addView(createTextViewWithText(key.labelRes != 0 ? getString(key.labelRes) : key.label,
                                    12, R.color.modern_text_primary, true), weightedParams(0.80f));
                            row.addView(gestureView(key, Gesture.SINGLE), weightedParams(1f));
                            row.addView(gestureView(key, Gesture.DOUBLE), weightedParams(1f));
                            row.addView(gestureView(key, Gesture.LONG), weightedParams(1f));
                            card.addView(row); binding.content.addView(card, cardParams());
                        }
                        addNoteCard(R.string.modern_key_overview_note, false);
                    }
                }
            }
            case SETUP -> {
                addCardRow(R.string.modern_key_selected_key, R.string.modern_key_selected_key_desc,
                        listening ? getString(R.string.modern_key_press_button) : currentKeyLabel(),
                        new ServiceCallback(this, 3));
                if (selectedKey == null) addNoteCard(R.string.modern_key_capture_note, true);
                else {
                    // If the captured code is this slot's long code, only the long gesture is
                    // offered. For example, capturing 302 picks the first slot, whose long code is
                    // 302, and shows a long row only. Capturing 87 shows its single and double
                    // rows.
                    if (selectedKey.longCode != ControlSlot.NONE && selectedKey.longCode == selectedCode)
                        addGestureRow(selectedKey, Gesture.LONG, R.string.modern_key_long_desc);
                    else {
                        // Single and double rows are skipped for gestures whose code is 0. For
                        // example, the slots with double code 0 get a single row only.
                        if (selectedKey.singleCode != ControlSlot.NONE)
                            addGestureRow(selectedKey, Gesture.SINGLE, R.string.modern_key_single_desc);
                        if (selectedKey.doubleCode != ControlSlot.NONE)
                            addGestureRow(selectedKey, Gesture.DOUBLE, R.string.modern_key_double_desc);
                    }
                    addNoteCard(R.string.modern_key_setup_note, true);
                }
            }
            case PANORAMA -> {
                addSwitchRow(R.string.keydown_panorama, R.string.modern_key_panorama_switch_desc,
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("keydown_panorama", false),
                        new KeyControlsToggleConsumer(this, 0));
                addFixedRow(R.string.keydown_291, R.string.modern_key_pano_front);
                addFixedRow(R.string.keydown_292, R.string.modern_key_pano_rear);
                addFixedRow(R.string.keydown_293, R.string.modern_key_pano_sides);
                addFixedRow(R.string.keydown_87, R.string.modern_key_pano_right);
                addFixedRow(R.string.keydown_88, R.string.modern_key_pano_left);
                addNoteCard(R.string.modern_key_panorama_note, false);
            }
        }
        // Posted to the root so the target is handled after the views just added are in the
        // hierarchy. The value is copied first because the field may change before the post runs.
        if (pendingTargetTitle != 0 && binding != null) {
            final int target = pendingTargetTitle;
            binding.getRoot().post(new KeyControlsTask(this, target, 1));
        }
    }

    public final void addInfoCard(int title, int detail) {
        MaterialCardView card = createCard();
        // Tints the surface 9% toward the accent to set the info card apart from ordinary cards.
        card.setCardBackgroundColor(ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface), accentColor, 0.09f));
        LinearLayout body = new LinearLayout(requireContext()); body.setOrientation(LinearLayout.VERTICAL); body.setPadding(dp(20), dp(16), dp(20), dp(16));
        body.addView(createTextView(title, 19, R.color.modern_text_primary, true));
        body.addView(createTextView(detail, 11, R.color.modern_text_secondary, false));
        card.addView(body); binding.content.addView(card, cardParams());
    }

    public final void addNavTab(int title, int tab) {
        // The chip is drawn selected when its index matches overviewTab. Its click goes through
        // KeyControlsTask with mode 2 and this tab index.
        MaterialButton tabButton = createChipButton(getString(title), overviewTab == tab, new KeyControlsTask(this, tab, 2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(34)); params.setMargins(dp(4), 0, dp(4), 0);
        binding.subNav.addView(tabButton, params);
    }

    public final void addFixedRow(int key, int description) {
        // A fixed mapping uses the key label as its title and a shared "fixed mapping" subtitle,
        // with no click action.
        addCardRow(key, R.string.modern_key_fixed_mapping, getString(description), null);
    }

    public final void addGestureRow(ControlSlot key, Gesture gesture, int description) {
        MaterialCardView card = createCard(); LinearLayout row = createRow();
        LinearLayout text = new LinearLayout(requireContext()); text.setOrientation(LinearLayout.VERTICAL);
        text.addView(createTextViewWithText(gestureLabel(gesture), 14, R.color.modern_text_primary, true));
        text.addView(createTextView(description, 10, R.color.modern_text_secondary, false));
        // Shows the current binding as displayed text: blank falls back to "keep original" or "not
        // set", depending on the gesture.
        text.addView(createTextViewWithText(displayAction(getBinding(key, gesture), gesture), 11, R.color.modern_text_secondary, true));
        row.addView(text, weightedParams(1f));
        row.addView(createChipButton(getString(R.string.modern_key_choose_action), false, new DialogUpdateRunnable(this, key, gesture, 0)),
                new LinearLayout.LayoutParams(dp(112), dp(38)));
        card.addView(row); binding.content.addView(card, cardParams());
    }

    public final void addNoteCard(int message, boolean warning) {
        MaterialCardView card = createCard();
        card.setCardBackgroundColor(ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface),
                warning ? ContextCompat.getColor(requireContext(), R.color.modern_warning) : accentColor, 0.08f));
        TextView note = createTextView(message, 10, R.color.modern_text_secondary, false);
        note.setPadding(dp(16), dp(12), dp(16), dp(12)); card.addView(note); binding.content.addView(card, cardParams());
    }

    public final void addSwitchRow(int title, int description, boolean checked, Consumer<Boolean> onChange) {
        // The card is tagged with its title so a settings search can find it.
        MaterialCardView card = createCard(); SettingsSearchTargets.tag(title, card); LinearLayout row = createRow();
        LinearLayout text = new LinearLayout(requireContext()); text.setOrientation(LinearLayout.VERTICAL);
        text.addView(createTextView(title, 14, R.color.modern_text_primary, true));
        text.addView(createTextView(description, 10, R.color.modern_text_secondary, false));
        row.addView(text, weightedParams(1f));
        SwitchMaterial toggle = new SwitchMaterial(requireContext()); toggle.setChecked(checked);
        // ColorStateList uses the first state set that matches, so the checked state must come
        // before the empty catch-all set.
        int[][] states = {{android.R.attr.state_checked}, {}};
        toggle.setThumbTintList(new ColorStateList(states, new int[]{accentColor, ContextCompat.getColor(requireContext(), R.color.modern_surface)}));
        // The checked track uses the accent at alpha 110 out of 255, so it appears lighter than
        // the thumb.
        toggle.setTrackTintList(new ColorStateList(states, new int[]{ColorUtils.setAlphaComponent(accentColor, 110), ContextCompat.getColor(requireContext(), R.color.modern_outline)}));
        // Forwards each checked change to onChange. The switch itself is rebuilt from preferences
        // on the next refreshUi.
        toggle.setOnCheckedChangeListener(new CheckedChangeForwarder(0, onChange));
        row.addView(toggle, new LinearLayout.LayoutParams(dp(56), dp(44)));
        card.addView(row); binding.content.addView(card, cardParams());
    }

    public final void addCardRow(int title, int description, String value, @Nullable Runnable action) {
        MaterialCardView card = createCard(); SettingsSearchTargets.tag(title, card); LinearLayout row = createRow();
        LinearLayout text = new LinearLayout(requireContext()); text.setOrientation(LinearLayout.VERTICAL);
        text.addView(createTextView(title, 14, R.color.modern_text_primary, true));
        text.addView(createTextView(description, 10, R.color.modern_text_secondary, false));
        row.addView(text, weightedParams(1f));
        TextView valueView = createTextViewWithText(value, 11, R.color.modern_text_secondary, true);
        // The value is right-aligned and capped at 280dp so long status text cannot squeeze the
        // title column.
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL); valueView.setMaxWidth(dp(280));
        row.addView(valueView);
        card.addView(row);
        // The card becomes clickable only when an action is given, so rows without one give no
        // touch feedback.
        if (action != null) { card.setClickable(true); card.setFocusable(true); card.setOnClickListener(new RunnableClickListener(6, action)); }
        binding.content.addView(card, cardParams());
    }

    public final void resetSelection() {
        // Clears any captured key and starts listening. The rebuild then shows the "press a
        // button" prompt before capture work is queued.
        listening = true; selectedCode = -1; selectedKey = null;
        if (binding != null) refreshUi();
        // Queued only when a service and executor exist. If they are missing, listening stays true
        // but nothing is queued yet.
        if (listening && service != null && executor != null) executor.execute(new ServiceCallback(this, 1));
    }

    public final void saveBooleanSetting(int remoteKey, String preferenceKey, boolean value) {
        // Remote key 0 being switched on first asks the activity for secure-settings access;
        // switching it off does not.
        if (remoteKey == 0 && value) activity.requestSecureSettings(true);
        // The preference is written only after applySettings succeeds. Because refreshUi reads the
        // switch state from preferences, a failed save shows the old value again.
        if (!activity.applySettings(new ChangeSettingItem[]{new ChangeSettingItem(7, remoteKey, value ? 1 : 0, null)})) {
            showToast(R.string.modern_key_save_failed);
        } else PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean(preferenceKey, value).apply();
        refreshUi();
    }

    public final boolean saveKeyBinding(ControlSlot key, Gesture gesture, String expression) {
        // The code comes from the gesture's slot field. For example, slot 304 with DOUBLE gives
        // code 304 and the payload "1$" followed by the expression.
        int code = gestureCode(key, gesture);
        // True only for DOUBLE. LONG saves with this flag false under its own code, so keys whose
        // single and double codes match are kept apart only by this flag.
        boolean longPress = gesture == Gesture.DOUBLE;
        boolean saved = activity.applySettings(new ChangeSettingItem[]{new ChangeSettingItem(
                6, 0, code, (longPress ? "1$" : "0$") + expression)});
        if (!saved) {
            showToast(R.string.modern_key_save_failed);
            return false;
        }
        // The local mapping is updated only after the remote save succeeded, using the same key
        // name that getBinding reads.
        properties.setProperty(KeyMap.KeyDownSpec.keyDownName(code, longPress), expression);
        refreshUi();
        showToast(R.string.modern_key_saved);
        return true;
    }

    public final void setScope(Scope target) {
        // Leaving setup stops capture and queues the mode-4 callback. Switching between other tabs
        // queues nothing.
        if (scope == Scope.SETUP && target != Scope.SETUP) { listening = false; if (service != null && executor != null) executor.execute(new ServiceCallback(this, 4)); }
        // Entering setup always clears the previous selection, so every visit starts a new
        // capture.
        scope = target; if (target == Scope.SETUP) resetSelection();
        // Returns to the top because the new tab's content replaces the old one in the same scroll
        // view.
        binding.contentScroll.scrollTo(0, 0); refreshUi();
    }

    public static int gestureCode(ControlSlot key, Gesture gesture) {
        return switch (gesture) {
            case SINGLE -> key.singleCode;
            case DOUBLE -> key.doubleCode;
            case LONG -> key.longCode;
        };
    }

    public final String getBinding(ControlSlot key, Gesture gesture) {
        int code = gestureCode(key, gesture);
        // Returns "" for an unsupported gesture or a missing mapping, so callers can test with
        // isBlank instead of checking for null.
        return code == ControlSlot.NONE ? "" : properties.getProperty(KeyMap.KeyDownSpec.keyDownName(code, gesture == Gesture.DOUBLE), "");
    }

    public final String displayAction(@Nullable String expression, Gesture gesture) {
        // A blank single press leaves the key's original behavior in place, while blank double or
        // long presses show as not set.
        if (expression == null || expression.isBlank()) return getString(gesture == Gesture.SINGLE ? R.string.modern_key_keep_original : R.string.modern_key_not_set);
        // Expressions with "/" or "#" are shown whole inside a "rotating action" string, because
        // they are not split into a list.
        if (expression.contains("/") || expression.contains("#")) return getString(R.string.modern_key_rotating_action, expression);
        // ASCII and full-width commas both become the '、' separator. For example, "a,b，c" is shown
        // as "a、b、c".
        return expression.replace(',', '、').replace('，', '、');
    }

    public final String gestureLabel(Gesture gesture) {
        return getString(switch (gesture) {
            case SINGLE -> R.string.modern_key_single;
            case DOUBLE -> R.string.modern_key_double;
            case LONG -> R.string.modern_key_long;
        });
    }

    public final String currentKeyLabel() {
        // Both fields must be set; a code without a resolved slot still reads as waiting.
        if (selectedCode < 0 || selectedKey == null) return getString(R.string.modern_key_waiting_button);
        // Scans KEYS in order, and the first slot matching single, double or long wins. A code may
        // match another slot's long code before its own single code.
        for (ControlSlot key : KEYS) {
            if (key.singleCode == selectedCode || key.doubleCode == selectedCode) return getString(key.labelRes);
            // Four long codes have their own label strings; any other long code falls back to the
            // slot's label.
            if (key.longCode == selectedCode) return getString(switch (selectedCode) {
                case 302 -> R.string.keydown_302;
                case 303 -> R.string.keydown_303;
                case 306 -> R.string.keydown_306;
                case 312 -> R.string.keydown_312;
                default -> key.labelRes;
            });
        }
        // Reached for codes outside KEYS, including the synthetic slots from findKeyByCode.
        return getString(R.string.modern_key_unknown, selectedCode);
    }

    public final ControlSlot findKeyByCode(int code) {
        for (ControlSlot key : KEYS)
            if (key.singleCode == code || key.doubleCode == code || key.longCode == code) return key;
        // An unknown code gets a slot with the same code for single and double and none for long,
        // so setup offers single and double rows only.
        return new ControlSlot(getString(R.string.modern_key_unknown, code), code, code);
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(requireContext()); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        // Every row has at least 64dp of height and slightly less padding on the right than on the
        // left.
        row.setPadding(dp(16), dp(10), dp(14), dp(10)); row.setMinimumHeight(dp(64)); return row;
    }

    public final MaterialCardView createCard() {
        MaterialCardView card = new MaterialCardView(requireContext());
        card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.modern_surface));
        card.setRadius(dp(16)); card.setCardElevation(0f); card.setStrokeWidth(dp(1));
        card.setStrokeColor(ContextCompat.getColor(requireContext(), R.color.modern_outline_soft));
        // The ripple uses the accent at alpha 32, so a pressed clickable card shows a faint accent
        // wash.
        card.setRippleColor(ColorStateList.valueOf(ModernStyles.withAlpha(accentColor, 32))); return card;
    }

    public final void styleNavButton(MaterialButton button, boolean selected) {
        ModernStyles.styleTextTab(button, accentColor, selected);
        button.setCornerRadius(dp(12));
    }

    public final TextView createLabel(int text) {
        TextView label = createTextView(text, 10, R.color.modern_text_secondary, true);
        // Header labels sit in the same weighted columns as the table cells below them.
        label.setGravity(Gravity.CENTER_VERTICAL); label.setPadding(dp(8), 0, dp(8), 0); return label;
    }

    public final TextView gestureView(ControlSlot key, Gesture gesture) {
        int code = gestureCode(key, gesture);
        // Unsupported cells get subtle, non-bold text with no background or click listener.
        boolean available = code != ControlSlot.NONE;
        TextView view = createTextViewWithText(available ? displayAction(getBinding(key, gesture), gesture)
                : getString(R.string.modern_key_unsupported), 10,
                available ? R.color.modern_text_secondary : R.color.modern_text_subtle, available);
        view.setGravity(Gravity.CENTER_VERTICAL); view.setMaxLines(2); view.setPadding(dp(8), dp(8), dp(8), dp(8));
        if (available) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(ColorUtils.blendARGB(ContextCompat.getColor(requireContext(), R.color.modern_surface_high), accentColor, 0.06f));
            background.setCornerRadius(dp(10)); view.setBackground(background);
            // Clicking a supported cell goes through DialogClickListener with mode 0 and this key
            // and gesture.
            view.setOnClickListener(new DialogClickListener(this, 0, key, gesture));
        }
        return view;
    }

    public final void showActionPicker(ControlSlot key, Gesture gesture) {
        // With no library, the picker only starts a load and returns, so the user must open it
        // again once the load finishes.
        if (library == null) { showToast(R.string.modern_key_library_loading); loadLibrary(); return; }
        String currentExpression = getBinding(key, gesture);
        // Rotating expressions cannot be split into single actions, so the list starts empty and
        // the whole expression is kept for the summary.
        boolean retainExpression = currentExpression.contains("/") || currentExpression.contains("#");
        ArrayList<String> selected = retainExpression || currentExpression.isBlank() ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(currentExpression.split("[,，]")));
        selected.replaceAll(String::trim);
        selected.removeIf(String::isBlank);
        // One-element arrays let the callbacks created below share and change the save flag, the
        // dialog and the current group.
        boolean[] save = {false};
        LinearLayout root = new LinearLayout(requireContext()); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(20), dp(8), dp(20), 0);
        TextView summary = createTextViewWithText("", 10, R.color.modern_text_secondary, false); summary.setPadding(dp(12), dp(10), dp(12), dp(10));
        GradientDrawable background = new GradientDrawable(); background.setColor(ContextCompat.getColor(requireContext(), R.color.modern_surface_high)); background.setCornerRadius(dp(11)); summary.setBackground(background);
        updateSummary(summary, selected, retainExpression ? currentExpression : null); root.addView(summary);
        TextInputLayout searchLayout = new TextInputLayout(requireContext()); searchLayout.setHint(R.string.modern_key_search_action);
        TextInputEditText search = new TextInputEditText(searchLayout.getContext()); search.setSingleLine(true); searchLayout.addView(search);
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(-1, -2); searchParams.setMargins(0, dp(8), 0, dp(6));
        root.addView(searchLayout, searchParams);
        ArrayList<CommandAdapter.CommandItem> items = new ArrayList<>();
        for (ModernCommandLibrary.CommandItem item : library.getFilteredItems())
            items.add(new CommandAdapter.CommandItem(item.groupLabel, item.groupValue, item.label, item.description, item.getCommandText()));
        // KeyControlsEntryAdder with mode 1 adds the custom actions to the same item list as the
        // library commands.
        customActions.forEach(new KeyControlsEntryAdder(this, items, 1));
        AlertDialog[] dialog = {null}; String[] currentGroup = {""};
        CommandAdapter adapter = new CommandAdapter(accentColor, new KeyControlsResultConsumer(this, retainExpression, save, selected, summary));
        RecyclerView picker = new RecyclerView(requireContext());
        picker.setLayoutManager(new LinearLayoutManager(requireContext())); picker.setItemAnimator(null); picker.setAdapter(adapter);
        HorizontalScrollView chipScroll = new HorizontalScrollView(requireContext()); chipScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout chips = new LinearLayout(requireContext()); chips.setOrientation(LinearLayout.HORIZONTAL); chipScroll.addView(chips);
        LinearLayout.LayoutParams chipScrollParams = new LinearLayout.LayoutParams(-1, dp(42)); root.addView(chipScroll, chipScrollParams);
        ArrayList<String> groupLabels = new ArrayList<>(), groupValues = new ArrayList<>();
        // The first chip is "All", with an empty group value, and it starts selected at index 0.
        groupLabels.add(getString(R.string.modern_automation_library_all)); groupValues.add("");
        for (ModernCommandLibrary.CommandGroup group : library.groups) { groupLabels.add(group.label); groupValues.add(group.value); }
        // The custom group chip is added only when at least one custom action exists.
        if (!customActions.isEmpty()) { groupLabels.add(getString(R.string.modern_key_custom_xiaodi)); groupValues.add("custom_xiaodi"); }
        ArrayList<MaterialButton> chipViews = new ArrayList<>();
        // One filter instance is shared by the group chips and the search box, so both the group
        // and the text narrow the same list.
        KeyControlsFilterTask filter = new KeyControlsFilterTask(this, items, currentGroup, search, adapter);
        for (int i = 0; i < groupLabels.size(); i++) {
            MaterialButton chip = createChipButton(groupLabels.get(i), i == 0,
                    new ChoiceItemSelectTask(this, currentGroup, groupValues, i, chipViews, filter, 1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, dp(36)); params.setMargins(0, dp(3), dp(7), dp(3)); chips.addView(chip, params); chipViews.add(chip);
        }
        root.addView(picker, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout actions = new LinearLayout(requireContext()); actions.setGravity(Gravity.CENTER_VERTICAL); actions.setPadding(0, dp(4), 0, dp(4));
        // The raw-command task gets the dialog holder, which is filled after the builder's
        // create() below.
        MaterialButton raw = createChipButton(getString(R.string.modern_key_raw_command), false, new ModernSettingsDialogTask(this, dialog, key, gesture, 0));
        MaterialButton clear = createChipButton(getString(R.string.modern_key_clear_action), false, new ModernSettingsDialogTask(this, selected, save, summary, 4));
        raw.setMinimumHeight(dp(48)); clear.setMinimumHeight(dp(48));
        LinearLayout.LayoutParams rawParams = new LinearLayout.LayoutParams(0, -2, 1f); rawParams.setMargins(0, 0, dp(4), 0); actions.addView(raw, rawParams);
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(0, -2, 1f); clearParams.setMargins(dp(4), 0, 0, 0); actions.addView(clear, clearParams); root.addView(actions);
        // Running the filter once fills the list before the dialog is shown.
        search.addTextChangedListener(new SearchWatcher(filter)); filter.run();
        dialog[0] = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.modern_key_picker_title, key.labelRes != 0 ? getString(key.labelRes) : key.label, gestureLabel(gesture)))
                .setView(root).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.modern_key_save_action, null).create();
        dialog[0].setOnShowListener(new KeyControlsShowListener2(dialog[0], gesture, key, this, currentExpression, selected, save));
        dialog[0].show();
    }

    public final void updateSummary(TextView view, ArrayList<String> selected, @Nullable String custom) {
        // A kept whole expression takes precedence over the list. Otherwise an empty list shows
        // "no action", and for example ["A", "B"] is joined as "A → B".
        view.setText(custom != null ? getString(R.string.modern_key_complex_current, custom) : selected.isEmpty()
                ? getString(R.string.modern_key_no_action_selected)
                : getString(R.string.modern_key_selected_actions, TextUtils.join(" → ", selected)));
    }

    public final MaterialButton createChipButton(String label, boolean selected, Runnable click) {
        // Created with the outlined button style, then stripped of minimum sizes and insets so the
        // chip fits its 34 to 48dp layout heights.
        MaterialButton button = new MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setText(label); button.setTextSize(10); button.setAllCaps(false); button.setMinWidth(0); button.setMinHeight(0); button.setInsetTop(0); button.setInsetBottom(0); button.setCornerRadius(dp(11));
        // Clicks are wrapped in RunnableClickListener with mode 7; addCardRow uses mode 6 for card
        // actions.
        ModernStyles.styleTextTab(button, accentColor, selected); button.setOnClickListener(new RunnableClickListener(7, click)); return button;
    }

    public final TextView createTextViewWithText(String value, int textSize, int color, boolean bold) {
        // The view is created with a placeholder resource to reuse the styling, and the given
        // string then replaces that text.
        TextView view = createTextView(android.R.string.untitled, textSize, color, bold); view.setText(value); return view;
    }

    public final TextView createTextView(int value, int textSize, int color, boolean bold) {
        TextView view = new TextView(requireContext()); view.setText(value); view.setTextSize(textSize); view.setTextColor(ContextCompat.getColor(requireContext(), color));
        // Turning off font padding and using 1.08 line spacing keeps small multi-line labels
        // compact.
        view.setIncludeFontPadding(false); view.setLineSpacing(0f, 1.08f);
        if (bold) view.setTypeface(view.getTypeface(), Typeface.BOLD); return view;
    }

    public final void showToast(int value) { Toast.makeText(requireContext(), value, Toast.LENGTH_SHORT).show(); }
    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the card fills the width with 4dp above and
     * below.
     */
    public final LinearLayout.LayoutParams cardParams() { LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2); params.setMargins(0, dp(4), 0, dp(4)); return params; }
    /**
     * A width of 0 with a weight splits the row by weights. For example, 0.80 : 1 : 1 : 1 gives
     * the key column 0.8/3.8, about 21%.
     */
    public final LinearLayout.LayoutParams weightedParams(float weight) { LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, weight); params.setMargins(dp(3), 0, dp(3), 0); return params; }
    /**
     * Rounds to the nearest pixel. For example, at density 2.75, dp(12) = round(33.0) = 33.
     */
    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    /**
     * Each slot pairs a label with the codes for each gesture. A labelRes of 0 means `label` holds
     * the display text.
     */
    public static final class ControlSlot {
        /** Code value meaning the gesture is not supported. */
        private static final int NONE = 0;

        public final int labelRes;
        public final String label;
        public final int singleCode;
        public final int doubleCode;
        public final int longCode;

        /**
         * Used for the fixed KEYS table, where every label comes from a resource.
         */
        public ControlSlot(int labelRes, int singleCode, int doubleCode, int longCode) {
            this.labelRes = labelRes;
            this.label = null;
            this.singleCode = singleCode;
            this.doubleCode = doubleCode;
            this.longCode = longCode;
        }

        /**
         * Used for keys not in the table. The long gesture is always unsupported, and labelRes 0
         * makes callers show the string label.
         */
        public ControlSlot(String label, int singleCode, int doubleCode) {
            this.labelRes = 0;
            this.label = label;
            this.singleCode = singleCode;
            this.doubleCode = doubleCode;
            this.longCode = NONE;
        }
    }

}
