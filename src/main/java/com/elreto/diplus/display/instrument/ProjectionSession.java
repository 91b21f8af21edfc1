/*
 * Holds the state of one projection session: config, region list, socket, frame queue and an
 * output thread running `SessionWorker` mode 0. `streamFrames` runs a single stream over a
 * connected protocol. It lays out the frames, sends the full 1920x720 canvas region, then builds
 * an encoder and a rounded renderer and attaches the renderer's surfaces to the shared and own
 * display holders. Its loop reacts to capability changes and pending configs, sends heartbeats and
 * frames, and ends on close or a frame-rate change. Pending configs are handed over under the
 * session's monitor.
 */
package com.elreto.diplus.display.instrument;

import android.view.Display;
import android.view.Surface;

import app.instrument.CodecTask;
import app.instrument.FrameLayoutData;
import app.instrument.H264Encoder;
import app.instrument.RoundedVideoRenderer;
import app.instrument.VirtualDisplayHolder;

import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.service.MainService;

import java.io.IOException;
import java.net.Socket;

public final class ProjectionSession implements AutoCloseable {
    public final MainService service;
    public InstrumentProjectionConfig projectionConfig;
    public int[] regions;
    public final SessionListener listener;
    public final VirtualDisplayHolder sharedDisplays;
    public final VirtualDisplayHolder ownDisplays;
    public final OwnInstrumentPreparation preparation;
    public final Thread outputThread;
    /**
     * Volatile because the worker, the watchdog and `close` run on different threads.
     */
    public volatile boolean closed;
    public volatile Socket socket;
    /**
     * Replaced at the start of each stream; `close` closes whichever queue is current.
     */
    public volatile FrameQueue frameQueue = new FrameQueue();
    /**
     * Read by the `SessionWorker` watchdog, which drops the socket after 10 s without an update.
     */
    public volatile long lastSentNanos;
    public volatile String statusText = "";
    public volatile boolean unauthorized;
    public volatile boolean missingUsb;
    /**
     * Taken and cleared under this object's lock in `applyPendingConfig` and in the stream loop.
     */
    public volatile PendingConfig pendingConfig;

    public ProjectionSession(MainService service, InstrumentProjectionConfig config, int[] regions, InstrumentProjectionManager.SessionHolder listener,
                             VirtualDisplayHolder sharedDisplays, VirtualDisplayHolder ownDisplays, OwnInstrumentPreparation prep) {
        this.service = service;
        projectionConfig = config;
        this.regions = regions;
        this.listener = listener;
        this.sharedDisplays = sharedDisplays;
        this.ownDisplays = ownDisplays;
        preparation = prep;
        // Built but not started; the manager starts it once the session is fully wired.
        outputThread = new Thread(new SessionWorker(this, 0), "OwnInstrumentOutput");
    }

