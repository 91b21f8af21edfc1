/*
 * Backs a RecyclerView of recorded video clips. Each row shows the clip's start time, its length,
 * a storage badge, a colored status line built from detection and motion counters, and a
 * thumbnail. New lists come in through updateList, which clears any selection before handing a
 * copy to ListAdapter; the item callback matches rows by file path and rebinds a row when its
 * shown fields change. Thumbnails load only while loadingEnabled is set and only for holders
 * attached to the window, which are tracked in boundHolders; detaching, recycling or rebinding a
 * holder cancels its pending task. A tap either toggles the path in selectedPaths or opens the
 * player on the whole list in reverse order, and selection changes go to the SelectionListener.
 */
package com.elreto.diplus.ui.modern.video;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.NamedThreadFactory;
import com.elreto.diplus.activity.PlayerActivity;
import com.elreto.diplus.databinding.ModernItemVideoBinding;
import com.elreto.diplus.logic.client.VideoRepository;

import app.http.server.CacheFileIndex;
import app.video.popup.ThumbnailCache;
import app.video.popup.VideoLongClickListener;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 视频缩略图列表类.
 */
public final class VideoAdapter extends ListAdapter<CacheFileIndex.MediaItem2, VideoAdapter.VideoViewHolder> {

    public static final ExecutorService executor
            = Executors.newSingleThreadExecutor(new NamedThreadFactory(13));

    /**
     * Rows count as the same clip when their file paths match, so a refreshed list keeps each
     * clip's row; contents differ when any compared field shown in the row changes, and
     * ListAdapter then rebinds that row.
     */
    public static final DiffUtil.ItemCallback<CacheFileIndex.MediaItem2> diffCallback
            = new DiffUtil.ItemCallback<CacheFileIndex.MediaItem2>() {

        @Override public boolean areItemsTheSame(
                final @NonNull CacheFileIndex.MediaItem2 s,
                final @NonNull CacheFileIndex.MediaItem2 t) {
            return s.file.getPath().equals(t.file.getPath());
        }

        @Override public boolean areContentsTheSame(
                final @NonNull CacheFileIndex.MediaItem2 s,
                final @NonNull CacheFileIndex.MediaItem2 t) {
            return s.startTime == t.startTime
                    && s.endTime == t.endTime
                    && s.person == t.person
                    && s.car == t.car
                    && s.motionG == t.motionG
                    && s.motionGyro == t.motionGyro
                    && s.storage == t.storage;
        }
    };

    public final NaviActivity activity;
    public final ThumbnailCache thumbnailCache;
    public final int outlineColor;
    /**
     * Tint for the checked checkbox and the outline of a selected row, read again on every bind.
     */
    public int accentColor;
    /**
     * True while at least one path is selected; toggleSelection derives it from selectedPaths, and
     * updateList resets it to false.
     */
    public boolean selectionMode;
    /**
     * Selection is kept by file path rather than by position, in the order the paths were added.
     */
    public final LinkedHashSet<String> selectedPaths = new LinkedHashSet<>();
    public final VideoRepository videoClient;
    /**
     * Stored as the base type; reporting code casts it back to SelectionListener, which holds
     * because the constructor only accepts that type.
     */
    public final VideoPageListener listener;
    /**
     * Gate for thumbnail loading, switched through setLoadingEnabled; while false, loadThumbnail
     * returns at once.
     */
    public boolean loadingEnabled;
    /**
     * Holders currently attached to the window, compared by identity; these are the only ones
     * reloaded or cancelled when loading is switched.
     */
    public final Set<VideoViewHolder> boundHolders
            = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * One formatter shared by all binds; it only formats startTime as a clock time.
     */
    public final SimpleDateFormat timeFormat
            = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    //region: Color
    public static final int EMERGENCY_COLOR = Color.rgb(0xFF, 0x52, 0x52);
    //endregion

