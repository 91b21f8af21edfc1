package app.http.server;

import com.elreto.diplus.safe.SafeRunner;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;

import java.io.File;
import java.io.IOException;

import preview.RangeFileBody;

/**
 * Streams the record file named key, honouring a single "Range: bytes=a-b" request (206 with
 * Content-Range); null when the file is not there (404).
 */
public final class FileStreamTask implements SafeRunner.ResultTask<ResponseBody> {
    public final RecordingManager manager;
    public final String key;
    public final String quality;
    public final HttpResponse response;
    public final HttpRequest request;

    public FileStreamTask(RecordingManager manager, String key, String quality, HttpResponse response, HttpRequest request) {
        this.manager = manager;
        this.key = key;
        this.quality = quality;
        this.response = response;
        this.request = request;
    }

    @Override
    public ResponseBody call() throws IOException {
        File file = manager.resolveRecordFile(key);
        if (!file.isFile()) {
            response.setStatus(404);
            return null;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = request.getHeader("Range");
        response.setHeader("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
            String[] parts = range.substring(6).trim().split("-", -1);
            try {
                if (parts[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(parts[1]));
                } else {
                    start = Long.parseLong(parts[0]);
                    if (parts.length > 1 && !parts[1].isEmpty()) {
                        end = Math.min(end, Long.parseLong(parts[1]));
                    }
                }
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
            }
            if (start > end || start >= length) {
                response.setStatus(416);
                response.setHeader("Content-Range", "bytes */" + length);
                return null;
            }
            RangeFileBody.setContentRange(response, start, end, length);
        }
        return new RangeFileBody(file, start, end - start + 1);
    }
}
