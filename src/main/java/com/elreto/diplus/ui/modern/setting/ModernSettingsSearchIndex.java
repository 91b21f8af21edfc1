/*
 * Builds searchable settings entries. Helper methods resolve string resources into a title, a
 * summary and a breadcrumb trail, skip entries that need advanced access, and append SearchEntry
 * records to a list the caller owns. addEntryWithDefaults, addEntryWithFlag and addEntries all end
 * in addEntry, where the filtering and lookups happen. Each SearchEntry computes its normalized
 * text once at construction, and Workspace supplies the string resource that names each category.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.util.DeviceFeatures;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.CharacterFilterPredicate;
import com.elreto.diplus.host.persistent.KindedIntConsumer;

import java.util.List;
import java.util.Locale;

public final class ModernSettingsSearchIndex {

    /**
     * Every field is final, so the normalized strings stay consistent with the raw text for the
     * entry's lifetime.
     */
    public static final class SearchEntry {
        public final String title;
        public final String summary;
        public final String breadcrumb;
        public final String groupLabel;
        public final Workspace workspace;
        public final String entryKey;
        public final int order;
        /**
         * addEntryWithDefaults stores 0 here, while addEntryWithFlag stores the title's string
         * resource id.
         */
        public final int flags;
        public final boolean visible;
        public final String normalizedTitle;
        public final String normalizedSummary;
        public final String searchText;

        public SearchEntry(String title, String summary, String breadcrumb,
                String groupLabel, Workspace workspace, String entryKey, int order,
                int flags, boolean visible, String synonyms) {
            this.title = title;
            this.summary = summary;
            this.breadcrumb = breadcrumb;
            this.groupLabel = groupLabel;
            this.workspace = workspace;
            this.entryKey = entryKey;
            this.order = order;
            this.flags = flags;
            this.visible = visible;
            // searchText joins title, summary, breadcrumb and synonyms with no separator.
            this.normalizedTitle = normalizeText(title);
            this.normalizedSummary = normalizeText(summary);
            this.searchText = normalizeText(title + summary + breadcrumb + synonyms);
        }
    }

    // Lower-cases the text and keeps only the code points accepted by the filter.
    @NonNull
    public static String normalizeText(@Nullable String value) {
        // Null and blank input return early as "", without reaching the filter.
        if (value == null || value.isBlank()) return "";
        // Locale.ROOT keeps lower-casing the same on every device locale, so the Turkish dotted
        // and dotless i rules do not change the results.
        var lowered = value.toLowerCase(Locale.ROOT);
        var builder = new StringBuilder(lowered.length());
        // Code points rather than chars are streamed, so a surrogate pair is tested and appended
        // as one unit.
        lowered
                .codePoints()
                .filter(new CharacterFilterPredicate(2))
                .forEach(new KindedIntConsumer(builder, 1));
        return builder.toString();
    }

    public static void addEntryWithDefaults(@NonNull List<SearchEntry> target,
            @NonNull Context context, @NonNull Workspace workspace,
            @NonNull String entryKey, int order, @StringRes int titleRes,
            @StringRes int summaryRes, @NonNull String synonyms,
            @StringRes int... pathRes) {
        // Defaults are flags 0 and visible false.
        addEntry(target, context, workspace, entryKey, order, 0, false,
                titleRes, summaryRes, synonyms, pathRes);
    }

    public static void addEntryWithFlag(@NonNull List<SearchEntry> target,
            @NonNull Context context, @NonNull Workspace workspace,
            @NonNull String entryKey, int order, boolean visible,
            @StringRes int titleRes, @StringRes int summaryRes,
            @NonNull String synonyms, @StringRes int... pathRes) {
        // The title resource id is passed in the flags position as well as the title position.
        addEntry(target, context, workspace, entryKey, order, titleRes, visible,
                titleRes, summaryRes, synonyms, pathRes);
    }

    public static void addEntry(@NonNull List<SearchEntry> target,
            @NonNull Context context, @NonNull Workspace workspace,
            @NonNull String entryKey, int order, int flags, boolean visible,
            @StringRes int titleRes, @StringRes int summaryRes,
            @NonNull String synonyms, @StringRes int... pathRes) {
        // Advanced access is checked again on every call, so entries added before and after a
        // change can differ.
        boolean advanced = DeviceFeatures.hasAdvancedAccess();
        // Stall recording and the ADB-related system entries are listed only with advanced access.
        boolean supported = workspace == Workspace.INSTRUMENT || advanced
                || (workspace != Workspace.RECORDING || !"STALL".equals(entryKey))
                && (workspace != Workspace.SYSTEM || (!"ADB".equals(entryKey)
                && titleRes != R.string.modern_system_adb_switch && titleRes != R.string.modern_system_whitelist && titleRes != R.string.modern_system_stall_log));
        // Rejected entries are dropped silently and cost no resource lookups.
        if (!supported) return;
        var category = context.getString(workspace.label);
        StringBuilder breadcrumb =
                new StringBuilder(context.getString(R.string.modern_settings_center));
        breadcrumb.append(" › ").append(category);
        for (int resource : pathRes) {
            var value = context.getString(resource);
            // Path segments whose text equals the category are skipped, so a path of the category
            // then "Audio" gives "center › category › Audio", not the category twice.
            if (!value.equals(category))
                breadcrumb.append(" › ").append(value);
        }
        // groupLabel receives the resolved category text, the same string that is the breadcrumb's
        // second segment.
        target.add(new SearchEntry(context.getString(titleRes),
                context.getString(summaryRes), breadcrumb.toString(), category,
                workspace, entryKey, order, flags, visible, synonyms));
    }

    public static void addEntries(@NonNull List<SearchEntry> target,
            @NonNull Context context, @NonNull Workspace workspace,
            @NonNull String entryKey, int order, boolean visible,
            @StringRes int summaryRes, @StringRes int[] titleResources,
            @NonNull String synonyms, @StringRes int... pathRes) {
        // Adds one entry per title, sharing summary, key, order, synonyms and path; each entry
        // passes the addEntry filter on its own, and an empty array adds nothing.
        for (int titleRes : titleResources)
            addEntryWithFlag(target, context, workspace, entryKey, order, visible,
                    titleRes, summaryRes, synonyms, pathRes);
    }

    public enum Workspace {
        RECORDING(R.string.modern_settings_recording),
        AUTOMATION(R.string.modern_settings_automation),
        KEY_CONTROLS(R.string.modern_settings_steering),
        INTERCONNECT(R.string.modern_settings_connectivity),
        SYSTEM(R.string.modern_settings_combined),
        APPEARANCE(R.string.modern_appearance_title),
        SETUP(R.string.modern_setup_entry_title),
        ABOUT(R.string.modern_settings_about), INSTRUMENT(R.string.instrument_projection_title);
        /**
         * String resource id resolved by addEntry into the category text.
         */
        final int label;

        Workspace(int label) {this.label = label;}
    }
}
