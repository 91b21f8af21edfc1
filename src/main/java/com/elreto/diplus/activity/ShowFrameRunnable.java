package com.elreto.diplus.activity;

import android.graphics.Bitmap;

/** Shows a kept frame of the video test and its difference value on the UI thread. */
public final class ShowFrameRunnable implements Runnable {
    public final VideoTestActivity.DecodeThread thread;
    public final Bitmap frame;
    public final double distance;

    public ShowFrameRunnable(VideoTestActivity.DecodeThread thread, Bitmap frame, double distance) {
        this.thread = thread;
        this.frame = frame;
        this.distance = distance;
    }

    @Override
    public final void run() {
        VideoTestActivity activity = thread.activity;
        activity.cacheImageView.setImageBitmap(frame);
        activity.diffText2.setText(String.valueOf(distance));
    }
}
