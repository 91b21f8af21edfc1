package com.elreto.diplus.ui.modern.setting;

import android.view.View;
import android.widget.CalendarView;

import androidx.fragment.app.Fragment;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.video.PlayerFragment;

/**
 * 设置页与播放页的点击事件。
 **/
public final class ModernClickListener implements View.OnClickListener {
    public final Object target;
    public final int value;
    public final Object extra;
    public final int mode;

    public ModernClickListener(Fragment target, int value, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    /**
     * This constructor always uses mode 2, with the URL in extra and the position in value.
     */
    public ModernClickListener(PlayerFragment.VideoFolderAdapter adapter, String url, int pos) {
        mode = 2;
        this.target = adapter;
        this.extra = url;
        this.value = pos;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:((ModernAutomationSettingsDialogFragment) target).showBootLineDialog(value, (String) extra);break;
            case 1:{
                PlayerFragment f = (PlayerFragment) target;
                CalendarView.OnDateChangeListener l = (CalendarView.OnDateChangeListener) extra;
                // Clicking the filter chip that is already active does nothing, which avoids a
                // redundant refresh.
                if (f.filterIndex != value) {
                    f.filterIndex = value;
                    f.refreshFilterChips();
                    // The -1 date parts are passed through to the date listener in place of a real
                    // date.
                    l.onSelectedDayChange(f.binding.calendar, -1, -1, -1);
                }
                break;
            }
            default:{
                PlayerFragment.VideoFolderAdapter adapter = (PlayerFragment.VideoFolderAdapter) target;
                SafeRunner.runQuietly(new androidx.media3.common.d_2(adapter, (String) extra, value, 13));
            }
        }
    }
}
