/*
 * Shows the recorded video files for the day picked on a calendar as a four-column grid, with
 * filter chips, multi-selection and a hand-off to PlayerActivity for playback. onCreateView looks
 * up every required view and builds the binding. onViewCreated then reads the arguments, registers
 * the activity listener, wires the clicks and posts the refresh and load tasks to the activity's
 * background thread. requestId is bumped for each load started here and again in onDestroyView, so
 * a value captured by a posted task no longer matches once the view is gone. VideoFolderAdapter
 * holds the current list and the selection, and it toggles the selection and filter bars.
 * Thumbnails go in one static cache shared by every instance.
 */
package com.elreto.diplus.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.PlayerActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.databinding.FragmentPlayerBinding;
import com.elreto.diplus.logic.client.VideoRepository;
import com.elreto.diplus.ui.modern.setting.ModernClickListener;
import com.elreto.diplus.ui.setting.CommandDispatcher;
import com.elreto.diplus.ui.setting.ResultConsumer;

import app.externalaudio.TaskDispatcher;
import app.calverel.DispatchConsumer;
import app.http.server.CacheFileIndex;
import app.util.AppUtils;

import video.listeners.DateChangeTask;
import video.listeners.DeferredTask;
import video.listeners.PlayerClickListener;
import video.listeners.PlayerRefreshTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

public class PlayerFragment extends Fragment {
    /**
     * Assigned in onCreateView; it stays null until then, so every method that touches views must
     * run after the view exists.
     */
    public FragmentPlayerBinding binding;
    /**
     * Decides whether the filter chip bar can appear at all; updateSelectionBar also hides the bar
     * while selecting.
     */
    public boolean hasRdo;
    public NaviActivity activity;
    public VideoFolderAdapter adapter;
    /**
     * Selected chip: 0 All, 1 Person, 2 Car, 3 Shake, 4 Vibration, 5 Emergency, matching
     * bindFilterClick and refreshFilterChips.
     */
    public int filterIndex = 0;
    /**
     * Load counter, pre-incremented before each load is posted and bumped in onDestroyView.
     */
    public int requestId = 0;
    public final Vector<VideoEntry> items =new Vector<>();
    public VideoRepository videoLogic;
    /**
     * Taken from the "position" argument, or 0 when there are no arguments.
     */
    public int position;

    /**
     * Static, so cached bitmaps outlive the fragment and are shared by all instances, capped at
     * 100 entries.
     */
    public static final ThumbnailHashMap thumbnailCache=new ThumbnailHashMap(100);

    /**
     * Created once so the same object is passed to addListener and removeListener.
     */
    public final NaviActivity.ActivityListener listener=new StatusCallback();

    /** Receives the activity's push messages and shows them in the status text. */
    public final class StatusCallback implements NaviActivity.ActivityListener {
        public final PlayerFragment outer = PlayerFragment.this;
        @Override
        public void onMessage(final String msg){
            // The push text is derived first and falls back to "" if the dispatcher yields
            // nothing; the raw message and this result are handed together to the UI task.
            final String pushContent= SafeRunner.callOrDefault(new CommandDispatcher(14,this,msg),"");
            // runOnUiThread runs the task at once when already on the UI thread and queues it
            // otherwise, so view updates never run on the caller's thread.
            activity.runOnUiThread(new DeferredTask(this, msg, pushContent));
        }
        @Override
        public void onLost(){
        }
        @Override
        public void onReady(){
        }
    }

    /** The calendar's day listener; it keeps the selected date and reloads the list for it. */
    public final class DateChangeListener implements CalendarView.OnDateChangeListener {
        public final PlayerFragment outer = PlayerFragment.this;
        /**
         * Holds the last picked day as given by CalendarView, whose month is zero-based (0 is
         * January).
         */
        public int year; public int month; public int day;
        @Override
        public void onSelectedDayChange(CalendarView view,int year,int month,int dayOfMonth){
            // The callback values are passed through unchanged; the reload itself happens inside
            // the task.
            SafeRunner.runQuietly(new DateChangeTask(this, year, month, dayOfMonth));
        }
    }

