/*
 * Writes lines from a CharArrayBuffer, plain strings, or raw bytes singly or by range, and flushes
 * what has been written.
 */
package app.io;

import java.io.IOException;

import org.apache.httpcore.util.CharArrayBuffer;

public interface LineOutput {
    void writeLine(CharArrayBuffer charArrayBuffer) throws IOException;

    void writeString(String string) throws IOException;

    void flush() throws IOException;

    void write(int b) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;
}
