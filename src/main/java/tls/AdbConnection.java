/*
 * Speaks the ADB protocol to adbd over a socket that the caller has already connected, with
 * socket, its two streams and keyPair set before connect is called. connect runs the handshake on
 * the calling thread and then starts a daemon reader thread. That thread sorts each incoming
 * message by the local stream id in arg1: it fills in the device's id on OKAY, hands WRTE payloads
 * to the stream and acknowledges them, and ends streams on CLSE. open waits on a latch that only
 * this reader counts down, so streams can be opened only after a successful connect. close ends
 * the reader by closing the socket.
 */
package tls;

import android.util.Base64;
import android.util.Log;

import com.elreto.adblib.AdbAuthenticationFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A client of adbd over a connected socket: the CNXN handshake with RSA authentication, then
 * streams opened by name ("shell:...", "tcpip:5555") that a reader thread feeds.
 * A device that asks for TLS (STLS) is refused: that transport needs a key paired through
 * wireless debugging, which this client does not hold.
 */
public final class AdbConnection implements AutoCloseable {
    /** DigestInfo prefix of SHA-1: adbd checks the token as a SHA-1 digest. */
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    public KeyPair keyPair;
    public boolean useTls;
    public Socket socket;
    public InputStream inputStream;
    public OutputStream outputStream;

    /**
     * connected turns true only after a finished handshake and false when the reader ends or close
     * runs; closed is set only by close, so isConnected stays false after it.
     */
    private volatile boolean connected;
    private volatile boolean closed;
    /**
     * The payload limit agreed in the handshake; here it only bounds the OPEN destination name.
     */
    private int maxData = AdbMessages.MAX_PAYLOAD;
    private Thread reader;
    /**
     * Local ids start at 1; the device addresses each reply to a stream by this id in arg1.
     */
    private final AtomicInteger nextLocalId = new AtomicInteger(1);
    private final Map<Integer, AdbStream> streams = new ConcurrentHashMap<>();
    /**
     * One latch per OPEN still waiting for the device's OKAY or CLSE, keyed by local id.
     */
    private final Map<Integer, CountDownLatch> pendingOpens = new ConcurrentHashMap<>();

    public boolean isConnected() {
        return connected && !closed;
    }

    /**
     * Synchronized so a caller's write and the reader thread's OKAY acknowledgements go out as
     * whole messages and never interleave on the stream.
     */
    synchronized void send(int command, int arg0, int arg1, byte[] payload) throws IOException {
        outputStream.write(AdbMessages.build(command, arg0, arg1, payload));
        outputStream.flush();
    }

