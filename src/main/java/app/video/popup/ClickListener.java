package app.video.popup;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.http.server.CacheFileIndex;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;
import com.elreto.diplus.ui.modern.video.VideoAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The selection bar of a video page: kind 0 selects every video shown, kind 1 deletes the
 * selected videos after a confirmation, kind 2 leaves selection mode.
 */
public final class ClickListener implements View.OnClickListener {
    public final ModernVideoPageFragment fragment;
    public final int kind;

    public ClickListener(ModernVideoPageFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        VideoAdapter adapter = fragment.adapter;
        if (adapter == null) {
            return;
        }
        switch (kind) {
            case 0:
                for (CacheFileIndex.MediaItem2 item : adapter.getCurrentList()) {
                    if (item.file != null && !adapter.selectedPaths.contains(item.file.getPath())) {
                        adapter.toggleSelection(item.file.getPath());
                    }
                }
                return;
            case 1: {
                ArrayList<CacheFileIndex.MediaItem2> selected = new ArrayList<>();
                for (String path : adapter.selectedPaths) {
                    CacheFileIndex.MediaItem2 item = adapter.findItemByPath(path);
                    if (item != null) {
                        selected.add(item);
                    }
                }
                if (selected.isEmpty()) {
                    return;
                }
                new AlertDialog.Builder(fragment.requireContext())
                        .setMessage(fragment.getString(R.string.confirm_delete_selected_videos, selected.size()))
                        .setPositiveButton(R.string.delete, (dialog, which) -> delete(adapter, selected))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
            default:
                for (String path : new ArrayList<>(adapter.selectedPaths)) {
                    adapter.toggleSelection(path);
                }
        }
    }

    private void delete(VideoAdapter adapter, ArrayList<CacheFileIndex.MediaItem2> selected) {
        View root = view();
        fragment.executor.execute(() -> {
            HashSet<String> removed = new HashSet<>();
            for (CacheFileIndex.MediaItem2 item : selected) {
                try {
                    fragment.apiClient.deleteVideo(item);
                    removed.add(item.file.getPath());
                } catch (Throwable ignored) {
                    // A video that could not be deleted stays in the list and in the selection.
                }
            }
            if (root == null) {
                return;
            }
            root.post(() -> {
                ArrayList<CacheFileIndex.MediaItem2> remaining = new ArrayList<>(adapter.getCurrentList());
                remaining.removeIf(item -> item.file != null && removed.contains(item.file.getPath()));
                for (String path : removed) {
                    if (adapter.selectedPaths.contains(path)) {
                        adapter.toggleSelection(path);
                    }
                }
                fragment.selectedVideos.removeIf(item -> item.file != null && removed.contains(item.file.getPath()));
                // The page drops a day left empty, as after a single delete (VideoActionTask 3).
                ((VideoAdapter.SelectionListener) adapter.listener).onPathsRemoved(removed);
                adapter.updateList(remaining);
            });
        });
    }

    private View view() {
        return fragment.binding == null ? null : fragment.binding.getRoot();
    }
}
