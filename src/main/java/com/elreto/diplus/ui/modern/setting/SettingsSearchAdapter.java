/*
 * Shows settings search results in a RecyclerView list, filling each row from a SearchEntry and
 * giving its click handler the adapter and the entry. DiffUtil identity and the stable ids both
 * use the same five fields: workspace, entryKey, order, flags and title. An item therefore keeps
 * its id across list updates while its breadcrumb or summary changes.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.elreto.diplus.databinding.ModernCommandItemBinding;
import app.audio.CallbackDispatcher;
import app.theme.ModernStyles;

import java.util.function.Consumer;

public final class SettingsSearchAdapter extends ListAdapter<ModernSettingsSearchIndex.SearchEntry, SettingsSearchAdapter.SearchViewHolder> {
    public static final DiffUtil.ItemCallback<ModernSettingsSearchIndex.SearchEntry> DIFF_CALLBACK = new DiffUtil.ItemCallback<ModernSettingsSearchIndex.SearchEntry>() {
        @Override
        public boolean areContentsTheSame(@NonNull final ModernSettingsSearchIndex.SearchEntry a, @NonNull final ModernSettingsSearchIndex.SearchEntry b) {
            // Compares only summary and breadcrumb, since the identity fields already match once
            // areItemsTheSame holds.
            return a.summary.equals(b.summary) && a.breadcrumb.equals(b.breadcrumb);
        }

        @Override
        public boolean areItemsTheSame(@NonNull final ModernSettingsSearchIndex.SearchEntry a, @NonNull final ModernSettingsSearchIndex.SearchEntry b) {
            // Must stay in step with getItemId: both need the same identity fields, or stable ids
            // and diffing disagree.
            return a.workspace == b.workspace && a.entryKey.equals(b.entryKey) && a.order == b.order && a.flags == b.flags && a.title.equals(b.title);
        }
    };
    public final Consumer<ModernSettingsSearchIndex.SearchEntry> itemClickListener;

    public SettingsSearchAdapter(final CallbackDispatcher itemClickListener) {
        super(DIFF_CALLBACK);
        // The CallbackDispatcher is stored as a Consumer of entries, so it has to implement that
        // interface.
        this.itemClickListener = itemClickListener;
        // Stable ids keep row views matched to entries across updates; the ids come from
        // getItemId.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(final int n) {
        final ModernSettingsSearchIndex.SearchEntry searchEntry = this.getItem(n);
        StringBuilder sb = new StringBuilder();
        // NUL separators keep field boundaries apart: entryKey "a1" with order 2 and entryKey "a"
        // with order 12 would both read "a12" without them. The 32-bit String hash is widened to
        // long.
        final StringBuilder append = sb.append(searchEntry.workspace.name()).append('\0').append(searchEntry.entryKey).append('\0').append(searchEntry.order).append('\0').append(searchEntry.flags).append('\0').append(searchEntry.title);
        return append.toString().hashCode();
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int n) {
        return new SearchViewHolder(ModernCommandItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup));
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchViewHolder searchViewHolder, final int n) {
        final ModernSettingsSearchIndex.SearchEntry searchEntry = this.getItem(n);
        searchViewHolder.binding.titleText.setText(searchEntry.title);
        final TextView descriptionText = searchViewHolder.binding.descriptionText;
        final String breadcrumb = searchEntry.breadcrumb;
        final String summary = searchEntry.summary;
        StringBuilder sb = new StringBuilder();
        // The description puts the breadcrumb on the first line and the summary on the second.
        sb.append(breadcrumb).append('\n').append(summary);
        descriptionText.setText(sb.toString());
        final String groupLabel = searchEntry.groupLabel;
        final TextView categoryText = searchViewHolder.binding.categoryText;
        categoryText.setText(groupLabel);
        ModernStyles.styleChip(categoryText, ModernStyles.accentColor(searchViewHolder.itemView.getContext()), false);
        // Accessibility text joins title, breadcrumb and summary with periods, for example
        // "Brightness. Display. Auto".
        final String contentDescription = searchEntry.title + ". " + breadcrumb + ". " + summary;
        final View rootCard = searchViewHolder.binding.rootCard;
        rootCard.setContentDescription(contentDescription);
        // A new handler is built on every bind and captures this row's entry, so a recycled view
        // does not keep an earlier entry.
        rootCard.setOnClickListener(new com.google.android.material.snackbar.a(11, this, searchEntry));
    }

    public static final class SearchViewHolder extends RecyclerView.ViewHolder {
        public final ModernCommandItemBinding binding;

        public SearchViewHolder(final ModernCommandItemBinding binding) {
            super(binding.rootCard);
            this.binding = binding;
        }
    }
}
