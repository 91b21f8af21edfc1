package preview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.media3.common.Effect;
import androidx.media3.common.MediaItem;
import androidx.media3.effect.FrameDropEffect;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.DefaultEncoderFactory;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;
import androidx.media3.transformer.VideoEncoderSettings;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntConsumer;

/** Re-encodes a recording into a smaller preview file. */
public final class EncoderHelper {
    private EncoderHelper() {
    }

    /**
     * Writes source into out as MP4 with the given video MIME type and bit rate, keeping at most
     * frameRate frames a second (0 keeps them all). Blocks until the export ends and reports its
     * progress (1 to 100) on the way; a failed export is thrown.
     */
    public static void encode(File source, File out, String mime, int bitrate, int frameRate, IntConsumer progress)
            throws IOException, InterruptedException {
        Context context = AppUtils.getAppContext(null);
        HandlerThread thread = new HandlerThread("preview-encode");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicReference<Transformer> running = new AtomicReference<>();
        try {
            // The transformer is built, started, polled and cancelled on its own looper.
            handler.post(() -> {
                try {
                    VideoEncoderSettings settings = new VideoEncoderSettings.Builder().setBitrate(bitrate).build();
                    Transformer transformer = new Transformer.Builder(context)
                            .setLooper(thread.getLooper())
                            .setVideoMimeType(mime)
                            .setEncoderFactory(new DefaultEncoderFactory.Builder(context)
                                    .setRequestedVideoEncoderSettings(settings).build())
                            .addListener(new Transformer.Listener() {
                                @Override
                                public void onCompleted(Composition composition, ExportResult exportResult) {
                                    done.countDown();
                                }

                                @Override
                                public void onError(Composition composition, ExportResult exportResult,
                                                    ExportException exportException) {
                                    failure.set(exportException);
                                    done.countDown();
                                }
                            })
                            .build();
                    running.set(transformer);
                    List<Effect> videoEffects = frameRate > 0
                            ? Collections.singletonList(FrameDropEffect.createDefaultFrameDropEffect(frameRate))
                            : Collections.emptyList();
                    EditedMediaItem item = new EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(source)))
                            .setEffects(new Effects(Collections.emptyList(), videoEffects))
                            .build();
                    transformer.start(item, out.getPath());
                } catch (Throwable t) {
                    failure.set(t);
                    done.countDown();
                }
            });
            ProgressHolder holder = new ProgressHolder();
            while (!done.await(500L, TimeUnit.MILLISECONDS)) {
                handler.post(() -> {
                    Transformer transformer = running.get();
                    if (transformer != null && transformer.getProgress(holder) == Transformer.PROGRESS_STATE_AVAILABLE) {
                        progress.accept(Math.max(1, holder.progress));
                    }
                });
            }
        } catch (InterruptedException e) {
            handler.post(() -> {
                Transformer transformer = running.get();
                if (transformer != null) {
                    transformer.cancel();
                }
            });
            throw e;
        } finally {
            thread.quitSafely();
        }
        Throwable error = failure.get();
        if (error != null) {
            throw new IOException("preview encode failed: " + source, error);
        }
        progress.accept(100);
    }
}
