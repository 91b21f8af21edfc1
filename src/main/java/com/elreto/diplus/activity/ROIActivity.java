package com.elreto.diplus.activity;

import android.graphics.Path;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.elreto.diplus.databinding.ActivityRoiBinding;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.so.VideoProcessor;

import app.util.TaskLoopThread;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Editor of one sentry detection region (extra "id"): the live camera preview with the region
 * drawn over it, the brightness/motion threshold and the two limits. Preview runs the detector on
 * the current region; save stores it through the logic host (or MainService) and closes.
 *
 * Stored form (Base64): value;first;second;mode;[[[x,y],...],...];width;height;enabled, with the
 * two limits as fractions and the polygon points in the source frame's pixels.
 */
public class ROIActivity extends BindActivity {
    public static int initMarker;

    /** The stored region: text as read from the host, value as last saved from here. */
    public static final class RoiData {
        public String text;
        public String value;
    }

    public ActivityRoiBinding binding;
    public int roiId;
    public final RoiData roiData = new RoiData();
    public final VideoProcessor roiProcessor = new VideoProcessor();
    public TaskLoopThread loopThread;
    public Surface surface;
    public volatile int surfaceId = -1;
    public volatile boolean destroyed;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
            if (service != null) {
                executor.execute(new ROIActivityTaskRunnable(ROIActivity.this, 0));
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // Once destroyed, onDestroy has already run this step and shut the executor down.
            if (!destroyed) {
                executor.execute(() -> SafeRunner.runQuietly(new RoiTaskRunner(ROIActivity.this, 2)));
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roiId = getIntent().getIntExtra("id", 0);
        binding = ActivityRoiBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.previewTexture.setSurfaceTextureListener(surfaceListener);
        binding.previewButton.setOnClickListener(new ROIClickListener(this, 0));
        binding.saveButton.setOnClickListener(new ROIClickListener(this, 1));
        binding.modeCheck.setOnClickListener(new ROIClickListener(this, 2));
        binding.eraseCheck.setOnCheckedChangeListener(new CalibrationCheckListener(this, 3));
    }

    @Override
    public final void onServiceReady() {
        // The stored region is read off the UI thread; the preview attaches once its surface
        // exists.
        executor.execute(() -> SafeRunner.runQuietly(new RoiTaskRunner(this, 0)));
        if (surface != null && surfaceId == -1) {
            executor.execute(new ROIActivityTaskRunnable(this, 0));
        }
    }

    /**
     * The region as the detector and the host read it; empty when nothing is drawn. For a
     * preview it is passed to the local detector as is, otherwise Base64-encoded for storage.
     */
    public final String buildRoiData(boolean preview) {
        ArrayList<Path> strokes = binding.smudgeView.strokes;
        StringBuilder polygons = new StringBuilder("[");
        for (Path stroke : strokes) {
            float[] points = stroke.approximate(1f);
            if (points.length < 9) {
                continue;
            }
            if (polygons.length() > 1) {
                polygons.append(',');
            }
            polygons.append('[');
            for (int i = 0; i + 2 < points.length; i += 3) {
                if (i > 0) {
                    polygons.append(',');
                }
                polygons.append('[').append(Math.round(points[i + 1])).append(',')
                        .append(Math.round(points[i + 2])).append(']');
            }
            polygons.append(']');
        }
        polygons.append(']');
        if (polygons.length() == 2) {
            return "";
        }
        int width = binding.smudgeView.originalWidth > 0 ? binding.smudgeView.originalWidth : binding.smudgeView.getWidth();
        int height = binding.smudgeView.originalHeight > 0 ? binding.smudgeView.originalHeight : binding.smudgeView.getHeight();
        String data = String.format(Locale.ROOT, "%s;%s;%s;%d;%s;%d;%d;%s",
                parseOr(binding.valueText.getText().toString(), 80.0),
                parseOr(binding.firstPercentInput.getText().toString(), 50.0) / 100.0,
                parseOr(binding.secondPercentInput.getText().toString(), 50.0) / 100.0,
                binding.modeCheck.isChecked() ? 1 : 0,
                polygons, width, height,
                binding.enabledToggle.isChecked() ? "1" : "0");
        return preview ? data : Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    private static double parseOr(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        executor.execute(() -> {
            SafeRunner.runQuietly(new RoiTaskRunner(this, 3));
            SafeRunner.runQuietly(new RoiTaskRunner(this, 2));
        });
        executor.shutdown();
        super.onDestroy();
    }
}
