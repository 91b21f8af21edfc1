/*
 * Drives a theme upload to a device, opening a new socket for every exchange. upload parses the
 * theme and runs a first exchange. When needed it runs a second exchange, whose reply is checked
 * for ADAS and appearance support, and then it sends the final payload. roundTrip runs an optional
 * header read followed by the two exchanges. Each operation schedules an UploadCloser task 180
 * seconds ahead and shuts that scheduler down in finally. The cancelled flag and the current
 * socket are guarded by the object's monitor. A close call from another thread therefore marks the
 * upload cancelled and closes the last socket that openSocket published.
 */
package com.elreto.diplus.display.theme;

import app.support.ThemeItemFilter;
import app.support.UploadCloser;
import app.support.UploadConnector;
import com.elreto.diplus.host.persistent.KindedIntConsumer;

import app.util.DeviceFeatures;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class KzbThemeUpload implements AutoCloseable {
    public final SocketConnector connector;
    /**
     * The socket most recently published by openSocket; close closes it and clears it.
     */
    public Socket socket;
    /**
     * Set only by close and never reset, so once close runs every later openSocket throws.
     */
    public boolean cancelled;
    /**
     * Volatile so other threads see it once the final send phase has begun.
     */
    public volatile boolean uploading;

    public KzbThemeUpload(androidx.media3.common.e connector) {
        this.connector = connector;
    }

    /**
     * The lock is not held during connect, so close is not blocked by a slow connection. If close
     * ran meanwhile, the new socket is closed and never published.
     */
    public final Socket openSocket() throws IOException {
        synchronized (this) {
            if (cancelled) throw new IOException("主题上传已取消或超时");
        }

        Socket newSock = connector.connect();

        synchronized (this) {
            if (cancelled) {
                newSock.close();
                throw new IOException("主题上传已取消或超时");
            }

            socket = newSock;
        }

        return newSock;
    }

    public final void upload(byte[] source, final KindedIntConsumer progress) throws IOException {
        var file = ThemeFile.parse(source);
        // adasVisible is true only when the Node.Visible value is an Integer equal to 1; a 1 of
        // another boxed type fails Integer.equals.
        boolean needImages = file.sections.keySet().stream().anyMatch(new ThemeItemFilter(11));

        Map adas = (Map) file.sections.get("options/adas");
        boolean adasVisible = adas != null && adas.get("Node.Visible") != null &&
                Integer.valueOf(1).equals(((ThemeFile.ThemeProperty) adas.get("Node.Visible")).value);

        ScheduledExecutorService timeout = Executors.newSingleThreadScheduledExecutor();
        // Each of upload, saveDocument, encodeFile and roundTrip schedules its own timer like this
        // one.
        timeout.schedule(new UploadCloser(this, 1), 180L, TimeUnit.SECONDS);

        try {
            progress.accept(3);

            Socket sock = openSocket();
            byte[] session;

            // On failure the socket is closed, and any close error is attached as suppressed so
            // the exchange's exception is the one that propagates.
            try {
                session = DeviceFeatures.exchangeFirst(sock, source);
            } catch (Throwable t) {
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (Throwable t2) {
                        t.addSuppressed(t2);
                    }
                }
                throw t;
            }

            sock.close();

            // The second exchange runs only when images or ADAS are needed; otherwise the flow
            // goes straight to the final send.
            if (needImages || adasVisible) {
                progress.accept(4);
                sock = openSocket();

                byte[] sessionSec;

                try {
                    sessionSec = DeviceFeatures.exchangeSecond(sock, session);
                } catch (Throwable t) {
                    if (sock != null) {
                        try {
                            sock.close();
                        } catch (Throwable t2) {
                            t.addSuppressed(t2);
                        }
                    }
                    throw t;
                }

                sock.close();

                // the reply must end with the expected 8-byte marker
                if (adasVisible && (sessionSec.length < 8 ||
                        ByteBuffer.wrap(sessionSec, sessionSec.length - 8, 8)
                        .order(ByteOrder.LITTLE_ENDIAN).getLong() != 5122507076L))
                    throw new AdasRequired();

                if (needImages) {
                    var parsedTheme = new DiPlusTheme(sessionSec);
                    int appearanceMask = 0;

                    for (ThemeDataParser.EventInfo node : parsedTheme.layoutNodes) {
                        if (node.path.equals("DiPlusAppearance")) {
                            // Each matching node adds one, including duplicates, so two nodes with
                            // count 34 plus two with 35 also reach 4. Any total other than 4
                            // throws.
                            switch (node.count) {
                                case 34:
                                case 35:
                                case 234:
                                case 235:
                                    ++appearanceMask;
                                    break;
                            }
                        }
                    }

                    if (appearanceMask != 4)
                        throw new AppearanceRequired();
                }
            }

            synchronized (this) {
                // Checking again here stops the upload before uploading is set if close ran during
                // the checks above.
                if (cancelled) throw new IOException("主题上传已取消或超时");
            }

            uploading = true;
            progress.accept(5);

            sock = openSocket();

            try {
                // The final send uses the session from the first exchange; sessionSec only gates
                // the checks above.
                DeviceFeatures.sendFinal(sock, session);
            } catch (Throwable t) {
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (Throwable t2) {
                        t.addSuppressed(t2);
                    }
                }
                throw t;
            }

            sock.close();
        } finally {
            // close sets cancelled, so an instance cannot run another upload once this one returns
            // or fails. shutdownNow then cancels the pending timer.
            close();
            timeout.shutdownNow();
        }
    }

    @Override
    public final synchronized void close() {
        cancelled = true;

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {}
            socket = null;
        }
    }

    /**
     * Unlike upload, this neither calls close nor sets cancelled, so the instance remains usable
     * if it finishes normally.
     */
    public final void saveDocument(ThemeFile file, File mdrFile) throws IOException {
        ScheduledExecutorService timeout = Executors.newSingleThreadScheduledExecutor();
        timeout.schedule(new UploadCloser(this, 4), 180L, TimeUnit.SECONDS);

        try {
            new FontCache(mdrFile).downloadMissingFonts(file, new UploadConnector(this, 2));
        } finally {
            timeout.shutdownNow();
        }
    }

    public final byte[] encodeFile(File mdrFile, byte[] summary) throws IOException {
        ScheduledExecutorService timeout = Executors.newSingleThreadScheduledExecutor();
        timeout.schedule(new UploadCloser(this, 3), 180L, TimeUnit.SECONDS);

        try {
            // Returns whatever uploadFonts produces, using a connector tied to this instance.
            return new FontCache(mdrFile).uploadFonts(summary, new UploadConnector(this, 1));
        } finally {
            timeout.shutdownNow();
        }
    }

    /**
     * When prefetched is null, the header is first read over its own connection. The method then
     * returns the reply of the second exchange, and it does not close this instance.
     */
    public final byte[] roundTrip(byte[] prefetched) throws IOException {
        ScheduledExecutorService schedulerExecutor = Executors.newSingleThreadScheduledExecutor();
        schedulerExecutor.schedule(new UploadCloser(this, 2), 180L, TimeUnit.SECONDS);

        byte[] result;

        try {
            if (prefetched == null) {
                Socket sock = openSocket();

                try {
                    prefetched = DeviceFeatures.readHeader(sock);
                } catch (Throwable t) {
                    if (sock != null) {
                        try {
                            sock.close();
                        } catch (Throwable t2) {
                            t.addSuppressed(t2);
                        }
                    }
                    throw t;
                }
                sock.close();
            }

            Socket sock = openSocket();
            byte[] partial;

            try {
                partial = DeviceFeatures.exchangeFirst(sock, prefetched);
            } catch (Throwable t) {
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (Throwable t2) {
                        t.addSuppressed(t2);
                    }
                }
                throw t;
            }

            sock.close();
            sock = openSocket();

            try {
                result = DeviceFeatures.exchangeSecond(sock, partial);
            } catch (Throwable t) {
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (Throwable t2) {
                        t.addSuppressed(t2);
                    }
                }
                throw t;
            }

            sock.close();
        } finally {
            schedulerExecutor.shutdownNow();
        }

        return result;
    }

    @FunctionalInterface
    public interface SocketConnector {
        Socket connect() throws IOException;
    }

    public static final class AdasRequired extends IOException {
        /**
         * Thrown by upload when the second reply lacks the expected trailing marker.
         */
        public AdasRequired() {
            super("仪表主题版本尚不支持固定小框");
        }
    }

    public static final class AppearanceRequired extends IOException {
        /**
         * Thrown by upload when the count of qualifying appearance nodes is not 4.
         */
        public AppearanceRequired() {
            super("仪表主题版本尚不支持自定义日夜外观");
        }
    }

    public static final class BaselineMismatch extends IOException {
        public BaselineMismatch() {
            super("主题与仪表底包不匹配");
        }
    }
}
