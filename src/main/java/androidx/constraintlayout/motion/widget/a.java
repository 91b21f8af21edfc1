/*
 * Runs one of many small tasks, chosen by the integer code given to the constructor, on two
 * untyped operands that each case casts to the types it needs. Several codes come in pairs: a
 * worker case does blocking work off the UI thread, then posts a new instance of this class
 * carrying the result back to the main handler or UI thread (16 then 17, 20 then 21, 24 then 25).
 * The other codes are one-shot callbacks for activities, a session, a consumer and a camera graph
 * controller. In the default case the controller's alias, reference count and renderer maps are
 * filled together, so they stay keyed by the same camera keys.
 */
package androidx.constraintlayout.motion.widget;

import app.protocol.TimeRangeRecord;

import android.graphics.Bitmap;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dispatch.CameraAlias;
import app.dispatch.CameraGraphController;
import app.dispatch.CameraKey;
import app.dispatch.FanoutRenderer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.TordeDexCalibrationActivity;
import com.elreto.diplus.activity.FisheyeAutomationActivity;
import com.elreto.diplus.activity.FisheyeDewarpCalibrationActivity;
import com.elreto.diplus.activity.FisheyeViewSelectorActivity;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.PlayerActivity;
import com.elreto.diplus.activity.RemoteAudioActivity;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.host.persistent.RouteSession;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.logic.client.VideoRepository;
import com.elreto.diplus.service.IMainService;

import app.tordedex.TordeDexParams;

import app.externalaudio.ExternalAudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util.AppUtils;

import jt808.session.Jt808Session;

import app.qrcode.QrCodeEncoder;

public final class a implements Runnable {
    /**
     * Selects the branch of run(); any value without its own case, such as 19, falls through to
     * the default camera-alias registration.
     */
    public final int b_3;
    /**
     * First operand: the object the selected case acts on, usually an activity or controller.
     */
    public final Object c;
    /**
     * Second operand: the payload for that case, such as a result, command string, surface or
     * alias array; several cases accept null here.
     */
    public final Object d;

