package androidx.media3.common;

import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.LayoutMatrices;
import com.elreto.diplus.display.theme.ThemeBuilder2;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.EventHandler;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbPreviewView;
import com.elreto.diplus.ui.theme.NumberStepperView;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.video.VideoAdapter;
import com.elreto.diplus.ui.video.PlayerFragment;

import app.http.server.CacheFileIndex;
import app.http.server.RecordingManager;
import com.elreto.diplus.http.model.DipVideo;

import java.util.ArrayList;
import video.listeners.ItemLongClickListener;

/**
 * App code (a kind-switch class that an optimizer placed in this library package): each kind is
 * one step on an owner with two captured values. Kind 6 binds a balance-time read handler for a
 * cell count on the data service; kind 12 binds a row of the classic video list (owner the
 * adapter, the position and the holder) and kind 13 handles a click on it (the path and the
 * position); kind 10 sets the absolute X (value 0) or Y (value 1) of a theme
 * node in the editor; kind 8 hands a display surface on to the data service; kind 14 lists the
 * live API's video files of a type and day folder (owner the recording manager). Kinds whose step is not written here throw, so a caller using one is seen
 * at once.
 */
public final class d_2 implements SafeRunner.ResultTask<Object>, SafeRunner.VoidTask,
        NumberStepperView.ValueListener {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public d_2(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public Object call() throws RemoteException {
        switch (kind) {
            case 6: {
                // The handler receives the balance times of `first` cells.
                ((DiplusDataService) owner).bindHandler((Integer) first, (EventHandler) second);
                return Boolean.TRUE;
            }
            case 14: {
                // The live API's video file list: the recordings of type `first` in the day
                // folder `second` of its record folders, newest first.
                RecordingManager manager = (RecordingManager) owner;
                String day = new java.io.File((String) second).getName();
                ArrayList<DipVideo> entries = new ArrayList<>();
                for (java.io.File file : CacheFileIndex.listVideos(manager.host.getDirectories((Integer) first))) {
                    java.io.File parent = file.getParentFile();
                    if (parent == null || !parent.getName().equals(day)) continue;
                    CacheFileIndex.MediaItem2 item = CacheFileIndex.read(file);
                    if (item == null) continue;
                    DipVideo video = new DipVideo();
                    // Keyed by the file's path in Base64, as the video browser reads keys.
                    video.key = android.util.Base64.encodeToString(file.getPath().getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
                    video.storage = item.storage;
                    video.startTime = item.startTime;
                    video.endTime = item.endTime;
                    entries.add(video);
                }
                return entries;
            }
            default:
                throw new UnsupportedOperationException("d_2 kind " + kind);
        }
    }

    @Override
    public void run() throws RemoteException {
        if (kind == 12) {
            bindVideoRow((PlayerFragment.VideoFolderAdapter) owner, (Integer) first,
                    (PlayerFragment.VideoViewHolder) second);
            return;
        }
        if (kind == 8) {
            // The main service hands a display surface (index first) on to the data service.
            ((DiplusDataService) owner).attachSurface((Integer) first, (android.view.Surface) second);
            return;
        }
        if (kind == 13) {
            // A click on a classic video row: toggles it while selecting, else plays from it.
            PlayerFragment.VideoFolderAdapter adapter = (PlayerFragment.VideoFolderAdapter) owner;
            if (adapter.selectionMode) adapter.toggleSelection((String) first);
            else adapter.startPlayer((Integer) second, false);
            return;
        }
        call();
    }

    /** Fills a classic video row: time, storage badge, risk text, thumbnail, selection, clicks. */
    public static void bindVideoRow(PlayerFragment.VideoFolderAdapter adapter, int position,
                                    PlayerFragment.VideoViewHolder holder) {
        CacheFileIndex.MediaItem2 item = adapter.videos.get(position);
        String path = item.file.getPath();
        PlayerFragment fragment = adapter.outer;
        holder.thumbnailPath = path;
        holder.nameView.setText(PlayerFragment.VideoViewHolder.parseTimeFromPath(path));
        holder.sdCardIcon.setVisibility(item.storage == 1 ? View.VISIBLE : View.GONE);
        SpannableStringBuilder text = new SpannableStringBuilder();
        // The same rules as the modern list: vibration above 10 or shake above 5 is an emergency.
        if (item.motionG > 10 || item.motionGyro > 5) {
            text.append(fragment.getString(R.string.ui_player_emergency));
            text.setSpan(new ForegroundColorSpan(VideoAdapter.EMERGENCY_COLOR), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (item.person >= 10) {
            PlayerFragment.VideoViewHolder.appendColoredText(text,
                    fragment.getString(R.string.ui_player_person), item.person, 0);
        }
        if (item.car >= 10) {
            PlayerFragment.VideoViewHolder.appendColoredText(text,
                    fragment.getString(R.string.ui_player_car), item.car, 0);
        }
        int shakeThreshold = fragment.activity.state.alarmGyro;
        if (shakeThreshold > 0 && item.motionGyro >= shakeThreshold) {
            PlayerFragment.VideoViewHolder.appendColoredText(text,
                    fragment.getString(R.string.ui_player_shake), item.motionGyro,
                    item.motionGyro > 5 ? VideoAdapter.EMERGENCY_COLOR : 0);
        }
        int vibrationThreshold = fragment.activity.state.alarmGSensor;
        if (vibrationThreshold > 0 && item.motionG >= vibrationThreshold) {
            PlayerFragment.VideoViewHolder.appendColoredText(text,
                    fragment.getString(R.string.ui_player_vibration), item.motionG,
                    item.motionG > 10 ? VideoAdapter.EMERGENCY_COLOR : 0);
        }
        holder.riskView.setText(text);
        holder.riskView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        Bitmap thumbnail = PlayerFragment.thumbnailCache.get(path);
        if (thumbnail != null) holder.thumbnailView.setImageBitmap(thumbnail);
        else {
            holder.thumbnailView.setImageResource(R.drawable.ic_video_placeholder);
            // Loaded off the UI thread (TaskDispatcher 25), then handed to the row on the UI thread (ResultConsumer kind 1).
            fragment.items.add(fragment.new VideoEntry(item, new com.elreto.diplus.ui.setting.ResultConsumer(new android.os.Handler(android.os.Looper.getMainLooper()), 1, path, holder)));
            fragment.activity.backgroundThread.post2(() -> SafeRunner.runQuietly(new app.externalaudio.TaskDispatcher(fragment, 25)));
        }
        holder.selectCheckBox.setVisibility(adapter.selectionMode ? View.VISIBLE : View.GONE);
        holder.selectCheckBox.setChecked(adapter.selectedPaths.contains(path));
        holder.selectCheckBox.setOnClickListener(v -> adapter.toggleSelection(path));
        holder.itemView.setOnClickListener(v -> {
            if (adapter.selectionMode) adapter.toggleSelection(path);
            else adapter.startPlayer(holder.getBindingAdapterPosition(), false);
        });
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(adapter, path, position, item));
    }

    @Override
    public boolean applyValue(float value, boolean gesture) {
        if (kind != 10) throw new UnsupportedOperationException("d_2 kind " + kind);
        KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) owner;
        ThemeBuilder2.ViewNode node = (ThemeBuilder2.ViewNode) first;
        int axis = (Integer) second;
        KzbPreviewView preview = fragment.binding == null ? null : fragment.binding.preview;
        DiPlusTheme.ThemeComponent component = node.binding;
        if (preview == null || preview.document == null || component == null || !Float.isFinite(value)) {
            return false;
        }
        preview.refreshIfChanged();
        float[] position = LayoutMatrices.getPosition(preview.nodeLayout, node);
        float[] inverse = LayoutMatrices.getInverseMatrix(preview.nodeLayout, node);
        if (position == null || inverse == null) return false;
        // The absolute offset is mapped back through the inverse of the parent and layout
        // transform (row-major) into the component's own translation.
        float dx = axis == 0 ? value - position[0] : 0f;
        float dy = axis == 1 ? value - position[1] : 0f;
        float oldX = component.translateX;
        float oldY = component.translateY;
        // The first change of a gesture records one undo step for the whole gesture.
        if (gesture) fragment.model.recordUndo();
        component.translateX = oldX + inverse[0] * dx + inverse[1] * dy;
        component.translateY = oldY + inverse[2] * dx + inverse[3] * dy;
        try {
            fragment.commitElement(component, false);
        } catch (RuntimeException invalid) {
            component.translateX = oldX;
            component.translateY = oldY;
            return false;
        }
        fragment.refreshAfterEdit();
        return true;
    }
}
