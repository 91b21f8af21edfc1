package com.elreto.diplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.ActionBar;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.surface.CustomGLSurfaceView;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.databinding.ActivityPlayer2Binding;
import com.elreto.diplus.databinding.ActivityPlayerBinding;
import com.elreto.diplus.logic.client.VideoRepository;
import com.elreto.diplus.so.ai.DetectorResult;
import com.elreto.diplus.ui.common.DiTimeBar;
import com.elreto.diplus.ui.common.PlayerGLSurfaceView;
import com.elreto.media.DiMp4CusInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtils;

public class PlayerActivity extends MyActivity {

    /**
     * Static, so it is shared by every PlayerActivity and outlives each of them. The map keeps
     * insertion order, and removeEldestEntry drops the oldest inserted entry once there are more
     * than 1000.
     */
    public static final FileAiExtHashMap rectCache = new FileAiExtHashMap(1000);

    public static final ExecutorService rectExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

    /**
     * Has one thread, so prefetch loads run one at a time in the order they were queued.
     */
    public static final ExecutorService prefetchExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));

    public static PlayerActivity instance;

    /**
     * Posted 400 ms after a single tap. It is removed by a double tap or a GL hit, so a double tap
     * does not also pop up the controller.
     */
    public final ShowControllerTask showControllerTask = new ShowControllerTask() ;

    public PlayerView playerView;
    public SimpleExoPlayer player;
    /**
     * files and infoFiles are parallel lists; after onCreate they always have the same size, so
     * one index serves both.
     */
    public ArrayList<String> files;
    public ArrayList<String> infoFiles;
    /**
     * Set in onPause and read once in onResume, so playback restarts only if it was running before
     * the pause.
     */
    public boolean wasPlaying;
    public GestureDetector gestureDetector;
    public boolean scrollStarted = false;
    public float scrollStartX = 0;
    public int unusedCounter = 0;
    public Handler handler;
    /**
     * 0 means the whole video is shown; 1 to 4 pick a quadrant. The GL path sets 1 whenever the
     * video size changes.
     */
    public int displayMode = 0;

    @OptIn(markerClass = UnstableApi.class)
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Later instances overwrite this static reference; onDestroy clears it if it is still this one.
        instance = PlayerActivity.this;

        var preOpen = getIntent();
        // This extra chooses the GL layout. The static factory is set or cleared before the layout
        // is inflated, and clearing it on the false branch keeps an earlier GL session's setting
        // from carrying over.
        var gl = preOpen.getBooleanExtra("P4_1", false);
        if (gl) {
            if (CustomGLSurfaceView.CreateCustomGLSurfaceView == null) {
                CustomGLSurfaceView.CreateCustomGLSurfaceView = CustomGLSurfaceView::new;
            }
        } else {
            CustomGLSurfaceView.CreateCustomGLSurfaceView = null;
        }

        super.onCreate(savedInstanceState);

        if (gl) {
            ActivityPlayer2Binding binding = ActivityPlayer2Binding.inflate(getLayoutInflater());
            playerView = binding.playerView;
            setContentView(binding.getRoot());
        } else {
            ActivityPlayerBinding binding = ActivityPlayerBinding.inflate(getLayoutInflater());
            playerView = binding.playerView;
            setContentView(binding.getRoot());
        }
        // The no-argument Handler uses the looper of the current thread, here the main thread,
        // which runs the delayed controller task.
        handler = new Handler();


        // 隐藏系统UI
        hideSystemUi();

        // The integer passed to each PlayerClickListener tells the close, share and screenshot
        // buttons apart.
        playerView.setControllerVisibilityListener(new ControllerVisibilityHandler(this));

        var btnClose = playerView.findViewById(R.id.close_button);
        btnClose.setOnClickListener(new PlayerClickListener(this, 0));
        var btnShare = playerView.findViewById(R.id.share_button);
        btnShare.setOnClickListener(new PlayerClickListener(this, 1));
        var btnScreenshot = playerView.findViewById(R.id.screenshot_button);
        btnScreenshot.setOnClickListener(new PlayerClickListener(this, 2));
        // The time bar shows the recording's motion and AI marks (currentRects) at each progress update.
        DiTimeBar timeBar = playerView.findViewById(R.id.exo_progress);
        ((PlayerControlView) playerView.findViewById(R.id.exo_controller)).setProgressUpdateListener((position, buffered) -> showMarks(timeBar));

        // 初始化ExoPlayer
        player = new SimpleExoPlayer.Builder(this).build();

        player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                // Acts only on the GL surface. Negative sizes are clamped to 0, and orientation
                // becomes 2 only when both sides are positive and the video is taller than wide:
                // 1080x1920 gives 2, while 1920x1080 gives 1.
                var surfaceView = playerView.getVideoSurfaceView();
                if (surfaceView instanceof PlayerGLSurfaceView pgs) {
                    int width = videoSize.width;
                    int height = videoSize.height;
                    PlayerGLSurfaceView.GLRenderer glRenderer = pgs.glRenderer;
                    if (glRenderer != null) {
                        PlayerGLSurfaceView.RenderState renderState = glRenderer.renderState;
                        renderState.videoWidth = Math.max(width, 0);
                        renderState.videoHeight = Math.max(height, 0);
                        // 竖屏视频为 2，其余为 1
                        renderState.orientation = height > 0 && width > 0 && height > width ? 2 : 1;
                        renderState.layoutMode = 1;
                        renderState.lastTimestamp = Long.MIN_VALUE;
                    }
                    // displayMode is updated together with the view mode so the tap handlers see
                    // the same state as the surface.
                    pgs.setViewMode(1);
                    displayMode = 1;
                }
            }
            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                if (mediaItem == null) return;
                // 开始预取新视频
                var mid = mediaItem.mediaId;
                if (mid.startsWith("content://")) {
                    rectCache.prefetch(PlayerActivity.this, mid);
                }
            }
        });

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent e) {
                var surfaceView = playerView.getVideoSurfaceView();
                // When the GL hit test returns a positive mode, the tap counts as a zoom choice
                // and no controller is shown. Otherwise the controller is scheduled for 400 ms
                // later, which leaves time for a double tap to cancel it.
                if (surfaceView instanceof PlayerGLSurfaceView pgs) {
                    int mode = pgs.hitTest(e.getX(), e.getY(), playerView.getWidth(), playerView.getHeight());
                    if (mode > 0) {
                        handler.removeCallbacks(showControllerTask);
                        setDisplayMode(mode);
                        return true;
                    }
                }
                handler.postDelayed(showControllerTask, 400);
                return super.onSingleTapUp(e);
            }
            @Override
            public boolean onDoubleTap (MotionEvent ev) {
                long t2 = System.currentTimeMillis();
                var instance = PlayerActivity.instance;
                handler.removeCallbacks(showControllerTask);

                var surfaceView = playerView.getVideoSurfaceView();
                // On the GL surface, only a positive hit-test result changes the mode. On the
                // plain surface, a double tap toggles: from 0, the quadrant under the finger picks
                // the mode, and from any zoomed mode it goes back to 0.
                if (surfaceView instanceof PlayerGLSurfaceView pgs) {
                    int mode = pgs.hitTest(ev.getX(), ev.getY(), playerView.getWidth(), playerView.getHeight());
                    if (mode > 0) {
                        setDisplayMode(mode);
                    }
                } else {
                    int mode;
                    if (displayMode == 0) {
                        float x = ev.getX();
                        float y = ev.getY();
                        int w = playerView.getWidth();
                        int h = playerView.getHeight();
                        // w / 2 and h / 2 use integer division. For example, with w=1000 and
                        // h=600, a tap at (700,100) has x>=500 and y<300, so mode 2 is chosen.
                        if (x < w / 2 && y < h / 2) {
                            mode = 1;
                        } else if (x >= w / 2 && y < h / 2) {
                            mode = 2;
                        } else if (x < w / 2 && y >= h / 2) {
                            mode = 3;
                        } else {
                            mode = 4;
                        }
                    } else {
                        mode = 0;
                    }
                    setDisplayMode(mode);
                }
                return true;
            }
            @Override
            public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // 开始滑动
                if (!scrollStarted && scrollStartX == 0) {
                    scrollStartX = e1.getX();
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

        playerView.setOnLongClickListener(new FastForwardLongClickListener(this));
        playerView.setOnTouchListener(new SelectorTouchListener(this, 2));

        // 设置Player到PlayerView
        playerView.setPlayer(player);

        // 获取传递过来的视频信息
        Intent intent = getIntent();
        List<MediaItem> playbackList = new ArrayList<>();
        files = intent.getStringArrayListExtra("files");
        if (files == null) files = new ArrayList<>();
        infoFiles = intent.getStringArrayListExtra("infoFiles");
        // When the extra is missing or its length differs from files, a copy of files is used. The
        // media ids then equal the file strings, and infoFiles.get(i) stays in range for every i.
        if (infoFiles == null || infoFiles.size() != files.size()) {
            infoFiles = new ArrayList<>(files);
        }
        for (int i = 0; i < files.size(); ++i){
            var uri = files.get(i);
            var un = uri != null && (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("content://"));
            if (!un) {
                uri = "file://" + uri;
            }
            playbackList.add(new MediaItem.Builder().setUri(uri).setMediaId(infoFiles.get(i)).build());
        }
        player.setMediaItems(playbackList);
        // 获取当前播放位置
        int position = intent.getIntExtra("position", 0);
        // position is an index into the playlist, not a time; playback starts at that item's
        // default position.
        player.seekToDefaultPosition(position);

        // 若起始项可预取 rects，立即启动
        if (position >= 0 && position < infoFiles.size()) {
            var startKey = infoFiles.get(position);
            if (startKey.startsWith("content://")) {
                rectCache.prefetch(this, startKey);
            }
        }

        // 播放视频
        player.prepare();
        player.play();
    }

    @Nullable
    public final RectInfo currentRects() {
        var item = player.getCurrentMediaItem();
        // The player's duration is passed through. Before it is known it is not positive, and
        // getRects then skips its duration check.
        return item == null ? null : rectCache.getRects(this, item.mediaId, player.getDuration());
    }

    /** Hands the current recording's marks to the time bar, whose width is the scale of their 0..1 positions. */
    public final void showMarks(DiTimeBar bar) {
        RectInfo info = currentRects();
        bar.ranges.clear();
        bar.highlights.clear();
        bar.marks.clear();
        if (info != null) {
            bar.ranges.addAll(info.plainRects);
            bar.highlights.addAll(info.flaggedRects);
            bar.marks.addAll(info.rects);
        }
        // The usable track width becomes the factor that turns the 0..1 fractions into pixels.
        bar.scale = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        bar.invalidate();
    }

    public final void hideSystemUi() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide(); // 隐藏默认的 ActionBar
        }

        // Android R and later hide the bars through the insets controller; older versions use the
        // view's system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            var insetsController = playerView.getWindowInsetsController();
            insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            //noinspection deprecation
            playerView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE /*系统栏图标变暗*/
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE /*布局保持稳定*/
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION /*系统导航栏将不会占用空间。*/
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /*视图可见性：导航栏将被隐藏*/
                            | View.SYSTEM_UI_FLAG_FULLSCREEN /*视图可见性：状态栏将被隐藏*/
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY /*视图可见性：系统栏将被隐藏，用户边缘滑来后又将可见并滑失*/
            );
        }
    }

    /**
     * The read-permission flag lets the app chosen in the chooser open a content URI it would not
     * otherwise be allowed to read.
     */
    public final void shareVideo(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share_video)));
    }


    @OptIn(markerClass = UnstableApi.class)
    public final void setDisplayMode(int mode) {
        displayMode = mode;

        var view = playerView.getVideoSurfaceView();
        if (view == null) return;
        if (view instanceof PlayerGLSurfaceView pgs) {
            if (mode > 0) {
                pgs.setViewMode(mode);
            }
        } else {
            // Zooming makes the surface twice the player view's size and shifts it with negative
            // margins so one quadrant fills the screen. With a 1000x600 view, mode 4 gives a
            // 2000x1200 surface at margins -1000,-600, which shows the bottom-right quarter. The
            // cast assumes the surface's parent is a FrameLayout.
            if (0 < mode && mode < 5) {
                int width = playerView.getWidth();
                int height = playerView.getHeight();
                var params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.width = 2 * width;
                params.height = 2 * height;
                switch (mode) {
                    case 1 -> {
                        params.leftMargin = 0;
                        params.topMargin = 0;
                    }
                    case 2 -> {
                        params.leftMargin = -width;
                        params.topMargin = 0;
                    }
                    case 3 -> {
                        params.leftMargin = 0;
                        params.topMargin = -height;
                    }
                    case 4 -> {
                        params.leftMargin = -width;
                        params.topMargin = -height;
                    }
                }
                // Cropping scaling lets the video fill the doubled surface, so each quadrant maps
                // to a quarter of the frame.
                player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                view.setLayoutParams(params);

            } else {
                // Any other mode, including 0, restores a full-size surface with zero margins and
                // plain fit scaling.
                var params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = 0;
                params.topMargin = 0;
                player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onDestroy() {
        if (player != null) {
            player.release();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (player != null) {
            // getPlayWhenReady is used instead of isPlaying, so a video that was meant to play but
            // was still buffering also resumes.
            wasPlaying = player.getPlayWhenReady();
            player.pause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 如果之前播放过，且条件满足则继续播放
        if (wasPlaying && player != null) {
            // Cleared so the flag is used only once.
            wasPlaying = false;
            player.play();
        }
    }

    public final class ShowControllerTask implements Runnable {
        @OptIn(markerClass = UnstableApi.class)
        @Override
        public void run() {
            // Does nothing if the controller is already enabled; otherwise it enables it and shows
            // it right away.
            if (playerView.getUseController()) return;
            playerView.setUseController(true);
            playerView.showController();
        }
    }

    /**
     * Horizontal positions are fractions of the recording's duration in 0..1. rects use vertical
     * bounds 20 to 30, while the plain and flagged lists use 0. durationMs is the duration the
     * marks were built for, which getRects compares against.
     */
    public static final class RectInfo {
        public long durationMs;
        public ArrayList<RectF> rects;
        public ArrayList<RectF> plainRects;
        public ArrayList<RectF> flaggedRects;
    }

    /**
     * Its methods lock on the map itself. pendingSources holds the keys queued for loading, so a
     * key is queued at most once until its load ends.
     */
    public static class FileAiExtHashMap extends LinkedHashMap<String, RectInfo> {
        private final int maxSize;
        private final HashSet<String> pendingSources = new HashSet<>();

        public FileAiExtHashMap(int maxSize) {
            this.maxSize = maxSize;
        }
        @Nullable
        public synchronized RectInfo getRects(Context context, String filePath, long duration) {
            if (filePath.startsWith("content://")) {
                var v = get(filePath);
                if (v == null) {
                    prefetch(context, filePath);
                }
                return v;
            }
            // Other keys need "/A/" in the path. A cached entry is reused when the request's
            // duration is unknown or within 100 ms of it; for example, 60000 cached against 60150
            // requested differs by 150, so it is computed again.
            if (!filePath.contains("/A/")) return null;
            var r = getOrDefault(filePath, null);
            // 缓存条目的时长需与当前请求时长一致；允许 100ms 误差
            if (r != null && duration > 0 && Math.abs(r.durationMs - duration) > 100) r = null; // 视为不一致，重新计算
            if (r == null) {
                // The task runs on the caller's thread while the map's lock is held. A failure
                // gives null, which is stored but reads as a miss, so the next call tries again.
                r = (RectInfo) SafeRunner.callOrDefault(new FileCacheTask(this, filePath, duration), null);
                put(filePath, r);
            }
            return r;
        }

        @OptIn(markerClass = UnstableApi.class)
        public static void fillRects(RectInfo rectInfo, DiMp4CusInfo cusInfo, float duration) {
            var values = cusInfo.msValues;
            // msValues holds groups of five, with the first value of each group in seconds. Any
            // trailing partial group is ignored, and entries outside 0..duration are skipped. Each
            // entry spans [t, t+2d], where d is motionInfo seconds (at least 1), and it joins the
            // previous range in the same list when the gap is at most 2d.
            if (duration <= 0 || values == null || values.length < 5) return;
            long d = Math.max(1, cusInfo.motionInfo) * 1000L;
            for (int i = 0; i + 4 < values.length; i += 5) {
                long t = values[i] * 1000L;
                if (t < 0 || t > duration) continue;
                int hasFlag = (values[i+3] > 10 || values[i+1] > 5) ? 1 : 0;
                var targetList = hasFlag != 0 ? rectInfo.flaggedRects : rectInfo.plainRects;
                long dw = 2 * d;
                // Example: duration 60000 and motionInfo 2 give dw=4000. An entry at 10 s covers
                // 0.1667 to 0.2333; a plain entry at 14 s starts with gap 0, which is no more than
                // 0.0667, so the earlier range is extended to 0.3.
                float l = (float) t / duration;
                float r = Math.min(1f, (float) (t + dw) / duration);
                int n = targetList.size();
                if (n > 0) {
                    RectF last = targetList.get(n - 1);
                    if (l - last.right <= (float) dw / duration) {
                        last.right = Math.max(last.right, r);
                        continue;
                    }
                }
                targetList.add(new RectF(l, 0, r, 0));
            }
        }

        // 复用实例级 dprsManager（若为空尝试从 NaviActivity 创建）
        private com.elreto.diplus.so.VideoProcessor dprsManager;
        @OptIn(markerClass = UnstableApi.class)
        public final synchronized RectInfo buildRects(long startMs, long endMs, long durationMs, DiMp4CusInfo cusInfo) {
            if (cusInfo == null || durationMs <= 0) return null;
            List<DiMp4CusInfo.Item> list = cusInfo.items;
            if (list == null) list = Collections.emptyList();

            float duration = durationMs;

            boolean hasDprs;
            if (dprsManager != null) {
                hasDprs = true;
            } else {
                NaviActivity instance = NaviActivity.instance;
                // A processor is created only while a NaviActivity instance exists and is not
                // expired; its sentryAuth state is passed to createProcessor.
                if (instance != null && instance.isExpired() == false) {
                    var isDL = instance.state.sentryAuth;

                    com.elreto.diplus.so.VideoProcessor videoProcessor;
                    hasDprs = (videoProcessor = new com.elreto.diplus.so.VideoProcessor())
                            .createProcessor(0, 1, isDL);
                    if (hasDprs) {
                        videoProcessor.setupSize(5120, 720, 320, 320);
                        dprsManager = videoProcessor;
                    }
                } else {
                    hasDprs = false;
                }
            }
            RectInfo r = new RectInfo();
            r.durationMs = durationMs;  // 记录实际使用的时长，供命中判断
            r.rects = new ArrayList<>();
            r.plainRects = new ArrayList<>();
            r.flaggedRects = new ArrayList<>();
            fillRects(r, cusInfo, duration);
            RectF last = null;
            long thisMs;
            long lastMs = 0;
            for (var it : list) {
                if (it == null) continue;
                thisMs = it.timeMs;
                if (thisMs < startMs || thisMs > endMs) continue;

                if (hasDprs) {
                    // 仅保留有检测结果落在区域内的条目
                    boolean inside = false;
                    if (it.results != null) {
                        var dprsResults = it.results;
                        // Detection boxes come in 0..1 units and are scaled by the same 320 given
                        // to setupSize. An item is kept if any one of its boxes passes
                        // isRectInside.
                        for (DetectorResult result : dprsResults) {
                            if (dprsManager.isRectInside(
                                    (int) (result.getX() * 320),
                                    (int) (result.getY() * 320),
                                    (int) ((result.getX() + result.getWidth()) * 320),
                                    (int) ((result.getY() + result.getHeight()) * 320)
                            )) {
                                inside = true;
                                break;
                            }
                        }
                    }
                    if (!inside) continue;
                }

                thisMs -= startMs;
                if (last == null) {
                    last = new RectF((float) thisMs / duration, 20, (float) (thisMs + 1000) / duration, 30);
                } else if (it.timeMs - lastMs <= 3000) {
                    last.right = (float) (thisMs + 1000) / duration;
                } else {
                    r.rects.add(last);
                    last = new RectF((float) thisMs / duration, 20, (float) (thisMs + 1000) / duration, 30);
                }
                lastMs = it.timeMs;
            }
            if (last != null) {
                r.rects.add(last);
            }

            return r;
        }
        @Override
        public boolean removeEldestEntry(Map.Entry<String, RectInfo> eldest) {
            return this.size() > maxSize;
        }

        public void prefetch(Context context, String key) {
            synchronized (this) {
                // Checking the cache and adding to pendingSources under one lock makes sure
                // concurrent calls for the same key queue only one task.
                if (containsKey(key) || !pendingSources.add(key)) return;
            }
            prefetchExecutor.execute(new UiTaskRunnable(this, context, key, 0));
        }

        public static void loadRects(FileAiExtHashMap generatorProvider, Context context, String key) {
            try {
                DiMp4CusInfo targetInfo;
                var client = VideoRepository.client;
                // A failure to open or parse, or a null descriptor, counts as no info. The finally
                // block still clears the pending key, so a later prefetch can try again.
                try (ParcelFileDescriptor pfd = VideoRepository.openVideoDescriptor(context.getApplicationContext(), key)) {
                    targetInfo = pfd == null ? null : DiMp4CusInfo.fromFileDescriptor(pfd.getFileDescriptor());
                } catch (Throwable t) {
                    // 打开或解析失败时视为无信息
                    targetInfo = null;
                }
                if (targetInfo == null) {
                    return;
                }
                Uri uri = Uri.parse(key);
                // Missing or malformed bounds become -1, which fails the check below. For example,
                // "?start=1000&end=61000" gives a duration of 60000.
                long startMs = parseLongOrDefault(uri.getQueryParameter("start"));
                long endMs = parseLongOrDefault(uri.getQueryParameter("end"));

                long durationMs = endMs - startMs;
                if (endMs >= startMs && durationMs > 0 && startMs >= 0) {
                    var r = generatorProvider.buildRects(startMs, endMs, durationMs, targetInfo);
                    if (r != null) {
                        // The result is stored under the map's lock, the same lock that getRects
                        // and prefetch hold when they read.
                        synchronized (generatorProvider) {
                            generatorProvider.put(key, r);
                        }
                    }
                }
            } finally {
                synchronized (generatorProvider) {
                    generatorProvider.pendingSources.remove(key);
                }
            }
        }

        public static final int DEFAULT_FLAGS = 0;

        /**
         * Returns -1 for null or malformed input, because Long.parseLong throws on both. The error
         * is logged only when AppUtils.wirelessAdbEnabled is set.
         */
        public static long parseLongOrDefault(String v){
            long ret = -1;
            try {
                ret = Long.parseLong(v);
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "Ret", e);
                }
            }
            return ret;
        }
    }
}
