/*
 * Implements a settings search dialog that looks settings up by text and lists matches, with
 * selection handled by the callback given to the adapter. When its view is created it builds an
 * in-memory list of search entries from string resources and keyword strings, then listens to the
 * search field and refilters that list on every text change. Each change normalizes the query,
 * keeps entries whose searchText contains it, ranks and caps them, and pushes the result to the
 * RecyclerView adapter while updating a status line and an empty-state view. The binding, adapter
 * and entry list live only between onCreateView and onDestroyView, and onStart sizes and positions
 * the dialog window once it exists.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ModernSettingsSearchDialogBinding;
import app.audio.CallbackDispatcher;
import com.elreto.diplus.service.ItemMapper;

import app.theme.ModernStyles;
import app.util.DeviceFeatures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog that holds the whole search index for the lifetime of its view and filters it on every
 * keystroke, so there is no background work or paging.
 */
public final class ModernSettingsSearchDialogFragment extends DialogFragment {
    /**
     * Starts as an empty list, so the text watcher never sees null, and is reset to empty on view
     * destruction. It is replaced by the unmodifiable list from buildEntries each time the view is
     * created.
     */
    public List<ModernSettingsSearchIndex.SearchEntry> entries = Collections.emptyList();
    /**
     * View binding for the dialog layout. It is non-null only between onCreateView and
     * onDestroyView, which is why the posted focus runnable checks it before use.
     */
    public ModernSettingsSearchDialogBinding binding;
    /**
     * List adapter that receives each filtered result list through submitList. It is cleared
     * together with the binding when the view is destroyed.
     */
    public SettingsSearchAdapter adapter;

