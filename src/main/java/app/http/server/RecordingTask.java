package app.http.server;

import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.safe.SafeRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * A job on the record file named key: 2 deletes it from every record folder (JSON with the count),
 * 3 describes it (JSON of its index entry, null when there is no such file).
 */
public final class RecordingTask implements SafeRunner.ResultTask<String> {
    public final int kind;
    public final RecordingManager manager;
    public final String key;

    public RecordingTask(int kind, RecordingManager manager, String key) {
        this.kind = kind;
        this.manager = manager;
        this.key = key;
    }

    @Override
    public String call() {
        String name = RecordingManager.recordName(key);
        ArrayList<File> files = CacheFileIndex.findFiles(name, manager.recordDirectories());
        if (kind == 2) {
            int deleted = 0;
            for (File file : files) {
                if (file.delete()) {
                    deleted++;
                }
            }
            return "{\"success\":" + (deleted > 0) + ",\"deleted\":" + deleted + "}";
        }
        if (files.isEmpty()) {
            return null;
        }
        CacheFileIndex.MediaItem2 item = CacheFileIndex.read(files.get(0));
        return item == null ? null : GsonFactory.getInstance().toJson(item);
    }
}
