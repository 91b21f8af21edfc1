/*
 * Plays a video file onto a SurfaceView through a MediaCodec decoder and scores each decoded frame
 * on a background thread. onPlay starts a DecodeThread. That thread picks the video track, posts
 * its format to a Handler so the UI thread can resize the surface, then loops: it feeds samples in
 * and drains decoded buffers out. Each YUV420 planar buffer becomes an OpenCV Mat, is cropped to
 * cacheRect and scored by the FrameAnalyzer, and frames scoring above 1 go to showFrame. The
 * activity and the thread share videoWidth, videoHeight, cacheRect and the paused and
 * stopRequested flags as plain fields; onBackPressed replaces cacheRect with the overlay selection
 * mapped into video pixels.
 */
package com.elreto.diplus.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elreto.diplus.R;

import g0.FrameAnalyzer;
import u.CropOverlayView;
import x0.CropRect;
import x0.CvTypes;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class VideoTestActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    public SurfaceView surfaceView;
    public DecodeThread player;
    public File videoFile;
    public TextView diffText1;
    public TextView diffText2;
    public LinearLayout rootLayout;
    public ImageView cacheImageView;

    public FrameAnalyzer myHelper;
    /**
     * Crop region in video pixel coordinates, applied to every analysed frame; it is replaced when
     * the overlay selection is confirmed by pressing back.
     */
    public CropRect cacheRect = new CropRect(163, 888, 212, 480);
    public CropOverlayView areaOverlay;
    /**
     * The decode thread fills these from the track format; they stay zero until then, and
     * onBackPressed skips scaling any axis that is still zero.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // This only raises a flag; the decode loop sees it on its next pass, and its finally block
        // then releases the extractor, the decoder and the cached frame.
        if (player != null) player.stopRequested = true;
    }

    public void onSetArea(View view) {
        areaOverlay.setVisibility(View.VISIBLE);
    }

    public void onPlay(View view) {
        // The old thread is told to stop before a new one is created on the same surface, but
        // nothing waits for it to finish.
        if (player != null) player.stopRequested = true;
        player = new DecodeThread(surfaceView.getHolder().getSurface(), videoFile.getPath(), new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // keep the surface's aspect ratio equal to the video's
                    MediaFormat format = (MediaFormat) msg.obj;
                    int w = format.getInteger(MediaFormat.KEY_WIDTH);
                    int h = format.getInteger(MediaFormat.KEY_HEIGHT);
                    // The height is scaled so the surface keeps the video's aspect ratio: a 1080
                    // px wide surface with a 1920x1080 video gets 1080*1080/1920 = 607 px.
                    int aw = (int)(surfaceView.getWidth() * h * 1.0f / w);
                    ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                    layoutParams.height = aw;
                    surfaceView.setLayoutParams(layoutParams);
                }
            }
        });
        player.start();
    }

    public void onSetCache(View view) {
        // With null, showFrame releases the cached Mat and clears lastFrame without posting
        // anything to the image view.
        if(player != null) player.showFrame(null, -1);
    }
    public void onPause(View view) {
        // Both the decode loop and processFrame's wait poll this flag every 10 ms.
        if(player != null) player.paused = !player.paused;
    }

    @Override
    public final void onBackPressed() {
        // Back first closes the overlay and commits its selection; default back handling runs only
        // when the overlay is hidden.
        if(areaOverlay.getVisibility() == View.VISIBLE) {
            areaOverlay.setVisibility(View.GONE);
            CropRect rect = areaOverlay.getCvRect();
            // map the selected rectangle from window coordinates into video pixels
            int[] loc1 = new int[2];
            int[] loc2 = new int[2];
            surfaceView.getLocationInWindow(loc1);
            rootLayout.getLocationInWindow(loc2);
            // The rect is shifted by rootLayout's window offset minus the surface's, into
            // surface-local coordinates; with the surface at y=200 and the root at y=80, rect.y
            // drops by 120.
            rect.x += loc2[0] - loc1[0];
            rect.y += loc2[1] - loc1[1];
            if(videoWidth > 0) {
                // Surface pixels become video pixels: a 1920 px video in a 960 px wide surface
                // gives scale 2.0, so x=100 becomes 200.
                double scale = videoWidth / (double) surfaceView.getWidth();
                rect.width = (int) (rect.width * scale);
                rect.x = (int) (rect.x * scale);
            }
            if(videoHeight > 0) {
                double scale = videoHeight / (double) surfaceView.getHeight();
                rect.height = (int) (rect.height * scale);
                rect.y = (int) (rect.y * scale);
            }
            cacheRect = rect;
            // The cached frame is dropped so the next frame cropped with the new rect replaces it.
            if(player != null) player.showFrame(null, -1);
        }
        else super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The OpenCV native code must be loaded before the decode thread creates any Mat.
        OpenCVLoader.initDebug();
        setContentView(R.layout.activity_video_test);
        rootLayout = findViewById(R.id.rootLayout);
        diffText1 = findViewById(R.id.diffVal1);
        diffText2 = findViewById(R.id.diffVal2);
        cacheImageView = findViewById(R.id.imgCache);
        surfaceView = findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        videoFile = new File("/sdcard/Recorder/Normal/174011.mp4");
        areaOverlay = new CropOverlayView(this);
        areaOverlay.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay covers the whole window above the layout and stays hidden until onSetArea.
        addContentView(areaOverlay, layoutParams);
        myHelper = new FrameAnalyzer();
    }

    @Override
    public final void surfaceCreated(@NonNull SurfaceHolder holder) {

    }

    @Override
    public final void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public final void surfaceDestroyed(@NonNull SurfaceHolder holder) {

    }

    /**
     * Holds the extractor and decoder for one playback; onPlay creates a new instance each time,
     * and the UI thread writes paused and stopRequested while this thread reads them.
     */
    public final class DecodeThread extends Thread {
        public final VideoTestActivity activity = VideoTestActivity.this;
        public final Surface outputSurface;
        public final String videoPath;
        public MediaExtractor extractor;
        public MediaCodec decoder;
        public final Handler handler;
        public boolean paused;
        public boolean stopRequested;
        public Mat lastFrame;

        /**
         * Synchronized because both the decode thread and the UI thread (onSetCache,
         * onBackPressed) call it. It takes ownership of the Mat and releases the previous one;
         * passing the same Mat again does nothing, and null only releases.
         */
        public final synchronized void showFrame(Mat orgFrame, double distance) {
            final Mat frame = orgFrame;
            if(lastFrame == frame) return;
            if(lastFrame != null) {
                lastFrame.release();
            }
            lastFrame = frame;
            if(frame != null) {
                Bitmap output = Bitmap.createBitmap(frame.cols(), frame.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(frame, output);
                ShowFrameRunnable r = new ShowFrameRunnable(this, output, distance);
                runOnUiThread(r);
            }
        }

        /**
         * Only COLOR_FormatYUV420Planar output is analysed; any other colour format returns at
         * once, and the buffer is still rendered by the caller.
         */
        public final void processFrame(int colorFormat, ByteBuffer oBuffer) throws InterruptedException {
            Mat frame = null;
            if(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                frame = new Mat(videoHeight, videoWidth, CvTypes.FRAME_TYPE, oBuffer);
            }
            if(frame == null) return;
            if(cacheRect != null) {
                // Mat(frame, rect) is a region view that shares frame's data, so releasing the
                // parent header here leaves the view usable.
                Mat subFrame = new Mat(frame, cacheRect);
                frame.release();
                frame = subFrame;
            }
            double val = myHelper.computeDiff(frame);
            runOnUiThread(new DiffTextUpdater(this, val, 0));
            Log.e("diplus", "v:" + val);
            // Frames scoring 1 or less are released at once. While paused, the thread blocks here
            // before handing the frame over, so the shown image does not change.
            if(val > 1) {
                while (paused) Thread.sleep(10);
                showFrame(frame, val);
            }
            else frame.release();
        }

        public DecodeThread(Surface outputSurface, String videoPath, Handler handler) {
            this.outputSurface = outputSurface;
            this.videoPath = videoPath;
            this.handler = handler;
            this.stopRequested = false;
            this.paused = false;
        }

        @Override
        public final void run() {
            // Thread.run with no Runnable does nothing, so this call has no effect.
            super.run();
            try {
                extractor = new MediaExtractor();
                String mime;
                extractor.setDataSource(videoPath);
                int count = extractor.getTrackCount();
                for (int i = 0; i < count; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("video/")) {
                        // The size is stored before decoding starts so processFrame can size its
                        // Mat and onBackPressed can scale the selection; the format is posted with
                        // what=1 for the UI resize.
                        videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                        videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                        extractor.selectTrack(i);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = format;
                        handler.sendMessage(msg);
                        try {
                            decoder = MediaCodec.createDecoderByType(mime);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Binding the decoder to the surface makes releaseOutputBuffer(id, true)
                        // draw the frame there.
                        decoder.configure(format, outputSurface, null, 0);
                    }
                }
                decoder.start();
                MediaFormat outputFormat;
                // Wall-clock zero for playback, compared against presentationTimeUs/1000 in step
                // 2.2: a frame at 2,500,000 µs waits until 2500 ms have passed.
                long start = System.currentTimeMillis();
                outputFormat = decoder.getOutputFormat();
                // Read once after start; processFrame uses it to decide whether a buffer can be
                // analysed.
                int colorFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                boolean inputDone = false;

                while (!isInterrupted() && !stopRequested) {
                    // A pause does not move start, so after resuming, the frames are already past
                    // due and are not delayed.
                    if(paused) {
                        Thread.sleep(10);
                        continue;
                    }
                    // step 1: feed one sample into the decoder
                    int intputBufferId = inputDone ? -1 : decoder.dequeueInputBuffer(0);
                    if (intputBufferId >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(intputBufferId);
                        int len1 = extractor.readSampleData(buffer, 0);
                        if (len1 > 0) {
                            decoder.queueInputBuffer(intputBufferId, 0, len1, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                        else {
                            // An empty read means the end of the file: end of stream is signalled
                            // and the loop ends once the decoder outputs its end of stream.
                            decoder.queueInputBuffer(intputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                    // step 2: drain all decoded frames
                    for (; ; ) {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outputBufferId = decoder.dequeueOutputBuffer(bufferInfo, 0);
                        // Every negative result, including try-again and format-change codes, ends
                        // this drain pass.
                        if (outputBufferId < 0) break;
                        // step 2.1: analyse the frame
                        ByteBuffer oBuffer = decoder.getOutputBuffer(outputBufferId);
                        // Empty buffers, such as one that only carries end of stream, skip
                        // analysis but are still released below.
                        if (bufferInfo.size > 0) processFrame(colorFormat, oBuffer);
                        // step 2.2: wait for the frame's presentation time
                        while (bufferInfo.presentationTimeUs / 1000 > System.currentTimeMillis() - start) {
                            Thread.sleep(10);
                        }
                        // step 2.3: render the frame to the surface
                        decoder.releaseOutputBuffer(outputBufferId, true);
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // Ends the outer loop once the decoder has emitted its end of stream.
                            stopRequested = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs on normal end, on a stop request and on any exception, and
                // showFrame(null, -1) releases the cached Mat.
                if(extractor != null) extractor.release();
                if(decoder != null) decoder.release();
                showFrame(null, -1);
                extractor = null;
                decoder = null;
                lastFrame = null;
            }
        }
    }
}