    /**
     * 实例化.
     *
     * @param activity       Activity
     * @param thumbnailCache 缩略图缓存
     * @param videoClient    视频客户端
     * @param listener       选择项改变 监听器
     */
    public VideoAdapter(
            final NaviActivity activity,
            final ThumbnailCache thumbnailCache,
            final VideoRepository videoClient,
            final SelectionListener listener) {
        // ListAdapter uses the shared callback to work out which rows changed each time a list is
        // submitted.
        super(diffCallback);
        this.activity = activity;
        this.thumbnailCache = thumbnailCache;
        this.videoClient = videoClient;
        this.listener = listener;
        outlineColor = ContextCompat.getColor(activity, R.color.modern_outline);
        accentColor = ContextCompat.getColor(activity, R.color.modern_accent_blue);
    }

    @Override @NonNull public VideoViewHolder onCreateViewHolder(
            final @NonNull ViewGroup parent, final int viewType) {
        return new VideoViewHolder(ModernItemVideoBinding
                .inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override public void onBindViewHolder(
            final @NonNull VideoViewHolder holder, final int position) {
        final CacheFileIndex.MediaItem2 item = getItem(position);
        // The previous clip's task is cancelled before the new path is recorded, so a late result
        // for the old clip fails the path check in loadThumbnail's callback.
        holder.cancelLoad();
        holder.boundPath = item.file.getPath();
        // region: 时间范围
        holder.binding.videoNameTextView.setText(timeFormat.format(item.startTime));
        // A negative span is clamped to zero. Example: 3,725,000 ms gives 3725 s, hour 1, minute
        // 2, second 5, shown as 1:02:05; 65,000 ms is under an hour and shows as 01:05.
        long seconds = Math.max(0, (item.endTime - item.startTime) / 1000);
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        seconds %= 60;
        // Locale.ROOT keeps the digits plain ASCII whatever the device locale.
        final String timeText = hour > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hour, minute, seconds)
                : String.format(Locale.ROOT, "%02d:%02d", minute, seconds);
        holder.binding.videoDurationTextView.setText(timeText);
        // endregion
        //region: 选择模式
        final boolean selected = selectionMode;
        holder.binding.videoSelectCheckBox.setVisibility(selected ? View.VISIBLE : View.GONE);

        // 单选框勾选态
        final boolean checked = selectedPaths.contains(holder.boundPath);
        holder.binding.videoSelectCheckBox.setChecked(checked);
        // The first state set that matches wins, so checked gets accentColor and the empty set
        // catches every other state as white.
        holder.binding.videoSelectCheckBox.setButtonTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{accentColor, Color.WHITE}));

        // 列表项边框勾选态
        holder.binding.getRoot().setStrokeColor(checked ? accentColor : outlineColor);
        // A selected row gets both the accent outline and the thicker stroke.
        holder.binding.getRoot().setStrokeWidth(checked ? 2 : 1);

