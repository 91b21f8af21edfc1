/*
 * Listens for volume-change broadcasts and forwards the new level of the music or navigation
 * stream alias to CarLinkManager; other streams are ignored.
 */
package agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SystemConstants;

public final class VolumeReceiver extends BroadcastReceiver {

    public final CarLinkManager owner;

    public VolumeReceiver(CarLinkManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            return;
        }
        // Missing extras default to -1; a -1 value is dropped by both update methods, so it never
        // changes the snapshot.
        int streamType = intent.getIntExtra(
                "android.media.EXTRA_VOLUME_STREAM_TYPE_ALIAS", -1);
        int streamValue = intent.getIntExtra(
                "android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
        if (streamType == SystemConstants.streamMusic) {
            owner.updateVolumeStreamA(streamValue);
        } else if (streamType == SystemConstants.streamNavi) {
            owner.updateVolumeStreamB(streamValue);
        }
    }
}
