/*
 * Reads the cached index record for one media file and passes its start and end times, a duration
 * and the file's custom MP4 info to buildRects on the given map, returning that result; a file
 * with no index record yields null.
 */
package com.elreto.diplus.activity;

import app.http.server.CacheFileIndex;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.media.DiMp4CusInfo;

import java.io.File;
import java.io.IOException;

public final class FileCacheTask implements SafeRunner.ResultTask {
    public final PlayerActivity.FileAiExtHashMap hashMap;
    public final String path;
    public final long length;

    public FileCacheTask(PlayerActivity.FileAiExtHashMap hashMap, String path, long length) {
        this.hashMap = hashMap;
        this.path = path;
        this.length = length;
    }

    @Override
    public final Object call() throws IOException {
        PlayerActivity.FileAiExtHashMap fileAiExtHashMap = this.hashMap;
        String filePath = this.path;
        long duration = this.length;
        CacheFileIndex.MediaItem2 item = CacheFileIndex.read(new File(filePath));
        if (item == null) {
            return null;
        }
        long start = item.startTime;
        long end = item.endTime;
        // A length of zero or less falls back to the indexed span: length 0 with start 1000 and
        // end 61000 gives 60000.
        if (duration <= 0) {
            duration = end - start;
        }
        return fileAiExtHashMap.buildRects(start, end, duration, DiMp4CusInfo.fromPath(filePath));
    }
}