    /**
     * Stores the code and both operands unchecked; a wrong operand type only shows up as a
     * ClassCastException when run() executes.
     */
    public a(int i, Object obj, Object obj2) {
        this.b_3 = i;
        this.c = obj;
        this.d = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Starts as true; case 18 clears it only on failure, and case 24 reassigns it in its
        // whitespace scan.
        boolean flag = true;
        // Stays null unless a case produces a value, so the follow-up case receives null on any
        // failure.
        Object result = null;
        int sent = 0;
        Long zero = 0L;
        switch (this.b_3) {
            case 15:
                Jt808Session jt808Session = (Jt808Session) this.c;
                TimeRangeRecord timeRangeRecord = (TimeRangeRecord) this.d;
                // getClass() here has no effect other than throwing a NullPointerException if the
                // session is null.
                jt808Session.getClass();
                ((RouteSession) jt808Session.routeSession).applyFlag(timeRangeRecord.flag);
                return;
            case 16:
                TordeDexCalibrationActivity tordeDexCalibrationActivity = (TordeDexCalibrationActivity) this.c;
                IMainService iMainService = (IMainService) this.d;
                int tordeDexMarker = TordeDexCalibrationActivity.initMarker;
                tordeDexCalibrationActivity.getClass();
                // Any failure while fetching the values is swallowed and leaves result null; case
                // 17 then decides between the loaded state and an error message.
                try {
                    result = iMainService.getFloatValues();
                } catch (Exception ignored) {
                }
                // Hands the fetched array, or null, to case 17 on the main handler so the UI is
                // only touched there.
                tordeDexCalibrationActivity.mainHandler.post(new a(17, tordeDexCalibrationActivity, result));
                return;
            case 17:
                TordeDexCalibrationActivity tordeDexCalibrationActivity2 = (TordeDexCalibrationActivity) this.c;
                float[] loadedParams = (float[]) this.d;
                // Cleared even when the activity is already destroyed, so the loading state ends
                // in every path.
                tordeDexCalibrationActivity2.loadingParams = false;
                if (!tordeDexCalibrationActivity2.destroyed) {
                    // Values arriving after parameters were already loaded are ignored, so an
                    // earlier successful load is never overwritten.
                    if (!tordeDexCalibrationActivity2.paramsLoaded && loadedParams != null) {
                        float[] paramsCopy = loadedParams;
                        // The activity keeps its own clone of the parameters and does not share
                        // the array held by TordeDexParams.
                        tordeDexCalibrationActivity2.params = (float[]) new TordeDexParams(paramsCopy).params.clone();
                        tordeDexCalibrationActivity2.paramsLoaded = true;
                        tordeDexCalibrationActivity2.applyParams();
                    }
                    // If an earlier load succeeded, a null fetch still shows the calibration
                    // screen; the error text appears only when nothing was ever loaded.
                    if (tordeDexCalibrationActivity2.paramsLoaded) {
                        tordeDexCalibrationActivity2.showCalibration();
                        return;
                    } else {
                        tordeDexCalibrationActivity2.binding.statusText.setText(R.string.bird_view_load_error);
                        return;
                    }
                }
                return;
            case 18:
                FisheyeAutomationActivity fisheyeAutomationActivity = (FisheyeAutomationActivity) this.c;
                String command = (String) this.d;
                int automationMarker = FisheyeAutomationActivity.initMarker;
                fisheyeAutomationActivity.getClass();
                try {
                    LogicServiceClient logicServiceClient = LogicServiceClient.instance;
                    // sent becomes 1 only when a client instance exists and sendCommand returns
                    // true; a missing client gives 0.
                    if (logicServiceClient == null || !logicServiceClient.sendCommand(3, command)) {
                        flag = false;
                    }
                    sent = flag ? 1 : 0;
                } catch (RuntimeException ignored) {
                }
                fisheyeAutomationActivity.mainHandler.post(new androidx.camera.camera2.interop.b(3, fisheyeAutomationActivity, sent != 0));
                return;
            case 20:
                FisheyeDewarpCalibrationActivity fisheyeDewarpCalibrationActivity = (FisheyeDewarpCalibrationActivity) this.c;
                String qrContent = (String) this.d;
                int[] dewarpCameraIds = FisheyeDewarpCalibrationActivity.CAMERA_IDS;
                fisheyeDewarpCalibrationActivity.getClass();
                // Hints for the encoder: UTF-8 text, error correction level M and a margin of 4.
                HashMap hints = new HashMap();
                hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                hints.put(EncodeHintType.MARGIN, 4);
                // Encodes on the current thread and posts the bitmap, which may be null, to case
                // 21 for display.
                fisheyeDewarpCalibrationActivity.mainHandler.post(new a(21, fisheyeDewarpCalibrationActivity, QrCodeEncoder.encode(qrContent, 768, 0.0f, hints, -16777216)));
                return;
            case 21:
                Object qrTarget = this.c;
                FisheyeDewarpCalibrationActivity fisheyeDewarpCalibrationActivity2 = (FisheyeDewarpCalibrationActivity) qrTarget;
                Bitmap qrBitmap = (Bitmap) this.d;
                // Nothing is shown if the activity was destroyed or is finishing while the
                // encoding ran.
                if (!fisheyeDewarpCalibrationActivity2.destroyed && !fisheyeDewarpCalibrationActivity2.isFinishing()) {
                    ((FisheyeDewarpCalibrationActivity) qrTarget).binding.shareCommandQr.setEnabled(true);
                    if (qrBitmap == null) {
                        Toast.makeText(fisheyeDewarpCalibrationActivity2, R.string.modern_automation_manual_command_qr_failed, 1).show();
                        return;
                    }
                    ImageView imageView = new ImageView(fisheyeDewarpCalibrationActivity2);
                    imageView.setImageBitmap(qrBitmap);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setBackgroundColor(-1);
                    imageView.setContentDescription(fisheyeDewarpCalibrationActivity2.getString(R.string.fisheye_dewarp_share_qr));
                    // Caps the image at two thirds of the smaller screen side; for example, a 1080
                    // by 1920 display gives 1080 * 2 / 3 = 720 pixels.
                    imageView.setMaxHeight(Math.min(fisheyeDewarpCalibrationActivity2.getResources().getDisplayMetrics().widthPixels, fisheyeDewarpCalibrationActivity2.getResources().getDisplayMetrics().heightPixels) * 2 / 3);
                    new MaterialAlertDialogBuilder(fisheyeDewarpCalibrationActivity2).setTitle(R.string.fisheye_dewarp_share_qr).setMessage(R.string.fisheye_dewarp_qr_hint).setView(imageView).setPositiveButton(android.R.string.ok, null).show();
                    return;
                }
                return;
            case 22:
                FisheyeViewSelectorActivity fisheyeViewSelectorActivity = (FisheyeViewSelectorActivity) this.c;
                Surface surface = (Surface) this.d;
                int[] selectorCameraIds = FisheyeViewSelectorActivity.cameraIds;
                // The camera is released before the surface it was drawing to; a null surface only
                // skips the surface release.
                fisheyeViewSelectorActivity.releaseCamera();
                if (surface != null) {
                    surface.release();
                    return;
                }
                return;
            case 23:
                ((NaviActivity) this.c).refreshState((Consumer) this.d);
                return;
            case 24:
                Object playerTarget = this.c;
                PlayerActivity playerActivity2 = (PlayerActivity) playerTarget;
                String source = (String) this.d;
                PlayerActivity playerActivity3 = PlayerActivity.instance;
                File cacheDir = playerActivity2.getCacheDir();
                // A null source skips all work and case 25 receives null.
                if (source != null) {
                    int length = source.length();
                    int index = 0;
                    // Sets flag to true when the source is empty or made only of whitespace code
                    // points, walking by Character.charCount so surrogate pairs are skipped as one
                    // unit.
                    while (true) {
                        if (index >= length) {
                            flag = true;
                            break;
                        }
                        int codePointAt = source.codePointAt(index);
                        if (!Character.isWhitespace(codePointAt)) {
                            flag = false;
                            break;
                        }
                        index += Character.charCount(codePointAt);
                    }
                    if (!flag && cacheDir != null) {
                        if (!source.startsWith("http://") && !source.startsWith("https://")) {
                            File file = new File(source);
                            if (file.exists()) {
                                result = file;
                            }
                        } else {
                            HttpUrl parse = HttpUrl.parse(source);
                            if (parse != null) {
                                // The key query parameter names the cached file; without a file
                                // name from VideoRepository nothing is downloaded.
                                String queryParameter = parse.queryParameter("key");
                                String fileName = VideoRepository.fileNameOf(queryParameter);
                                if (fileName != null) {
                                    File file2 = new File(cacheDir, "shared-videos");
                                    // If the cache folder neither exists nor can be created,
                                    // result stays null.
                                    if (file2.exists() || file2.mkdirs()) {
                                        File[] listFiles = file2.listFiles();
                                        if (listFiles != null) {
                                            long currentTimeMillis = System.currentTimeMillis();
                                            TimeUnit timeUnit = TimeUnit.DAYS;
                                            // Files last modified more than one day ago are
                                            // purged, that is before now minus 86,400,000 ms.
                                            long millis = currentTimeMillis - timeUnit.toMillis(1L);
                                            for (File file3 : listFiles) {
                                                if (file3.isFile() && file3.lastModified() < millis) {
                                                    file3.delete();
                                                }
                                            }
                                        }
                                        // The cache name is the hex hash code of the key, a dash
                                        // and the file name; for example a key "abc" has hash code
                                        // 96354, which gives "17862-" followed by the name.
                                        File file4 = new File(file2, Integer.toHexString(queryParameter.hashCode()) + '-' + fileName);
                                        // Downloads go to a sibling ".part" file so a partial
                                        // transfer never replaces the cached file.
                                        File file5 = new File(file4.getPath() + ".part");
                                        try {
                                            File shared = null;
                                            // The GET request runs even when a cached copy exists,
                                            // because its content length is what validates that
                                            // copy; an unsuccessful response or a missing body
                                            // leaves shared null.
                                            try (Response execute = VideoRepository.client.newCall(new Request.Builder().url(parse).get().build()).execute()) {
                                                ResponseBody body = execute.body();
                                                if (execute.isSuccessful() && body != null) {
                                                    // OkHttp reports -1 when the length is unknown, so
                                                    // each length comparison is guarded by contentLength
                                                    // > 0 and is skipped in that case.
                                                    long contentLength = body.contentLength();
                                                    // A complete cached copy is reused, otherwise the video is downloaded into a ".part" file first
                                                    if (!file4.isFile() || file4.length() <= 0 || (contentLength > 0 && file4.length() != contentLength)) {
                                                        try (InputStream byteStream = body.byteStream();
                                                             FileOutputStream fileOutputStream = new FileOutputStream(file5, false)) {
                                                            // Copies the body in 256 KiB chunks until read
                                                            // returns -1.
                                                            byte[] buffer = new byte[262144];
                                                            while (true) {
                                                                int read = byteStream.read(buffer);
                                                                if (read < 0) {
                                                                    break;
                                                                }
                                                                fileOutputStream.write(buffer, 0, read);
                                                            }
                                                            fileOutputStream.flush();
                                                            // Syncs the file descriptor so the data is on disk
                                                            // before the rename below.
                                                            fileOutputStream.getFD().sync();
                                                        }
                                                        // A size mismatch with the announced length, or an
                                                        // old cached file that cannot be deleted, discards
                                                        // the part file and leaves shared null.
                                                        if ((contentLength > 0 && file5.length() != contentLength) || (file4.exists() && !file4.delete())) {
                                                            file5.delete();
                                                        } else if (file5.renameTo(file4)) {
                                                            shared = file4;
                                                        }
                                                    } else {
                                                        shared = file4;
                                                    }
                                                }
                                            }
                                            result = shared;
                                        } catch (Throwable th) {
                                            file5.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Hands the file, or null, to case 25 on the UI thread.
                playerActivity2.runOnUiThread(new a(25, (PlayerActivity) playerTarget, result));
                return;
            case 25:
                PlayerActivity playerActivity4 = (PlayerActivity) this.c;
                File videoFile = (File) this.d;
                PlayerActivity playerActivity5 = PlayerActivity.instance;
                playerActivity4.getClass();
                // Null means the lookup or download failed, which is reported with a short toast.
                if (videoFile == null) {
                    Toast.makeText(playerActivity4, R.string.video_share_failed, 0).show();
                    return;
                } else {
                    // The file is shared through a FileProvider content URI with a fixed authority
                    // instead of a raw file path.
                    playerActivity4.shareVideo(FileProvider.getUriForFile(playerActivity4, "com.elreto.diplus.fileprovider2", videoFile));
                    return;
                }
            case 26:
                RemoteAudioActivity remoteAudioActivity = (RemoteAudioActivity) this.c;
                ExternalAudioPlayer externalAudioPlayer = (ExternalAudioPlayer) this.d;
                // Only the player that is still current ends the activity; a callback from a
                // player that was already replaced does nothing.
                if (remoteAudioActivity.externalPlayer == externalAudioPlayer) {
                    remoteAudioActivity.externalPlayer = null;
                    remoteAudioActivity.finish();
                    return;
                }
                return;
            case 27:
                ((Consumer) this.c).accept((Throwable) this.d);
                return;
            case 28:
                CameraGraphController cameraGraphController = (CameraGraphController) this.c;
                CameraKey cameraKey = (CameraKey) this.d;
                // The pending stop entry for this key is removed before anything else, whether or
                // not the stream is stopped.
                cameraGraphController.stopTasks.remove(cameraKey);
                // Stops the stream only if the controller is still open and no references to the
                // key remain; a reference taken after the stop was scheduled keeps it running.
                if (!cameraGraphController.released && cameraGraphController.refCount(cameraKey) <= 0) {
                    cameraGraphController.stopStream(cameraKey);
                    return;
                }
                return;
            default:
                Object graphTarget = this.c;
                CameraGraphController cameraGraphController2 = (CameraGraphController) graphTarget;
                CameraAlias[] cameraAliasArr = (CameraAlias[]) this.d;
                // Registering on a released controller throws IllegalStateException; a null array
                // or null entries are skipped silently.
                if (!cameraGraphController2.released) {
                    if (cameraAliasArr != null) {
                        for (CameraAlias cameraAlias : cameraAliasArr) {
                            // Keys that are already registered are skipped, so repeating the same
                            // alias has no effect.
                            if (cameraAlias != null && !((CameraGraphController) graphTarget).outputsByKey.containsKey(cameraAlias.key)) {
                                CameraAlias cameraAlias2 = (CameraAlias) ((CameraGraphController) graphTarget).outputsByName.get(cameraAlias.name);
                                // The same name may only map to the same key; for example, if name
                                // "front" holds key A, a new alias "front" with key B throws,
                                // while aliases handled earlier in the array stay registered.
                                if (cameraAlias2 == null || cameraAlias2.key.equals(cameraAlias.key)) {
                                    ((CameraGraphController) graphTarget).outputsByKey.put(cameraAlias.key, cameraAlias);
                                    ((CameraGraphController) graphTarget).outputsByName.put(cameraAlias.name, cameraAlias);
                                    ((CameraGraphController) graphTarget).refCounts.put(cameraAlias.key, 0);
                                    ((CameraGraphController) graphTarget).lastStart.put(cameraAlias.key, zero);
                                    ((CameraGraphController) graphTarget).lastFrame.put(cameraAlias.key, zero);
                                    ((CameraGraphController) graphTarget).restartCounts.put(cameraAlias.key, 0);
                                    // After the maps are set up with zero reference counts, zero
                                    // timestamps and zero restart counts, the alias becomes an
                                    // input of the renderer.
                                    FanoutRenderer renderer = ((CameraGraphController) graphTarget).renderer;
                                    String aliasName = cameraAlias.name;
                                    FanoutRenderer.InputSource input = new FanoutRenderer.InputSource(aliasName, cameraAlias.key);
                                    // Inputs added before the render thread exists are queued until it starts
                                    if (renderer.glThread == null) {
                                        renderer.inputsByName.putIfAbsent(aliasName, input);
                                    } else {
                                        renderer.addInput(input);
                                    }
                                    ((CameraGraphController) graphTarget).renderer.setInputEnabled(cameraAlias.name, cameraAlias.config);
                                    Objects.toString(cameraAlias.key);
                                    AdbHelper adbHelper = AppUtils.mUtils;
                                } else {
                                    throw new IllegalArgumentException("camera alias conflict alias=" + cameraAlias.name + " old=" + cameraAlias2.key + " new=" + cameraAlias.key);
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                throw new IllegalStateException("shared graph closed: " + ((CameraGraphController) graphTarget).name);
        }
    }
}
