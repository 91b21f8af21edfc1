/*
 * Runs one of five actions from a video's long-press menu: play in the alternate player, hand the
 * path to a dispatched task, share, delete, or start batch selection. Playing, sharing and
 * deleting look the path up again in the adapter.
 */
package app.video.popup;

import android.net.Uri;

import app.http.server.CacheFileIndex.MediaItem2;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.client.VideoRepository;
import com.elreto.diplus.service.DispatchTask2;
import com.elreto.diplus.ui.modern.video.ItemCommand;
import com.elreto.diplus.ui.modern.video.VideoAdapter;
import predicates.ItemFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public final class VideoActionTask implements Runnable {
    public final ItemCommand target;
    public final int actionId;

    public VideoActionTask(ItemCommand target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: /* actionAlternatePlayer */ {
                VideoAdapter adapter = target.owner;
                int index = adapter.indexOfPath(target.path);
                if (index >= 0) {
                    // Passes the inverse of the command's player flag, so this entry opens the
                    // player the flag does not select.
                    adapter.openPlayer(index, !target.other);
                }
                return;
            }
            case 1: /* actionOtherPlayer */ {
                VideoAdapter adapter = target.owner;
                SafeRunner.runQuietly(new DispatchTask2(22, adapter, target.path));
                return;
            }
            case 2: /* actionShare */ {
                VideoAdapter adapter = target.owner;
                MediaItem2 item = adapter.findItemByPath(target.path);
                if (item != null) {
                    // Items with no key are shared as a local file. Remote items are
                    // shared as a stream URL built from the item.
                    if (item.key == null) {
                        File file = item.file;
                        SafeRunner.runQuietly(new DispatchTask2(24, adapter, file));
                    } else {
                        Uri uri = Uri.parse(VideoRepository.playbackUri(item));
                        SafeRunner.runQuietly(new DispatchTask2(23, adapter, uri));
                    }
                }
                return;
            }
            case 3: /* actionDelete */ {
                VideoAdapter adapter = target.owner;
                String path = target.path;
                MediaItem2 item = adapter.findItemByPath(path);
                if (item != null) {
                    // Deletion runs on the adapter's executor, where ItemUpdateTask calls the
                    // video client's deleteVideo.
                    VideoAdapter.executor.execute(new ItemUpdateTask(adapter, item, 1));
                }
                // A ListAdapter's current list is read-only, so a filtered copy is submitted. This
                // also runs when no item was found, so the row disappears either way.
                ArrayList list = new ArrayList<>(adapter.getCurrentList());
                list.removeIf(new ItemFilter(path, 6));
                adapter.submitList(list);
                Set removed = Collections.singleton(path);
                VideoAdapter.SelectionListener listener = (VideoAdapter.SelectionListener) adapter.listener;
                // The listener then gets the removed path and the new item count.
                listener.onPathsRemoved(removed);
                int size = list.size();
                listener.onVideoCountChanged(size);
                return;
            }
            default: /* actionBatchSelect */ {
                VideoAdapter adapter = target.owner;
                // A fresh selection holds only the long-pressed path. Every row is then rebound so
                // each can show its selection state.
                adapter.selectionMode = true;
                Set selected = adapter.selectedPaths;
                selected.clear();
                selected.add(target.path);
                ((VideoAdapter.SelectionListener) adapter.listener).onSelectionModeChanged(1, true);
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                return;
            }
        }
    }
}
