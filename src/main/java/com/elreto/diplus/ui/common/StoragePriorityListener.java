package com.elreto.diplus.ui.common;

/**
 * Holds the dialog fragment that the priority adapter's callbacks act on.
 */
public final class StoragePriorityListener implements StoragePriorityAdapter.Listener {
        public final StoragePriorityDialogFragment fragment;

        public StoragePriorityListener(StoragePriorityDialogFragment fragment) {
            this.fragment = fragment;
        }

    }
