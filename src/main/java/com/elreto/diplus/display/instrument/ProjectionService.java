/*
 * Runs a standalone projection task and exposes its state as JSON. `ProjectionTask.run` prepares
 * the link, connects, and creates an H.264 encoder that fills a `FrameQueue`. It then points the
 * virtual display at the encoder's surface and sends the region. A loop then sends a heartbeat
 * every 5 s and each queued frame, waiting up to 200 ms when the queue is empty. `close` and
 * `setEnabled(false)` stop the current runner; the runner field is cleared only in the task's own
 * cleanup.
 */
package com.elreto.diplus.display.instrument;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.Log;
import android.view.Display;

import com.elreto.diplus.R;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.service.MainService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.instrument.CodecTask;
import app.instrument.H264Encoder;
import app.instrument.InstrumentFlagSupplier;
import app.instrument.InstrumentUsbCheckTask;
import app.instrument.OwnCastConnector;
import app.audio.CallbackDispatcher;

public final class ProjectionService implements AutoCloseable {
    public final MainService service;
    public InstrumentProjectionConfig config = new InstrumentProjectionConfig();
    public String sessionTag = "";
    public volatile int statusRes = R.string.instrument_idle;
    /**
     * Read by `getStatus`; enabling does not start anything, while disabling stops the current
     * task.
     */
    public boolean enabled = true;
    public ProjectionTask runner;

    public ProjectionService(MainService service) {
        this.service = service;
    }

