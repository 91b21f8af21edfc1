/*
 * Enlarges the logcat buffer, then streams log lines that match a regular expression from a start
 * time and hands each line to a listener. Streaming ends on stop or at the end of the stream.
 * Before run, the caller sets running to true and sets filter, listener and sinceTimestamp. stop,
 * called from another thread, clears running and ends the reading process so a blocked read
 * returns.
 */
package app.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/** 读取匹配 {@link #filter} 的 logcat 输出，并逐行交给 {@link #listener} */
public class LogcatReader implements Runnable {
    /**
     * run never sets this to true, so it must already be true or no line is delivered. run clears
     * it on exit.
     */
    public volatile boolean running = false;
    public LogLineListener listener;
    public Process process;
    /**
     * Passed to logcat -e. A null value makes ProcessBuilder.start throw NullPointerException,
     * which run does not catch.
     */
    public String filter;
    /**
     * Milliseconds since the epoch. For example, 1234567 becomes the -T argument 1234.567.
     */
    public long sinceTimestamp = 0;

    public final void stop() {
        if (running) {
            running = false;
            Process stopProcess = process;
            if (stopProcess != null) {
                if (Build.VERSION.SDK_INT >= 26) io.netty.util.internal.a.r(stopProcess);
                else stopProcess.destroy();
            }
            process = null;
        }
    }

    @Override
    public final void run() {
        try {
            // 先把 logcat 缓冲区设为 4M
            Process resizeProcess = new ProcessBuilder("logcat", "-G 4m").start();
            // The resize finishes before reading starts.
            resizeProcess.waitFor();
            if (Build.VERSION.SDK_INT >= 26) io.netty.util.internal.a.r(resizeProcess);
            else resizeProcess.destroy();

            // logcat reads an all-digit -T as a line count: the start time goes as epoch seconds
            // with milliseconds (sssss.mmm).
            Process readProcess = process =
                    new ProcessBuilder("logcat", "-v", "time", "-T", String.format(Locale.ROOT, "%d.%03d", sinceTimestamp / 1000, sinceTimestamp % 1000), "-e", filter).start();
            try (BufferedReader reader =
                    new BufferedReader(new InputStreamReader(readProcess.getInputStream()))) {
                while (running) {
                    String currentLine = reader.readLine();
                    if (currentLine == null) break;

                    // running is checked again because readLine can block past a stop call. A line
                    // read after stop is dropped.
                    if (running) listener.onLine(currentLine);
                }
            } finally {
                if (Build.VERSION.SDK_INT >= 26) io.netty.util.internal.a.r(readProcess);
                else readProcess.destroy();
            }
        } catch (IOException | InterruptedException exception) {
            // An interrupted wait ends run quietly. Only I/O failures are logged.
            if (exception instanceof IOException)
                Log.e("diplus", "Failed to read logcat output", exception);
        }
        running = false;
    }
}
