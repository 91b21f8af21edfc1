/*
 * Carries out the popup action picked for one recording row, chosen by the menu item's group id.
 * Group 0 plays the row in the app, 1 hands its playback URI to another player, 2 shares it, 3
 * deletes it and 4 starts batch selection. External play and sharing go through CommandDispatcher,
 * and deletion goes through ItemRemoveTask; selection and in-app play change the adapter directly.
 */
package video.listeners;

import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.elreto.diplus.logic.client.VideoRepository;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.CommandDispatcher;
import com.elreto.diplus.ui.video.PlayerFragment;

import java.io.File;
import java.util.Set;

import app.http.server.CacheFileIndex.MediaItem2;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final PlayerFragment.VideoFolderAdapter owner;
    public final int position;
    public final boolean checked;
    public final MediaItem2 item;
    public final String path;

    /**
     * useDefault is the flag ItemLongClickListener computed from cdrPlayerMode; path is the row's
     * file path at the time of the long press.
     */
    public MenuItemClickListener(PlayerFragment.VideoFolderAdapter videoFolderAdapter, int i, boolean useDefault, MediaItem2 mediaItem, String path) {
        this.owner = videoFolderAdapter;
        this.position = i;
        this.checked = useDefault;
        this.item = mediaItem;
        this.path = path;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        PlayerFragment.VideoFolderAdapter owner = this.owner;
        owner.getClass();
        int groupId = item.getGroupId();
        int position = this.position;
        if (groupId != 0) {
            MediaItem2 mediaItem = this.item;
            PlayerFragment playerFragment = owner.outer;
            if (groupId != 1) {
                if (groupId != 2) {
                    if (groupId != 3) {
                        if (groupId != 4) {
                            // Unknown group ids return false, so the click is not reported as
                            // handled.
                            return false;
                        }
                        // Entering selection mode clears earlier picks and selects only the
                        // pressed row; with a null path the selection starts empty.
                        owner.selectionMode = true;
                        Set<String> selectedPaths = owner.selectedPaths;
                        selectedPaths.clear();
                        String path = this.path;
                        if (path != null) {
                            selectedPaths.add(path);
                        }
                        // Selection bar first, then a full rebind so every row is redrawn in the
                        // new mode.
                        owner.updateSelectionBar();
                        owner.notifyDataSetChanged();
                    } else {

                        // The delete runs on the background thread while the row leaves the list
                        // at once, without waiting for the delete to finish.
                        playerFragment.activity.backgroundThread.post2(new ItemRemoveTask(owner, mediaItem, 1));
                        // The row is found by its path, so a list reloaded after the menu opened
                        // keeps its other rows.
                        String removedPath = this.path;
                        owner.videos.removeIf(video -> video.file.getPath().equals(removedPath));
                        // setVideos gets the same list that was just edited in place, to refresh
                        // the adapter.
                        owner.setVideos(owner.videos);
                    }
                } else if (mediaItem.key == null) {
                    // An item with no key is shared from its local file; one with a key is shared
                    // by its parsed playback URI, with dispatcher kinds 11 and 12.
                    File file = mediaItem.file;
                    PlayerFragment.ThumbnailHashMap thumbnailPathHash = PlayerFragment.thumbnailCache;
                    playerFragment.getClass();
                    SafeRunner.runQuietly(new CommandDispatcher(11, playerFragment, file));
                } else {
                    Uri uri = Uri.parse(VideoRepository.playbackUri(mediaItem));
                    SafeRunner.runQuietly(new CommandDispatcher(12, playerFragment, uri));
                }
            } else {

                // Group 1 passes the playback URI as a plain string, unparsed, with dispatcher
                // kind 13.
                String url = VideoRepository.playbackUri(mediaItem);
                SafeRunner.runQuietly(new CommandDispatcher(13, playerFragment, url));
            }
        } else {
            // Group 0 plays here; the flag is inverted because the menu showed the other player
            // when checked is false. The row is found by its path, as for Delete, so a list
            // reloaded after the menu opened still plays the pressed recording.
            for (int i = 0; i < owner.videos.size(); i++) {
                if (owner.videos.get(i).file.getPath().equals(this.path)) position = i;
            }
            // If no row matches the path, position stays the one captured at the long press.
            owner.startPlayer(position, !this.checked);
        }
        return true;
    }
}