    public synchronized void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            close();
        }
    }

    /**
     * The displays other than the main one that a projection may target, each as displayId and
     * name; our own instrument virtual displays are left out.
     */
    public JSONArray listPhysicalDisplays() {
        JSONArray list = new JSONArray();
        try {
            for (Display d : service.getSystemService(DisplayManager.class).getDisplays()) {
                // Skips null or invalid displays and the default display.
                if (d == null || !d.isValid() || d.getDisplayId() == Display.DEFAULT_DISPLAY) continue;
                String name = d.getName();
                // Skips displays named with the instrument prefix or the public display name.
                if (name != null && (name.startsWith(InstrumentProjectionConfig.DISPLAY_PREFIX)
                        || name.equals(InstrumentProjectionConfig.PUBLIC_DISPLAY_NAME))) continue;
                list.put(new JSONObject().put("displayId", d.getDisplayId()).put("name", name));
            }
        } catch (JSONException e) {
            Log.w("OwnInstrument", "list displays", e);
        }
        return list;
    }

    /** This build pairs with no wear devices: the list is always empty. */
    public JSONObject listWearDevices() {
        try {
            return new JSONObject().put("devices", new JSONArray());
        } catch (JSONException e) {
            return null;
        }
    }

    /** The projection state: enabled, whether frames are being sent, and the status text. */
    public synchronized JSONObject getStatus() {
        try {
            // "sending" is true only while a runner exists and its status is the sending string.
            return new JSONObject().put("enabled", enabled)
                    .put("sending", runner != null && statusRes == R.string.own_instrument_sending)
                    .put("status", service.getString(statusRes));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public synchronized void close() {
        // The status is reset before stopping, so `getStatus` reports idle at once, even though
        // `runner` stays set until the task's `finally` clears it.
        statusRes = R.string.instrument_idle;
        ProjectionTask current = runner;
        if (current != null) {
            current.stop();
        }
    }

    /**
     * One projection run on a given virtual display; `stop` may be called from any thread and ends
     * `run` through its flags and closed resources.
     */
    public final class ProjectionTask implements Runnable {
        public final InstrumentProjectionConfig config;
        public final VirtualDisplay virtualDisplay;
        public final FrameQueue frames = new FrameQueue();
        public volatile Socket socket;
        public volatile boolean stopped;
        /**
         * Refreshed on connect, on each heartbeat and on each frame sent.
         */
        public volatile long lastActivityNanos = System.nanoTime();

        public ProjectionTask(InstrumentProjectionConfig config, VirtualDisplay display) {
            this.config = config;
            virtualDisplay = display;
        }

        /**
         * Closing the queue and the socket lets a loop waiting on frames or blocked in socket I/O
         * return promptly.
         */
        public void stop() {
            stopped = true;
            frames.close();
            Socket sock = socket;
            if (sock != null) {
                try {
                    sock.close();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void run() {
            // The scheduler is created per run and shut down in `finally`.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            H264Encoder encoder = null;
            try {
                statusRes = R.string.own_instrument_connecting;
                InstrumentLink.prepare(new OwnInstrumentPreparation(), service, new InstrumentFlagSupplier(this, 0));
                OwnCastProtocol protocol = OwnCastConnector.connect(service, config.authorization, new InstrumentFlagSupplier(this, 1), new CallbackDispatcher(this, 6));
                encoder = new H264Encoder(config, frames);
                // Setup may take long; checking here keeps a task stopped during connect from
                // attaching the surface.
                if (stopped) {
                    return;
                }
                virtualDisplay.setSurface(encoder.inputSurface);
                // Mode 1 with no region list, using the config's own rectangle and fps.
                protocol.sendRegion(1, null, config.x, config.y, config.width, config.height, config.fps);
                protocol.frameSequence = 0;
                lastActivityNanos = System.nanoTime();
                // Runs `InstrumentUsbCheckTask` mode 0 every 5 s, first after 5 s.
                scheduler.scheduleAtFixedRate(new InstrumentUsbCheckTask(this, 0), 5, 5, TimeUnit.SECONDS);
                long lastHeartbeat = System.nanoTime();
                statusRes = R.string.own_instrument_sending;
                while (!stopped) {
                    // Encoder failures are stored on the encoder and rethrown here, so the catch
                    // below maps them to a status.
                    if (encoder.error != null) {
                        throw encoder.error;
                    }
                    long now = System.nanoTime();
                    // 5,000,000,000 ns is 5 s between heartbeats.
                    if (now - lastHeartbeat >= 5_000_000_000L) {
                        protocol.sendHeartbeat();
                        lastHeartbeat = System.nanoTime();
                        lastActivityNanos = lastHeartbeat;
                    }
                    FrameQueue.Frame frame = frames.pollFrame(now);
                    if (frame != null) {
                        protocol.sendFrame(frame.data, frame.presentationTime, frame.keyFrame);
                        lastActivityNanos = System.nanoTime();
                    } else {
                        boolean keyFrameRequested;
                        synchronized (frames) {
                            keyFrameRequested = frames.needKeyFrame;
                        }
                        // On a key-frame request, `CodecTask` mode 0 is posted to the encoder's
                        // handler.
                        if (keyFrameRequested) {
                            encoder.handler.post(new CodecTask(encoder, 0));
                        }
                        synchronized (frames) {
                            // The check runs under the queue's lock; the 200 ms bound keeps the
                            // loop re-checking `stopped`, heartbeat and encoder errors when no
                            // frame arrives.
                            if (!frames.closed && frames.frames.isEmpty()) {
                                frames.wait(200L);
                            }
                        }
                    }
                }
            } catch (Exception error) {
                // Once `stopped` is set, exceptions from the closed socket or queue are expected,
                // and the status is left as is.
                if (!stopped) {
                    statusRes = error instanceof OwnCastProtocol.Unauthorized
                            ? R.string.own_instrument_unauthorized
                            : error instanceof OwnInstrumentPreparation.MissingUsb
                            ? R.string.instrument_usb_check_cable
                            : R.string.own_instrument_failed;
                    // A missing USB connection also posts `InstrumentUsbCheckTask` mode 1 to the
                    // background.
                    if (error instanceof OwnInstrumentPreparation.MissingUsb) {
                        service.postBackground(new InstrumentUsbCheckTask(this, 1));
                    }
                    Log.w("OwnInstrument", "投屏会话结束: " + error.getClass().getSimpleName());
                }
            } finally {
                stop();
                scheduler.shutdownNow();
                try {
                    // The surface is detached before the encoder that owns it is closed.
                    virtualDisplay.setSurface(null);
                } catch (Exception ignored) {
                }
                if (encoder != null) {
                    encoder.close();
                }
                virtualDisplay.release();
                synchronized (ProjectionService.this) {
                    // Only clears `runner` when it still points at this task, so a newer task
                    // stored meanwhile is kept.
                    if (runner == this) {
                        runner = null;
                    }
                }
            }
        }
    }
}