    /**
     * Runs the handshake within the timeout: CNXN, then AUTH (signature first, then the public
     * key for the user to allow). True once the device answers CNXN.
     */
    public boolean connect(long timeout, TimeUnit unit) throws IOException, InterruptedException {
        if (useTls) {
            throw new IOException("ADB over TLS needs a paired key");
        }
        // The socket timeout limits each read rather than the whole handshake. Math.max keeps it
        // at least 1 ms, because 0 would mean waiting forever: a timeout of 0 seconds becomes 1
        // ms.
        int oldTimeout = socket.getSoTimeout();
        socket.setSoTimeout((int) Math.max(1, unit.toMillis(timeout)));
        try {
            send(AdbMessages.CMD_CNXN, AdbMessages.VERSION, AdbMessages.MAX_PAYLOAD, AdbMessages.CONNECT_PAYLOAD);
            boolean sentSignature = false;
            boolean sentPublicKey = false;
            while (true) {
                AdbMessages.Message message = AdbMessages.read(inputStream);
                if (message.command == AdbMessages.CMD_CNXN) {
                    // Clamps the device's maximum payload into [4096, MAX_PAYLOAD]: 262144 stays
                    // 262144, 1024 becomes 4096, and 4 MiB becomes 1 MiB.
                    maxData = Math.max(4096, Math.min(message.arg1, AdbMessages.MAX_PAYLOAD));
                    break;
                }
                if (message.command == AdbMessages.CMD_STLS) {
                    throw new IOException("device requires ADB over TLS");
                }
                // Anything other than an AUTH token request is skipped while waiting for CNXN.
                if (message.command != AdbMessages.CMD_AUTH || message.arg0 != AdbMessages.AUTH_TOKEN) {
                    continue;
                }
                if (keyPair == null) {
                    throw new AdbAuthenticationFailedException();
                }
                // The first token is signed. A second token means the signature was not accepted,
                // so the public key is sent for the user to allow on the device. A third token
                // fails the attempt. If the user has not allowed the key before a read times out,
                // connect returns false.
                if (!sentSignature) {
                    sentSignature = true;
                    send(AdbMessages.CMD_AUTH, AdbMessages.AUTH_SIGNATURE, 0, signToken(message.payload));
                } else if (!sentPublicKey) {
                    sentPublicKey = true;
                    send(AdbMessages.CMD_AUTH, AdbMessages.AUTH_RSAPUBLICKEY, 0, publicKeyPayload((RSAPublicKey) keyPair.getPublic()));
                } else {
                    throw new AdbAuthenticationFailedException();
                }
            }
        } catch (java.net.SocketTimeoutException e) {
            return false;
        } finally {
            // The old timeout is restored so the reader loop does not inherit the handshake's
            // limit; a closed socket is skipped because setting a timeout on it throws.
            if (!socket.isClosed()) socket.setSoTimeout(oldTimeout);
        }
        connected = true;
        // The reader is started only after the handshake, so the handshake and the loop never read
        // the stream at the same time; as a daemon thread, it does not keep the process alive.
        reader = new Thread(this::readLoop, "adb-reader");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void readLoop() {
        try {
            while (!closed) {
                AdbMessages.Message message = AdbMessages.read(inputStream);
                AdbStream stream = streams.get(message.arg1);
                switch (message.command) {
                    case AdbMessages.CMD_OKAY:
                        if (stream != null) {
                            // The OKAY that answers OPEN carries the device's id in arg0. Later
                            // OKAYs acknowledging writes take this branch too, but by then their
                            // latch has already been removed.
                            stream.remoteId = message.arg0;
                            CountDownLatch latch = pendingOpens.remove(message.arg1);
                            if (latch != null) latch.countDown();
                        }
                        break;
                    case AdbMessages.CMD_WRTE:
                        if (stream != null) {
                            stream.deliver(message.payload);
                            // Each WRTE is answered with OKAY (local id, device id) after
                            // delivery; the device waits for this acknowledgement before it sends
                            // more.
                            send(AdbMessages.CMD_OKAY, stream.localId, message.arg0, null);
                        }
                        break;
                    case AdbMessages.CMD_CLSE:
                        if (stream != null) {
                            // A CLSE also releases a waiting open, which then sees stream.closed
                            // and reports the stream as refused.
                            stream.remoteClosed();
                            streams.remove(message.arg1);
                            CountDownLatch latch = pendingOpens.remove(message.arg1);
                            if (latch != null) latch.countDown();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // close() ends the loop by closing the socket, which shows up here as an IOException,
            // so only ends the caller did not ask for are logged.
            if (!closed) Log.i("AdbConnection", "connection ended: " + e);
        } finally {
            // When the link dies, every stream is closed and every waiting open is released, so no
            // caller sits out its full 10 seconds.
            connected = false;
            for (AdbStream stream : streams.values()) stream.remoteClosed();
            streams.clear();
            for (CountDownLatch latch : pendingOpens.values()) latch.countDown();
            pendingOpens.clear();
        }
    }

    /** Opens a stream to the named service; an IOException when the device refuses it. */
    public AdbStream open(String destination) throws IOException, InterruptedException {
        if (!isConnected()) throw new IOException("not connected");
        int localId = nextLocalId.getAndIncrement();
        AdbStream stream = new AdbStream(this, localId);
        CountDownLatch latch = new CountDownLatch(1);
        // The stream and latch are registered before OPEN is sent, so an OKAY that comes back at
        // once is not missed by the reader.
        streams.put(localId, stream);
        pendingOpens.put(localId, latch);
        // The service name is sent NUL-ended: "shell:ls" becomes 9 bytes.
        byte[] name = (destination + "\0").getBytes(StandardCharsets.UTF_8);
        if (name.length > maxData) throw new IOException("destination too long");
        send(AdbMessages.CMD_OPEN, localId, 0, name);
        // The stream counts as refused if there is no answer within 10 seconds, if the device sent
        // CLSE, or if no device id arrived.
        if (!latch.await(10, TimeUnit.SECONDS) || stream.closed || stream.remoteId == 0) {
            streams.remove(localId);
            pendingOpens.remove(localId);
            throw new IOException("stream refused: " + destination);
        }
        return stream;
    }

    /**
     * Removes the stream, so later messages for its id find no stream and are ignored.
     */
    void forget(AdbStream stream) {
        streams.remove(stream.localId);
    }

    /**
     * NONEwithRSA pads and signs the given bytes as they are, so the DigestInfo prefix followed by
     * the token makes adbd treat the token itself as a SHA-1 digest when it checks. Any provider
     * failure becomes an IOException.
     */
    byte[] signToken(byte[] token) throws IOException {
        try {
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(SHA1_DIGEST_INFO);
            signature.update(token);
            return signature.sign();
        } catch (Exception e) {
            throw new IOException("cannot sign the ADB token", e);
        }
    }

    /** The key in adbd's format: base64 of the mincrypt RSAPublicKey words, then " name", NUL-ended. */
    static byte[] publicKeyPayload(RSAPublicKey key) {
        BigInteger n = key.getModulus();
        // The number of 32-bit words in the modulus: 64 for a 2048-bit key. The buffer then holds
        // 4+4+64·8+4 = 524 bytes.
        int words = (n.bitLength() + 31) / 32;
        BigInteger r32 = BigInteger.ONE.shiftLeft(32);
        // n0inv is -n⁻¹ mod 2³²; the inverse exists because an RSA modulus is odd.
        BigInteger n0inv = n.mod(r32).modInverse(r32).negate().mod(r32);
        // rr is (2^(32·words))² mod n, the Montgomery constant that the mincrypt layout carries.
        BigInteger rr = BigInteger.ONE.shiftLeft(words * 32).pow(2).mod(n);
        ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + words * 4 * 2 + 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(words);
        buffer.putInt(n0inv.intValue());
        // The words are written least significant first, each in little-endian order, for both n
        // and rr.
        for (int i = 0; i < words; i++) buffer.putInt(n.shiftRight(i * 32).mod(r32).intValue());
        for (int i = 0; i < words; i++) buffer.putInt(rr.shiftRight(i * 32).mod(r32).intValue());
        buffer.putInt(key.getPublicExponent().intValue());
        String text = Base64.encodeToString(buffer.array(), Base64.NO_WRAP) + " diplus@android\0";
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void close() throws IOException {
        // The flags are set before the socket closes, so the reader's failing read is not logged
        // as an unexpected end.
        closed = true;
        connected = false;
        for (AdbStream stream : streams.values()) stream.remoteClosed();
        streams.clear();
        if (socket != null) socket.close();
    }
}