        //endregion
        //region: 存储位置标记
        if (selected) {
            // In selection mode the badge is hidden. Otherwise storage codes 0 and 1 map straight
            // to a label, and any other code falls back to path checks.
            holder.binding.videoStorageBadge.setVisibility(View.GONE);
        } else {
            final int storageText;
            switch (item.storage) {
                case 0:
                    storageText = R.string.modern_video_storage_internal;
                    break;
                case 1:
                    storageText = R.string.modern_video_storage_sd;
                    break;
                default:
                    // 类型不明确时按路径判断
                    if (item.storage == 2 || AppUtils.isUsbPath(item.file.getPath())) {
                        storageText = R.string.modern_video_storage_usb;
                    } else if (!AppUtils.isSdcardPath(item.file.getPath())) {
                        storageText = R.string.modern_video_storage_internal;
                    } else {
                        storageText = R.string.modern_video_storage_sd;
                    }
            }
            holder.binding.videoStorageBadge.setText(storageText);
            // The content description is given the resolved text of the same label.
            holder.binding.videoStorageBadge.setContentDescription(activity.getString(storageText));
            holder.binding.videoStorageBadge.setVisibility(View.VISIBLE);
        }
        //endregion
        //region: 状态
        // 视频状态文字
        final SpannableStringBuilder text = new SpannableStringBuilder();
        // A clip is flagged as an emergency when motionG is over 10 or motionGyro is over 5; that
        // label is added first and drawn in EMERGENCY_COLOR.
        final boolean collision = item.motionG > 10 || item.motionGyro > 5;
        if (collision) {
            if (text.length() > 0) {
                text.append(' ');
            }
            final int start = text.length();
            text.append(activity.getString(R.string.ui_player_emergency));
            text.setSpan(new ForegroundColorSpan(EMERGENCY_COLOR),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Person and car counts are listed without color from 10 up.
        if (item.person >= 10) {
            appendStatus(text, activity.getString(R.string.ui_player_person), item.person, 0);
        }
        if (item.car >= 10) {
            appendStatus(text, activity.getString(R.string.ui_player_car), item.car, 0);
        }
        // Shake and vibration thresholds come from the activity's state, and a threshold of 0 or
        // less turns that entry off. Values over the emergency limits are also colored. Example:
        // alarmGyro 3 and motionGyro 6 give the emergency label followed by a colored shake entry.
        final int shakeThreshold = activity.state.alarmGyro;
        if (shakeThreshold > 0 && item.motionGyro >= shakeThreshold) {
            appendStatus(text, activity.getString(R.string.ui_player_shake), item.motionGyro,
                    item.motionGyro > 5 ? EMERGENCY_COLOR : 0);
        }
        final int vibrationThreshold = activity.state.alarmGSensor;
        if (vibrationThreshold > 0 && item.motionG >= vibrationThreshold) {
            appendStatus(text, activity.getString(R.string.ui_player_vibration), item.motionG,
                    item.motionG > 10 ? EMERGENCY_COLOR : 0);
        }
        if (text.length() == 0) {
            // With nothing to report, the status view is hidden.
            holder.binding.videoRiskTextView.setVisibility(View.GONE);
        } else {
            holder.binding.videoRiskTextView.setText(text);
            holder.binding.videoRiskTextView.setVisibility(View.VISIBLE);
        }
        //endregion
        // 缩略图
        final Bitmap bitmap = thumbnailCache.peekFrame(holder.boundPath);
        holder.thumbnailLoaded = bitmap != null;
        if (bitmap != null) {
            holder.binding.videoThumbnailImageView.setImageBitmap(bitmap);
        } else {
            holder.binding.videoThumbnailImageView.setImageResource(R.drawable.ic_video_placeholder);
        }
        // 监听器
        holder.binding.getRoot().setOnClickListener((v) -> {
            if (selectionMode) {
                toggleSelection(holder.boundPath);
            } else {
                openPlayer(indexOfPath(holder.boundPath), false);
            }
        });
        holder.binding.getRoot().setOnLongClickListener(new VideoLongClickListener(holder));
        // 对齐本屏滚动启停加载态
        if (boundHolders.contains(holder) && loadingEnabled) {
            holder.loadThumbnail();
        }
    }

    @Override public void onViewAttachedToWindow(final @NonNull VideoViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder is registered before loading, so a later setLoadingEnabled(true) reaches it
        // too.
        boundHolders.add(holder);
        // 对齐本屏滚动启停加载态
        if (loadingEnabled) {
            holder.loadThumbnail();
        }
    }

    @Override public void onViewDetachedFromWindow(final @NonNull VideoViewHolder holder) {
        // Detaching keeps boundPath and thumbnailLoaded, so reattaching the same row reloads only
        // if no frame was shown yet.
        boundHolders.remove(holder);
        holder.cancelLoad();
        super.onViewDetachedFromWindow(holder);
    }

    @Override public void onViewRecycled(final @NonNull VideoViewHolder holder) {
        boundHolders.remove(holder);
        holder.cancelLoad();
        // Clearing the path makes any late frame callback for this holder fail its path check; the
        // placeholder and cleared listeners leave the view blank until the next bind.
        holder.boundPath = null;
        holder.thumbnailLoaded = false;
        holder.binding.videoThumbnailImageView.setImageResource(R.drawable.ic_video_placeholder);
        holder.binding.getRoot().setOnClickListener(null);
        holder.binding.getRoot().setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * 更新显示项.
     *
     * @param items 新项以更新显示
     */
    public void updateList(List<CacheFileIndex.MediaItem2> items) {
        // Any new list ends selection: the mode and the paths are cleared and the listener is told
        // 0 selected. If selection was on, the old rows are rebound first so their checkboxes are
        // hidden.
        final boolean changed = selectionMode;
        selectionMode = false;
        selectedPaths.clear();
        final SelectionListener callback = (SelectionListener) listener;
        callback.onSelectionModeChanged(0, false);
        if (changed) {
            notifyItemRangeChanged(0, getItemCount());
        }
        // Passing a copy means a later call with the same caller list, changed in place, is still
        // diffed instead of being ignored as the same list instance.
        submitList(new ArrayList<>(items));
        // The count comes from the list passed in, before diffing has finished.
        callback.onVideoCountChanged(items.size());
    }

    /**
     * 列表滚动启停.
     *
     * @param enabled true 启加载
     */
    public void setLoadingEnabled(final boolean enabled) {
        // Repeated calls with the same value do nothing, so scroll events can call this freely.
        if (this.loadingEnabled == enabled) {
            return;
        }
        this.loadingEnabled = enabled;
        if (enabled) {
            for (final VideoViewHolder holder : boundHolders) {
                holder.loadThumbnail();
            }
        } else {
            for (final VideoViewHolder holder : boundHolders) {
                holder.cancelLoad();
            }
            // Turning loading off also empties the queue of the static ThumbnailCache executor,
            // dropping every queued frame request in it, and purge removes tasks that were already
            // cancelled.
            final ThreadPoolExecutor executor = ThumbnailCache.executor;
            executor.getQueue().clear();
            executor.purge();
        }
    }

    /**
     * 向状态信息追加项.
     *
     * @param builder     状态信息 容器
     * @param label       新状态项 标签
     * @param value       新状态项 值 int
     * @param accentColor 文字颜色, 0 为不着色
     */
    public static void appendStatus(final SpannableStringBuilder builder,
            final String label, final int value, final int accentColor) {
        // Entries are separated by one space, and the value follows the label with no gap.
        // Example: on a non-empty builder, label L and value 12 add " L12", colored only when
        // accentColor is not 0.
        if (builder.length() > 0) {
            builder.append(' ');
        }
        final int start = builder.length();
        builder.append(label).append(String.valueOf(value));
        if (accentColor != 0) {
            builder.setSpan(new ForegroundColorSpan(accentColor),
                    start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 某视频路径在当前列表中的索引号.
     *
     * @param path 查索引视频路径
     * @return 索引号, 不存在为-1
     */
    public int indexOfPath(String path) {
        // A linear scan of the current list; the first matching path wins.
        final List<CacheFileIndex.MediaItem2> items = getCurrentList();
        for (int i = 0; i < items.size(); i++) {
            if (path.equals(items.get(i).file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 某视频路径在当前列表中的项.
     *
     * @param path 查视频路径
     * @return 视频项, 不存在时为 null
     */
    public CacheFileIndex.MediaItem2 findItemByPath(final String path) {
        for (final CacheFileIndex.MediaItem2 item : getCurrentList()) {
            // Unlike indexOfPath, items with no file are skipped here.
            if (item.file != null && path.equals(item.file.getPath())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 打开播放器.
     *
     * @param position 选择项索引号
     * @param flag     传给播放器的 P4_1 参数
     */
    public void openPlayer(final int position, final boolean flag) {
        final List<CacheFileIndex.MediaItem2> items = getCurrentList();
        // The player gets the list in reverse, so the position is mirrored. Example: with 5 items,
        // index 1 becomes 5 - 1 - 1 = 3, and paths[3] is items[1].
        final ArrayList<String> paths = new ArrayList<>(items.size());
        int i = items.size();
        // 倒序传入播放器
        while (--i >= 0) {
            paths.add(VideoRepository.playbackUri(items.get(i)));
        }
        final Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putStringArrayListExtra("files", paths);
        intent.putExtra("position", items.size() - 1 - position);
        // The flag is forwarded unchanged under this key.
        intent.putExtra("P4_1", flag);
        activity.startActivity(intent);
    }

    /**
     * 切换某项的选择态.
     *
     * <p>最后一项被取消时退出选择模式并刷新整个列表.
     *
     * @param path 视频路径
     */
    public void toggleSelection(final String path) {
        final boolean oldMode = selectionMode;
        // add returns false when the path is already there, and in that case the path is removed
        // instead.
        if (!selectedPaths.add(path)) {
            selectedPaths.remove(path);
        }
        // The mode follows whether anything is selected, so the first add turns selection on and
        // removing the last path turns it off.
        selectionMode = !selectedPaths.isEmpty();
        ((SelectionListener) listener)
                .onSelectionModeChanged(selectedPaths.size(), selectionMode);
        // 从选择改成非选,整列表改变
        if (oldMode && !selectionMode) {
            notifyItemRangeChanged(0, getItemCount());
            return;
        }
        // Otherwise only the toggled row is rebound, if its path is still in the list.
        final int index = indexOfPath(path);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * 视频列表项.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder {

        public final ModernItemVideoBinding binding;
        public final VideoAdapter adapter = VideoAdapter.this;
        /** 绑定的视频路径 */
        public String boundPath;
        /** 是否已加载缩略图 */
        public boolean thumbnailLoaded;
        /** 缩略图加载任务 */
        public Future<?> loadTask;

        /**
         * 实例化.
         *
         * @param binding 资源绑定
         */
        public VideoViewHolder(ModernItemVideoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * 加载或显示缩略图.
         */
        public void loadThumbnail() {
            // Returns when a frame is already shown, nothing is bound, or loading is off. A task
            // still running is left alone; a finished or cancelled one is forgotten so a new one
            // can start.
            if (thumbnailLoaded || boundPath == null || !loadingEnabled) {
                return;
            }
            if (loadTask != null) {
                if (!loadTask.isDone() && !loadTask.isCancelled()) {
                    return;
                }
                loadTask = null;
            }
            // The path is captured so the callback can compare it with the holder's path when the
            // frame arrives; a holder that was recycled or rebound ignores the result.
            final String requestPath = boundPath;
            // The item is looked up in the current list, and a path no longer listed loads
            // nothing.
            final CacheFileIndex.MediaItem2 item = findItemByPath(requestPath);
            if (item == null) {
                return;
            }
            // A null bitmap keeps the placeholder and leaves thumbnailLoaded false, so a later
            // attach or re-enable tries again.
            loadTask = thumbnailCache.loadFrame(item, (bitmap) -> {
                // 回调时确认该项仍绑定同一路径
                if (boundPath == null || !boundPath.equals(requestPath)) {
                    return;
                }
                thumbnailLoaded = bitmap != null;
                if (bitmap != null) {
                    binding.videoThumbnailImageView.setImageBitmap(bitmap);
                }
            });
        }

        /**
         * 取消未开始或未加载完的缩略图.
         */
        public void cancelLoad() {
            if (loadTask != null) {
                // cancel(true) may interrupt a load that is already running; clearing the
                // reference lets loadThumbnail start a fresh task next time.
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

    /**
     * 视频页回调.
     */
    public interface VideoPageListener {
    }

    /**
     * 选择与列表变化 监听器.
     */
    public interface SelectionListener extends VideoPageListener {
        /**
         * Called after every toggle with the new count and mode, and with (0, false) on every list
         * update.
         */
        void onSelectionModeChanged(int selectedCount, boolean active);

        void onPathsRemoved(@NonNull Set<String> paths);

        /**
         * Called after each submitted list with the size of the list passed in.
         */
        void onVideoCountChanged(int count);
    }
}
