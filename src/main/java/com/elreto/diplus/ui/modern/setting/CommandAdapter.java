/*
 * Displays command search results as clickable cards in a RecyclerView, backed by ListAdapter so
 * submitted lists are diffed rather than fully redrawn. A row's identity is the pair of key and
 * section, used both by the diff callback and by the stable item ids. Each bind wires the card's
 * click to the consumer passed in at construction. CommandItem precomputes a lower-cased
 * searchText that callers can match queries against.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ModernStyles;
import com.google.android.material.card.MaterialCardView;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ModernCommandItemBinding;

import java.util.Locale;
import java.util.function.Consumer;

public final class CommandAdapter
        extends ListAdapter<CommandAdapter.CommandItem, CommandAdapter.CommandViewHolder> {

    public final int accentColor;
    public final Consumer<CommandItem> itemClickListener;

    /**
     * Two items are the same row when key and section match, and their contents count as unchanged
     * when subtitle and detail match, so a change only to title or searchText does not rebind the
     * card.
     */
    public static final DiffUtil.ItemCallback<CommandItem> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<>() {
                @Override
                public boolean areItemsTheSame(@NonNull CommandItem oldItem,
                        @NonNull CommandItem newItem) {
                    return oldItem.key.equals(newItem.key)
                            && oldItem.section.equals(newItem.section);
                }

                @Override
                public boolean areContentsTheSame(@NonNull CommandItem oldItem,
                        @NonNull CommandItem newItem) {
                    return oldItem.subtitle.equals(newItem.subtitle)
                            && oldItem.detail.equals(newItem.detail);
                }
            };

    public CommandAdapter(int accentColor, @NonNull Consumer<CommandItem> listener) {
        super(DIFF_CALLBACK);
        this.accentColor = accentColor;
        this.itemClickListener = listener;
        // Stable ids let RecyclerView keep views across list updates, so getItemId must give equal
        // ids for equal key and section.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        CommandItem item = getItem(position);
        // The NUL separator keeps key "ab" with section "c" and key "a" with section "bc" from
        // forming the same string; the id is that string's 32-bit hash widened to long.
        return (item.key + '\0' + item.section).hashCode();
    }

    @NonNull
    @Override
    public CommandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        var binding = ModernCommandItemBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent);
        return new CommandViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull CommandViewHolder holder, int position) {
        CommandItem item = getItem(position);
        ModernCommandItemBinding binding = holder.binding;

        binding.titleText.setText(item.subtitle);
        binding.descriptionText.setText(item.detail);
        // The item's title goes into the category chip, while subtitle is the main title line.
        binding.categoryText.setText(item.title);
        ModernStyles.styleChip(binding.categoryText, accentColor, false);

        MaterialCardView card = binding.rootCard;
        card.setStrokeColor(ContextCompat.getColor(card.getContext(),
                R.color.modern_outline_soft));
        card.setRippleColor(
                ColorStateList.valueOf(ModernStyles.withAlpha(accentColor, 28)));
        // The accessibility text reads subtitle then detail, joined as "subtitle. detail".
        card.setContentDescription(item.subtitle + ". " + item.detail);
        // The lambda captures the item bound at this position, so a recycled holder gets a fresh
        // listener on each bind.
        card.setOnClickListener(
                v -> itemClickListener.accept(item));
    }

    public static final class CommandItem {
        public final String title;
        public final String key;
        public final String subtitle;
        public final String detail;
        public final String section;
        public final String searchText;

        public CommandItem(@NonNull String title, @NonNull String key,
                @NonNull String subtitle, @NonNull String detail, @NonNull String section) {
            this.title = title;
            this.key = key;
            this.subtitle = subtitle;
            this.detail = detail;
            this.section = section;
            // Built from every display field except key and lower-cased with Locale.ROOT, so
            // matching does not depend on the device language.
            this.searchText =
                    (title + " " + subtitle + " " + detail + " " + section).toLowerCase(Locale.ROOT);
        }
    }

    public final class CommandViewHolder extends RecyclerView.ViewHolder {
        public final ModernCommandItemBinding binding;

        public CommandViewHolder(@NonNull ModernCommandItemBinding binding) {
            // The holder's itemView is the binding's root card.
            super(binding.rootCard);
            this.binding = binding;
        }
    }

}
