package com.elreto.diplus.aps;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Client of the APS shell process's command socket (app.aps.CommandServer on port 9302, answered by
 * app.byd.ServiceCallbacks): the request 0x01 '7' 'c' 'd' makes the running APS resend its
 * "aps.ok" broadcast with its binder and answer with its length-prefixed APK path.
 */
public final class ApsCmdClient {
    public static final int PORT = 9302;

    public enum ProbeState {
        /** Nothing listens on the command socket: no APS process runs. */
        ABSENT,
        /** An APS answered; it was asked to send its binder again. */
        RUNNING
    }

    public static final class ProbeResult {
        public final ProbeState state;
        /** The APK path the running APS was started from; null when absent. */
        public final String sourceDir;

        public ProbeResult(ProbeState state, String sourceDir) {
            this.state = state;
            this.sourceDir = sourceDir;
        }
    }

    public ProbeResult probe() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 1000);
            socket.setSoTimeout(2000);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{1, '7', 'c', 'd'});
            out.flush();
            String sourceDir = null;
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] path = new byte[in.readShort()];
                in.readFully(path);
                sourceDir = new String(path, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // The APS answers only when it knows its APK path; connecting is enough to be present.
            }
            return new ProbeResult(ProbeState.RUNNING, sourceDir);
        } catch (IOException e) {
            return new ProbeResult(ProbeState.ABSENT, null);
        }
    }
}
