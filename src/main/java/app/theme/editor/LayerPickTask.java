/*
 * A Runnable for the preview view whose behaviour depends on mode: mode 0 opens a single-choice
 * dialog listing the nodes under the last press, and any other mode marks the preview for rebuild
 * and redraws it.
 */
package app.theme.editor;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbPreviewView;

public final class LayerPickTask implements Runnable {

    public final int mode;

    public final KzbPreviewView view;

    public LayerPickTask(KzbPreviewView view, int i) {
        this.mode = i;
        this.view = view;
    }

    @Override
    public final void run() {
        int i = this.mode;
        KzbPreviewView kzbPreviewView = this.view;
        switch (i) {
            case 0:
                // Long press over stacked layers: let the user pick one of the hit nodes
                if (kzbPreviewView.hasPressTargets && !kzbPreviewView.dragging && !kzbPreviewView.hitNodes.isEmpty()) {
                    // The dialog opens only if press targets exist, no drag is in progress and
                    // hits were recorded; otherwise the run does nothing.
                    kzbPreviewView.dragMoved = true;
                    kzbPreviewView.dragStarted = false;
                    kzbPreviewView.performHapticFeedback(0);
                    // The hit list is copied so the dialog's choice handler works on a fixed list
                    // even if hitNodes changes later.
                    java.util.ArrayList arrayList = new java.util.ArrayList(kzbPreviewView.hitNodes);
                    String[] strArr = new String[arrayList.size()];
                    // Stays -1 when the selected component is not among the hits, so the dialog
                    // starts with no item checked.
                    int i3 = -1;
                    for (int i4 = 0; i4 < arrayList.size(); i4++) {
                        com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode viewNode = (com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode) arrayList.get(i4);
                        com.elreto.diplus.display.theme.NodeLayout.NodeState nodeState = kzbPreviewView.nodeLayout.nodeStates.get(viewNode);
                        android.content.res.Resources resources2 = kzbPreviewView.getResources();
                        Object[] objArr = new Object[3];
                        KzbPreviewView.EditorHost editorHost = kzbPreviewView.host;
                        // With a host the label is prefixed by the component name of the binding's
                        // group, joined by a middle dot; without one only the binding name is
                        // used. Origins are rounded for display.
                        objArr[0] = editorHost == null ? viewNode.binding.name : ((KzbEditorDialogFragment) editorHost).getComponentName(viewNode.binding.group) + " · " + viewNode.binding.name;
                        objArr[1] = java.lang.Math.round(nodeState.originX);
                        objArr[2] = java.lang.Math.round(nodeState.originY);
                        strArr[i4] = resources2.getString(R.string.theme_layer_item, objArr);
                        if (viewNode.binding == kzbPreviewView.selectedComponent) {
                            i3 = i4;
                        }
                    }
                    kzbPreviewView.dialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(kzbPreviewView.getContext()).setTitle(R.string.theme_pick_layer).setSingleChoiceItems(strArr, i3, new androidx.media3.ui.o_2(20, kzbPreviewView, arrayList)).setNegativeButton(android.R.string.cancel, (android.content.DialogInterface.OnClickListener) null).create();
                    kzbPreviewView.dialog.setOnDismissListener(new app.cpumonitor.ReleaseOnDismissListener(kzbPreviewView, 5));
                    kzbPreviewView.dialog.show();
                    break;
                }
                break;
            default:
                // The flag is set before invalidate so it is already in place when the redraw
                // runs.
                kzbPreviewView.needsRebuild = true;
                kzbPreviewView.invalidate();
                break;
        }
    }
}
