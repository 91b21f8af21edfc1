/*
 * Lets the user choose a fisheye dewarp view (yaw, pitch, fov, roll) for one of four cameras with
 * drag, rotate and pinch gestures over a live corrected preview. Without a linked command it keeps
 * angles per camera in shared preferences and copies a built command to the clipboard; with one,
 * it edits that command's view and returns the result to the caller. Gestures on the UI thread
 * replace entries in views and call dispatchRender, which hands the newest RenderRequest to a
 * single-thread executor; buildDewarp runs there and onDewarpReady applies the result back on the
 * UI thread. The first load follows onServiceReady, requestLoad, loadNative, onDewarpReady, then
 * startCamera. The requestId counter marks work as stale, so results and camera starts carrying an
 * older id are dropped.
 */
package com.elreto.diplus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.tordedex.FisheyeCommand;
import app.tordedex.ViewAngles;
import app.calverel.CameraLoader;
import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;
import com.elreto.diplus.databinding.ActivityFisheyeViewSelectorBinding;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.so.FisheyeMeshBuilder;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class FisheyeViewSelectorActivity extends BindActivity {
    /**
     * Toggle button ids in camera index order (0 to 3); cameraIndex indexes this array and
     * cameraId() maps a button id back to its position.
     */
    public static final int[] cameraIds = {
            R.id.cameraFront,
            R.id.cameraRear,
            R.id.cameraLeft,
            R.id.cameraRight
    };

    /**
     * One worker thread serializes mesh builds with camera attach and release, so startCamera and
     * releaseCamera never overlap on the stream fields.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory(2));
    /**
     * Holds only the newest unbuilt request; a newer gesture overwrites an older one, so fast
     * drags collapse into a single build.
     */
    public final AtomicReference<RenderRequest> pendingRequest = new AtomicReference<>();
    /**
     * True while a drainRender pass is queued or running, so dispatchRender schedules at most one
     * at a time.
     */
    public final AtomicBoolean renderBusy = new AtomicBoolean();
    /**
     * One set of angles per camera; entries are replaced with new ViewAngles objects rather than
     * changed in place.
     */
    public final ViewAngles[] views = new ViewAngles[4];
    public ActivityFisheyeViewSelectorBinding binding;
    public ScaleGestureDetector scaleDetector;
    public SharedPreferences prefs;

    /**
     * Filled only by parseLinkedCommand; outside linked mode these defaults still go into every
     * buildCommand call.
     */
    public boolean linkedMode;
    public int dewarpModel = 0;
    public int linkedWidth;
    public int linkedHeight;
    public double[] linkedViews = new double[0];
    public double linkedFov;
    public boolean linkedFlag = true;
    public boolean linkedOverview;
    public float cropScale;
    public float aspectRatio;
    public Rect sourceRect;

    public Rect targetRect;
    /**
     * Volatile because the executor reads it when checking whether queued work is still current.
     */
    public volatile int cameraIndex;
    /**
     * Generation counter raised by each load, each camera switch after the first load and destroy;
     * onDewarpReady, onError and startCamera compare against it.
     */
    public volatile int requestId;
    /**
     * A value above zero means a stream is attached; startCamera will not attach another until
     * releaseCamera resets it to 0.
     */
    public int cameraStreamId;
    public IMainService cameraSession;
    public int sourceWidth;
    public int sourceHeight;
    public int rotation;
    public boolean mirrored;
    public Rect cropRect;

    /**
     * Written on the UI thread by setPreviewSurface and read on the executor by startCamera.
     */
    public volatile Surface previewSurface;
    public FisheyeGridParam gridParam;

    public float touchX;
    public float touchY;
    /**
     * False while a second finger is down, so a pinch does not also pan the view.
     */
    public boolean touchActive;
    /**
     * Set when the angles change after a touch down; ACTION_UP and ACTION_CANCEL save only when it
     * is set.
     */
    public boolean viewDirty;
    public boolean overviewMode;
    public boolean rotateMode;
    /**
     * Suppresses the camera and view toggle listeners while onCreate checks the initial buttons.
     */
    public boolean restoring;
    /**
     * Allows one automatic retry per run of failures; onError resets it after giving up.
     */
    public int retryCount;

    /**
     * Set by onStart and cleared by onStop and onDestroy; startCamera attaches nothing while it is
     * false.
     */
    public volatile boolean resumed;
    public volatile boolean destroyed;
    public boolean glReady;
    /**
     * Set once the first dewarp succeeds; before that, gestures and camera switches start a load
     * instead of a render.
     */
    public volatile boolean viewReady;
    public volatile boolean loading;

    /**
     * Given to the preview in onDewarpReady; each appearance or loss of the texture swaps the
     * camera's target surface.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            setPreviewSurface(new Surface(surface));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            setPreviewSurface(null);
            // Returning true lets the TextureView release its SurfaceTexture itself; the Surface
            // wrapping it is released on the executor by setPreviewSurface.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.bootstrap(getApplicationContext());
        binding = ActivityFisheyeViewSelectorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        prefs = getSharedPreferences("fisheye_view_selector", MODE_PRIVATE);
        // Saved angles live under keys such as camera_2_fov; a missing key falls back to yaw 0,
        // pitch 0, fov 110, roll 0.
        for (int i = 0; i < views.length; i++) {
            final String prefix = "camera_" + i + "_";
            views[i] = new ViewAngles(
                    prefs.getFloat(prefix + "yaw", 0f),
                    prefs.getFloat(prefix + "pitch", 0f),
                    prefs.getFloat(prefix + "fov", 110f),
                    prefs.getFloat(prefix + "roll", 0f));
        }
        // The extra is 1-based with default 1, clamped to 0..3: camera 3 gives index 2, 0 gives 0
        // and 9 gives 3.
        cameraIndex = Math.max(0, Math.min(3, getIntent().getIntExtra("camera", 1) - 1));
        // May overwrite cameraIndex and the angles from the linked command; on false the activity
        // has already finished, so setup stops here.
        if (!parseLinkedCommand(getIntent().getStringExtra("linked_command"))) {
            return;
        }
        // The interaction mode listener does not check this flag, so checking modeDrag here also
        // sets rotateMode to false.
        restoring = true;
        binding.cameraToggle.check(cameraIds[cameraIndex]);
        binding.viewToggle.check(R.id.viewCorrected);
        binding.interactionMode.check(R.id.modeDrag);
        restoring = false;
        // In linked mode the camera is fixed, Apply replaces Copy and Close becomes Cancel.
        if (linkedMode) {
            binding.close.setText(R.string.fisheye_selector_cancel);
            binding.copyCommand.setVisibility(View.GONE);
            binding.applySelection.setVisibility(View.VISIBLE);
            for (int i = 0; i < binding.cameraToggle.getChildCount(); i++) {
                binding.cameraToggle.getChildAt(i).setEnabled(false);
            }
            binding.linkedContext.setVisibility(View.VISIBLE);
            // Model 1 shows the pi label, 2 the cv label and any other value the oem label.
            binding.linkedContext.setText(getString(
                    R.string.fisheye_selector_linked_context,
                    getString(dewarpModel == 1
                            ? R.string.fisheye_dewarp_model_pi
                            : dewarpModel == 2
                            ? R.string.fisheye_dewarp_model_cv
                            : R.string.fisheye_dewarp_model_oem),
                    getString(R.string.fisheye_selector_manual_fov_note)));
        }
        binding.close.setOnClickListener(view -> finish());
        binding.cameraToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (restoring || !isChecked) {
                return;
            }
            if (linkedMode) {
                // Re-checking the current button undoes a switch while the camera is fixed.
                group.check(cameraIds[cameraIndex]);
                return;
            }
            // Saves the outgoing camera's angles before cameraIndex moves to the new one.
            saveView(cameraIndex);
            cameraIndex = cameraId(checkedId);
            viewDirty = false;
            updateValuesText();
            // After the first load the new camera's mesh is built and the stream moved to it on the
            // executor; a new request id makes work for the old camera stale.
            if (viewReady) {
                final int id = ++requestId;
                executor.execute(new androidx.media3.common.util.b(this, new RenderRequest(id, cameraIndex, views[cameraIndex], sourceWidth, sourceHeight), id, 4));
            } else {
                requestLoad();
            }
        });
        binding.viewToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (restoring || !isChecked) {
                return;
            }
            // Overview shows the uncorrected source: applyRenderParams then passes no grid,
            // rotation 0, no mirroring and no crop.
            overviewMode = checkedId == R.id.viewOverview;
            updateHint();
            applyRenderParams();
        });
        binding.interactionMode.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            rotateMode = checkedId == R.id.modeRotate;
            updateHint();
        });
        binding.reset.setOnClickListener(view -> {
            // Resets to the same defaults onCreate uses for a missing preference and saves them at
            // once.
            views[cameraIndex] = new ViewAngles(0.0, 0.0, 110.0, 0.0);
            viewDirty = true;
            saveView(cameraIndex);
            updateValuesText();
            dispatchRender();
        });
        binding.copyCommand.setOnClickListener(view -> {
            // Copying is ignored until the first load has succeeded.
            if (viewReady) {
                getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("fisheye-view", FisheyeCommand.buildOpenCommand(cameraIndex, 21,
                        false, null, 0, false, null, null, null, buildCommand(views[cameraIndex]), 0d)));
                Toast.makeText(this, R.string.fisheye_selector_copied, Toast.LENGTH_SHORT).show();
            }
        });
        binding.applySelection.setOnClickListener(view -> applyLinkedView());
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Linked mode consumes the pinch without changing the field of view.
                if (linkedMode) {
                    return true;
                }
                final ViewAngles angles = views[cameraIndex];
                // Dividing by the scale factor narrows the view when spreading fingers: factor
                // 1.25 turns fov 110 into 88, factor 0.8 turns it into 137.5. No range limit is
                // applied here.
                views[cameraIndex] = new ViewAngles(angles.yaw, angles.pitch,
                        angles.fov / detector.getScaleFactor(), angles.roll);
                viewDirty = true;
                updateValuesText();
                dispatchRender();
                return true;
            }
        });
        // Both the preview and the overlay on top of it feed the same handler; returning true
        // keeps the rest of the gesture coming.
        binding.preview.setOnTouchListener((view, event) -> {
            handleTouch(view, event);
            return true;
        });
        binding.selectionOverlay.setOnTouchListener((view, event) -> {
            handleTouch(view, event);
            return true;
        });
        updateValuesText();
        binding.status.setText(R.string.fisheye_selector_status_loading);
        // Each layout pass refits the preview frame inside the container using the source or
        // window aspect.
        binding.previewContainer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updatePreviewSize(right - left, bottom - top));
    }

    @Override
    public final void onStart() {
        super.onStart();
        resumed = true;
        if (viewReady) {
            final int id = requestId;
            final int camera = cameraIndex;
            executor.execute(() -> startCamera(id, camera));
        }
    }

    @Override
    public final void onServiceReady() {
        // requestLoad returns early while service is null, so this is where the first load can
        // start.
        runOnUiThread(this::requestLoad);
    }

    public final void handleTouch(View view, MotionEvent event) {
        // Stops parent views from taking over the gesture partway through a drag.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // The scale detector sees every event first so isInProgress can block dragging during a
        // pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                viewDirty = false;
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchActive && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    final float nextX = event.getX();
                    final float nextY = event.getY();
                    if (rotateMode) {
                        // A drag over the full view height turns the roll by 180 degrees
                        ViewAngles angles = views[cameraIndex];
                        // A vertical drag of 250 px in a 1000 px tall view adds 45 degrees of
                        // roll.
                        final double rollDelta = nextY - touchY;
                        final int height = view.getHeight();
                        // Skips a zero-height view, where the division would not give a usable
                        // angle.
                        if (height > 0 && Double.isFinite(rollDelta)) {
                            angles = new ViewAngles(angles.yaw, angles.pitch, angles.fov,
                                    angles.roll + rollDelta * 180.0 / height);
                        }
                        views[cameraIndex] = angles;
                    } else if (linkedOverview) {
                        // Crop sizes are divided by 100 to scale screen motion, so a crop 50 wide
                        // gives 0.5; overview or no crop uses 1.
                        final double cropScreenScaleX = overviewMode || cropRect == null
                                ? 1d : cropRect.width() / 100d;
                        final double cropScreenScaleY = overviewMode || cropRect == null
                                ? 1d : cropRect.height() / 100d;
                        // Uses the source aspect when its size is known and falls back to the
                        // touched view's own aspect.
                        final double sourceAspect = sourceWidth > 0 && sourceHeight > 0
                                ? (double) sourceWidth / sourceHeight
                                : (double) view.getWidth() / view.getHeight();
                        views[cameraIndex] = views[cameraIndex].reprojectView(
                                nextX - touchX,
                                nextY - touchY,
                                view.getWidth(),
                                view.getHeight(),
                                sourceAspect,
                                overviewMode ? 0 : rotation,
                                !overviewMode && mirrored,
                                cropScreenScaleX,
                                cropScreenScaleY);
                    } else {
                        // Outside a linked overview the drag is mapped with the view's own aspect,
                        // no rotation, no mirroring and unit scales.
                        views[cameraIndex] = views[cameraIndex].reprojectView(
                                nextX - touchX,
                                nextY - touchY,
                                view.getWidth(),
                                view.getHeight(),
                                (double) view.getWidth() / view.getHeight(),
                                0,
                                false,
                                1d,
                                1d);
                    }
                    // Moves the anchor so the next move is measured from here, not from the first
                    // touch.
                    touchX = nextX;
                    touchY = nextY;
                    viewDirty = true;
                    updateValuesText();
                    dispatchRender();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchActive = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When two pointers become one, re-anchor on the one that stays (index 1 if index
                // 0 lifts, else 0) so the view does not jump; with three or more nothing changes.
                if (event.getPointerCount() - 1 == 1) {
                    final int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    touchX = event.getX(remaining);
                    touchY = event.getY(remaining);
                    touchActive = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchActive = false;
                if (viewDirty) {
                    saveView(cameraIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same as the clipboard command except for -1 in place of 0, returned under result_command
     * before closing.
     */
    private void applyLinkedView() {
        if (linkedMode) {
            final Intent result = new Intent().putExtra("result_command", FisheyeCommand.buildOpenCommand(cameraIndex, 21,
                    false, null, -1, false, null, null, null, buildCommand(views[cameraIndex]), 0d));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Allows one first load at a time, and none after the first succeeds; the new id makes results
     * from any earlier attempt stale.
     */
    public final void requestLoad() {
        if (destroyed || viewReady || loading || service == null) {
            return;
        }
        loading = true;
        runOnUiThread(() -> status(R.string.fisheye_selector_status_loading, R.color.modern_text_secondary));
        final int id = ++requestId;
        executor.execute(() -> loadNative(id));
    }

    /**
     * Runs on the executor. On success the UI thread marks the view ready, applies the result and
     * queues the camera start with the same id; on failure onError is told to offer a fallback
     * only for model 0.
     */
    private void loadNative(int id) {
        try {
            final RenderRequest request = new RenderRequest(id, cameraIndex, views[cameraIndex],
                    sourceWidth, sourceHeight);
            final DewarpResult dewarp = buildDewarp(request);
            runOnUiThread(() -> {
                loading = false;
                viewReady = true;
                onDewarpReady(request, dewarp);
                if (!destroyed) {
                    executor.execute(() -> startCamera(id, request.cameraIndex));
                }
            });
        } catch (Throwable throwable) {
            runOnUiThread(() -> onError(id, throwable, dewarpModel == 0));
        }
    }

    /**
     * Builds the view command, asks the native builder for a mesh using the cache folder under the
     * app root and the source size and aspect, then warps the grid with the linked source and
     * target rectangles, which only parseLinkedCommand sets.
     */
    public final DewarpResult buildDewarp(RenderRequest request) {
        String command = buildCommand(request.viewAngles);
        String cachePath = new File(AppUtils.rootPath, "vandiplus/cache/pano").getAbsolutePath();
        FisheyeMeshBuilder.MeshData mesh = FisheyeMeshBuilder.buildMesh(command, cachePath, request.cameraIndex, request.sourceWidth, request.sourceHeight, (float) request.sourceWidth / request.sourceHeight, true);
        FisheyeGridParam param = new FisheyeGridParam(33, 19, mesh.vertices, mesh.auxVertices)
                .warpOutputQuadrilateral(sourceRect, targetRect);
        return new DewarpResult(mesh.vertices, mesh.auxVertices, param);
    }

    public final String buildCommand(ViewAngles angles) {
        // Outside linked mode this uses model 0, zero width and height, an empty view list, flag
        // true and fov 0 alongside the chosen angles.
        return FisheyeCommand.dewarpWithViewAxes(dewarpModel, linkedWidth, linkedHeight, linkedViews, false, linkedFlag, angles.fov, angles.yaw, angles.pitch, angles.roll, linkedFov, linkedOverview);
    }

    public final void onDewarpReady(RenderRequest request, DewarpResult result) {
        // Drops results that were built for an older id or another camera, or that arrive after
        // destroy.
        if (destroyed || request.requestId != requestId || request.cameraIndex != cameraIndex) {
            return;
        }
        gridParam = result.gridParam;
        binding.selectionOverlay.setLandmarks(result.vertices, result.auxVertices);
        // The GL preview is created from the first accepted result; later results only update its
        // parameters through applyRenderParams.
        if (!glReady) {
            // The GL preview is set up once; its camera surface comes back through surfaceListener.
            binding.preview.initFisheye(surfaceListener, overviewMode ? 0 : rotation, !overviewMode && mirrored,
                    overviewMode ? null : gridParam, sourceWidth, sourceHeight, overviewMode ? 0f : cropScale, overviewMode ? null : cropRect);
            glReady = true;
        }
        applyRenderParams();
        binding.copyCommand.setEnabled(true);
        binding.applySelection.setEnabled(true);
        runOnUiThread(() -> status(R.string.fisheye_selector_status_ready, R.color.modern_success));
    }

    /**
     * Handles failed loads and renders on the UI thread. A stale id starts a fresh load instead of
     * reporting, which does nothing once the view is ready. The first current failure retries
     * after 500 ms; the next shows the message and resets the counter.
     */
    public final void onError(int id, Throwable throwable, boolean suggestFallback) {
        if (destroyed) {
            return;
        }
        loading = false;
        if (id != requestId) {
            requestLoad();
            return;
        }
        if (retryCount < 1) {
            retryCount++;
            binding.getRoot().postDelayed(() -> requestLoad(), 500L);
            return;
        }
        retryCount = 0;
        String errorMsg = FisheyeErrorMessages.buildErrorMessage(this, throwable);
        runOnUiThread(() -> status(errorMsg, R.color.modern_danger));
        // Only a linked, OEM-model failure offers the dialog to switch model or retry.
        if (suggestFallback && linkedMode) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.fisheye_selector_oem_failed_title)
                    .setMessage(R.string.fisheye_selector_oem_failed_message)
                    .setPositiveButton(R.string.fisheye_selector_choose_pi_cv, new ViewSelectorDialogListener(this, 0))
                    .setNegativeButton(R.string.fisheye_selector_retry, new ViewSelectorDialogListener(this, 1))
                    .setCancelable(false)
                    .show();
        }
    }

    private void status(int textRes, int colorRes) {
        binding.status.setText(textRes);
        binding.status.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    private void status(String text, int colorRes) {
        binding.status.setText(text);
        binding.status.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * Before the first load this only starts loading. Afterwards it overwrites the pending request
     * and schedules a drain if none is queued or running.
     */
    public final void dispatchRender() {
        if (destroyed) {
            return;
        }
        if (!viewReady) {
            if (!loading) {
                requestLoad();
            }
            return;
        }
        pendingRequest.set(new RenderRequest(requestId, cameraIndex, views[cameraIndex], sourceWidth, sourceHeight));
        if (renderBusy.compareAndSet(false, true)) {
            executor.execute(this::drainRender);
        }
    }

    /**
     * Builds the newest request until none is left. After clearing renderBusy it checks again,
     * because dispatchRender may have set a request just after getAndSet returned null while
     * renderBusy still read true.
     */
    private void drainRender() {
        while (!destroyed) {
            final RenderRequest buildingRequest = pendingRequest.getAndSet(null);
            if (buildingRequest == null) {
                renderBusy.set(false);
                if (pendingRequest.get() != null && renderBusy.compareAndSet(false, true)) {
                    executor.execute(this::drainRender);
                }
                return;
            }
            try {
                final DewarpResult result = buildDewarp(buildingRequest);
                runOnUiThread(() -> onDewarpReady(buildingRequest, result));
            } catch (Throwable throwable) {
                // Render failures never offer the model fallback dialog.
                runOnUiThread(() -> onError(buildingRequest.requestId, throwable, false));
            }
        }
    }

    /**
     * After destroy a new surface is released at once. Otherwise the swap is immediate, while
     * releasing the stream, releasing the old surface and restarting on the new one happen in that
     * order on the executor.
     */
    public final void setPreviewSurface(Surface surface) {
        if (destroyed) {
            if (surface != null) {
                surface.release();
            }
            return;
        }
        final Surface oldSurface = previewSurface;
        previewSurface = surface;
        final int id = requestId;
        final int camera = cameraIndex;
        executor.execute(() -> {
            releaseCamera();
            if (oldSurface != null) {
                oldSurface.release();
            }
            startCamera(id, camera);
        });
    }

    public final void startCamera(int id, int camera) {
        final Surface surface = previewSurface;
        final IMainService session = service;
        // Runs on the executor and needs started, alive, loaded, a surface, a service, a current
        // id and camera, and no attached stream.
        if (!resumed || destroyed || !viewReady || surface == null || session == null || id != requestId || camera != cameraIndex || cameraStreamId > 0) {
            return;
        }
        try {
            CameraLoader.getCameraInfo(this);
            final int previewSize = CameraLoader.cameraId;
            // Indexes 0 to 3 pick the AppUtils camera ids; any other index passes 0.
            final int cameraId = camera == 0 ? AppUtils.cameraIdMain : camera == 1 ? AppUtils.cameraIdA : camera == 2 ? AppUtils.cameraIdB : camera == 3 ? AppUtils.cameraIdC : 0;
            final int streamId = session.attachSurface(surface, previewSize, cameraId, 0);
            // The attach call can take time; if the activity stopped or the request went stale
            // meanwhile, the new stream is detached by setting its surface to null.
            if (!resumed || destroyed || id != requestId || camera != cameraIndex) {
                if (streamId > 0) {
                    session.updateSurface(streamId, null);
                }
                return;
            }
            cameraSession = session;
            cameraStreamId = streamId;
            // A non-positive stream id is stored as well, so releaseCamera skips it, and the user
            // sees a camera error.
            if (streamId <= 0 && id == requestId && camera == cameraIndex) {
                runOnUiThread(() -> status(R.string.fisheye_selector_status_camera_error, R.color.modern_danger));
            }
        } catch (Throwable throwable) {
            if (id == requestId && camera == cameraIndex) {
                String errorMsg = FisheyeErrorMessages.buildErrorMessage(this, throwable);
                runOnUiThread(() -> status(errorMsg, R.color.modern_danger));
            }
        }
    }

    /**
     * Detaches the stream by giving it a null surface; errors are ignored and the fields are
     * cleared even then, so startCamera can attach again.
     */
    public final void releaseCamera() {
        try {
            if (cameraStreamId > 0 && cameraSession != null) {
                cameraSession.updateSurface(cameraStreamId, null);
            }
        } catch (Throwable ignored) {
        }
        cameraStreamId = 0;
        cameraSession = null;
    }

    public final void applyRenderParams() {
        if (!glReady) {
            return;
        }
        // Overview turns off correction, rotation, mirroring and crop; the corrected view uses the
        // values from the linked command.
        binding.preview.setRenderParams(overviewMode ? null : gridParam, overviewMode ? 0 : rotation, !overviewMode && mirrored, overviewMode ? null : cropRect, overviewMode ? 0f : cropScale);
    }

    /**
     * Fits the frame inside the container at the chosen aspect. With 1080x800 and ratio 16/9 the
     * height is 608, giving 1080x608; with 1080x500 the height caps at 500 and the width becomes
     * 889.
     */
    public final void updatePreviewSize(int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0 || sourceWidth <= 0 || sourceHeight <= 0) {
            return;
        }
        float ratio = overviewMode || aspectRatio <= 0f ? (float) sourceWidth / sourceHeight : aspectRatio;
        int width = maxWidth;
        int height = Math.round(width / ratio);
        if (height > maxHeight) {
            height = maxHeight;
            width = Math.round(height * ratio);
        }
        binding.previewFrame.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    /**
     * A null command means standalone mode. A command without a dewarp part, with automatic fov or
     * without an axes view is rejected; that and any IllegalArgumentException from parsing show a
     * toast and finish.
     */
    private boolean parseLinkedCommand(String command) {
        try {
            if (command == null) {
                return true;
            }
            final FisheyeCommand.ParsedCommand parsed = FisheyeCommand.parseCommand(command);
            if (parsed.dewarpCommand == null || parsed.fovAuto || !parsed.axesView) {
                throw new IllegalArgumentException("linked view");
            }
            linkedMode = true;
            cameraIndex = parsed.direction;
            dewarpModel = parsed.model;
            linkedWidth = parsed.width;
            linkedHeight = parsed.height;
            // The coefficients are cloned so the parsed command and these settings never share an
            // array.
            linkedViews = parsed.coefficients == null ? new double[0] : parsed.coefficients.clone();
            linkedFov = parsed.maxAngle;
            linkedFlag = true;
            linkedOverview = parsed.rimExtended;
            // A negative parsed rotation falls back on the direction: 2 gives 270, 3 gives 90,
            // anything else 0.
            rotation = parsed.rotation >= 0 ? parsed.rotation : parsed.direction == 2 ? 270 : parsed.direction == 3 ? 90 : 0;
            mirrored = parsed.mirrored;
            cropRect = parsed.cropRect == null ? null : new Rect(parsed.cropRect);
            sourceRect = parsed.quadFrom == null ? null : new Rect(parsed.quadFrom);
            targetRect = parsed.quadTo == null ? null : new Rect(parsed.quadTo);
            cropScale = (float) parsed.radius;
            // Without window bounds the ratio is 0, so updatePreviewSize uses the source aspect
            // instead.
            aspectRatio = parsed.windowBounds == null ? 0f : (float) parsed.windowBounds.width() / parsed.windowBounds.height();
            views[cameraIndex] = new ViewAngles(parsed.yaw, parsed.pitch, parsed.fov, parsed.roll);
            return true;
        } catch (IllegalArgumentException ignored) {
            Toast.makeText(this, R.string.fisheye_selector_input_invalid, Toast.LENGTH_LONG).show();
            finish();
            return false;
        }
    }

    public final void updateValuesText() {
        ViewAngles angles = views[cameraIndex];
        binding.viewValues.setText(getString(R.string.fisheye_selector_values, angles.fov, angles.yaw, angles.pitch, angles.roll));
    }

    public final void updateHint() {
        binding.gestureHint.setText(rotateMode ? overviewMode ? R.string.fisheye_selector_overview_rotate_hint : R.string.fisheye_selector_rotate_hint : overviewMode ? R.string.fisheye_selector_overview_hint : R.string.fisheye_selector_gesture_hint);
    }

    /**
     * Linked mode never writes preferences, so editing a linked command leaves the standalone
     * angles alone; doubles are stored as floats.
     */
    public final void saveView(int index) {
        if (linkedMode) {
            return;
        }
        ViewAngles view = views[index];
        String prefix = "camera_" + index + "_";
        prefs.edit().putFloat(prefix + "yaw", (float) view.yaw).putFloat(prefix + "pitch", (float) view.pitch).putFloat(prefix + "fov", (float) view.fov).putFloat(prefix + "roll", (float) view.roll).apply();
    }

    /**
     * An unknown button id falls back to camera 0.
     */
    private int cameraId(int id) {
        for (int i = 0; i < cameraIds.length; i++) {
            if (cameraIds[i] == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public final void onStop() {
        // Clearing resumed first stops any startCamera still queued from attaching, and the
        // release runs after it on the executor.
        resumed = false;
        saveView(cameraIndex);
        executor.execute(this::releaseCamera);
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Raising requestId and clearing the pending request make all queued builds and camera
        // starts stale before the executor shuts down.
        destroyed = true;
        resumed = false;
        requestId++;
        pendingRequest.set(null);
        final Surface surface = previewSurface;
        previewSurface = null;
        executor.execute(() -> {
            releaseCamera();
            if (surface != null) {
                surface.release();
            }
        });
        // shutdown still runs the release task queued just above it and accepts no later tasks.
        executor.shutdown();
        if (glReady) {
            binding.preview.release();
        }
        super.onDestroy();
    }

    /**
     * Snapshot of what one build needs, so the worker never reads fields that gestures may change
     * meanwhile.
     */
    public static final class RenderRequest {
        public final int requestId;
        public final int cameraIndex;
        public final ViewAngles viewAngles;
        public final int sourceWidth;
        public final int sourceHeight;

        public RenderRequest(int id, int camera, ViewAngles angles, int width, int height) {
            requestId = id;
            cameraIndex = camera;
            viewAngles = angles;
            sourceWidth = width;
            sourceHeight = height;
        }
    }

    /**
     * Mesh vertices for the selection overlay together with the grid the preview draws with.
     */
    public static final class DewarpResult {
        public final float[] vertices;
        public final float[] auxVertices;
        public final FisheyeGridParam gridParam;

        public DewarpResult(float[] mainVertices, float[] auxiliaryVertices, FisheyeGridParam param) {
            vertices = mainVertices;
            auxVertices = auxiliaryVertices;
            gridParam = param;
        }
    }
}
