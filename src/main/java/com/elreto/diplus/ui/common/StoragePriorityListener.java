package com.elreto.diplus.ui.common;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the dialog fragment that the priority adapter's callbacks act on: touching a row starts
 * dragging it through the dialog's touch helper.
 */
public final class StoragePriorityListener implements StoragePriorityAdapter.Listener {
        public final StoragePriorityDialogFragment fragment;

        public StoragePriorityListener(StoragePriorityDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            if (fragment.touchHelper != null) {
                fragment.touchHelper.startDrag(holder);
            }
        }
    }
