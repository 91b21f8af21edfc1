package video.listeners;

import com.elreto.diplus.ui.video.PlayerFragment;

import java.util.function.Predicate;

import app.http.server.CacheFileIndex.MediaItem2;

/**
 * Predicate over MediaItem2 whose kind selects the test.
 */
public final class SizeFilter implements Predicate {
    public final int kind;
    public final PlayerFragment fragment;

    public SizeFilter(PlayerFragment playerFragment, int i) {
        this.kind = i;
        this.fragment = playerFragment;
    }

    @Override
    public final boolean test(Object candidate) {
        int kind = this.kind;
        PlayerFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                MediaItem2 item2 = (MediaItem2) candidate;
                int cachedWidth = fragment.activity.state.alarmGyro;
                // True (removed by the caller's removeIf) for items below the shake (gyro) limit;
                // with a limit of 0 or less every item is removed.
                return !(cachedWidth > 0 && item2.motionGyro >= cachedWidth);
            case 1:
                MediaItem2 item = (MediaItem2) candidate;
                int cachedHeight = fragment.activity.state.alarmGSensor;
                // Same rule for vibration (motionG), against alarmGSensor.
                return !(cachedHeight > 0 && item.motionG >= cachedHeight);
            default:
                MediaItem2 item3 = (MediaItem2) candidate;
                PlayerFragment.ThumbnailHashMap thumbnailPathHash=PlayerFragment.thumbnailCache;
                fragment.getClass();
                // Removed unless motionG is above 10 or motionGyro above 5.
                return !(item3.motionG > 10 || item3.motionGyro > 5);
        }
    }
}