    /**
     * Builds the index, wires the results list, the search field watcher and the close button,
     * then queues a focus request for the search field. The index is built before the watcher is
     * attached, so the first keystroke already has entries to match against.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToParent false; the DialogFragment attaches the returned root
        // itself.
        binding = ModernSettingsSearchDialogBinding.inflate(inflater, container, false);

        // Resolves every title and description through the current Context, so a new view after a
        // configuration or language change gets freshly resolved text.
        entries = buildEntries();
        // Selecting a result closes the dialog and hands its target to the settings hub.
        adapter = new SettingsSearchAdapter(new CallbackDispatcher(this, 19));

        // The list scrolls vertically in a single column. Its layout manager must be set before
        // results are submitted or nothing is laid out.
        binding.results.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.results.setAdapter(adapter);
        // The RecyclerView's own size does not depend on how many results it holds, since the
        // dialog window is sized in onStart. Submitting a new result list therefore does not force
        // a relayout of the parent.
        binding.results.setHasFixedSize(true);

        // Only onTextChanged does work; the before and after callbacks are empty, so each edit
        // runs the full filter once.
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null CharSequence is treated as an empty query, which takes the empty branch
                // below.
                String query = s == null ? "" : s.toString();
                // The query is normalized with the index's own normalizeText helper before
                // matching. A query that normalizes to nothing is treated like no query at all.
                String normalized = ModernSettingsSearchIndex.normalizeText(query);
                List<ModernSettingsSearchIndex.SearchEntry> matches;
                // An empty normalized query shows no results instead of every entry, so the list
                // stays blank until the user types something that survives normalization.
                if (normalized.isEmpty()) {
                    matches = Collections.emptyList();
                } else {
                    // Linear scan over the full index on every text change. Matching is a plain
                    // String.contains against each entry's searchText, so the whole normalized
                    // query must appear as one contiguous run; typing two keywords in a different
                    // order from searchText finds nothing.
                    List<ModernSettingsSearchIndex.SearchEntry> found = new ArrayList<>();
                    for (ModernSettingsSearchIndex.SearchEntry entry : entries) {
                        if (entry.searchText.contains(normalized)) {
                            found.add(entry);
                        }
                    }
                    // Sorts ascending by the integer the ranker computes for the current query, so
                    // lower ranks come first. Entries with equal rank are ordered by the
                    // ItemMapper comparator. List.sort is stable, so entries still equal after
                    // both keys keep the order in which buildEntries added them.
                    found.sort(Comparator.comparingInt(new SearchIndexRanker(normalized))
                            .thenComparing(new ItemMapper(1)));
                    // Show at most 50 results
                    matches = List.copyOf(found.size() <= 50 ? found : found.subList(0, 50));
                }
                // submitList receives an unmodifiable list each time: either the shared empty list
                // or a fresh List.copyOf result, never the mutable working list.
                adapter.submitList(matches);
                // Three display states follow from the query and the match count. An empty query
                // shows the start hint and hides both the empty view and the list. A non-empty
                // query with zero matches shows a count of 0 and the empty view. Any matches show
                // the count and the list.
                boolean emptyQuery = normalized.isEmpty();
                // The count is the size after the 50-item cap. For example, a query matching 73
                // entries is sorted, cut to subList(0, 50), and the status shows 50 rather than
                // 73.
                binding.resultStatus.setText(emptyQuery
                        ? getString(R.string.modern_settings_search_start_hint)
                        : getString(R.string.modern_settings_search_count, matches.size()));
                // Shown only when the user has typed something and nothing matched, so the
                // empty-state message never appears while the hint is showing.
                binding.empty.setVisibility(!emptyQuery && matches.isEmpty() ? View.VISIBLE : View.GONE);
                // Hidden whenever there is nothing to show, which also covers the empty-query
                // case.
                binding.results.setVisibility(matches.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The close button only dismisses the dialog. Nothing else is saved or reset here, because
        // all view state is dropped in onDestroyView.
        binding.close.setOnClickListener(view -> dismiss());
        ModernStyles.styleTextTab(
                binding.close,
                ModernStyles.accentColor(requireContext()),
                false
        );
        // The 12 is in dp and is converted to pixels with the display density. For example,
        // density 1.5 gives 12 * 1.5 = 18 px, and density 2.625 gives 31.5, which Math.round turns
        // into 32 px.
        binding.close.setCornerRadius(Math.round(12 * getResources().getDisplayMetrics().density));
        // Posted to the search field's message queue so focus and the soft keyboard are requested
        // after the view is attached and laid out. Requesting them inside onCreateView, before
        // attachment, would have no window to show the keyboard for.
        binding.searchInput.post(() -> {
            // If the view was destroyed before this runnable ran, binding has already been set to
            // null and there is no field to focus.
            if (binding == null) {
                return;
            }
            binding.searchInput.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline,
            // for example when a hardware keyboard is present. The null check guards against
            // getSystemService returning no manager.
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(binding.searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        return binding.getRoot();
    }

    /**
     * Releases view-bound state so the fragment instance holds nothing tied to the destroyed view
     * hierarchy.
     */
    @Override
    public void onDestroyView() {
        // The RecyclerView is detached from the adapter while binding is still available. This
        // must come before binding is cleared, since the RecyclerView is only reachable through
        // it.
        if (binding != null) {
            binding.results.setAdapter(null);
        }
        adapter = null;
        // Dropping the index frees its strings. The next onCreateView rebuilds it from resources,
        // so nothing from a destroyed view carries over.
        entries = Collections.emptyList();
        binding = null;
        super.onDestroyView();
    }

