/*
 * Streams length bytes of a file starting at offset as an HTTP response body for range requests.
 * Each writeTo call opens the file anew; contentLength reports the requested length and the body
 * is not chunked. setContentRange is a separate helper that sets status 206 and the Content-Range
 * header on a response.
 */
package preview;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yanzhenjie.andserver.util.MediaType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Pattern;

import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;

/**
 * 按字节区间输出文件内容的响应体。
 */
public final class RangeFileBody implements ResponseBody {
    /**
     * Matches a range spec with both ends, such as 100-199.
     */
    public static final Pattern bothBoundsPattern = Pattern.compile("^\\d+\\-\\d+$");
    /**
     * Matches the suffix form, such as -500.
     */
    public static final Pattern suffixOnlyPattern = Pattern.compile("^\\-\\d+$");
    /**
     * Matches the open-ended form, such as 100-.
     */
    public static final Pattern prefixOnlyPattern = Pattern.compile("^\\d+\\-$");

    public final File file;
    public final long offset;
    public final long length;

    public static void setContentRange(HttpResponse response, long start, long end, long total) {
        // Example: start 0, end 99, total 1000 gives bytes 0-99/1000; HTTP treats end as
        // inclusive.
        String rangeValue = "bytes " + start + "-" + end + "/" + total;
        response.setHeader("Content-Range", rangeValue);
        response.setStatus(206);
    }

    public RangeFileBody(File file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    /**
     * 根据文件名推断媒体类型。
     */
    @Override
    @Nullable
    public final MediaType contentType() {
        return MediaType.getFileMediaType(this.file.getName());
    }

    @Override
    public final long contentLength() {
        // The requested length is reported even if the file ends sooner; writeTo then stops at end
        // of file and sends fewer bytes.
        return this.length;
    }

    /** The same range of the file can be written again. */
    @Override
    public final boolean isRepeatable() {
        return true;
    }

    @Override
    public final boolean isChunked() {
        return false;
    }

    @Override
    public final void writeTo(@NonNull OutputStream outputStream) throws IOException {
        int bufferSize = 4096;
        int apiLevel = Build.VERSION.SDK_INT;
        long remaining = this.length;
        File targetFile = this.file;
        long fileOffset = this.offset;
        // FileChannel and Paths need API 26; older devices read the same range through
        // RandomAccessFile.
        if (apiLevel >= Build.VERSION_CODES.O) {
            try (FileChannel channel = FileChannel.open(Paths.get(targetFile.getAbsolutePath()), StandardOpenOption.READ)) {
                channel.position(fileOffset);
                ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
                while (remaining > 0L) {
                    byteBuffer.clear();
                    // Each read is capped at the bytes still owed, e.g. 1000 remaining gives a
                    // 1000-byte read instead of 4096, so nothing past offset plus length is sent.
                    byteBuffer.limit((int) Math.min((long) bufferSize, remaining));
                    int readBytes = channel.read(byteBuffer);
                    if (readBytes == -1) {
                        break;
                    }
                    byteBuffer.flip();
                    // After clear and read, the backing array holds the new bytes from index 0, so
                    // it can be written directly.
                    outputStream.write(byteBuffer.array(), 0, readBytes);
                    remaining -= readBytes;
                    outputStream.flush();
                }
            }
        } else {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(targetFile, "r")) {
                randomAccessFile.seek(fileOffset);
                byte[] buffer = new byte[bufferSize];
                int readBytes;
                while (remaining > 0L
                        && (readBytes = randomAccessFile.read(buffer, 0, (int) Math.min((long) bufferSize, remaining))) != -1) {
                    outputStream.write(buffer, 0, readBytes);
                    remaining -= readBytes;
                    outputStream.flush();
                }
            }
        }
    }
}
