package com.elreto.diplus.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.SystemProperties;
import android.util.Log;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.NamedThreadFactory;
import tls.AdbMessages;

public final class AdbEndpointFinder {
    private static final String TAG = "AdbEndpointFinder";

    /**
     * Records which lookup step produced an endpoint. rememberEndpoint reports it in its log line.
     */
    public enum Source {
        TCP_5555,
        CACHE,
        PROPERTY,
        LOGCAT,
        MDNS,
        SCAN,
    }

    /**
     * PLAIN means adbd answered the CNXN probe with AUTH or CNXN. TLS means it answered with STLS.
     */
    public enum Transport {
        PLAIN, TLS
    }

    public static final class Endpoint {
        public final int port;
        public final Transport transport;
        public final Source source;

        public Endpoint(int port, Transport transport, Source source) {
            this.port = port;
            this.transport = transport;
            this.source = source;
        }
    }

    public final Context appContext;

    /**
     * Holds the last endpoint that answered a probe. rememberEndpoint writes it, and findEndpoint
     * clears it when the cached port stops answering.
     */
    public volatile Endpoint cachedEndpoint;

    /**
     * Matches "adbwifi started on port N", "adb wifi started on port N" and "received tls port=N"
     * without regard to case, capturing up to five digits in group 1. Values above 65535 are
     * rejected later by isValidPort.
     */
    public static final Pattern ADB_PORT_PATTERN = Pattern.compile(
            "(?i)(?:adb(?:wifi|\\s+wifi)\\s+started\\s+on\\s+port|received\\s+tls\\s+port\\s*=)\\s*(\\d{1,5})");
    /**
     * The logcat step sets this static flag from false to true. Within a process, the log is
     * therefore read at most once while the flag stays set.
     */
    public static final AtomicBoolean sLogcatReadAllowed = new AtomicBoolean();

    public AdbEndpointFinder(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns null if every step fails. A step that yields no port passes -1, which probeEndpoint
     * rejects without opening a socket.
     */
    public final Endpoint findEndpoint() {
        Endpoint endpoint = null;
        // 优先检查 缓存的端口
        Endpoint cached = cachedEndpoint;
        if (cached != null) {
            Source source = Source.CACHE;
            source.name();
            endpoint = probeEndpoint(cached.port, source);
            if (endpoint != null) {
                rememberEndpoint(endpoint);
                return endpoint;
            }

            cachedEndpoint = null;
        }

        // 检查系统属性 中 service.adb.tls.port 属性值
        Source source = Source.PROPERTY;
        source.name();
        // An empty or non-numeric property makes parseInt throw, which gives -1, so this step is
        // skipped.
        String tlsPortValue = SystemProperties.get("service.adb.tls.port", "");
        int tlsPort;
        try {
            tlsPort = Integer.parseInt(tlsPortValue);
        } catch (Throwable e) {
            tlsPort = -1;
        }
        endpoint = probeEndpoint(tlsPort, source);
        if (endpoint != null) {
            rememberEndpoint(endpoint);
            return endpoint;
        }

        // 检查日志
        source = Source.LOGCAT;
        source.name();
        // 尝试 调用 读取日志命令，获取 日志中记录的 TLS 端口
        int logcatTlsPort;
        // The step is skipped without the READ_LOGS permission. compareAndSet both tests the flag
        // and claims the single read.
        if ((appContext.checkSelfPermission(Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED || !sLogcatReadAllowed.compareAndSet(false, true))) {
            logcatTlsPort = -1;
        } else {
            Process process = null;
            try {
                // -d dumps the log and exits, and -t 200 keeps only the last 200 lines. The filter
                // keeps adbd at info and AdbDebuggingManager at debug and silences every other
                // tag.
                process = new ProcessBuilder(new String[]{"logcat", "-d", "-v", "brief", "-t", "200", "adbd:I", "AdbDebuggingManager:D", "*:S"}).redirectErrorStream(true).start();

                // When this call returns false, the output is never read and the step yields -1.
                if (!io.netty.util.internal.a.w(process, TimeUnit.MILLISECONDS)) {
                    logcatTlsPort = -1;
                } else {
                    StringBuilder out = new StringBuilder(8192);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;
                        int lines = 0;
                        // The counter caps reading at 200 lines even if the process writes more.
                        while (lines++ < 200 && (line = reader.readLine()) != null) {
                            out.append(line).append('\n');
                        }
                    }

                    String text = out.toString();
                    if (text == null || text.isEmpty()) {
                        logcatTlsPort = -1;
                    } else {
                        Matcher matcher = ADB_PORT_PATTERN.matcher(text);
                        // The last valid match wins, so after several adbd restarts the newest
                        // port is used. For example, matches 37001 then 41234 give 41234.
                        int last = -1;
                        while (matcher.find()) {
                            String group = matcher.group(1);
                            int value;
                            try {
                                value = Integer.parseInt(group);
                            } catch (Throwable e) {
                                value = -1;
                            }
                            if (isValidPort(value)) last = value;
                        }
                        logcatTlsPort = last;
                    }
                }
            } catch (Throwable e) {
                logcatTlsPort = -1;
            } finally {
                // destroy runs on every path, so the logcat process does not outlive this step.
                if (process != null) {
                    process.destroy();
                }
            }
        }
        endpoint = probeEndpoint(logcatTlsPort, source);
        if (endpoint != null) {
            rememberEndpoint(endpoint);
            return endpoint;
        }


        source = Source.MDNS;
        source.name();
        NsdManager nsdManager = (NsdManager) appContext.getSystemService(Context.NSD_SERVICE);
        int mdnsPort;
        if (nsdManager == null) {
            mdnsPort = -1;
        } else {
            // Collects every address of every local interface, so that a service advertised on a
            // non-loopback address can still be recognised as this device. If enumeration fails,
            // the set is left partial and the step still runs.
            HashSet<InetAddress> addressSet = new HashSet<>();
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces != null && interfaces.hasMoreElements()) {
                    NetworkInterface anInterface = interfaces.nextElement();
                    Enumeration<InetAddress> inetAddresses = anInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        addressSet.add(inetAddresses.nextElement());
                    }
                }
            } catch (Throwable e) {
            }

