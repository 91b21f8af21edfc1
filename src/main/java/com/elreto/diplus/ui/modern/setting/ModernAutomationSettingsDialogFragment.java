package com.elreto.diplus.ui.modern.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.FisheyeAutomationActivity;
import com.elreto.diplus.activity.AutomationToggleListener;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.cmd.CTriggerConfItem;
import com.elreto.diplus.cmd.ConditionCmd;
import com.elreto.diplus.cmd.TriggerConfItem;
import com.elreto.diplus.databinding.ModernAutomationSettingsDialogBinding;
import com.elreto.logic.automation.FisheyeAutomationConfig;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import app.handlers.DispatchTask;
import app.theme.ModernStyles;
import com.elreto.diplus.common.GsonFactory;

/**
 * The automation hub: preset actions (boot commands, delay, command parameter, calibration), the
 * car's trigger rules and the voice-assistant conditions read from the logic host, the automation
 * switches, the fisheye quick rules and the command library. Each scope rebuilds the content
 * column; loads run on the fragment's executor and come back on the UI thread.
 */
public final class ModernAutomationSettingsDialogFragment extends DialogFragment {

    public static final int DEFAULT_SCOPE_INDEX = 0;

    public enum Scope { PRESET, CUSTOM, CUSTOM_XIAODI, XIAODI, MEDIA, DATA_ADAPTATION, FISHEYE, COMMANDS }

    public ModernAutomationSettingsDialogBinding binding;
    public NaviActivity activity;
    public ExecutorService executor;
    public int accentColor;
    public Scope scope = Scope.PRESET;
    /** The sub-section of the preset scope, 1 to 5. */
    public int section = 1;
    /** A search hit to highlight once the content is built; 0 when none. */
    public int searchTargetTitle;
    public String searchQuery = "";
    public String category = "";
    public String manualCommandText = "";
    public int commandParameterValue;
    public ModernCommandLibrary.CommandConfig library;
    /** The rule maps read from the logic host: record 1, record 2 and record 0. */
    public ArrayMap triggerRules = new ArrayMap();
    public ArrayMap customTriggers = new ArrayMap();
    public ArrayMap xiaodiConditions = new ArrayMap();
    public boolean libraryLoaded;
    public FisheyeAutomationConfig fisheyeConfig;
    public boolean fisheyeLoading;
    public int fisheyeStatusMessage = R.string.fisheye_quick_hint;
    /** The column the current scope's cards go into. */
    public LinearLayout contentLayout;
    public TextView presetCountText;
    public TextView commandParameterText;
    public LinearLayout fisheyeRows;
    public TextView fisheyeStatusText;
    public final ArrayList<View> commandRows = new ArrayList<>();

    /** Reads the three rule maps from the logic host and hands them to the UI thread (task kind 3). */
    public static void loadFromActivity(ModernAutomationSettingsDialogFragment fragment, NaviActivity activity) {
        ArrayMap triggerRules = parseMap(activity.getHostString(1), new TriggerConfTypeToken());
        ArrayMap customTriggers = parseMap(activity.getHostString(2), new CTriggerConfTypeToken());
        ArrayMap xiaodiConditions = parseMap(activity.getHostString(0), new ConditionCmdMapType());
        activity.runOnUiThread(new ModernSettingsDialogTask(fragment, triggerRules, customTriggers, xiaodiConditions, 3));
    }

    public static ArrayMap parseMap(String json, com.google.gson.reflect.TypeToken<?> type) {
        ArrayMap map = new ArrayMap();
        if (json == null || json.trim().isEmpty()) {
            return map;
        }
        try {
            ArrayMap parsed = GsonFactory.getInstance().fromJson(json, type.getType());
            if (parsed != null) {
                map.putAll((androidx.collection.SimpleArrayMap) parsed);
            }
        } catch (RuntimeException e) {
            // an unreadable record shows as empty
        }
        return map;
    }

