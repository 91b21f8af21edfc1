package com.google.android.material.snackbar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;

import com.elreto.diplus.display.theme.ItemTreeBuilder;
import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.diplus.ui.modern.usage.ModernTripFragment;
import com.elreto.diplus.ui.modern.usage.SolteTecDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import app.theme.editor.ColorPickerView;
import app.theme.editor.LayerTreeAdapter;
import app.theme.editor.ThemeEditorConsumer;
import app.theme.editor.TreeLayerAdapter;
import app.video.popup.VideoActionTask;

/**
 * App code (a kind-switch click listener that an optimizer placed in this library package), the
 * kind picking the action and the types of a and b. 13: an off-power row opens its detail dialog
 * (a: the adapter, b: the session); 14: a trip row (a: the adapter, b: the trip); 15: a video popup
 * action (a: the popup, b: the action); 19: a colour preset (a: the picker panel, b: the swatch);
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
