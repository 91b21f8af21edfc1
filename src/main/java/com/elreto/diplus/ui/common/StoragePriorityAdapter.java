/*
 * Builds each row in code as a vertical layout with a 16sp name line and a 12sp path line, and
 * binds it from items, its own copy of the list given to setItems. Binding numbers the rows from 1
 * and reports each ACTION_DOWN on a row to the Listener, so a drag helper outside the adapter can
 * start dragging that row.
 */
package com.elreto.diplus.ui.common;

import android.annotation.SuppressLint;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The storage volumes in priority order, one row each: position, name and path. Rows are dragged to reorder. */
public final class StoragePriorityAdapter extends RecyclerView.Adapter<StoragePriorityAdapter.Holder> {

    /** Starts dragging a row when its handle is touched. */
    public interface Listener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /** (path, label) pairs. */
    public final ArrayList<Pair<String, String>> items = new ArrayList<>();
    public final Listener listener;

    public StoragePriorityAdapter(Listener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<Pair<String, String>> list) {
        // Clearing first and then copying keeps items a separate list from the caller's, so later
        // changes to the caller's list do not show here until setItems is called again.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // 12 dp turned into pixels, e.g. a density of 2.0 gives 24 px on every side.
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        name.setTextSize(16);
        TextView path = new TextView(parent.getContext());
        path.setTextSize(12);
        row.addView(name);
        row.addView(path);
        return new Holder(row, name, path);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Pair<String, String> item = items.get(position);
        // The number comes from the position, so "1. " marks the first row, and a row that moves
        // must be bound again to show its new number.
        holder.name.setText((position + 1) + ". " + item.second);
        holder.path.setText(item.first);
        // Each bind sets a new touch listener, replacing the one from a recycled holder's earlier
        // bind, and it passes this holder so the drag starts on the touched row.
        holder.itemView.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listener.onStartDrag(holder);
            }
            // Returning false leaves the event unconsumed, so the row's own touch handling still
            // runs.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView path;

        public Holder(LinearLayout row, TextView name, TextView path) {
            super(row);
            this.name = name;
            this.path = path;
        }
    }
}
