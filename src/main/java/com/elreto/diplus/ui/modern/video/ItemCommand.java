package com.elreto.diplus.ui.modern.video;

/**
 * Holds the adapter, the path of a row and a selection flag, all fixed when built.
 */
public final class ItemCommand implements VideoItemActions.ItemAction {
    public final VideoAdapter owner;
    public final String path;
    public final boolean selected;

    public ItemCommand(VideoAdapter owner, String path, boolean selected) {
        this.owner = owner;
        this.path = path;
        this.selected = selected;
    }
}
