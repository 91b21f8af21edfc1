package androidx.media3.datasource.cache;

import app.util.ByteBufferPool;

import java.io.File;
import java.util.Comparator;

/**
 * Orders by kind: 2 pool buckets, least recently used first (ByteBufferPool trimming); 3 regions
 * {x, y, width, height} by x, then y, width and height (WindowRegionParser's set, where equal
 * regions count once); 7 and 13 files, oldest modification first (VideoPreviewCache and
 * FreeSpaceKeeper delete in this order); 10 strings in natural order (date keys "yyyyMMdd").
 */
public final class a implements Comparator<Object> {
    public final int kind;

    public a(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 2: {
                return Long.compare(((ByteBufferPool.BucketRef) first).bucket.lastUsed,
                        ((ByteBufferPool.BucketRef) second).bucket.lastUsed);
            }
            case 3: {
                int[] left = (int[]) first;
                int[] right = (int[]) second;
                int length = Math.min(left.length, right.length);
                for (int i = 0; i < length; i++) {
                    if (left[i] != right[i]) {
                        return Integer.compare(left[i], right[i]);
                    }
                }
                return Integer.compare(left.length, right.length);
            }
            case 10: {
                return ((String) first).compareTo((String) second);
            }
            default: {
                File left = (File) first;
                File right = (File) second;
                int byTime = Long.compare(left.lastModified(), right.lastModified());
                // Equal times fall back to the path, so the order is stable.
                return byTime != 0 ? byTime : left.getPath().compareTo(right.getPath());
            }
        }
    }
}
