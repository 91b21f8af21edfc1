/*
 * Provides drag-to-reorder for the storage priority list in its dialog. onMove shifts the dragged
 * row in the adapter's own items and repeats the same move on the dialog's priorityList, keeping
 * both in one order. When the drag ends, clearView resets the row's look and reloads the adapter
 * from priorityList. Swiping is turned off.
 */
package app.handlers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elreto.diplus.ui.common.StoragePriorityAdapter;
import com.elreto.diplus.ui.common.StoragePriorityDialogFragment;

import java.util.ArrayList;
import java.util.Collections;

public final class StoragePriorityTouchCallback extends ItemTouchHelper.SimpleCallback {
    public final StoragePriorityDialogFragment dialog;

    public StoragePriorityTouchCallback(StoragePriorityDialogFragment dialog) {
        // Drag directions 3 are ItemTouchHelper.UP | DOWN; swipe directions 0 disable swiping, so
        // onSwiped never has work to do.
        super(3, 0);
        this.dialog = dialog;
    }

    @Override
    public final boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, meaning a holder without a current adapter position;
        // such a move is refused.
        if (fromPosition == -1 || toPosition == -1) {
            return false;
        } else {
            StoragePriorityDialogFragment dialog = this.dialog;
            StoragePriorityAdapter adapter = dialog.priorityAdapter;
            ArrayList<?> items = adapter.items;
            int position = fromPosition;
            // Adjacent swaps carry the item to its target and shift the rows between by one;
            // moving 1 to 3 swaps (1,2) then (2,3).
            if (fromPosition < toPosition) {
                while (position < toPosition) {
                    int next = position + 1;
                    Collections.swap(items, position, next);
                    position = next;
                }
            } else {
                while (position > toPosition) {
                    int previous = position - 1;
                    Collections.swap(items, position, previous);
                    position = previous;
                }
            }

            adapter.notifyItemMoved(fromPosition, toPosition);
            // Remove-then-insert gives priorityList the same order the swaps gave the adapter
            // items.
            dialog.priorityList.add(toPosition, dialog.priorityList.remove(fromPosition));
            return true;
        }
    }

    @Override
    public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public final void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Action state 2 is ItemTouchHelper.ACTION_STATE_DRAG; only the row being dragged is
        // dimmed.
        if (actionState == 2 && viewHolder != null) {
            viewHolder.itemView.setAlpha(0.7F);
        }
    }

    @Override
    public final void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0F);
        StoragePriorityDialogFragment dialog = this.dialog;
        // Rebuilding from priorityList after the drag makes the dialog's list the source of the
        // shown order.
        dialog.priorityAdapter.setItems(dialog.priorityList);
    }
}
