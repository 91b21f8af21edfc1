/*
 * Reads text lines into a CharArrayBuffer, or raw bytes one at a time or in bulk.
 */
package app.io;

import java.io.IOException;

import org.apache.httpcore.util.CharArrayBuffer;

public interface LineInput {
    int readLine(CharArrayBuffer line) throws IOException;

    int read() throws IOException;

    int read(byte[] array, int off, int len) throws IOException;
}
