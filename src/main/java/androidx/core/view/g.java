package androidx.core.view;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * App code (not part of androidx): one-line calls to APIs of API level 28 and later, kept apart
 * so their callers stay loadable on older platforms.
 */
public final class g {
    private g() {
    }

    /** The first video frame of the retriever's source. */
    public static Bitmap e(MediaMetadataRetriever retriever) {
        return retriever.getFrameAtIndex(0);
    }
}
