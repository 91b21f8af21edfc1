/*
 * One dispatcher class implements several unrelated callback interfaces, so a single object type
 * can act as a background task, a value-returning task, a tab labeler, a fragment result listener,
 * a swipe-refresh listener, a preference summary and change listener, and a media retriever
 * configurer. Each instance holds an integer tag and an untyped payload, both fixed at
 * construction. Most callback methods switch on the tag and cast the payload to the type that
 * branch expects, so callers must pair tag and payload consistently; a mismatch surfaces only as a
 * ClassCastException when the callback fires. configure, onPreferenceChange, onRefresh and
 * provideSummary ignore the tag and always assume one payload type.
 */
package app.externalaudio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.handlers.PagerTabSource;
import app.util.AppUtils;
import app.util.ButtonClickListener;
import app.audio.CallbackDispatcher;
import app.http.server.HostApi;
import app.http.server.RecordingManager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.common.StorageManagerBase;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.ICarExternalAudioCallback;
import com.elreto.diplus.service.KDService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.ui.common.XcxView;
import com.elreto.diplus.ui.modern.ModernShellFragment;
import com.elreto.diplus.ui.modern.setting.ModernAdbState;
import com.elreto.diplus.ui.modern.setting.ModernSettingsFragment;
import com.elreto.diplus.ui.modern.setting.ModernSetupAssistantDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.usage.RecordListFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoFragment;
import com.elreto.diplus.ui.setting.CommandDispatcher;
import com.elreto.diplus.ui.setting.SettingFragment;
import com.elreto.diplus.ui.video.PlayerFragment;
import com.elreto.media.DiMp4CusInfo;
import com.elreto.media.DipStream2Mp4;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskDispatcher implements SafeRunner.VoidTask, SafeRunner.ResultTask, TabLayoutMediator.TabConfigurationStrategy, FragmentResultListener, SwipeRefreshLayout.OnRefreshListener, Preference.SummaryProvider, Preference.OnPreferenceChangeListener, DiMp4CusInfo.RetrieverCallback {
    /**
     * Selects the branch. In run, tags 0, 1, 2, 3, 4, 6, 7, 10, 15, 25 and 26 have cases and any
     * other tag releases a MediaMetadataRetriever. In call, 5 and 14 have cases and any other tag
     * builds the version JSON. In onConfigureTab, 8 has a case, and in onFragmentResult, 11 and 12
     * do.
     */
    public final int tag;
    public final Object payload;

    /**
     * Arguments come payload first, then tag.
     */
    public TaskDispatcher(Object payload, int tag) {
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public final void run() throws RemoteException, IOException {
        int t = tag;
        Object o = payload;
        switch (t) {
            case 1: {
                FrameAvailableListener.Track track = (FrameAvailableListener.Track) o;
                // The prepared flag keeps isPlaying and stop from being called on a player that
                // has not reached a state where MediaPlayer allows them.
                if (track.prepared) {
                    MediaPlayer p = track.mediaPlayer;
                    if (p.isPlaying()) p.stop();
                }
                break;
            }
            case 2: ((KDService) o).onServiceConnected(); break;
            case 3: ((FrameAvailableListener) o).close(); break;
            case 4: ((ButtonClickListener) o).onClick(); break;
            case 6: ((PersistentLogicHost) o).close(); break;
            case 7: {
                P2000Service.TempCleanupTask task = (P2000Service.TempCleanupTask) o;
                P2000Service p2000Service = task.outer;
                // When cleanup is enabled, the shared temporary directory is handled first, then
                // the vtmp directory of each disk that passes the filter below.
                if (p2000Service.tempCleanupEnabled) {
                    RecordStorageManager storageManager = p2000Service.storageManager;
                    String str = AppUtils.tmpDir;
                    Pattern tracksPattern = DipStream2Mp4.TRACK_ID_PATTERN;
                    SafeRunner.runQuietly(new CommandDispatcher(str, storageManager));
                    for (StorageManagerBase.StorageDisk disk : storageManager.disks) {
                        // Skip non-internal disks when only internal ones are wanted, and internal ones while suppressed.
                        if ((!task.internalOnly || disk.isInternal())
                                && !(disk.isInternal() && storageManager.suppressed && System.currentTimeMillis() < storageManager.suppressedExpireMs)) {
                            // The path is built by plain concatenation, so getRecordPath must end
                            // with a separator; "/x/rec/" gives "/x/rec/vtmp/".
                            String tmpPath2 = disk.getRecordPath() + "vtmp/";
                            SafeRunner.runQuietly(new CommandDispatcher(tmpPath2, storageManager));
                        }
                    }
                }
                break;
            }
            case 10: {
                XcxView v = (XcxView) o;
                // The old image is cleared before the refresh so it does not stay on screen; the
                // refresh is requested only while the client is connected, and its callback is a
                // CallbackDispatcher with tag 16.
                v.binding.imageView.setImageBitmap(null);
                NaviActivity navi = v.navi;
                if (navi.client.isConnected()) {
                    navi.refreshState(new CallbackDispatcher(v, 16));
                }
                break;
            }
            // Opens another package's main activity by explicit component name; startActivity
            // throws ActivityNotFoundException if that component is not installed.
            case 15: {
                ModernSystemSettingsDialogFragment.StatusPoller poller = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                ((ModernSystemSettingsDialogFragment) o).startActivity(new Intent().setAction(Intent.ACTION_MAIN).setClassName("com.byd.appstartmanagement", "com.byd.appstartmanagement.frame.AppStartManagement"));
                break;
            }
            case 25: {
                PlayerFragment fragment = (PlayerFragment) o;
                // Drains the fragment's queue one entry at a time and leaves run only through the
                // return when the queue is empty, so this case never falls through to the next.
                while(true) {
                    Vector<PlayerFragment.VideoEntry> items = fragment.items;
                    if (items.isEmpty()) return;
                    PlayerFragment.VideoEntry entry = items.remove(0);
                    if (entry != null) {
                        Bitmap bitmap = null;
                        PlayerFragment.ThumbnailHashMap thumbnailHashMap = PlayerFragment.thumbnailCache;
                        // Thumbnails are cached statically by path. A failed load stores null, and
                        // getOrDefault then returns null for that path, so the next request for it
                        // loads again.
                        bitmap = thumbnailHashMap.getOrDefault(entry.path, null);
                        if (bitmap == null) {
                            bitmap = entry.outer.videoLogic.loadThumbnail(entry.video);
                            thumbnailHashMap.put(entry.path, bitmap);
                        }
                        // The entry's callback receives only non-null bitmaps; a failed load
                        // produces no callback.
                        if (bitmap != null) {
                            entry.callback.accept(bitmap);
                        }
                    }
                }
            }
            // Releases the wake lock passed as the payload.
            case 26: ((PowerManager.WakeLock) o).release(); break;
            case 0: {
                ICarExternalAudioCallback t5 = (ICarExternalAudioCallback) o;
                // Sends a fixed message to the callback with both flags false.
                t5.updateAudio("\u524d\u4e00\u8f66\u5916\u4f1a\u8bdd\u91ca\u653e\u672a\u786e\u8ba4", false, false);
                break;
            }
            // Every tag without a case lands here, so the payload must be a
            // MediaMetadataRetriever.
            default: ((MediaMetadataRetriever) o).release(); break;
        }
    }

    @Override
    public final Object call() throws JSONException {
        int t = tag;
        Object o = payload;
        switch (t) {
            case 5: {
                String[] s = (String[]) o;
                Method method = P2000Service.reflectedMethod;
                // Returns the third element as a Long; fewer than three elements throw
                // ArrayIndexOutOfBoundsException and non-numeric text throws
                // NumberFormatException.
                return Long.parseLong(s[2]);
            }
            case 14: {
                ModernSystemSettingsDialogFragment.StatusPoller poller = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                SharedPreferences prefs = (SharedPreferences) o;
                // boot_type is stored as a string, so it is parsed here: a missing key gives "0"
                // and then 0, and non-numeric text throws NumberFormatException.
                return Integer.parseInt(prefs.getString("boot_type", "0"));
            }
            default: {
                RecordingManager manager = (RecordingManager) o;
                JSONObject json = new JSONObject();
                HostApi api = manager.host;
                // Returns a JSON string with keys versionName, versionCode and timestamp, the last
                // in epoch milliseconds at the time of the call.
                return json.put("versionName", api.getVersionName())
                        .put("versionCode", api.getVersion())
                        .put("timestamp", System.currentTimeMillis())
                        .toString();
            }
        }
    }

    @Override
    public final void configure(MediaMetadataRetriever retriever) {
        // Points the retriever at an open descriptor that the caller still owns and must close.
        retriever.setDataSource((FileDescriptor) payload);
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        int t = tag;
        Object o = payload;
        switch (t) {
            case 8: {
                PagerTabSource s = (PagerTabSource) o;
                tab.setText(s.getTitle(position));
                break;
            }
            default: {
                ModernVideoFragment fragment = (ModernVideoFragment) o;
                // pageOffset shifts tab positions to fixed modes: 0 is ACC-off video, 1
                // time-lapse, 2 panoramic, and any other value screencap. With an offset of 1,
                // position 0 becomes mode 1 and gets the time-lapse title.
                int mode = fragment.pageOffset + position;
                int title;
                if (mode != 0) {
                    if (mode != 1) {
                        title = mode != 2 ? R.string.screencap : R.string.panoramic_video;
                    } else {
                        title = R.string.time_lapse_video;
                    }
                } else {
                    title = R.string.acc_off_video;
                }
                tab.setText(title);
                break;
            }
        }
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        int t = tag;
        Object o = payload;
        switch (t) {
            case 12: {
                ModernSettingsFragment.handleFragmentResult((ModernSettingsFragment) o, bundle);
                break;
            }
            case 11: {
                ModernShellFragment fragment = (ModernShellFragment) o;
                fragment.refreshAdbGate();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext().getApplicationContext());
                boolean showGuide = false;
                // A missing guide state reads as 3. Only state 2 triggers the guide, and it is set
                // to 3 first, so the guide fires once per arrival at state 2.
                if (prefs.getInt("modern_first_run_guide_state", 3) == 2) {
                    prefs.edit().putInt("modern_first_run_guide_state", 3).apply();
                    showGuide = true;
                }
                // The settings child fragment is notified only when ADB is at the READY level; the
                // guide continues on the settings page, which the shell creates on first use.
                if (showGuide && ModernAdbState.getLevel(fragment.requireContext(), (NaviActivity) fragment.requireActivity()) == ModernAdbState.Level.READY) {
                    fragment.showPage(ModernShellFragment.TAG_SETTINGS);
                    // findFragmentByTag returns null until the settings fragment exists, and the
                    // instanceof check also covers that case.
                    Fragment modernSettingsFragment = fragment.getChildFragmentManager().findFragmentByTag("modern_settings");
                    if (modernSettingsFragment instanceof ModernSettingsFragment) {
                        ModernSettingsFragment fragment2 = (ModernSettingsFragment) modernSettingsFragment;
                        fragment2.onAdbReady();
                    }
                }
                break;
            }
            default: {
                ModernSetupAssistantDialogFragment fragment = (ModernSetupAssistantDialogFragment) o;
                // Tags without a case land here and rebuild the setup assistant page.
                fragment.rebuildPage();
                break;
            }
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        NaviActivity navi = (NaviActivity) payload;
        // The ListPreference delivers its value as a string; text that is not an integer throws
        // NumberFormatException in the parse below.
        String flag = (String) obj;

        navi.state.setExternalAudioPlaybackMode(Integer.parseInt(flag));
        // All pending setting changes are drained and applied together. Returning false tells the
        // preference framework not to persist the new value.
        return navi.applySettings(navi.state.drainChanges().toArray(new ChangeSettingItem[0]));
    }

    @Override
    public final void onRefresh() {
        RecordListFragment fragment = (RecordListFragment) this.payload;
        // Runs when the user swipes to refresh; the fragment reloads with the flag set to true.
        fragment.reload(true);
    }

    @Override
    public final CharSequence provideSummary(Preference preference) {
        SettingFragment fragment = (SettingFragment) payload;
        // Combines the selected entry's label with the base summary string. getEntry returns null
        // when the current value matches no entry.
        return fragment.getString(
            R.string.external_audio_mode_selected_summary,
            ((ListPreference) preference).getEntry(),
            fragment.getString(R.string.external_audio_mode_summary)
        );
    }
}
