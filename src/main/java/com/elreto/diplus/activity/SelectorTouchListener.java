/*
 * Shares one touch listener between the fisheye view selector and the player screen, and kind
 * chooses the target. Kinds 0 and 1 pass every event to FisheyeViewSelectorActivity.handleTouch
 * and consume it. Other kinds handle player gestures. On lift after a scroll they restore normal
 * speed. On lift over a hit region of the GL surface view they switch display mode. Otherwise they
 * feed the gesture detector, and a lift after a recorded horizontal drag seeks the player.
 */
package com.elreto.diplus.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.exoplayer.SimpleExoPlayer;

import com.elreto.diplus.ui.common.PlayerGLSurfaceView;

public final class SelectorTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Activity activity;

    public SelectorTouchListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.kind;
        Activity activity = this.activity;
        switch (i) {
            case 0:
            case 1:
                ((FisheyeViewSelectorActivity) activity).handleTouch(view, motionEvent);
                return true;
            default:
                PlayerActivity playerActivity = (PlayerActivity) activity;
                playerActivity.unusedCounter = motionEvent.getPointerCount();
                if (playerActivity.scrollStarted) {
                    // Action 1 is ACTION_UP: lifting during a scroll restores normal speed and
                    // clears the flag, and the event is consumed.
                    if (motionEvent.getAction() == 1) {
                        playerActivity.player.setPlaybackSpeed(1.0f);
                        playerActivity.scrollStarted = false;
                    }
                } else {
                    int switchScene = 0;
                    // hitTest runs only on lift and only when the video surface is a
                    // PlayerGLSurfaceView; a positive result is used as the display mode.
                    if (motionEvent.getAction() == 1 && (playerActivity.playerView.getVideoSurfaceView() instanceof PlayerGLSurfaceView)) {
                        switchScene = ((PlayerGLSurfaceView) playerActivity.playerView.getVideoSurfaceView()).hitTest(motionEvent.getX(), motionEvent.getY(), playerActivity.playerView.getWidth(), playerActivity.playerView.getHeight());
                    }
                    if (switchScene > 0) {
                        // The queued controller callback is removed and scrollStartX reset, so
                        // this lift does not also seek.
                        playerActivity.handler.removeCallbacks(playerActivity.showControllerTask);
                        playerActivity.scrollStartX = 0.0f;
                        playerActivity.setDisplayMode(switchScene);
                    } else if (!playerActivity.gestureDetector.onTouchEvent(motionEvent)) {
                        // Horizontal drag distance is turned into a seek offset
                        if (motionEvent.getAction() == 1 && playerActivity.scrollStartX != 0.0f) {
                            SimpleExoPlayer exoPlayer = playerActivity.player;
                            long currentPosition = exoPlayer.getCurrentPosition();
                            exoPlayer.seekTo((long) (motionEvent.getX() - playerActivity.scrollStartX) * 65 + currentPosition);
                            playerActivity.player.play();
                            playerActivity.scrollStartX = 0.0f;
                        }
                        return false;
                    }
                }
                return true;
        }
    }
}
