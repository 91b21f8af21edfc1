/*
 * Shows CommandItem entries in a RecyclerView and tracks a single selection by key rather than by
 * position. Rows are diffed and given stable IDs from the same group value and value pair that
 * keyOf joins. setSelectedItem redraws only the old and new selected rows through refreshItem.
 * Each bind styles the card and category chip from highlightColor and the selection state, and
 * attaches a click listener that carries the bound item.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ModernStyles;

import com.google.android.material.card.MaterialCardView;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ModernCommandItemBinding;

import java.util.function.Consumer;

/**
 * miniDict 命令列表适配器。
 */
public final class ModernCommandListAdapter extends ListAdapter<ModernCommandLibrary.CommandItem, ModernCommandListAdapter.CommandViewHolder> {

    public final int highlightColor;
    public final Consumer<ModernCommandLibrary.CommandItem> onItemClick;
    /**
     * keyOf of the selected item, or null for none; if it names an item not in the current list,
     * no row is highlighted.
     */
    public String selectedKey;

    public ModernCommandListAdapter(int highlightColor,
                                    Consumer<ModernCommandLibrary.CommandItem> onItemClick) {
        super(DIFF_CALLBACK);
        this.highlightColor = highlightColor;
        this.onItemClick = onItemClick;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // IDs are the hash of keyOf, so a row keeps the same ID across list submissions while its
        // group value and value are unchanged.
        return keyOf(getItem(position)).hashCode();
    }

    /**
     * Scans linearly for the first row with this key; a null key or a key that is not in the list
     * causes no update.
     */
    public void refreshItem(String key) {
        if (key == null) return;
        for (int index = 0; index < getItemCount(); index++) {
            if (key.equals(keyOf(getItem(index)))) {
                notifyItemChanged(index);
                return;
            }
        }
    }

    @Override
    @NonNull
    public CommandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ModernCommandItemBinding binding = ModernCommandItemBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent);
        return new CommandViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull CommandViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public void setSelectedItem(ModernCommandLibrary.CommandItem item) {
        String previous = selectedKey;
        selectedKey = item == null ? null : keyOf(item);
        // Refreshing the previous row removes its highlight; passing null clears the selection,
        // and only the old row is redrawn.
        refreshItem(previous);
        refreshItem(selectedKey);
    }

    public final class CommandViewHolder extends RecyclerView.ViewHolder {

        public final ModernCommandItemBinding binding;

        public CommandViewHolder(ModernCommandItemBinding binding) {
            super(binding.rootCard);
            this.binding = binding;
        }

        void bind(ModernCommandLibrary.CommandItem item) {
            Context context = binding.rootCard.getContext();
            // Comparing keyOf against selectedKey leaves every row unselected while selectedKey is
            // null.
            boolean selected = keyOf(item).equals(selectedKey);
            binding.titleText.setText(item.label);
            binding.descriptionText.setText(item.description);
            binding.categoryText.setText(item.groupLabel);
            ModernStyles.styleChip(binding.categoryText, highlightColor, selected);

            int surface = ContextCompat.getColor(context, R.color.modern_surface);
            // A selected card blends 10% of the highlight into the surface colour; unselected
            // cards use the plain surface.
            int fill = selected ? ColorUtils.blendARGB(surface, highlightColor, 0.10f) : surface;
            MaterialCardView card = binding.rootCard;
            card.setCardBackgroundColor(fill);
            card.setStrokeColor(selected ? highlightColor : ContextCompat.getColor(context, R.color.modern_outline_soft));
            // The stroke is 2dp when selected and 1dp otherwise, converted with the display
            // density; at density 2.75 that rounds to 6 and 3 pixels.
            card.setStrokeWidth(Math.round((selected ? 2 : 1) * card.getResources().getDisplayMetrics().density));
            card.setRippleColor(ColorStateList.valueOf(ModernStyles.withAlpha(highlightColor, 28)));
            card.setContentDescription(item.label + ". " + item.description);
            card.setOnClickListener(new com.google.android.material.snackbar.a(7, this, item));
        }
    }

    public static final DiffUtil.ItemCallback<ModernCommandLibrary.CommandItem> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<ModernCommandLibrary.CommandItem>() {
                @Override
                public boolean areItemsTheSame(@NonNull ModernCommandLibrary.CommandItem oldItem,
                                               @NonNull ModernCommandLibrary.CommandItem newItem) {
                    // Two rows are the same item when both value and group value match, which is
                    // the pair keyOf joins.
                    return oldItem.value.equals(newItem.value) && oldItem.groupValue.equals(newItem.groupValue);
                }

                @Override
                public boolean areContentsTheSame(@NonNull ModernCommandLibrary.CommandItem oldItem,
                                                  @NonNull ModernCommandLibrary.CommandItem newItem) {
                    // Only label and description count as content, so a change to any other field,
                    // including the groupLabel shown in the chip, does not trigger a redraw
                    // through the diff.
                    return oldItem.label.equals(newItem.label)
                            && oldItem.description.equals(newItem.description);
                }
            };

    /**
     * The NUL separator keeps apart pairs that plain concatenation would merge, e.g. group a with
     * value bc and group ab with value c.
     */
    public static String keyOf(ModernCommandLibrary.CommandItem item) {
        return item.groupValue + '\0' + item.value;
    }
}
