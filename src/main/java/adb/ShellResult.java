package adb;

import java.nio.charset.StandardCharsets;

import tls.AdbConnection;
import tls.AdbStream;

/** An adb connection to a cast target, running shell commands and services on it. */
public final class ShellResult {
    public final AdbConnection connection;

    public ShellResult(AdbConnection connection) {
        this.connection = connection;
    }

    /** Runs a shell command on the target and returns what it wrote, read until the stream closes. */
    public String run(String command) throws Exception {
        return read("shell:" + command);
    }

    /** What adbd answers when switched to tcpip:5555 ("restarting in TCP mode ..."). */
    public String output() throws Exception {
        return read("tcpip:5555");
    }

    private String read(String destination) throws Exception {
        StringBuilder out = new StringBuilder();
        try (AdbStream stream = connection.open(destination)) {
            while (!stream.closed) out.append(new String(stream.read(), StandardCharsets.UTF_8));
        } catch (java.io.IOException ignored) {
            // the stream ends when the command (or adbd) closes it; what was read is kept
        }
        return out.toString();
    }
}
