package androidx.navigation;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;

/**
 * Click on an item that carries an index: a recording settings sub-tab (1), a video event filter
 * (2), or a group header of the theme element list (4).
 */
public final class c_2 implements View.OnClickListener {
    public final int index;
    public final int kind;
    public final Object target;

    public c_2(int index, int kind, Object target) {
        this.index = index;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                ModernRecordingSettingsDialogFragment fragment = (ModernRecordingSettingsDialogFragment) target;
                // Tapping the tab already shown rebuilds nothing.
                if (fragment.section != index) {
                    fragment.section = index;
                    fragment.refreshUi();
                }
                return;
            }
            case 2: {
                ModernVideoFragment fragment = (ModernVideoFragment) target;
                if (fragment.binding == null) {
                    return;
                }
                // The pager's pages carry the tags "f" + position.
                Fragment page = fragment.getChildFragmentManager()
                        .findFragmentByTag("f" + fragment.binding.pager.getCurrentItem());
                if (page instanceof ModernVideoPageFragment) {
                    ModernVideoPageFragment videoPage = (ModernVideoPageFragment) page;
                    if (videoPage.filter != index) {
                        videoPage.filter = index;
                        videoPage.loadVideos();
                    }
                    videoPage.updateParentState();
                }
                return;
            }
            default: {
                ExpandableListView listView = (ExpandableListView) target;
                if (listView.isGroupExpanded(index)) {
                    listView.collapseGroup(index);
                } else {
                    listView.expandGroup(index);
                }
            }
        }
    }
}
