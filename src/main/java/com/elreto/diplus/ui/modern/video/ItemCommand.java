package com.elreto.diplus.ui.modern.video;

/**
 * Holds the adapter, the path of a row and whether the other player is meant, all fixed when
 * built.
 */
public final class ItemCommand {
    public final VideoAdapter owner;
    public final String path;
    public final boolean other;

    public ItemCommand(VideoAdapter owner, String path, boolean other) {
        this.owner = owner;
        this.path = path;
        this.other = other;
    }
}