    /** The rule as the host stores it, shown under its name. */
    public static String toJson3(Object rule) {
        return GsonFactory.getInstance().toJson(rule);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (NaviActivity) requireActivity();
        accentColor = ModernStyles.accentColor(requireContext());
        executor = Executors.newSingleThreadExecutor();
        binding = ModernAutomationSettingsDialogBinding.inflate(inflater, container, false);
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            scope = Scope.values()[savedInstanceState.getInt("scope", 0)];
        } else if (args != null) {
            // A search result names the scope and its card as ModernSettingsUtils.buildSearchArguments puts them.
            try {
                scope = Scope.valueOf(args.getString("settingsSearchScope", ""));
            } catch (IllegalArgumentException ignored) {
            }
            searchTargetTitle = args.getInt("settingsSearchTargetTitle", 0);
        }
        binding.close.setOnClickListener(new AutomationClickListener(this, 0));
        binding.manualCommand.setOnClickListener(new AutomationClickListener(this, 1));
        int[] labels = {R.string.modern_automation_scope_preset, R.string.modern_automation_scope_custom,
                R.string.modern_automation_scope_custom_xiaodi, R.string.modern_automation_scope_xiaodi,
                R.string.modern_automation_scope_media, R.string.modern_automation_scope_data,
                R.string.modern_automation_scope_fisheye, R.string.modern_automation_scope_commands};
        for (int i = 0; i < labels.length; i++) {
            MaterialButton tab = createButtonRes(labels[i], false, null);
            tab.setTag(Scope.values()[i]);
            tab.setOnClickListener(new AutomationClickListener(this, i + 2));
            binding.scopeNav.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        getChildFragmentManager().setFragmentResultListener("modern_automation_delay", this,
                (key, result) -> new AutomationSettingsTask(this, (int) result.getDouble("value"), 2).run());
        getChildFragmentManager().setFragmentResultListener("modern_automation_parameter", this,
                (key, result) -> {
                    commandParameterValue = (int) result.getDouble("value");
                    if (commandParameterText != null) {
                        commandParameterText.setText(String.valueOf(commandParameterValue));
                    }
                });
        executor.execute(new DispatchTask(8, this, activity));
        ModernCommandLibrary.load(requireContext(), new AutomationCallbackAdapter(this));
        setScope(scope);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9f),
                    (int) (getResources().getDisplayMetrics().heightPixels * 0.9f));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scope", scope.ordinal());
    }

    @Override
    public void onDestroyView() {
        binding = null;
        contentLayout = null;
        commandRows.clear();
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroyView();
    }

    public final void setScope(Scope target) {
        scope = target;
        if (target == Scope.FISHEYE && fisheyeConfig == null && !fisheyeLoading) {
            loadFisheyeState();
        }
        rebuildScopeContent();
    }

    public final void updateScopeHeader() {
        ModernAutomationSettingsDialogBinding b = binding;
        if (b == null) {
            return;
        }
        for (int i = 0; i < b.scopeNav.getChildCount(); i++) {
            View tab = b.scopeNav.getChildAt(i);
            ModernStyles.styleTextTab((TextView) tab, accentColor, tab.getTag() == scope);
        }
        b.scopeTitle.setText(scopeTitle(scope));
        String count;
        switch (scope) {
            case CUSTOM:
                count = getString(R.string.modern_automation_rule_count, enabledCount(triggerRules) + enabledCount(customTriggers), triggerRules.size() + customTriggers.size());
                break;
            case CUSTOM_XIAODI:
                count = getString(R.string.modern_automation_rule_count, enabledCount(xiaodiConditions), xiaodiConditions.size());
                break;
            default:
                count = "";
        }
        b.scopeDescription.setText(count);
    }

    public static int enabledCount(ArrayMap rules) {
        int n = 0;
        for (int i = 0; i < rules.size(); i++) {
            Object rule = rules.valueAt(i);
            if (rule instanceof ConditionCmd && ((ConditionCmd) rule).isEnable()) {
                n++;
            }
        }
        return n;
    }

    public static int scopeTitle(Scope scope) {
        switch (scope) {
            case CUSTOM: return R.string.modern_automation_scope_custom;
            case CUSTOM_XIAODI: return R.string.modern_automation_scope_custom_xiaodi;
            case XIAODI: return R.string.modern_automation_scope_xiaodi;
            case MEDIA: return R.string.modern_automation_scope_media;
            case DATA_ADAPTATION: return R.string.modern_automation_scope_data;
            case FISHEYE: return R.string.modern_automation_scope_fisheye;
            case COMMANDS: return R.string.modern_automation_scope_commands;
            default: return R.string.modern_automation_scope_preset;
        }
    }

    /** Rebuilds the content column for the current scope (and section). */
    public final void rebuildScopeContent() {
        ModernAutomationSettingsDialogBinding b = binding;
        if (b == null || !isAdded()) {
            return;
        }
        b.content.removeAllViews();
        b.subNav.removeAllViews();
        contentLayout = b.content;
        commandRows.clear();
        presetCountText = null;
        commandParameterText = null;
        fisheyeRows = null;
        fisheyeStatusText = null;
        updateScopeHeader();
        switch (scope) {
            case PRESET:
                buildPreset();
                break;
            case CUSTOM:
                if (!libraryLoaded) {
                    contentLayout.addView(createTextRes(R.string.modern_automation_loading, 12, R.color.modern_text_secondary, false));
                } else if (triggerRules.isEmpty() && customTriggers.isEmpty()) {
                    contentLayout.addView(createTextRes(R.string.modern_automation_empty, 12, R.color.modern_text_secondary, false));
                } else {
                    triggerRules.forEach(new ToolsSettingListener(this, 0));
                    customTriggers.forEach(new ToolsSettingListener(this, 1));
                }
                break;
            case CUSTOM_XIAODI:
                if (!libraryLoaded) {
                    contentLayout.addView(createTextRes(R.string.modern_automation_loading, 12, R.color.modern_text_secondary, false));
                } else if (xiaodiConditions.isEmpty()) {
                    contentLayout.addView(createTextRes(R.string.modern_automation_empty, 12, R.color.modern_text_secondary, false));
                } else {
                    xiaodiConditions.forEach(new ToolsSettingListener(this, 2));
                }
                break;
            case XIAODI:
                addActionCard(R.string.modern_automation_xiaodi_delay, String.valueOf(activity.state.xiaodiCommandDelayMillis), new AutomationActionTask(this, 0));
                break;
            case MEDIA:
                addSettingSwitch(R.string.modern_automation_hd_fisheye_preview, activity.state.hdFisheyePreview, 7);
                addSettingSwitch(R.string.modern_automation_fisheye_keep_alive, activity.state.fisheyeKeepAlive, 1);
                addSettingSwitch(R.string.modern_automation_tts_ps14, activity.state.ttsPs14, 8);
                addBluetoothCards();
                break;
            case DATA_ADAPTATION:
                addSettingSwitch(R.string.modern_automation_auto_req_usb, activity.state.autoReqUsb, 0);
                addSettingSwitch(R.string.modern_automation_enable_trigger, activity.state.enableTrigger, 2);
                addSettingSwitch(R.string.modern_automation_disable_aeb, activity.state.autoDisableAutomaticEmergency, 3);
                addSettingSwitch(R.string.modern_automation_reverse_window, activity.state.reverseOpenWindow, 4);
                addSettingSwitch(R.string.modern_automation_stall_log, activity.state.enableStallLog, 5);
                addSettingSwitch(R.string.modern_automation_belt_deputy, activity.state.beltDeputy, 6);
                break;
            case FISHEYE:
                buildFisheye();
                break;
            default:
                buildCommands();
                break;
        }
        if (searchTargetTitle != 0) {
            b.root.post(new AutomationSettingsTask(this, searchTargetTitle, 0));
        }
    }

    public final void buildPreset() {
        int[] tabs = {R.string.modern_automation_section_boot, R.string.modern_automation_section_fisheye,
                R.string.modern_automation_section_command, R.string.modern_automation_section_preset,
                R.string.modern_automation_section_calibration};
        for (int i = 0; i < tabs.length; i++) {
            MaterialButton tab = createButtonRes(tabs[i], section == i + 1, new AutomationActionTask(this, i == 4 ? 10 : 11 + i));
            binding.subNav.addView(tab);
        }
        switch (section) {
            case 1: {
                ArrayList<String> lines = TextListParser.parseList(getBootActions());
                for (int i = 0; i < lines.size(); i++) {
                    addActionCard(R.string.modern_automation_boot_line, lines.get(i), new AutomationSettingsTask(this, i, 4));
                }
                addActionCard(R.string.modern_automation_boot_add, "", new AutomationSettingsTask(this, lines.size(), 4));
                break;
            }
            case 2:
                showSection(2, true);
                break;
            case 3: {
                commandParameterText = addActionCard(R.string.modern_automation_command_parameter, String.valueOf(commandParameterValue), new AutomationActionTask(this, 7));
                LinearLayout row = createRow();
                row.addView(createButtonRes(R.string.modern_automation_execute, true, new AutomationActionTask(this, 8)));
                row.addView(createButtonRes(R.string.modern_automation_command_copy, false, new AutomationActionTask(this, 9)));
                contentLayout.addView(row, marginParams());
                break;
            }
            case 4:
                presetCountText = addActionCard(R.string.modern_automation_section_preset, "", new AutomationActionTask(this, 15));
                new AutomationActionTask(this, 15).run();
                break;
            default:
                addActionCard(R.string.modern_automation_calibration_dewarp, "", new AutomationActionTask(this, 4));
                addActionCard(R.string.modern_automation_calibration_fisheye, "", new AutomationActionTask(this, 5));
                addActionCard(R.string.modern_automation_calibration_tordedex, "", new AutomationActionTask(this, 6));
                break;
        }
    }

    /** Shows the fisheye quick rules inside the current scope; reloads them when asked. */
    public final void showSection(int target, boolean inPlace) {
        if (!inPlace) {
            scope = Scope.PRESET;
            section = target;
            rebuildScopeContent();
            return;
        }
        buildFisheye();
    }

    public final void buildFisheye() {
        fisheyeStatusText = createTextRes(fisheyeStatusMessage, 12, R.color.modern_text_secondary, false);
        contentLayout.addView(fisheyeStatusText);
        fisheyeRows = new LinearLayout(requireContext());
        fisheyeRows.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(fisheyeRows);
        LinearLayout row = createRow();
        row.addView(createButtonRes(R.string.modern_automation_reload, false, new AutomationActionTask(this, 2)));
        contentLayout.addView(row, marginParams());
        if (fisheyeConfig == null && !fisheyeLoading) {
            loadFisheyeState();
        } else {
            refreshFisheyeQuick();
        }
    }

    /** Reads the fisheye rules from the host off the UI thread (DialogUpdateRunnable kinds 1, 2). */
    public final void loadFisheyeState() {
        if (binding == null) {
            return;
        }
        fisheyeLoading = true;
        fisheyeStatusMessage = R.string.modern_automation_loading;
        refreshFisheyeQuick();
        executor.execute(new DialogUpdateRunnable(this, activity, binding, 1));
    }

    /** Redraws the fisheye quick switches from fisheyeConfig. */
    public final void refreshFisheyeQuick() {
        if (fisheyeStatusText != null) {
            fisheyeStatusText.setText(fisheyeStatusMessage);
        }
        LinearLayout rows = fisheyeRows;
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        FisheyeAutomationConfig config = fisheyeConfig;
        if (config == null) {
            return;
        }
        for (int i = 0; i < config.items.length; i++) {
            FisheyeAutomationConfig.Item item = config.items[i];
            if (item == null) {
                continue;
            }
            MaterialCardView card = createCard();
            LinearLayout row = createRow();
            row.addView(createTitleDescription(getString(R.string.modern_automation_fisheye_rule, i), item.openCommand),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            MaterialButton edit = createButtonRes(R.string.modern_automation_edit, false, new AutomationSettingsTask(this, i, 3));
            row.addView(edit);
            SwitchMaterial toggle = new SwitchMaterial(requireContext());
            toggle.setChecked(item.enabled);
            toggle.setEnabled(!fisheyeLoading);
            toggle.setOnCheckedChangeListener(new AutomationToggleListener(i, 1, this));
            row.addView(toggle);
            card.addView(row);
            rows.addView(card, marginParams());
        }
    }

    public final void openFisheyeActivity(int index, boolean edit) {
        Intent intent = new Intent(requireContext(), FisheyeAutomationActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("edit", edit);
        startActivity(intent);
    }

    public final void buildCommands() {
        TextInputLayout searchLayout = new TextInputLayout(requireContext());
        searchLayout.setHint(R.string.modern_automation_command_search);
        TextInputEditText search = new TextInputEditText(searchLayout.getContext());
        search.setSingleLine(true);
        search.setText(searchQuery);
        search.addTextChangedListener(new AutomationQueryWatcher(this));
        searchLayout.addView(search);
        contentLayout.addView(searchLayout, marginParams());
        ModernCommandLibrary.CommandConfig config = library;
        if (config == null) {
            contentLayout.addView(createTextRes(R.string.modern_automation_loading, 12, R.color.modern_text_secondary, false));
            return;
        }
        LinearLayout tabs = createRow();
        addCategoryTab(tabs, "", getString(R.string.modern_automation_command_all));
        for (ModernCommandLibrary.CommandGroup group : config.groups) {
            addCategoryTab(tabs, group.value, group.label);
        }
        binding.subNav.addView(tabs);
        for (ModernCommandLibrary.CommandItem item : config.items) {
            MaterialCardView card = createCard();
            LinearLayout row = createRow();
            row.addView(createTitleDescription(item.label, item.description),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(createButtonRes(R.string.modern_automation_execute, true, new DispatchTask(9, this, item.value)),
                    new LinearLayout.LayoutParams(dpToPx(104), dpToPx(44)));
            card.addView(row);
            card.setTag(item);
            commandRows.add(card);
            contentLayout.addView(card, marginParams());
        }
        applySearchFilter();
    }

    public final void addCategoryTab(LinearLayout tabs, String value, String label) {
        MaterialButton tab = createButtonString(label, category.equals(value), null);
        tab.setTag(value);
        tab.setOnClickListener(v -> new DialogUpdateRunnable(this, value, tabs, 3).run());
        tabs.addView(tab);
    }

    /** Shows the library rows matching the search text and the selected category. */
    public final void applySearchFilter() {
        String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        for (View row : commandRows) {
            ModernCommandLibrary.CommandItem item = (ModernCommandLibrary.CommandItem) row.getTag();
            boolean inCategory = TextUtils.isEmpty(category) || category.equals(item.groupValue);
            boolean matches = query.isEmpty() || (item.searchKey != null && item.searchKey.toLowerCase(Locale.ROOT).contains(query))
                    || (item.label != null && item.label.toLowerCase(Locale.ROOT).contains(query));
            row.setVisibility(inCategory && matches ? View.VISIBLE : View.GONE);
        }
    }

    /** Switches one stored rule on or off and writes its record back to the host. */
    public final boolean setRuleEnabled(int record, ConditionCmd rule, Boolean enabled) {
        ArrayMap rules = record == 1 ? triggerRules : record == 2 ? customTriggers : xiaodiConditions;
        boolean previous = rule.isEnable();
        rule.setEnable(enabled);
        boolean saved;
        try {
            saved = activity.client.putString(record, GsonFactory.getInstance().toJson(rules));
        } catch (RuntimeException e) {
            saved = false;
        }
        if (!saved) {
            rule.setEnable(previous);
            showToast(R.string.modern_automation_save_failed);
        }
        return saved;
    }

    /** Adds a rule row whose switch goes through the filter; a refused change is put back. */
    public final void addSwitchRow(String title, String description, boolean checked, Predicate filter) {
        MaterialCardView card = createCard();
        LinearLayout row = createRow();
        row.addView(createTitleDescription(title, description), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        SwitchMaterial toggle = new SwitchMaterial(requireContext());
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new com.elreto.diplus.activity.ToggleCheckedListener(1, this, filter));
        row.addView(toggle);
        card.addView(row);
        contentLayout.addView(card, marginParams());
    }

    public final void addSettingSwitch(int title, boolean checked, int index) {
        MaterialCardView card = createCard();
        LinearLayout row = createRow();
        row.addView(createTextRes(title, 14, R.color.modern_text_primary, false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        SwitchMaterial toggle = new SwitchMaterial(requireContext());
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new SwitchCheckListener(this,
                SettingsSwitches.setter(activity.state, activity.state, index),
                SettingsSwitches.getter(activity.state, activity.state, index), 0));
        row.addView(toggle);
        card.addView(row);
        contentLayout.addView(card, marginParams());
    }

    public final TextView addActionCard(int title, String value, Runnable action) {
        MaterialCardView card = createCard();
        LinearLayout row = createRow();
        row.addView(createTextRes(title, 14, R.color.modern_text_primary, false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView valueText = createTextString(value, 12, R.color.modern_text_secondary, false);
        row.addView(valueText);
        card.addView(row);
        card.setOnClickListener(v -> action.run());
        ModernSettingsUtils.setViewTag(title, card);
        contentLayout.addView(card, marginParams());
        return valueText;
    }

    /** The Bluetooth device ("any" or a paired one) and its signal type, stored as "mac,type" as the classic VctrlFragment stores them. */
    public final void addBluetoothCards() {
        ArrayList<String> macs = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        macs.add("");
        labels.add(getString(R.string.any));
        try {
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                macs.add(device.getAddress());
                labels.add(device.getName() + "[" + device.getAddress() + "]");
            }
        } catch (RuntimeException e) {
            // no adapter or no permission: only "any" is offered
        }
        String mac = activity.state.getBluetoothParts()[0];
        int device = macs.indexOf(mac);
        addActionCard(R.string.modern_automation_bluetooth_device, device >= 0 ? labels.get(device) : mac,
                new ModernSingleChoiceDialogTask(this, R.string.modern_automation_bluetooth_device,
                        labels.toArray(new String[0]), device, new AutomationListSelector(this, macs, 0), 0));
        String[] types = getResources().getStringArray(R.array.pref_rssi_type_entries);
        int type = new SettingsIntSupplier(this, 5).getAsInt();
        addActionCard(R.string.modern_automation_bluetooth_strategy, type >= 0 && type < types.length ? types[type] : String.valueOf(type),
                new ModernSingleChoiceDialogTask(this, R.string.modern_automation_bluetooth_strategy, types, type, new AutomationIntSetter(this, 0), 0));
    }

    public final String getBootActions() {
        return activity.state.bootCmd == null ? "" : activity.state.bootCmd;
    }

    /** Stores the edited boot command list and shows it again. */
    public final void onDataUpdated(List<String> actions) {
        activity.state.setBootCmd(String.join(",", actions));
        activity.applyPendingSettings();
        rebuildScopeContent();
    }

    /** Edits one boot command line (a new one when index is past the end). */
    public final void showBootPickerDialog(int index) {
        ArrayList<String> lines = TextListParser.parseList(getBootActions());
        showBootLineDialog(index, index < lines.size() ? lines.get(index) : "");
    }

    public final void showBootLineDialog(int index, String current) {
        TextInputLayout inputLayout = new TextInputLayout(requireContext());
        inputLayout.setHint(R.string.modern_automation_boot_line);
        TextInputEditText input = new TextInputEditText(inputLayout.getContext());
        input.setText(current);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputLayout.addView(input);
        inputLayout.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), 0);
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext(), ModernStyles.themeOverlayRes(requireContext()))
                .setTitle(R.string.modern_automation_section_boot)
                .setView(inputLayout)
                .setNegativeButton(R.string.modern_automation_cancel, null)
                .setPositiveButton(R.string.modern_key_save_action, null)
                .create();
        dialog.setOnShowListener(new InputDialogShowListener(index, dialog, input, inputLayout, this));
        dialog.show();
    }

    /** The trimmed text of the field, or null with an error shown when it is empty. */
    public final String readRequiredText(TextInputEditText input, TextInputLayout layout) {
        String text = input.getText() == null ? "" : input.getText().toString().trim();
        if (text.isEmpty()) {
            layout.setError(getString(R.string.modern_automation_manual_command_empty));
            return null;
        }
        layout.setError(null);
        return text;
    }

    public final String getCommandText() {
        return String.valueOf(commandParameterValue);
    }

    public final String getPresetText() {
        return getBootActions();
    }

    public final void updatePresetCount(int count) {
        if (presetCountText != null) {
            presetCountText.setText(String.valueOf(count));
        }
    }

    public final void copyToClipboard(String text) {
        ((ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("command", text));
        showToast(R.string.modern_automation_copied);
    }

    public final void showToast(int message) {
        if (isAdded()) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public final MaterialCardView createCard() {
        MaterialCardView card = new MaterialCardView(requireContext());
        card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.modern_surface_variant));
        card.setRadius(dpToPx(12));
        card.setCardElevation(0f);
        return card;
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dpToPx(16), dpToPx(10), dpToPx(12), dpToPx(10));
        return row;
    }

    public final LinearLayout createTitleDescription(String title, String description) {
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(createTextString(title, 14, R.color.modern_text_primary, true));
        if (!TextUtils.isEmpty(description)) {
            TextView text = createTextString(description, 11, R.color.modern_text_secondary, false);
            text.setMaxLines(3);
            text.setEllipsize(TextUtils.TruncateAt.END);
            column.addView(text);
        }
        return column;
    }

    public final MaterialButton createButtonRes(int label, boolean primary, Runnable action) {
        return createButtonString(getString(label), primary, action);
    }

    public final MaterialButton createButtonString(String label, boolean primary, Runnable action) {
        MaterialButton button = new MaterialButton(requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setText(label);
        ModernStyles.styleTextTab(button, accentColor, primary);
        if (action != null) {
            button.setOnClickListener(v -> action.run());
        }
        return button;
    }

    public final TextView createTextRes(int text, int sizeSp, int color, boolean bold) {
        return createTextString(getString(text), sizeSp, color, bold);
    }

    public final TextView createTextString(String text, int sizeSp, int color, boolean bold) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(ContextCompat.getColor(requireContext(), color));
        if (bold) {
            view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        }
        return view;
    }

    public final LinearLayout.LayoutParams marginParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(8);
        return params;
    }

    public final int dpToPx(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final int dp(int value) {
        return dpToPx(value);
    }
}
