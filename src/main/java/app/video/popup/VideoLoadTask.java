package app.video.popup;

import android.view.View;

import app.http.server.CacheFileIndex;

import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;

import java.util.ArrayList;

/**
 * Builds one video page off the UI thread: filter 0 shows every video of the day, any other
 * filter only those its chip names (as the classic tab's filters pick them). The list is
 * handed to the page's adapter on the UI thread unless a newer load has started meanwhile.
 */
public final class VideoLoadTask implements Runnable {
    public final ModernVideoPageFragment fragment;
    public final ArrayList<CacheFileIndex.MediaItem2> videos;
    public final int filter;
    public final int alarmGyro;
    public final int alarmGSensor;
    public final View root;
    public final int generation;

    public VideoLoadTask(ModernVideoPageFragment fragment, ArrayList<CacheFileIndex.MediaItem2> videos, int filter,
            int alarmGyro, int alarmGSensor, View root, int generation) {
        this.fragment = fragment;
        this.videos = videos;
        this.filter = filter;
        this.alarmGyro = alarmGyro;
        this.alarmGSensor = alarmGSensor;
        this.root = root;
        this.generation = generation;
    }

    @Override
    public final void run() {
        ArrayList<CacheFileIndex.MediaItem2> shown = new ArrayList<>();
        for (CacheFileIndex.MediaItem2 video : videos) {
            // As the filter chips number them: 1 person, 2 car, 3 shake, 4 vibration, 5 emergency.
            if (filter == 0 || (filter == 1 && video.person >= 10) || (filter == 2 && video.car >= 10)
                    || (filter == 3 && alarmGyro > 0 && video.motionGyro >= alarmGyro)
                    || (filter == 4 && alarmGSensor > 0 && video.motionG >= alarmGSensor)
                    || (filter == 5 && (video.motionG > 10 || video.motionGyro > 5))) {
                shown.add(video);
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        root.post(() -> {
            if (generation != fragment.pageGeneration.get() || fragment.binding == null) {
                return;
            }
            fragment.adapter.updateList(shown);
            fragment.binding.loadingIndicator.setVisibility(View.GONE);
        });
    }
}
