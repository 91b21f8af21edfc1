package com.elreto.diplus.activity;

/** Writes a difference value of the video test into its first (kind 0) or second text. */
public final class DiffTextUpdater implements Runnable {
    public final VideoTestActivity.DecodeThread thread;
    public final double value;
    public final int kind;

    public DiffTextUpdater(VideoTestActivity.DecodeThread thread, double value, int kind) {
        this.thread = thread;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoTestActivity activity = thread.activity;
        (kind == 0 ? activity.diffText1 : activity.diffText2).setText(String.format("%.2f", value));
    }
}
