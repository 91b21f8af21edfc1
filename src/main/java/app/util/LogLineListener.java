/*
 * LogcatReader passes each logcat line it reads to onLine, one call per line.
 */
package app.util;

/**
 * 接收每一行日志，在读取日志的线程中调用
 */
public interface LogLineListener {
    void onLine(String line);
}
