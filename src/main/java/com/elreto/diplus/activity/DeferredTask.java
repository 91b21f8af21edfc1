/*
 * Bundles a target object with a numeric kind so one class can act as either a SafeRunner result
 * task or void task. call() parses the target as a decimal string into a Long. run() switches on
 * kind to finish the activity of a broadcast receiver, hand the activity's service to the first
 * queued action, release a media player, close a file descriptor or release a loudness enhancer.
 * The target's runtime type must match the kind, or the cast throws ClassCastException.
 */
package com.elreto.diplus.activity;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.ParcelFileDescriptor;

import com.elreto.diplus.safe.SafeRunner;

import android.os.RemoteException;

import java.io.IOException;

public final class DeferredTask implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    // Selects which action is performed on the target
    public final int kind;
    public final Object target;

    public DeferredTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() {
        // call() ignores kind, so the target must be a String of digits, e.g. "42" gives 42L; any
        // other text makes parseLong throw NumberFormatException.
        long value = Long.parseLong((String) this.target);
        return Long.valueOf(value);
    }

    @Override
    public final void run() throws IOException, RemoteException {
        switch (this.kind) {
            case 1:
                ((NaviBroadcastReceiver) this.target).activity.finish();
                return;
            case 2:
                NaviActivity naviActivity = ((NaviActivity.ServiceListener) this.target).owner;
                // Takes the first queued action off the list and passes it the activity's current
                // service, so queued actions are served in the order they were added.
                naviActivity.pendingActions.remove(0).onServiceReady(naviActivity.service);
                return;
            case 3:
                ((MediaPlayer) this.target).release();
                return;
            case 4:
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) this.target;
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
                return;
            // Any kind other than 1 to 4, including 0, treats the target as a LoudnessEnhancer; a
            // null target is skipped here and in case 4.
            default:
                LoudnessEnhancer loudnessEnhancer = (LoudnessEnhancer) this.target;
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.release();
                    return;
                }
                return;
        }
    }
}
