/*
 * Runs on an input's worker thread and performs either the start or the release of a
 * BydAvmCameraInput, writing results back into that input's public fields. On start, an input
 * without enabled waits for MainService and its remote host, then asks the host to draw into a
 * Surface built on the input's texture; an input with enabled opens the AVMCamera itself, binds
 * the texture and starts preview. Release calls releaseCamera, which reads those same fields to
 * undo whichever binding was made.
 */
package app.avm.camera;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.service.MainService;

import app.util.AppUtils;

import app.calverel.CameraLoader;

import app.camera.encoder.CameraEventListener;

/**
 * Worker-thread task of a {@link BydAvmCameraInput}: action 0 starts the input,
 * any other action releases it.
 */
public final class CameraTask implements Runnable {

    public final int action;
    public final BydAvmCameraInput self;

    private static final int ACTION_OPEN = 0;

    @Override public void run() {
        switch (action) {
            case ACTION_OPEN:
                BydAvmCameraInput input = self;
                int cameraId = input.cameraId;

                if (!input.enabled) {
                    // Without direct camera access the DiPlus service draws the frames into the texture.
                    SurfaceTexture texture0 = input.texture;
                    boolean drawFrameStarted = false;
                    if (texture0 != null) {
                        DiplusDataService remote = null;
                        long waitStartedAt = System.currentTimeMillis();
                        MainService service;
                        // Wait up to 15 s for the service instance.
                        for (;;) {
                            // The timeout is checked before the read, so once 15 s pass one final
                            // read of the instance is taken and the loop ends even if it is still
                            // null; polling is every 100 ms.
                            if (System.currentTimeMillis() - waitStartedAt >= 15000L) {
                                service = MainService.instance;
                                break;
                            }
                            service = MainService.instance;
                            if (service != null) break;
                            
                            try { Thread.sleep(100); } catch (InterruptedException ignored) {
                                Thread.currentThread().interrupt();
                            }
                        }
                        
                        // With no service, remote stays null and the input falls through to the
                        // disabled exit below.
                        if (service != null) {
                            // Wait up to 30 s for the remote host.
                            long remoteWaitStartedAt = System.currentTimeMillis();
                            while (System.currentTimeMillis() - remoteWaitStartedAt < 30000L) {
                                remote = service.getRemoteHost();
                                if (remote != null) break;
                                try { Thread.sleep(200); } catch (InterruptedException ignored) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                            // One last query after the 30 s loop, polled every 200 ms, ends
                            // without a host.
                            if (remote == null) remote = service.getRemoteHost();
                            
                            if (remote != null) {
                                input.surface = new Surface(texture0);
                                try {
                                    boolean ultraWide = input.useUltraWideEncodingMode();
                                    // Ultra-wide frames are requested with mode -1 instead of the
                                    // input's mode; e.g. 3840x960 on the default camera sends -1.
                                    int modeForDrawFrame = ultraWide ? -1 : input.mode;
                                    input.outputHandle = remote.drawFrame(
                                            input.surface,
                                            cameraId,
                                            modeForDrawFrame,
                                            0
                                    );
                                    
                                    // A handle of 0 or below means the host did not start drawing,
                                    // so the unused surface is released.
                                    input.usingSurface = input.outputHandle > 0;
                                    if (input.usingSurface) {
                                        drawFrameStarted = true;
                                    } else if (input.surface != null) {
                                        try { input.surface.release(); } catch (Throwable ignored) {}
                                        input.surface = null;
                                    }
                                } catch (Throwable e) {
                                    if (input.surface != null) {
                                        try { input.surface.release(); } catch (Throwable ignored) {}
                                        input.surface = null;
                                    }
                                    // Any exception leaves the input with no remote output,
                                    // matching the state releaseCamera treats as idle.
                                    input.outputHandle = -1;
                                    input.usingSurface = false;
                                }
                            }
                        }
                    }
                    if (drawFrameStarted) return;
                }
                // Reached only when drawFrame did not start; a disabled input never opens the
                // camera, it just drops the texture.
                if (!input.enabled) {
                    input.texture = null;
                    return;
                }

                // Relies on start2 having set input.texture; every branch below wraps or binds it.
                input.camera = CameraLoader.openCamera(input.context, input.cameraId);
                if (input.camera == null) {
                    // Texture is cleared before throwing so the failed input holds no reference to
                    // it.
                    input.texture = null;
                    throw new IllegalStateException("open BYD AVMCamera failed, cameraId=" + input.cameraId);
                }

                // Best effort: a rejected frame rate does not stop the start.
                try { input.camera.setCameraFps(25); } catch (Throwable e) {}
        
                input.camera.setEventCallback(new CameraEventListener(input, 1));
                if (input.camera.getCameraId() == 11001) {
                    // Camera 11001 is bound through a preview Surface with the fixed preview id 60000.
                    input.surface = new Surface(input.texture);
                    input.previewId = 60000;
                    input.camera.addPreviewSurface(input.surface, input.previewId);
                } else if (AppUtils.isSdkAtLeast32()) {
                    input.surface = new Surface(input.texture);
                    input.previewId = input.mode;
                    input.camera.addPreviewSurface(input.surface, input.previewId);
                } else {
                    // Older SDKs bind the texture directly; textureAdded tells releaseCamera to
                    // call rmTexture instead of rmPreviewSurface.
                    input.camera.addTexture(input.texture, input.mode);
                    input.camera.setTexture(input.texture, input.mode);
                    input.textureAdded = true;
                }
        
                if (!input.camera.isPreview()) {
                    input.camera.startPreview();
                }
                // Set even when preview was already running, so releaseCamera always calls
                // stopPreview.
                input.previewing = true;
                break;
            default:
                // Every action other than 0 is treated as release.
                self.releaseCamera();
                break;
        }

    }

    public CameraTask(BydAvmCameraInput self, int action) { this.action = action;this.self = self; }
}