            MdnsDiscovery discovery = new MdnsDiscovery(nsdManager, addressSet);
            try {
                // Waits up to 3000 ms for the latch. It is counted down on a matching service or
                // when discovery fails to start. On timeout, foundPort stays -1.
                nsdManager.discoverServices("_adb-tls-connect._tcp", NsdManager.PROTOCOL_DNS_SD, discovery.discoveryListener);
                discovery.foundLatch.await(3000, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
            }
            // Stops discovery after the wait. stopDiscovery copes with onDiscoveryStarted not
            // having fired yet.
            discovery.stopDiscovery();
            mdnsPort = discovery.foundPort;
        }
        endpoint = probeEndpoint(mdnsPort, source);
        if (endpoint != null) {
            rememberEndpoint(endpoint);
            return endpoint;
        }

        // 端口扫描
        Endpoint scanned = scanPortRange(32768, 60999);
        if (scanned == null) {
            scanned = scanPortRange(1024, 32767);
        }
        if (scanned == null) {
            scanned = scanPortRange(61000, 65535);
        }
        if (scanned == null) return null;
        rememberEndpoint(scanned);
        return scanned;
    }

    /**
     * Replaces the cache, so the next findEndpoint call probes this port first.
     */
    public final void rememberEndpoint(Endpoint port) {
        cachedEndpoint = port;
        port.source.name();
        Log.i(TAG, "ADB endpoint 127.0.0.1:" + port.port + ", transport=" + port.transport + ", source=" + port.source);
    }

    /**
     * Accepts 1 to 65535, so the -1 used by each lookup step is rejected.
     */
    private static boolean isValidPort(int port) {
        return port > 0 && port <= 65535;
    }

    /**
     * Returns null on any I/O failure, including a refused connection, a timeout or early end of
     * stream. soTimeout bounds the connect, and readTimeoutMs bounds each read.
     */
    public static Transport tryConnect(int port, int soTimeout, int readTimeoutMs) {
        try {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), soTimeout);
                socket.setSoTimeout(readTimeoutMs);
                socket.setTcpNoDelay(true);

                // Send a CNXN packet; adbd answers with STLS when it requires TLS.
                byte[] connect = AdbMessages.build(1314410051, 16777217, 1048576, AdbMessages.CONNECT_PAYLOAD);
                OutputStream out = socket.getOutputStream();
                out.write(connect);
                out.flush();

                return readTransport(socket.getInputStream());
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Reads one ADB message: a 24-byte little-endian header whose fourth word is the payload
     * length, followed by that many payload bytes.
     */
    public static Transport readTransport(InputStream in) throws IOException {
        byte[] header = new byte[24];
        boolean headerOk = true;
        int offset = 0;
        // read may return fewer bytes than asked, so the loop repeats until the header is full.
        // End of stream returns null.
        while (offset < header.length) {
            int read = in.read(header, offset, header.length - offset);
            if (read < 0) {
                headerOk = false;
                break;
            }
            offset += read;
        }
        if (!headerOk) return null;

        ByteBuffer headerBuf = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int payloadLength = headerBuf.getInt(12);
        // Lengths outside 0 to 1048576 are rejected before allocating, so a corrupt header cannot
        // ask for a huge buffer.
        if (payloadLength < 0 || payloadLength > 1048576) return null;

        byte[] packet = new byte[24 + payloadLength];
        System.arraycopy(header, 0, packet, 0, header.length);
        int payloadOffset = 0;
        boolean payloadOk = true;
        while (payloadOffset < payloadLength) {
            int read = in.read(packet, 24 + payloadOffset, payloadLength - payloadOffset);
            if (read < 0) {
                payloadOk = false;
                break;
            }
            payloadOffset += read;
        }
        if (!payloadOk) return null;

        // Parses the assembled packet in order: command, two argument words (skipped), length,
        // checksum and magic.
        ByteBuffer bb = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        int command = bb.getInt();
        bb.getInt();
        bb.getInt();
        int payloadLen = bb.getInt();
        int checksum = bb.getInt();
        int magic = bb.getInt();
        // magic must be the bitwise complement of command. For example, a command of 0x00000001
        // needs a magic of 0xFFFFFFFE.
        if (magic != (~command)) return null;
        if (payloadLen < 0 || payloadLen > 1048576) return null;
        if (packet.length != 24 + payloadLen) return null;
        // A zero checksum skips the check. Otherwise it must equal the sum of the payload bytes
        // read as unsigned values, e.g. payload bytes 0x01 and 0xFF must give 256.
        if (checksum != 0) {
            int sum = 0;
            for (int i = 24; i < packet.length; i++) sum += packet[i] & 0xff;
            if (sum != checksum) return null;
        }
        // "STLS"
        if (command == 1397511251) return Transport.TLS;
        // "AUTH" or "CNXN"
        if (command == 1213486401 || command == 1314410051) return Transport.PLAIN;
        return null;
    }

    /**
     * A short probe: 250 ms to connect and 500 ms for each read.
     */
    public static Endpoint probeEndpoint(int port, Source source) {
        if (!isValidPort(port)) return null;
        Transport transport = tryConnect(port, 250, 500);
        return transport == null ? null : new Endpoint(port, transport, source);
    }

    /**
     * Gathers mDNS results on NsdManager callbacks and resolves them one at a time from a queue.
     * The queue and the resolving flag are guarded by lock. A positive foundPort together with
     * foundLatch tells the waiting findEndpoint that a match was found.
     */
    public static final class MdnsDiscovery {
        public final NsdManager nsdManager;
        public final Set<InetAddress> localAddresses;
        public final CountDownLatch foundLatch = new CountDownLatch(1);
        public final ArrayDeque<NsdServiceInfo> pendingServices = new ArrayDeque<>();
        public final AtomicBoolean stopped = new AtomicBoolean();
        public final Object lock = new Object();
        public final MdnsDiscoveryListener discoveryListener = new MdnsDiscoveryListener();
        public volatile int foundPort = -1;
        /**
         * Guarded by lock. It is true while a resolveService call is outstanding, so the next
         * queued service waits for it.
         */
        public boolean resolving;
        public volatile boolean discoveryStarted;
        public volatile boolean stopRequested;

        public MdnsDiscovery(NsdManager nsdManager, HashSet<InetAddress> localAddresses) {
            this.nsdManager = nsdManager;
            this.localAddresses = localAddresses;
        }

        /**
         * Takes the next queued service under the lock but calls resolveService outside it. If
         * that call throws, onResolved(null) moves on to the next entry.
         */
        public final void resolveNext() {
            NsdServiceInfo info;
            synchronized (lock) {
                if (resolving || stopRequested || foundPort > 0) return;
                info = pendingServices.poll();
                if (info == null) return;
                resolving = true;
            }
            try {
                nsdManager.resolveService(info, new MdnsResolveListener());
            } catch (Throwable ignored) {
                onResolved(null);
            }
        }

        /**
         * Accepts a resolved service only when its host is loopback or one of this device's
         * addresses, so an ADB service from another machine is ignored. A rejected or failed
         * resolve starts the next pending one.
         */
        public final void onResolved(NsdServiceInfo info) {
            boolean matched = false;
            synchronized (lock) {
                resolving = false;
                if (info != null) {
                    int port = info.getPort();
                    if (isValidPort(port)) {
                        InetAddress host = info.getHost();
                        if (host != null && (host.isLoopbackAddress() || localAddresses.contains(host))) {
                            foundPort = info.getPort();
                            matched = true;
                        }
                    }
                }
            }
            if (matched) {
                foundLatch.countDown();
            } else {
                resolveNext();
            }
        }

        /**
         * If discovery has not started yet, only stopRequested is set, and onDiscoveryStarted
         * performs the stop. The stopped flag limits stopServiceDiscovery to a single call from
         * either path.
         */
        public final void stopDiscovery() {
            stopRequested = true;
            if (!discoveryStarted || !stopped.compareAndSet(false, true)) return;
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (Throwable ignored) {
            }
        }

        public final class MdnsDiscoveryListener implements NsdManager.DiscoveryListener {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // Releases the waiting thread at once instead of leaving it until the 3000 ms
                // timeout. foundPort stays -1.
                foundLatch.countDown();
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                discoveryStarted = true;
                // Carries out a stop that was requested before discovery had started.
                if (stopRequested && stopped.compareAndSet(false, true)) {
                    try {
                        nsdManager.stopServiceDiscovery(this);
                    } catch (Throwable ignored) {
                    }
                }
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                synchronized (lock) {
                    // Services that arrive after a stop or after a match are dropped.
                    if (stopRequested || foundPort > 0) return;
                    pendingServices.add(serviceInfo);
                }
                resolveNext();
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }
        }

        public final class MdnsResolveListener implements NsdManager.ResolveListener {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                onResolved(null);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                onResolved(serviceInfo);
            }
        }
    }

    /**
     * Runs 64 workers that share one port counter, so no port is probed twice. It waits for all of
     * them to finish, then returns the first endpoint found, or null.
     */
    public static Endpoint scanPortRange(int startPort, int endPort) {
        AtomicInteger nextPort = new AtomicInteger(startPort);
        AtomicReference<Endpoint> result = new AtomicReference<>();
        AtomicInteger threadId = new AtomicInteger();
        // Each worker counts down in its finally block, so await returns even when a worker ends
        // early.
        CountDownLatch workerDone = new CountDownLatch(64);
        ExecutorService executor = Executors.newFixedThreadPool(64, new NamedThreadFactory(threadId, 0));
        for (int i = 0; i < 64; i++) {
            executor.execute(() -> scanWorker(result, nextPort, endPort, workerDone));
        }
        try {
            workerDone.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // shutdownNow interrupts any worker still running if the wait was interrupted. The
            // result reference already holds the first hit.
            executor.shutdownNow();
        }
        return result.get();
    }

    // Worker loop for the port scan: claims ports until one answers or the range is exhausted (5555 is skipped).
    public static void scanWorker(AtomicReference<Endpoint> foundEndpoint, AtomicInteger nextPort, int endPort, CountDownLatch workerDone) {
        try {
            while (foundEndpoint.get() == null) {
                if (Thread.currentThread().isInterrupted()) return;
                int port = nextPort.getAndIncrement();
                if (port > endPort) return;
                if (port == 5555) continue;
                // Uses tighter timeouts than probeEndpoint: 30 ms to connect and 150 ms to read.
                // The first range holds 28232 ports, about 441 per worker.
                Transport transport = tryConnect(port, 30, 150);
                if (transport == null) continue;
                Endpoint endpoint = new Endpoint(port, transport, Source.SCAN);
                // Only the first worker to succeed with compareAndSet stores its endpoint. The
                // other workers see a non-null value at the loop test and stop.
                while (!foundEndpoint.compareAndSet(null, endpoint)) {
                    if (foundEndpoint.get() != null) return;
                }
                return;
            }
        } finally {
            workerDone.countDown();
        }
    }

}
