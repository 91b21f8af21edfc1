/*
 * Handles a long press on a recording row. In selection mode it toggles the row's path; otherwise
 * it opens a PopupMenu with five actions whose group ids 0 to 4 MenuItemClickListener uses to pick
 * the action. The path, position and item are captured when this listener is built and passed on
 * to that menu listener.
 */
package video.listeners;

import android.view.View;
import android.widget.PopupMenu;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.video.PlayerFragment;

import app.http.server.CacheFileIndex.MediaItem2;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final PlayerFragment.VideoFolderAdapter owner;
    public final String path;
    public final int position;
    public final MediaItem2 item;

    public ItemLongClickListener(PlayerFragment.VideoFolderAdapter videoFolderAdapter, String path, int i, MediaItem2 mediaItem) {
        this.owner = videoFolderAdapter;
        this.path = path;
        this.position = i;
        this.item = mediaItem;
    }

    @Override
    public final boolean onLongClick(View v) {
        String path = this.path;
        PlayerFragment.VideoFolderAdapter videoFolderAdapter = this.owner;
        if (videoFolderAdapter.selectionMode) {
            videoFolderAdapter.toggleSelection(path);
        } else {
            // Set to 0 unless cdrPlayerMode is exactly 1; it picks the label of the first entry
            // and is passed on as the checked flag.
            int useDefault = 1;
            PlayerFragment playerFragment = videoFolderAdapter.outer;
            PopupMenu popupMenu = new PopupMenu(playerFragment.activity, v);
            int mode = playerFragment.activity.state.cdrPlayerMode;


            if (mode != 1) {
                useDefault = 0;
            }
            // Group id, not item id, tells the entries apart; every item id here is 0.
            popupMenu.getMenu().add(0, 0, 0, playerFragment.activity.getString(useDefault != 0 ? R.string.play_with_default_player : R.string.play_with_split_player));
            popupMenu.getMenu().add(1, 0, 0, playerFragment.activity.getString(R.string.play_with_other_player));
            popupMenu.getMenu().add(2, 0, 0, playerFragment.activity.getString(R.string.share));
            popupMenu.getMenu().add(3, 0, 0, playerFragment.activity.getString(R.string.delete));
            popupMenu.getMenu().add(4, 0, 0, playerFragment.activity.getString(R.string.batch_select));
            popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(videoFolderAdapter, this.position, useDefault != 0, this.item, path));
            popupMenu.show();
        }
        // Always true, so the long press is consumed in both modes.
        return true;
    }
}