    @Override
    public void close() {
        // The flag is set first so the worker loops see it, then the queue and socket are closed
        // and the thread interrupted to break any wait.
        closed = true;
        frameQueue.close();
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (Exception ignored) {
            }
        }
        outputThread.interrupt();
    }

    /**
     * Called by the worker between streams, which covers the frame-rate change that ended the
     * previous stream.
     */
    public synchronized void applyPendingConfig() {
        if (pendingConfig != null) {
            projectionConfig = pendingConfig.config;
            regions = pendingConfig.regions;
            pendingConfig = null;
        }
    }

    public void streamFrames(OwnCastProtocol protocol) throws Exception {
        // Each stream gets a fresh queue because the previous one is closed in `finally`.
        frameQueue = new FrameQueue();
        H264Encoder encoder = null;
        RoundedVideoRenderer renderer = null;
        try {
            if (closed) {
                return;
            }
            // These snapshots of capabilities and region are compared each pass; a change triggers
            // a re-layout.
            int lastCode = protocol.capabilities;
            int[] lastRegion = protocol.region.clone();
            FrameLayoutData layout = FrameLayoutData.layoutFrames(regions, lastRegion, protocol.hasDeviceInfo);
            int[] reg = layout.source;
            // A copy of the config widened to the whole 1920x720 canvas at the origin; `pc` stays
            // fixed for the stream, and later region sends reuse its values.
            InstrumentProjectionConfig pc = InstrumentProjectionConfig.parse(projectionConfig.toJson());
            pc.x = 0;
            pc.y = 0;
            pc.width = 1920;
            pc.height = 720;
            // Mode 1 opens the stream with the laid-out source region list.
            protocol.sendRegion(1, reg, 0, 0, pc.width, pc.height, pc.fps);
            protocol.frameSequence = 0;
            lastSentNanos = System.nanoTime();
            encoder = new H264Encoder(pc, frameQueue);
            renderer = new RoundedVideoRenderer(encoder, pc, layout);
            // Re-checks `closed` after the slow encoder setup, before any surface is attached.
            if (closed) {
                return;
            }
            Surface rightSurface = renderer.rightSurface;
            // The right surface may be absent; when present it goes to the own display holder.
            if (rightSurface != null) {
                ownDisplays.attachSurface(this, rightSurface, projectionConfig);
            }
            Display display = sharedDisplays.attachSurface(this, renderer.leftSurface, projectionConfig);
            InstrumentProjectionManager.SessionHolder holder = (InstrumentProjectionManager.SessionHolder) listener;
            // `SessionReadyTask` is posted to the background with the display from the shared
            // holder.
            holder.manager.service.postBackground(new SessionReadyTask(holder, display));
            // These flags record which renderer surfaces are already attached, so a later
            // re-layout that creates one attaches it only once.
            boolean videoSeen = renderer.leftSurface != null;
            boolean audioSeen = renderer.rightSurface != null;
            long lastHeartbeat = System.nanoTime();
            boolean paused = false;
            while (true) {
                boolean reshape = false;
                if (!closed) {
                    if (lastCode != protocol.capabilities) {
                        lastCode = protocol.capabilities;
                        lastRegion = protocol.region.clone();
                        reshape = true;
                    }
                    PendingConfig pending;
                    synchronized (this) {
                        pending = pendingConfig;
                        if (pending != null) {
                            // A new frame rate ends this stream; the worker restarts it with the pending config.
                            if (pending.config.fps != projectionConfig.fps) {
                                break;
                            }
                            pendingConfig = null;
                        }
                    }
                    // A pending config with an unchanged frame rate is applied in place and forces
                    // a re-layout.
                    if (pending != null) {
                        projectionConfig = pending.config;
                        regions = pending.regions;
                        reshape = true;
                    }
                } else {
                    // Once closed, the loop exits to the closing messages below.
                    break;
                }
                if (reshape) {
                    layout = FrameLayoutData.layoutFrames(regions, lastRegion, protocol.hasDeviceInfo);
                    reg = layout.source;
                    renderer.updateLayout(layout);
                    if (!videoSeen && renderer.leftSurface != null) {
                        sharedDisplays.attachSurface(this, renderer.leftSurface, projectionConfig);
                        videoSeen = true;
                    }
                    if (!audioSeen && renderer.rightSurface != null) {
                        ownDisplays.attachSurface(this, renderer.rightSurface, projectionConfig);
                        audioSeen = true;
                    }
                    int writeX = pc.x;
                    int writeY = pc.y;
                    int writeWidth = pc.width;
                    int writeHeight = pc.height;
                    int writeFps = pc.fps;
                    // A null layout throws, which skips the closing messages and ends the worker
                    // through its catch.
                    if (reg == null) {
                        throw new IOException("仪表窗口布局无效");
                    }
                    // Mode 9 resends the region list for the same full canvas and frame rate.
                    protocol.sendRegion(9, reg, writeX, writeY, writeWidth, writeHeight, writeFps);
                    lastSentNanos = System.nanoTime();
                    // The same encoder task that answers a key-frame request is posted after each
                    // region change.
                    encoder.handler.post(new CodecTask(encoder, 0));
                }
                if (encoder.error != null) {
                    throw encoder.error;
                }
                long now = System.nanoTime();
                if (now - lastHeartbeat >= 5_000_000_000L) {
                    protocol.sendHeartbeat();
                    lastHeartbeat = System.nanoTime();
                    lastSentNanos = lastHeartbeat;
                }
                FrameQueue.Frame frame = frameQueue.pollFrame(now);
                if (frame != null) {
                    protocol.sendFrame(frame.data, frame.presentationTime, frame.keyFrame);
                    lastSentNanos = System.nanoTime();
                    // The task built from `shownHolder` and 28 is posted only after the first
                    // frame sent in this stream.
                    if (!paused) {
                        InstrumentProjectionManager.SessionHolder shownHolder = (InstrumentProjectionManager.SessionHolder) listener;
                        shownHolder.manager.service.postBackground(new androidx.camera.core.impl.d_2(shownHolder, 28));
                        paused = true;
                    }
                    // Loops straight back, so queued frames are drained without waiting.
                    continue;
                }
                // The current queue is read into locals, so the flag check and the wait lock the
                // same object.
                FrameQueue queue = frameQueue;
                boolean keyFrameRequested;
                synchronized (queue) {
                    keyFrameRequested = queue.needKeyFrame;
                }
                if (keyFrameRequested) {
                    encoder.handler.post(new CodecTask(encoder, 0));
                }
                FrameQueue waitQueue = frameQueue;
                synchronized (waitQueue) {
                    if (!waitQueue.closed && waitQueue.frames.isEmpty()) {
                        // Waits at most 100 ms, so closing, heartbeats and encoder errors are
                        // rechecked promptly.
                        waitQueue.wait(100L);
                    }
                }
            }
            // The ack, flush and ok messages are sent only when the loop exits by `break`; an
            // exception skips them.
            protocol.ack(3, 0, 0, 0, 0);
            protocol.output.flush();
            protocol.ok(3, 0, 0);
            lastSentNanos = System.nanoTime();
        } finally {
            // Surfaces are detached from both holders before the renderer and encoder behind them
            // are closed.
            sharedDisplays.clearSurface(this);
            ownDisplays.clearSurface(this);
            frameQueue.close();
            if (renderer != null) {
                renderer.close();
            }
            if (encoder != null) {
                encoder.close();
            }
        }
    }

    /**
     * Marker type; the session casts it to `SessionHolder` to reach the manager.
     */
    public interface SessionListener {}

    /**
     * A config and region list staged together, so the stream loop applies both at once.
     */
    public static final class PendingConfig {
        public final InstrumentProjectionConfig config;
        public final int[] regions;

        public PendingConfig(InstrumentProjectionConfig config, int[] regions) {
            this.config = config;
            this.regions = regions;
        }
    }

}
