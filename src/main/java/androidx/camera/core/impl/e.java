package androidx.camera.core.impl;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import app.command.ObjectEnvelope;
import app.display.BydSeekTask;
import app.display.PreviewLoader;
import app.instrument.InstrumentController;
import app.util.AppUtils;

import com.elreto.diplus.cmd.ParkedScreenCommand;
import com.elreto.diplus.databinding.FloatingParkedScreenBinding;
import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.SystemSettingsConsumer;
import com.elreto.diplus.ui.modern.usage.BatteryCellDialogFragment;

/**
 * App code (a kind-switch Runnable that an optimizer placed in this library package): each kind is
 * one step for its owner with a number (a time, an id, a generation) and a value captured when it
 * was posted. Kinds whose step is not written here throw, so a caller using one is seen at once.
 */
public final class e implements Runnable {
    public final Object owner;
    public final long number;
    public final Object value;
    public final Object extra;
    public final int kind;

    public e(Object owner, long number, Object value, int kind) {
        this.owner = owner;
        this.number = number;
        this.value = value;
        this.extra = null;
        this.kind = kind;
    }

    public e(Object owner, Object value, long number, int kind) {
        this.owner = owner;
        this.number = number;
        this.value = value;
        this.extra = null;
        this.kind = kind;
    }

    public e(Object owner, Object value, Object extra, int kind) {
        this.owner = owner;
        this.number = 0L;
        this.value = value;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 5: {
                // A parked-screen request of the logic host reached the main thread (number: its
                // token, value: the encoded ParkedScreenCommand). It replaces what was loading or
                // shown; its picture, which the data service hands by the token, is read on the
                // loader's thread (binder and file reads), then shown over the screen for the
                // command's seconds. The data service hears whether it shows (BydSeekTask 1 or 0).
                PreviewLoader hub = (PreviewLoader) owner;
                ParkedScreenCommand command = (ParkedScreenCommand) ObjectEnvelope.decode((String) value);
                if (hub.cancelled || command == null) {
                    return;
                }
                hub.stop(false);
                DiplusDataService dds = hub.service.getRemote();
                if (dds != hub.bydService) {
                    if (hub.bydService != null) {
                        hub.bydService.asBinder().unlinkToDeath(hub.deathHandler, 0);
                    }
                    hub.bydService = dds;
                    try {
                        if (dds != null) dds.asBinder().linkToDeath(hub.deathHandler, 0);
                    } catch (RemoteException gone) {
                        hub.bydService = null;
                    }
                }
                hub.pendingPosition = number;
                hub.executor.execute(() -> {
                    Bitmap picture = null;
                    boolean loaded = command.imageType == ParkedScreenCommand.IMAGE_NONE;
                    if (!loaded && hub.pendingPosition == number) {
                        DisplayMetrics screen = AppUtils.getRealMetrics2(hub.service);
                        try (ParcelFileDescriptor descriptor = dds.openStream(number)) {
                            picture = PreviewLoader.decodeSampled(descriptor, screen.widthPixels, screen.heightPixels);
                            loaded = picture != null;
                        } catch (Exception unreadable) {
                            Log.w("diplus", "parked screen picture: " + unreadable);
                        }
                    }
                    Bitmap shown = picture;
                    boolean show = loaded;
                    hub.mainHandler.post(() -> {
                        // A newer request or a stop has taken its place meanwhile.
                        if (hub.pendingPosition != number) {
                            return;
                        }
                        hub.pendingPosition = 0L;
                        FloatingParkedScreenBinding binding = null;
                        if (show) {
                            try {
                                binding = FloatingParkedScreenBinding.inflate(LayoutInflater.from(hub.service));
                                binding.imageView.setImageBitmap(shown);
                                binding.closeButton.setOnClickListener(v -> hub.stop(false));
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1,
                                        Build.VERSION.SDK_INT >= 26 ? 2038 : 2002,
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                        PixelFormat.TRANSLUCENT);
                                hub.service.getSystemService(WindowManager.class).addView(binding.getRoot(), params);
                            } catch (RuntimeException refused) {
                                Log.w("diplus", "parked screen window: " + refused);
                                binding = null;
                            }
                        }
                        if (binding == null) {
                            SafeRunner.runQuietly(new BydSeekTask(0, number, hub.bydService));
                            return;
                        }
                        hub.parkedBinding = binding;
                        hub.pendingDuration = number;
                        hub.mainHandler.postDelayed(hub.stopTask, command.seconds * 1000L);
                        SafeRunner.runQuietly(new BydSeekTask(1, number, hub.bydService));
                    });
                });
                return;
            }
            case 6: {
                // The mode list of the queued capture (value) reached the service thread; it is
                // used only while the controller is still on the generation it was read for.
                InstrumentController controller = (InstrumentController) owner;
                synchronized (controller) {
                    controller.captureQueued = false;
                    if (number != controller.generation || value == null) {
                        return;
                    }
                }
                try {
                    controller.setExternalWindows((int[]) value);
                } catch (IllegalArgumentException rejected) {
                    Log.w("diplus", "external windows: " + rejected.getMessage());
                }
                return;
            }
            case 7: {
                // The queued cleanup runs on the worker: GPS history older than the cutoff.
                PersistentTelemetryHost host = (PersistentTelemetryHost) owner;
                PersistentTelemetryHost.CleanupTask task = (PersistentTelemetryHost.CleanupTask) value;
                task.startedAtMs = System.currentTimeMillis();
                try {
                    task.state = "RUNNING";
                    task.result = host.gpsSource.cleanup(number);
                    task.state = "SUCCESS";
                } catch (Throwable throwable) {
                    task.state = "FAILED";
                    task.message = String.valueOf(throwable.getMessage());
                } finally {
                    task.finishedAtMs = System.currentTimeMillis();
                }
                return;
            }
            case 8: {
                // The new binder is in place: the waiting step runs if this binder is still current.
                LogicServiceClient client = (LogicServiceClient) owner;
                Runnable pending;
                synchronized (client) {
                    if (client.generation != number || client.binder != (IBinder) value) {
                        return;
                    }
                    pending = client.pendingRunnable;
                    client.pendingRunnable = null;
                }
                if (pending != null) {
                    pending.run();
                }
                return;
            }
            case 9: {
                // An agent action from the logic host reached the service thread; its category
                // picks the handler (the sub-action is its type).
                MainService service = ((MainService.MainServiceBinder) owner).getService();
                AgentAction action = (AgentAction) value;
                switch (action.category) {
                    case 1: service.handleVoiceAction(action); return;
                    // A command's "TOAST:" text (the host's showToast).
                    case 2: android.widget.Toast.makeText(service, action.text, android.widget.Toast.LENGTH_SHORT).show(); return;
                    case 3: service.launchApp(action.text); return;
                    case 5: MainService.performAccessibilityAction(action); return;
                    case 6: service.handleDisplayAction(action); return;
                    case 9: service.handleSystemAction(action); return;
                    default: Log.w("diplus", "agent action without a handler: " + action.category + "/" + action.type);
                }
                return;
            }
            case 12:
                // A command's state is polled on the poller's thread until it finishes.
                ((ModernSystemSettingsDialogFragment.CommandStatusPoller) owner)
                        .queryUntilDone(number, 0, (SystemSettingsConsumer) value);
                return;
            case 13: {
                // The action runs only while the read session it was posted under is current.
                BatteryCellDialogFragment fragment = (BatteryCellDialogFragment) owner;
                if (fragment.sessionId == number) {
                    ((Runnable) value).run();
                }
                return;
            }
            default:
                throw new IllegalStateException("no step for kind " + kind);
        }
    }
}
