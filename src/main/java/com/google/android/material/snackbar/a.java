package com.google.android.material.snackbar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;

import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.display.theme.ItemTreeBuilder;
import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.diplus.service.FloatingWindowManager;
import com.elreto.diplus.ui.modern.setting.ModernCommandLibrary;
import com.elreto.diplus.ui.modern.setting.ModernCommandListAdapter;
import com.elreto.diplus.ui.modern.setting.ModernSettingsSearchIndex;
import com.elreto.diplus.ui.modern.setting.SettingsSearchAdapter;
import com.elreto.diplus.ui.modern.usage.ModernTripFragment;
import com.elreto.diplus.ui.modern.usage.SolteTecDialogFragment;
import com.elreto.diplus.ui.setting.DeviceCastTask;
import com.elreto.diplus.ui.setting.DiYcsFragment;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import app.theme.editor.ColorPickerView;
import app.theme.editor.LayerTreeAdapter;
import app.theme.editor.ThemeEditorConsumer;
import app.theme.editor.TreeLayerAdapter;
import app.video.popup.VideoActionTask;

/**
 * App code (a kind-switch click listener that an optimizer placed in this library package), the
 * kind picking the action and the types of a and b. 1: a quick-start cast device button of the
 * floating panel casts to it (a: the panel's controls, b: the device); 2: a command button of the
 * floating panel runs that named command (a: the controls, b: the name); 7: a command card reports
 * its item to the adapter's listener (a: the view holder, b: the item); 8: the interconnect quality
 * guide's back button returns to step one (a: the step array, b: the redraw task array); 11: a
 * settings search result hands its entry to the adapter's listener (a: the adapter, b: the entry);
 * 13: an off-power row opens its detail dialog
 * (a: the adapter, b: the session); 14: a trip row (a: the adapter, b: the trip); 15: a video popup
 * action (a: the popup, b: the action); 16: a video calendar day (a: the popup, b: the day);
 * 18: a cast device row's secondary button casts to it (a: the DiYcsFragment, b: the device);
 * 19: a colour preset (a: the picker panel, b: the swatch);
 * 20: a theme tree breadcrumb (a: the editor, b: the node); 21/22: a theme tree row's arrow and
 * label (a: the adapter or the click handler, b: the node); 23: a preview-data tree row (a: the
 * adapter, b: the node). The other kinds belong to the classes that post them.
 */
public final class a implements View.OnClickListener {
    public final int kind;
    public final Object a;
    public final Object b;

    public a(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                // The same "迪加投屏" command text as the device list's cast (DeviceCastTask).
                ((FloatingWindowManager.ControlButtons) a).stateProvider.mainService.executeCommand("迪加投屏" + ((Device) b).name, false);
                return;
            case 2:
                // As the panel's web version sends its commands (JsBridge.sendCmd).
                ((FloatingWindowManager.ControlButtons) a).stateProvider.mainService.executeCommand((String) b, false);
                return;
            case 7:
                ((ModernCommandListAdapter) ((ModernCommandListAdapter.CommandViewHolder) a).getBindingAdapter()).onItemClick.accept((ModernCommandLibrary.CommandItem) b);
                return;
            case 8:
                // Undoes the next button's step (DialogClickListener kind 1) and redraws step one.
                ((int[]) a)[0] = 0;
                ((Runnable[]) b)[0].run();
                return;
            case 11:
                ((SettingsSearchAdapter) a).itemClickListener.accept((ModernSettingsSearchIndex.SearchEntry) b);
                return;
            case 13: {
                // The row's fragment is found from the clicked view, as the adapter is an inner class.
                FragmentManager manager = FragmentManager.findFragment(view).getParentFragmentManager();
                String tag = "solte_tec_detail";
                if (manager.findFragmentByTag(tag) == null) {
                    SolteTecDialogFragment dialog = new SolteTecDialogFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("summary", (SolteTecSession) b);
                    dialog.setArguments(args);
                    dialog.show(manager, tag);
                }
                return;
            }
            case 14:
                ((java.util.function.Consumer) ((ModernTripFragment.TripAdapter) a).clickListener).accept(b);
                return;
            case 15:
                ((PopupWindow) a).dismiss();
                ((VideoActionTask) b).run();
                return;
            case 16: {
                // A marked day of the video calendar (a: the popup, b: its yyyyMMdd key) opens that day.
                app.video.popup.CalendarPopup popup = (app.video.popup.CalendarPopup) a;
                popup.selectedDate = (String) b;
                popup.popupWindow.dismiss();
                if (popup.dateListener != null) popup.dateListener.accept((String) b);
                return;
            }
            case 18:
                new DeviceCastTask((DiYcsFragment) a, (Device) b).onPreferenceClick(null);
                return;
            case 19: {
                ColorPickerView.ColorPickerPanel panel = (ColorPickerView.ColorPickerPanel) a;
                int color = ((ColorPickerView.ColorSwatchView) b).color;
                panel.color = color;
                panel.alpha = Color.alpha(color);
                Color.colorToHSV(color, panel.hsv);
                panel.area.rebuildShader();
                panel.updateViews(true);
                return;
            }
            case 20:
                ((KzbEditorDialogFragment) a).onNodeClicked((NodeTree.NodeWrapper) b);
                return;
            case 21: {
                TreeLayerAdapter adapter = (TreeLayerAdapter) a;
                NodeTree.NodeWrapper node = (NodeTree.NodeWrapper) b;
                node.expanded = !node.expanded;
                adapter.state.refreshList(false);
                return;
            }
            case 22:
                ((ThemeEditorConsumer) a).accept(b);
                return;
            case 23: {
                LayerTreeAdapter adapter = (LayerTreeAdapter) a;
                ItemTreeBuilder.TreeNode node = (ItemTreeBuilder.TreeNode) b;
                if (!node.children.isEmpty()) {
                    node.active = !node.active;
                    adapter.owner.refresh();
                }
                return;
            }
            default:
                return;
        }
    }
}