    /**
     * Order matters: refresh task 0 is posted first, the dispatcher runs synchronously, and
     * refresh task 1 runs 200 ms later on the same background thread.
     */
    public final void initCallbacks(){
        activity.backgroundThread.post2(new PlayerRefreshTask(this, 0));
        SafeRunner.runQuietly(new TaskDispatcher(this, 25));
        activity.backgroundThread.postDelayed(new PlayerRefreshTask(this, 1),200);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        // i always holds the id of the lookup in progress, so when a lookup fails, the error below
        // names exactly that view.
        int i = R.id.btnCancelVideoSelection;
        Button btnCancel = ViewBindings.findChildViewById(rootView, i);
        if (btnCancel != null) {
            i = R.id.btnDeleteSelectedVideos;
            Button btnDelete = ViewBindings.findChildViewById(rootView, i);
            if (btnDelete != null) {
                i = R.id.btnFilterAll;
                TextView btnFilterAll = ViewBindings.findChildViewById(rootView, i);
                if (btnFilterAll != null) {
                    i = R.id.btnFilterCar;
                    TextView btnFilterCar = ViewBindings.findChildViewById(rootView, i);
                    if (btnFilterCar != null) {
                        i = R.id.btnFilterEmergency;
                        TextView btnFilterEmergency = ViewBindings.findChildViewById(rootView, i);
                        if (btnFilterEmergency != null) {
                            i = R.id.btnFilterPerson;
                            TextView btnFilterPerson = ViewBindings.findChildViewById(rootView, i);
                            if (btnFilterPerson != null) {
                                i = R.id.btnFilterShake;
                                TextView btnFilterShake = ViewBindings.findChildViewById(rootView, i);
                                if (btnFilterShake != null) {
                                    i = R.id.btnFilterVibration;
                                    TextView btnFilterVibration = ViewBindings.findChildViewById(rootView, i);
                                    if (btnFilterVibration != null) {
                                        i = R.id.btnSelectAllVideos;
                                        Button btnSelectAll = ViewBindings.findChildViewById(rootView, i);
                                        if (btnSelectAll != null) {
                                            i = R.id.calendar;
                                            CalendarView calendarView = ViewBindings.findChildViewById(rootView, i);
                                            if (calendarView != null) {
                                                i = R.id.rdgAi;
                                                RadioGroup rdgAi = ViewBindings.findChildViewById(rootView, i);
                                                if (rdgAi != null) {
                                                    i = R.id.rdoAll;
                                                    RadioButton rdoAll = ViewBindings.findChildViewById(rootView, i);
                                                    if (rdoAll != null) {
                                                        i = R.id.rdoCar;
                                                        RadioButton rdoCar = ViewBindings.findChildViewById(rootView, i);
                                                        if (rdoCar != null) {
                                                            i = R.id.rdoPerson;
                                                            RadioButton rdoPerson = ViewBindings.findChildViewById(rootView, i);
                                                            if (rdoPerson != null) {
                                                                i = R.id.recyclerView;
                                                                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, i);
                                                                if (recyclerView != null) {
                                                                    i = R.id.txtApi;
                                                                    TextView txtApi = ViewBindings.findChildViewById(rootView, i);
                                                                    if (txtApi != null) {
                                                                        i = R.id.txtEnd;
                                                                        TextView txtEnd = ViewBindings.findChildViewById(rootView, i);
                                                                        if (txtEnd != null) {
                                                                            i = R.id.txtSelectedCount;
                                                                            TextView txtSelectedCount = ViewBindings.findChildViewById(rootView, i);
                                                                            if (txtSelectedCount != null) {
                                                                                i = R.id.txtVer;
                                                                                TextView txtVer = ViewBindings.findChildViewById(rootView, i);
                                                                                if (txtVer != null) {
                                                                                    i = R.id.videoFilterBar;
                                                                                    FrameLayout filterBar = ViewBindings.findChildViewById(rootView, i);
                                                                                    if (filterBar != null) {
                                                                                        i = R.id.videoSelectionBar;
                                                                                        LinearLayout selectionBar = ViewBindings.findChildViewById(rootView, i);
                                                                                        if (selectionBar != null) {
                                                                                            // The layout's root must be a FrameLayout, or this
                                                                                            // cast throws. The three radio buttons must exist
                                                                                            // but are not kept in the binding.
                                                                                            FrameLayout root = (FrameLayout) rootView;
                                                                                            binding = new FragmentPlayerBinding(root, btnCancel, btnDelete, btnFilterAll, btnFilterCar, btnFilterEmergency, btnFilterPerson, btnFilterShake, btnFilterVibration, btnSelectAll, calendarView, rdgAi, recyclerView, txtApi, txtEnd, txtSelectedCount, txtVer, filterBar, selectionBar);
                                                                                            return root;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, a layout without recyclerView
        // ends here with i set to R.id.recyclerView, and the message gives its resource name.
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on the activity having published its static instance before this fragment's view
        // is created.
        activity= NaviActivity.instance;
        Bundle arguments=getArguments();
        // No arguments gives false. Otherwise an explicit "hasRdo" wins, and without it the value
        // is true only for position 0. So {position:0} gives true, {position:2} gives false, and
        // {position:2, hasRdo:true} gives true.
        hasRdo=arguments!=null&&
                arguments.getBoolean("hasRdo", arguments.getInt("position", -1) == 0);
        position=arguments==null?0:arguments.getInt("position",0);
        videoLogic=new VideoRepository(activity, activity.state);
        // Paired with removeListener in onDestroyView; without it the activity would keep calling
        // into a dead view.
        activity.addListener(listener);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(), 4);
        binding.recyclerView.setLayoutManager(gridLayoutManager);
        adapter=new VideoFolderAdapter(getContext());
        binding.recyclerView.setAdapter(adapter);
        // Tells RecyclerView that item changes never resize the list itself, which skips relayouts
        // of the whole view.
        binding.recyclerView.setHasFixedSize(true);
        binding.txtVer.setText("\nVer: 2.0.0b9t7");
        binding.txtVer.setOnClickListener(new PlayerClickListener(this, 0));
        binding.txtApi.setText(R.string.dialog_api_lable);
        binding.txtApi.setOnClickListener(new PlayerClickListener(this, 1));
        CalendarView.OnDateChangeListener dateListener=new DateChangeListener();
        binding.calendar.setOnDateChangeListener(dateListener);
        // The AI radio group is always hidden; filtering goes through the chip text views instead.
        binding.rdgAi.setVisibility(View.GONE);
        // Initial state only; updateSelectionBar recomputes this whenever the selection changes.
        binding.videoFilterBar.setVisibility(hasRdo?View.VISIBLE:View.GONE);
        // The indexes here must match those checked in refreshFilterChips, or the wrong chip would
        // light up.
        bindFilterClick(binding.btnFilterAll,0,dateListener);
        bindFilterClick(binding.btnFilterPerson,1,dateListener);
        bindFilterClick(binding.btnFilterCar,2,dateListener);
        bindFilterClick(binding.btnFilterShake,3,dateListener);
        bindFilterClick(binding.btnFilterVibration,4,dateListener);
        bindFilterClick(binding.btnFilterEmergency,5,dateListener);
        // filterIndex is a fragment field, so a recreated view restyles the chip chosen earlier
        // rather than resetting to All.
        refreshFilterChips();
        binding.btnSelectAllVideos.setOnClickListener(new PlayerClickListener(this, 2));
        binding.btnDeleteSelectedVideos.setOnClickListener(new PlayerClickListener(this, 3));
        binding.btnCancelVideoSelection.setOnClickListener(new PlayerClickListener(this, 4));
        initCallbacks();
        // Runs the activity's stored message through the same path as pushed ones, so the status
        // text is filled at start.
        listener.onMessage(activity.expiredMessage);
        if(binding!=null){
            // The first load gets 1, because the pre-increment happens before the value is
            // captured by the task.
            final int currentRequestId=++requestId;
            activity.backgroundThread.post2(new androidx.media3.common.util.b(this, currentRequestId, dateListener, 17));
        }
        // Asks the activity to refresh its state and hands it a consumer bound to this fragment
        // and the date listener.
        activity.refreshState(new DispatchConsumer(10,this,dateListener));
    }

    public final void bindFilterClick(TextView view,int index,CalendarView.OnDateChangeListener listener){
        // Each chip's listener gets its filter index and the date listener, so a click can both
        // change the filter and reload the chosen date.
        view.setOnClickListener(new ModernClickListener(this, index, listener, 1));
    }
    public final void styleFilterChip(TextView view,boolean selected){
        view.setBackgroundResource(selected
                ?R.drawable.bg_player_filter_chip_active
                :R.drawable.bg_player_filter_chip_normal);
        // Masks uiMode to read only the night bits; any value other than UI_MODE_NIGHT_YES uses
        // the light colours.
        boolean dark=(activity.getResources().getConfiguration().uiMode
                &Configuration.UI_MODE_NIGHT_MASK)==Configuration.UI_MODE_NIGHT_YES;
        // Selected chips get a brighter tone than unselected ones, with a separate pair of colours
        // for dark and light mode.
        view.setTextColor(dark
                ?(selected?Color.rgb(0xE8,0xF0,0xFE):Color.rgb(0xE0,0xE0,0xE0))
                :(selected?Color.rgb(32,48,76):Color.rgb(96,96,96)));
    }

    /**
     * For filterIndex 0 to 5, exactly one chip is styled active; any other value leaves all six
     * inactive.
     */
    public final void refreshFilterChips(){
        styleFilterChip(binding.btnFilterAll,filterIndex==0);
        styleFilterChip(binding.btnFilterPerson,filterIndex==1);
        styleFilterChip(binding.btnFilterCar,filterIndex==2);
        styleFilterChip(binding.btnFilterShake,filterIndex==3);
        styleFilterChip(binding.btnFilterVibration,filterIndex==4);
        styleFilterChip(binding.btnFilterEmergency,filterIndex==5);
    }

    @Override
    public final void onDestroyView() {
        // Bumped before the listener is removed, so any load still queued holds an outdated id.
        requestId++;
        activity.removeListener(listener);
        super.onDestroyView();
    }

    public static final int highlightColor = Color.rgb(255, 82, 82);

    // Drops the earliest inserted entry once the size limit is exceeded.
    public static class ThumbnailHashMap extends LinkedHashMap<String,Bitmap> {
        private final int maxSize;
        public ThumbnailHashMap(int limit) {
            maxSize = limit;
        }
        @Override
        public boolean removeEldestEntry(Map.Entry<String,Bitmap> e) {
            return size() > maxSize;
        }
    }
    public static final class VideoViewHolder extends RecyclerView.ViewHolder{
        public final ImageView thumbnailView;
        public final ImageView sdCardIcon;
        public final CheckBox selectCheckBox;
        public final TextView nameView;
        public final TextView riskView;
        public String thumbnailPath;
        // Builds a display time from the date folder (yyyyMMdd) and the file name.
        public static String parseTimeFromPath(String path){
            String[] parts=path.split("/");
            if(parts.length>=2){
                String datePart=parts[parts.length-2];
                String timePart=parts[parts.length-1];
                String year=datePart.substring(0,4);
                String month=datePart.substring(4,6);
                String day=datePart.substring(6,8);
                String hour,minute,second;
                if(timePart.length()==12){
                    hour=timePart.substring(0,2);
                    minute=timePart.substring(3,5);
                    second=timePart.substring(6,8);
                }else if(timePart.length()==10){
                    hour=timePart.substring(0,2);
                    minute=timePart.substring(2,4);
                    second=timePart.substring(4,6);
                }else{
                    long timestamp=Long.parseLong(timePart.substring(0,timePart.indexOf("_")));
                    return AppUtils.logTimeFormat.format(timestamp);
                }
                return year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second;
            }
            return "";
        }
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView=itemView.findViewById(R.id.videoThumbnailImageView);
            sdCardIcon=itemView.findViewById(R.id.videoSdCardIcon);
            selectCheckBox=itemView.findViewById(R.id.videoSelectCheckBox);
            nameView=itemView.findViewById(R.id.videoNameTextView);
            riskView=itemView.findViewById(R.id.videoRiskTextView);
        }
        /**
         * Puts a space before each item after the first, then colours the label and number
         * together. A colour of 0 adds no span. For example, ("P",3,red) on an empty builder gives
         * a red "P3", and a following ("C",1,0) gives "P3 C1" with C1 uncoloured.
         */
        public static void appendColoredText(SpannableStringBuilder builder,String text,int value,int color){
            if(builder.length()>0){
                builder.append(' ');
            }
            int start=builder.length();
            builder.append(text).append(String.valueOf(value));
            if(color!=0){
                builder.setSpan(new ForegroundColorSpan(color),start,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    /**
     * Pairs a media item with its file path, read once at construction, and a bitmap consumer; the
     * ResultConsumer passed in must be a Consumer of Bitmap for the assignment to compile.
     */
    public final class VideoEntry{
        public final PlayerFragment outer = PlayerFragment.this;
        public final String path;
        public final CacheFileIndex.MediaItem2 video;
        public final Consumer<Bitmap> callback;
        public VideoEntry(CacheFileIndex.MediaItem2 video,ResultConsumer callback){
            this.video=video;
            path=video.file.getPath();
            this.callback=callback;
        }
    }

    public final class VideoFolderAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        public final PlayerFragment outer = PlayerFragment.this;
        public final LayoutInflater inflater;
        /**
         * Null until setVideos is called, which getItemCount treats as an empty list.
         */
        public List<CacheFileIndex.MediaItem2> videos;
        /**
         * Keyed by file path with no duplicates, kept in the order the items were picked.
         */
        public final LinkedHashSet<String> selectedPaths=new LinkedHashSet<>();
        /**
         * Cleared by setVideos and when toggling empties the selection; it decides which bar
         * updateSelectionBar shows.
         */
        public boolean selectionMode=false;
        @Override
        public final VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view=inflater.inflate(R.layout.item_video_folder, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            // Binding is done by a task that receives this adapter, the adapter position and the
            // holder.
            SafeRunner.runQuietly(new androidx.media3.common.d_2(this, position, holder, 12));
        }

        public VideoFolderAdapter(Context context){
            inflater=LayoutInflater.from(context);
        }

        /**
         * Builds the playlist from last to first, so the tapped index is mirrored. With 5 videos,
         * tapping position 1 sends 3, which is videos.get(1) in the reversed list. videos must
         * already be set and non-null.
         */
        public final void startPlayer(int position,boolean playFlag){
            ArrayList<String> playList=new ArrayList<>(videos.size());
            ArrayList<String> infoList=new ArrayList<>(videos.size());
            for(int i=videos.size()-1;i>=0;i--){
                CacheFileIndex.MediaItem2 cacheFileItem=videos.get(i);
                playList.add(VideoRepository.playbackUri(cacheFileItem));
                // The info list is built from the same playback URI as the play list, so both
                // extras hold identical entries.
                infoList.add(VideoRepository.playbackUri(cacheFileItem));
            }
            Intent intent=new Intent(PlayerFragment.this.getContext(), PlayerActivity.class);
            intent.putStringArrayListExtra("files", playList);
            intent.putStringArrayListExtra("infoFiles", infoList);
            intent.putExtra("position", videos.size() - 1 - position);
            intent.putExtra("P4_1",playFlag);
            PlayerFragment.this.getContext().startActivity(intent);
        }

        /**
         * A new list always discards the old selection and leaves selection mode. The item view
         * cache is sized to the list so every bound row is kept, and null gives 0.
         */
        public final void setVideos(List<CacheFileIndex.MediaItem2> videos) {
            this.videos = videos;
            selectedPaths.clear();
            selectionMode=false;
            updateSelectionBar();
            binding.recyclerView.setItemViewCacheSize(videos!=null?videos.size():0);
            notifyDataSetChanged();
        }
        /**
         * Adds or removes the path. An empty selection switches selection mode off, but this
         * method never switches it on.
         */
        public final void toggleSelection(String path){
            if(selectedPaths.contains(path)){
                selectedPaths.remove(path);
            }else{
                selectedPaths.add(path);
            }
            if(selectedPaths.isEmpty()){
                selectionMode=false;
            }
            updateSelectionBar();
            notifyDataSetChanged();
        }
        /**
         * The selection bar and the filter bar are never shown together, and the filter bar also
         * needs hasRdo.
         */
        public final void updateSelectionBar(){
            binding.videoSelectionBar.setVisibility(selectionMode ?View.VISIBLE:View.GONE);
            binding.videoFilterBar.setVisibility(hasRdo&&!selectionMode ?View.VISIBLE:View.GONE);
            // The selected count is the format argument of the video_selected_count string.
            binding.txtSelectedCount.setText(activity.getString(R.string.video_selected_count, selectedPaths.size()));
        }

        @Override
        public final int getItemCount() {
            return videos != null ? videos.size() : 0;
        }
    }
}