    /**
     * Sizes the dialog window once it exists. onStart runs after the dialog is created, whereas
     * onCreateView runs before the window has its final layout parameters.
     */
    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and a dialog can lack a
        // window; in both cases the method leaves the window alone.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window == null) {
            return;
        }
        // A transparent window background leaves only the inflated layout's own drawing visible,
        // without the default dialog frame behind it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The window takes 98% of the screen width and 94% of the height, truncated by the int
        // cast. For example, a 1920 x 720 display gives 1881.6 -> 1881 px by 676.8 -> 676 px.
        window.setLayout(
                (int) (getResources().getDisplayMetrics().widthPixels * 0.98f),
                (int) (getResources().getDisplayMetrics().heightPixels * 0.94f)
        );
        window.setGravity(Gravity.CENTER);
        // ADJUST_RESIZE shrinks the window's content area when the soft keyboard opens, so the
        // results list stays above the keyboard instead of being covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Assembles every searchable entry from string resources resolved through the current Context,
     * grouped by workspace and section key. addEntryWithFlag takes an extra boolean that
     * addEntryWithDefaults leaves out. addEntries adds one entry per title in its array, all
     * sharing one description resource. Insertion order matters only as the final tiebreak when
     * sorting results.
     */
    private List<ModernSettingsSearchIndex.SearchEntry> buildEntries() {
        List<ModernSettingsSearchIndex.SearchEntry> result = new ArrayList<>();
        Context context = requireContext();

        // Each call passes the workspace, a section key string, an integer and, for this helper, a
        // boolean, followed by a title resource, a description resource, a keyword string and one
        // or more trailing string resources. The keyword string adds search terms beyond the
        // resolved title and description.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.APPEARANCE, "", 0, false,
                R.string.modern_appearance_theme_section,
                R.string.modern_appearance_theme_description,
                "主题 颜色 蓝色 绿色 橙色 紫色 theme color",
                R.string.modern_appearance_title);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.APPEARANCE, "", 0, false,
                R.string.modern_appearance_display_section,
                R.string.modern_appearance_display_description,
                "深色 浅色 跟随系统 dark light display",
                R.string.modern_appearance_title);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.APPEARANCE, "", 0, false,
                R.string.modern_appearance_start_section,
                R.string.modern_appearance_start_description,
                "启动 默认页面 录像 用车 start page",
                R.string.modern_appearance_title);
        // addEntryWithDefaults has no boolean argument; the helper supplies that value itself.
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.SETUP, "", 0,
                R.string.modern_setup_entry_title,
                R.string.modern_setup_entry_desc,
                "初始化 新手 引导 setup assistant",
                R.string.modern_setup_entry_title);

        // The STALL section's entries use integers 0 to 3 in groups, and each entry with a
        // non-zero integer passes true for the boolean.
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 0,
                R.string.modern_recording_stall,
                R.string.modern_settings_recording_summary,
                "熄火 停车 守卫 sentry",
                R.string.modern_recording_stall);
        // Entries in this group pass the same first trailing resource plus a second one, giving a
        // two-element list of trailing resources instead of one.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 0, false,
                R.string.modern_recording_sensitivity, R.string.modern_settings_recording_summary,
                "灵敏度 探测 detection",
                R.string.modern_recording_stall, R.string.modern_recording_guide);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 0, false,
                R.string.sentry_ai_params, R.string.modern_settings_recording_summary,
                "AI 模型 区域 相似度 陀螺仪 gsensor",
                R.string.modern_recording_stall, R.string.modern_recording_guide);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 0, false,
                R.string.modern_recording_priority, R.string.modern_settings_recording_summary,
                "存储优先 SD USB 内部存储",
                R.string.modern_recording_stall, R.string.modern_recording_guide);
        // Same section and integer as the entries above, but with the boolean set to true and a
        // different second trailing resource.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 0, true,
                R.string.modern_recording_mode, R.string.modern_settings_recording_summary,
                "录像模式",
                R.string.modern_recording_stall, R.string.modern_recording_detect);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 0, true,
                R.string.modern_recording_vibration, R.string.modern_settings_recording_summary,
                "震动 传感器",
                R.string.modern_recording_stall, R.string.modern_recording_detect);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 0, true,
                R.string.modern_recording_event_window, R.string.modern_settings_recording_summary,
                "事件 前后 秒",
                R.string.modern_recording_stall, R.string.modern_recording_detect);
        // From here the integer changes to 1 and the second trailing resource changes with it. The
        // later groups move to 2 and then 3 in step with their own trailing resources.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 1, true,
                R.string.modern_recording_sleep, R.string.modern_settings_recording_summary,
                "休眠 阻止休眠",
                R.string.modern_recording_stall, R.string.modern_recording_power);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 1, true,
                R.string.modern_recording_battery_mode, R.string.modern_settings_recording_summary,
                "动力电池 供电",
                R.string.modern_recording_stall, R.string.modern_recording_power);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 1, true,
                R.string.modern_recording_usb_network, R.string.modern_settings_recording_summary,
                "USB 网络 WiFi 供电",
                R.string.modern_recording_stall, R.string.modern_recording_power);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 1, true,
                R.string.modern_recording_low_voltage, R.string.modern_settings_recording_summary,
                "低电压 保护",
                R.string.modern_recording_stall, R.string.modern_recording_power);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 1, true,
                R.string.modern_recording_power_battery, R.string.modern_settings_recording_summary,
                "低电量 百分比",
                R.string.modern_recording_stall, R.string.modern_recording_power);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 1, true,
                R.string.modern_recording_usb_always, R.string.modern_settings_recording_summary,
                "USB 始终供电",
                R.string.modern_recording_stall, R.string.modern_recording_power);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 2, true,
                R.string.modern_recording_audio, R.string.modern_settings_recording_summary,
                "声音 麦克风",
                R.string.modern_recording_stall, R.string.modern_recording_parameters);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 2, true,
                R.string.modern_recording_quality, R.string.modern_settings_recording_summary,
                "画质 码率",
                R.string.modern_recording_stall, R.string.modern_recording_parameters);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 2, true,
                R.string.modern_recording_fps, R.string.modern_settings_recording_summary,
                "帧率 FPS",
                R.string.modern_recording_stall, R.string.modern_recording_parameters);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 2, true,
                R.string.modern_recording_optimize_size, R.string.modern_settings_recording_summary,
                "压缩 空间",
                R.string.modern_recording_stall, R.string.modern_recording_parameters);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 2, true,
                R.string.modern_recording_timelapse_resolution, R.string.modern_settings_recording_summary,
                "缩时 分辨率",
                R.string.modern_recording_stall, R.string.modern_recording_parameters);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 3, true,
                R.string.modern_recording_detection_fps, R.string.modern_settings_recording_summary,
                "探测帧率",
                R.string.modern_recording_stall, R.string.modern_recording_professional);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STALL", 3, true,
                R.string.modern_recording_stall_log, R.string.modern_settings_recording_summary,
                "卡顿日志 日志",
                R.string.modern_recording_stall, R.string.modern_recording_professional);

        // CDR entries reuse several title resources that also appear under STALL, such as the
        // storage-priority, quality, frame-rate and audio titles. Each call adds its own entry, so
        // one query can list the same title once per section.
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 0,
                R.string.modern_recording_cdr, R.string.modern_settings_recording_summary,
                "行车记录仪 全景 高位",
                R.string.modern_recording_cdr);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 0, false,
                R.string.modern_recording_priority, R.string.modern_settings_recording_summary,
                "存储优先 SD USB",
                R.string.modern_recording_cdr, R.string.modern_recording_guide);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 0, true,
                R.string.modern_recording_cdr_mode, R.string.modern_settings_recording_summary,
                "四摄 五摄",
                R.string.modern_recording_cdr, R.string.modern_recording_panorama_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 0, true,
                R.string.modern_recording_watermark, R.string.modern_settings_recording_summary,
                "水印",
                R.string.modern_recording_cdr, R.string.modern_recording_panorama_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 0, true,
                R.string.modern_recording_split, R.string.modern_settings_recording_summary,
                "分段 时长",
                R.string.modern_recording_cdr, R.string.modern_recording_panorama_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 0, true,
                R.string.modern_recording_quality, R.string.modern_settings_recording_summary,
                "画质",
                R.string.modern_recording_cdr, R.string.modern_recording_panorama_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 0, true,
                R.string.modern_recording_fps, R.string.modern_settings_recording_summary,
                "帧率 FPS",
                R.string.modern_recording_cdr, R.string.modern_recording_panorama_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 0, true,
                R.string.modern_recording_audio, R.string.modern_settings_recording_summary,
                "声音",
                R.string.modern_recording_cdr, R.string.modern_recording_panorama_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 1, true,
                R.string.modern_recording_rear_enable, R.string.modern_settings_recording_summary,
                "后摄 高位",
                R.string.modern_recording_cdr, R.string.modern_recording_rear_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 1, true,
                R.string.modern_recording_rear_watermark, R.string.modern_settings_recording_summary,
                "后摄 水印",
                R.string.modern_recording_cdr, R.string.modern_recording_rear_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "CDR", 1, true,
                R.string.modern_recording_mutex, R.string.modern_settings_recording_summary,
                "互斥 同时录像",
                R.string.modern_recording_cdr, R.string.modern_recording_rear_tab);
        // One call adds an entry for each of the seven title resources in the array. They all
        // share the summary description and this single keyword string, so any of those keywords
        // matches all seven entries.
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "COMMON", 0, true,
                R.string.modern_settings_recording_summary,
                new int[]{R.string.modern_recording_draw_mode,
                        R.string.modern_recording_loss_protection,
                        R.string.modern_recording_press_xiaodi,
                        R.string.modern_recording_file_size,
                        R.string.modern_recording_codec,
                        R.string.modern_recording_video_codec,
                        R.string.modern_recording_optimize_size},
                "渲染 丢帧保护 小迪 文件大小 编码器 codec",
                R.string.modern_recording_common_rules);
        // Three storage titles share one keyword string and one trailing resource; a query such as
        // a keyword found only here matches all three entries at once.
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "STORAGE", 0, true,
                R.string.modern_settings_recording_summary,
                new int[]{R.string.modern_recording_storage_open,
                        R.string.modern_recording_disk_detect,
                        R.string.tf_format},
                "存储管理 磁盘 检测 格式化 FAT32",
                R.string.modern_recording_storage);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.RECORDING, "TOOLS", 0, true,
                R.string.modern_settings_recording_summary,
                new int[]{R.string.modern_recording_player,
                        R.string.modern_recording_screen_record,
                        R.string.modern_recording_panorama_screen,
                        R.string.modern_recording_disable_oem,
                        R.string.modern_recording_enable_oem},
                "播放器 录屏 原车记录仪 CPU浮窗 存储",
                R.string.modern_recording_tools);

        // Automation entries mix the three helpers. The PRESET section uses integers 0 to 4, and
        // the entries with a non-zero integer add a second trailing resource.
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "PRESET", 0,
                R.string.modern_automation_preset,
                R.string.modern_settings_automation_summary,
                "预设 联动",
                R.string.modern_automation_preset);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "PRESET", 1, false,
                R.string.modern_automation_front_title,
                R.string.modern_settings_automation_summary,
                "前车 距离 提醒",
                R.string.modern_automation_preset, R.string.modern_automation_tab_front);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "PRESET", 2, false,
                R.string.modern_automation_reverse_title,
                R.string.modern_settings_automation_summary,
                "倒车 车窗",
                R.string.modern_automation_preset, R.string.modern_automation_tab_reverse);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "PRESET", 2, false,
                R.string.modern_automation_reverse_restore,
                R.string.modern_settings_automation_summary,
                "恢复车窗",
                R.string.modern_automation_preset, R.string.modern_automation_tab_reverse);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "PRESET", 3, false,
                R.string.modern_automation_brake_title,
                R.string.modern_settings_automation_summary,
                "主动刹车 AEB",
                R.string.modern_automation_preset, R.string.modern_automation_tab_brake);
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "PRESET", 4,
                R.string.modern_automation_boot_title,
                R.string.modern_settings_automation_summary,
                "开机 启动 指令",
                R.string.modern_automation_preset, R.string.modern_automation_tab_boot);
        // These two CUSTOM entries pass false and a single trailing resource, so they carry no
        // second trailing resource.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "CUSTOM", 0, false,
                R.string.modern_automation_custom_master,
                R.string.modern_settings_automation_summary,
                "自定义自动化 总开关",
                R.string.modern_automation_custom);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "CUSTOM", 0, false,
                R.string.modern_automation_execution_log,
                R.string.modern_settings_automation_summary,
                "执行日志",
                R.string.modern_automation_custom);
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "CUSTOM_XIAODI", 0,
                R.string.modern_automation_custom_xiaodi,
                R.string.modern_settings_automation_summary,
                "自定义小迪 命令",
                R.string.modern_automation_custom_xiaodi);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "XIAODI", 0, false,
                R.string.modern_settings_automation_summary,
                new int[]{R.string.modern_automation_xiaodi_mcu,
                        R.string.modern_automation_xiaodi_delay,
                        R.string.modern_automation_xiaodi_press},
                "小迪 MCU 延迟 按键 唤醒",
                R.string.modern_automation_xiaodi);
        // addEntries also accepts more than one trailing resource. Here both TTS titles get the
        // same pair of trailing resources, and the bluetooth group below differs only in its
        // integer, keywords and second trailing resource.
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "MEDIA", 0, false,
                R.string.modern_settings_automation_summary,
                new int[]{R.string.modern_automation_tts_engine,
                        R.string.modern_automation_tts_channel},
                "TTS 语音 声道",
                R.string.modern_automation_media, R.string.modern_automation_tts);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "MEDIA", 1, false,
                R.string.modern_settings_automation_summary,
                new int[]{R.string.modern_automation_bluetooth_device,
                        R.string.modern_automation_bluetooth_strategy},
                "蓝牙 设备 感知",
                R.string.modern_automation_media, R.string.modern_automation_bluetooth);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "DATA_ADAPTATION", 0, false,
                R.string.modern_automation_passenger_belt,
                R.string.modern_settings_automation_summary,
                "副驾 安全带 数据适配",
                R.string.modern_automation_data_adaptation);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "FISHEYE", 0, false,
                R.string.modern_settings_automation_summary,
                new int[]{R.string.vctrl_fisheye_keep_alive,
                        R.string.modern_automation_fisheye_hd,
                        R.string.modern_automation_fisheye_live_calibration,
                        R.string.modern_automation_fisheye_calibration,
                        R.string.bird_view_title},
                "鱼眼 高清 标定 鸟瞰",
                R.string.modern_automation_fisheye);
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.AUTOMATION, "COMMANDS", 0,
                R.string.modern_automation_commands,
                R.string.modern_settings_automation_summary,
                "指令库 命令 手动执行",
                R.string.modern_automation_commands);

        // Key-control entries use the steering summary as their shared description, so every title
        // in this array resolves to the same description text.
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.KEY_CONTROLS, "SERVICE", 0, false,
                R.string.modern_settings_steering_summary,
                new int[]{R.string.keydown_enable,
                        R.string.modern_key_config_service,
                        R.string.modern_key_accessibility,
                        R.string.keydown_toSetAccessibility},
                "方控 方向盘 按键 无障碍 授权",
                R.string.modern_key_service);
        // Eleven title resources share one keyword string and a pair of trailing resources. A
        // matching keyword can therefore bring up eleven entries by itself, which counts toward
        // the 50-result cap.
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.KEY_CONTROLS, "OVERVIEW", 0, false,
                R.string.modern_settings_steering_summary,
                new int[]{R.string.keydown_87, R.string.keydown_88, R.string.keydown_289, R.string.keydown_291,
                        R.string.keydown_292, R.string.keydown_293, R.string.keydown_294, R.string.keydown_304,
                        R.string.keydown_305, R.string.keydown_313, R.string.keydown_317},
                "方向盘 单击 双击 长按 动作",
                R.string.modern_key_overview, R.string.modern_key_main_mapping);
        // Same section as the previous call but with integer 1 and a different second trailing
        // resource.
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.KEY_CONTROLS, "OVERVIEW", 1,
                R.string.modern_key_climate_mapping,
                R.string.modern_settings_steering_summary,
                "空调 温度 风量",
                R.string.modern_key_overview, R.string.modern_key_climate_mapping);
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.KEY_CONTROLS, "SETUP", 0,
                R.string.modern_key_setup,
                R.string.modern_settings_steering_summary,
                "按键监听 学习 配置动作",
                R.string.modern_key_setup);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.KEY_CONTROLS, "PANORAMA", 0, false,
                R.string.keydown_panorama,
                R.string.modern_settings_steering_summary,
                "全景 前后左右 摄像头",
                R.string.modern_key_panorama);

        // Interconnect entries use the connectivity summary as their description and are grouped
        // into the QIANLIYAN, CASTING, HTTP_API and GONC sections.
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "QIANLIYAN", 0, false,
                R.string.modern_settings_connectivity_summary,
                new int[]{R.string.modern_interconnect_qly_service,
                        R.string.modern_interconnect_qly_connection,
                        R.string.modern_interconnect_qly_number,
                        R.string.modern_interconnect_qly_bind},
                "千里眼 远程查看 绑定 在线 SIM",
                R.string.modern_interconnect_qianliyan);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "CASTING", 0, false,
                R.string.modern_interconnect_cast_usb,
                R.string.modern_settings_connectivity_summary,
                "手机投屏 USB",
                R.string.modern_interconnect_casting);
        // Several CASTING entries share one trailing resource and differ only in title and
        // keywords, so they are added through separate calls rather than one addEntries array.
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "CASTING", 0,
                R.string.modern_interconnect_cast_devices,
                R.string.modern_settings_connectivity_summary,
                "投屏设备 地址 全屏 小窗 音频 导航 熄屏 重连 悬浮球",
                R.string.modern_interconnect_casting);
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "CASTING", 0,
                R.string.modern_interconnect_cast_add,
                R.string.modern_settings_connectivity_summary,
                "新增 添加 投屏设备",
                R.string.modern_interconnect_casting);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "CASTING", 0, false,
                R.string.modern_interconnect_cast_refresh,
                R.string.modern_settings_connectivity_summary,
                "刷新 投屏设备",
                R.string.modern_interconnect_casting);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "HTTP_API", 0, false,
                R.string.modern_settings_connectivity_summary,
                new int[]{R.string.modern_interconnect_api_service,
                        R.string.modern_interconnect_api_address,
                        R.string.modern_interconnect_api_docs,
                        R.string.modern_interconnect_api_auth},
                "本地 API HTTP 地址 在线文档 查看 二维码 鉴权 密钥 自定义 清空",
                R.string.modern_interconnect_http_api);
        // Added separately from the HTTP_API array above, with its own keyword string, so it
        // matches its own terms without sharing that array's longer keyword list.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "HTTP_API", 0, false,
                R.string.modern_interconnect_api_reset,
                R.string.modern_settings_connectivity_summary,
                "重置 API 鉴权 密钥",
                R.string.modern_interconnect_http_api);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "GONC", 0, false,
                R.string.modern_settings_connectivity_summary,
                new int[]{R.string.modern_interconnect_gonc_service,
                        R.string.modern_interconnect_gonc_mode,
                        R.string.modern_interconnect_gonc_code},
                "Gonc 远程支持 兼容模式 配对码",
                R.string.modern_interconnect_gonc);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.INTERCONNECT, "GONC", 0, false,
                R.string.modern_interconnect_gonc_reset,
                R.string.modern_settings_connectivity_summary,
                "重置 Gonc 配对码",
                R.string.modern_interconnect_gonc);
        // Unlike the other workspaces, this single entry has its own summary resource as
        // description rather than a workspace-wide summary.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.INSTRUMENT, "", 0, false,
                R.string.instrument_projection_title,
                R.string.instrument_projection_hub_summary,
                "仪表 德赛 USB 鱼眼 应用投屏 U盘升级",
                R.string.instrument_projection_title);

        // This entry is added only when DeviceFeatures.accessMode equals 0 at the time the view is
        // created. Any other value leaves it out of the index for the whole life of this view,
        // even if the value changes later.
        if (DeviceFeatures.accessMode == 0) {
            ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "STATUS", 0, false,
                    R.string.allow_adb_mode, R.string.allow_adb_mode_summary,
                    "允许 ADB 提权 全功能 应用宿主",
                    R.string.modern_system_status);
        }
        // The autostart, whitelist and ADB-switch titles in this array are passed again under
        // STARTUP and ADB below. A query that hits them can list one entry per section they are
        // added under.
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "STATUS", 0, false,
                R.string.modern_settings_combined_summary,
                new int[]{R.string.modern_system_app_process,
                        R.string.modern_system_service_process,
                        R.string.modern_system_logic_host,
                        R.string.modern_system_logic_capabilities,
                        R.string.modern_system_adb_switch,
                        R.string.modern_system_required_auth,
                        R.string.modern_system_autostart,
                        R.string.modern_system_whitelist},
                "运行状态 服务 逻辑宿主 ADB 授权 自启动 白名单",
                R.string.modern_system_status);

        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "STARTUP", 0, false,
                R.string.modern_settings_combined_summary,
                new int[]{R.string.modern_system_autostart,
                        R.string.modern_system_whitelist,
                        R.string.modern_system_boot_mode},
                "启动 自启动 白名单 启动方式",
                R.string.modern_system_startup);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "ADB", 0, false,
                R.string.modern_settings_combined_summary,
                new int[]{R.string.modern_system_adb_switch,
                        R.string.modern_system_uninstall_keep,
                        R.string.modern_system_reauthorize,
                        R.string.modern_system_byd_tool},
                "ADB 授权 自动授权 卸载 保留 比亚迪工具",
                R.string.modern_system_adb_auth);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "DISPLAY", 0, false,
                R.string.modern_settings_combined_summary,
                new int[]{R.string.modern_system_language,
                        R.string.modern_system_sphere,
                        R.string.modern_system_energy,
                        R.string.modern_system_cpu_monitor},
                "语言 悬浮球 能耗 CPU 浮窗",
                R.string.modern_system_display_language);
        // Uses its own title and summary resources instead of the combined summary, while sharing
        // the DISPLAY section and its trailing resource with the array above.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "DISPLAY", 0, false,
                R.string.screen_orientation_title, R.string.screen_orientation_summary,
                "横屏 旋转 固定方向 landscape rotation",
                R.string.modern_system_display_language);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "AUDIO", 0, false,
                R.string.external_audio_mode_title, R.string.external_audio_mode_summary,
                "车外音 外放 audio",
                R.string.external_audio_settings_title);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "DATA_RECORDING", 0, false,
                R.string.modern_settings_combined_summary,
                new int[]{R.string.modern_system_gps_track,
                        R.string.modern_system_gps_status,
                        R.string.modern_system_gps_cleanup_date,
                        R.string.modern_system_gps_cleanup},
                "GPS 轨迹 数据记录 清理 日期",
                R.string.modern_system_data_recording);
        // Two PERFORMANCE entries with integer 0 pass the same pair of trailing resources. The
        // addEntries call after them uses integer 1 with a different second trailing resource.
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "PERFORMANCE", 0,
                R.string.modern_system_apps_tab,
                R.string.modern_settings_combined_summary,
                "系统应用 优化 高德 酷我 喜马拉雅 主题",
                R.string.modern_system_performance, R.string.modern_system_apps_tab);
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "PERFORMANCE", 0, false,
                R.string.map_switch_title, R.string.map_switch_summary,
                "地图 高德 安装 签名 冲突 解限 版本 切换 4.6 map navigation install signature",
                R.string.modern_system_performance, R.string.modern_system_apps_tab);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "PERFORMANCE", 1, false,
                R.string.modern_settings_combined_summary,
                new int[]{R.string.modern_system_press_xiaodi,
                        R.string.modern_system_disable_xiaodi,
                        R.string.modern_system_restore_xiaodi},
                "小迪 压制 禁用 恢复",
                R.string.modern_system_performance, R.string.modern_system_xiaodi_tab);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.SYSTEM, "DIAGNOSTICS", 0, false,
                R.string.modern_settings_combined_summary,
                new int[]{R.string.modern_system_remote_debug,
                        R.string.modern_system_copy_avm,
                        R.string.modern_system_stall_log,
                        R.string.modern_system_automation_log,
                        R.string.modern_system_logcat,
                        R.string.modern_system_recalculate,
                        R.string.modern_system_debug_mode},
                "诊断 远程调试 相机参数 日志 logcat 充电重算 调试模式",
                R.string.modern_system_diagnostics);

        // About entries use the about summary as their shared description and are grouped under
        // the VERSION, HELP and SUPPORT section keys.
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.ABOUT, "VERSION", 0, false,
                R.string.modern_settings_about_summary,
                new int[]{R.string.modern_about_check_update,
                        R.string.modern_about_update_channel,
                        R.string.modern_about_version_info},
                "版本 更新 Beta 稳定版",
                R.string.modern_about_version_update);
        ModernSettingsSearchIndex.addEntryWithDefaults(result, context, ModernSettingsSearchIndex.Workspace.ABOUT, "HELP", 0,
                R.string.modern_about_help,
                R.string.modern_settings_about_summary,
                "帮助 排查",
                R.string.modern_about_help);
        // Uses its own description resource rather than the about summary, in the same HELP
        // section as the entry above.
        ModernSettingsSearchIndex.addEntryWithFlag(result, context, ModernSettingsSearchIndex.Workspace.ABOUT, "HELP", 0, false,
                R.string.privacy_policy_title, R.string.modern_about_privacy_desc,
                "隐私 权限 数据 privacy",
                R.string.modern_about_help);
        ModernSettingsSearchIndex.addEntries(result, context, ModernSettingsSearchIndex.Workspace.ABOUT, "SUPPORT", 0, false,
                R.string.modern_settings_about_summary,
                new int[]{R.string.modern_about_qq_group,
                        R.string.modern_about_qq_channel,
                        R.string.modern_about_appreciation,
                        R.string.modern_about_record_number},
                "反馈 支持 QQ 群 频道 赞赏 备案",
                R.string.modern_about_support);
        // Returns an unmodifiable copy, so the entries field cannot be changed through it.
        // List.copyOf throws on null elements, so the helpers must never put null into the working
        // list.
        return List.copyOf(result);
    }

}
