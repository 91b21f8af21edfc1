/*
 * Runs when an image name is chosen from a list: it records the choice on the editor model, may
 * tie it to a layer under the selected component, then decodes the image and shows it in a preview
 * dialog with its size and how many nodes share it. A RuntimeException along the way ends in a
 * toast instead of the dialog.
 */
package app.theme.editor;

import android.widget.ImageView;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class ImagePickListener implements android.content.DialogInterface.OnClickListener {

    public final KzbEditorDialogFragment fragment;
    public final java.util.List images;
    public final int position;
    public final String[] titles;

    public ImagePickListener(KzbEditorDialogFragment kzbEditorDialogFragment, java.util.ArrayList arrayList, int i, String[] strArr) {
        this.fragment = kzbEditorDialogFragment;
        this.images = arrayList;
        this.position = i;
        this.titles = strArr;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        String[] strArr = this.titles;
        KzbEditorDialogFragment kzbEditorDialogFragment = this.fragment;
        // The index chosen in the dialog selects from both images and titles, so the two lists
        // must stay parallel.
        kzbEditorDialogFragment.model.label = (String) this.images.get(i);
        com.elreto.diplus.ui.theme.KzbEditorModel kzbEditorModel = kzbEditorDialogFragment.model;
        // pendingLayer is reset so an earlier match never carries over; only the search below sets
        // it again.
        kzbEditorModel.pendingLayer = null;
        int i2 = this.position;
        kzbEditorModel.selectedIndex = i2;
        // Restrict the image to the selected component and its children
        if (i2 != 0 && kzbEditorDialogFragment.selectionTree.selected != null) {
            // At position 0 or with nothing selected the search is skipped and pendingLayer stays
            // null. Otherwise a node matches if it has a binding, is the selected node or lies
            // under its path (prefix plus slash, so "a/bc" is not under "a/b"), and resolves to
            // the chosen texture; the first match wins.
            java.util.Iterator it = kzbEditorModel.document.getComponentIndex().nodes.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode viewNode = (com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode) it.next();
                if (viewNode.binding != null && (viewNode == kzbEditorDialogFragment.selectionTree.selected.node || viewNode.path.startsWith(kzbEditorDialogFragment.selectionTree.selected.node.path + "/")) && kzbEditorModel.document.getComponentIndex().resolveTexture(viewNode).equals(kzbEditorModel.label)) {
                    kzbEditorModel.pendingLayer = viewNode.binding;
                    break;
                }
            }
            // Without a match no dialog is shown, though the label and selected index set above
            // stay on the model.
            if (kzbEditorModel.pendingLayer == null) {
                android.widget.Toast.makeText(kzbEditorDialogFragment.requireContext(), R.string.theme_no_component_image, 1).show();
                return;
            }
        }
        try {
            byte[] bArrD = kzbEditorModel.document.readImage(kzbEditorModel.label);
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            // A bounds-only pass reads the size, which feeds both the sample size and the note
            // text.
            options.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeByteArray(bArrD, 0, bArrD.length, options);
            int i3 = options.outWidth;
            int i4 = options.outHeight;
            options.inJustDecodeBounds = false;
            // Downsample large images to roughly 800 px for the preview
            options.inSampleSize = java.lang.Math.max(1, java.lang.Math.max(i3, i4) / 800);
            // A 2000 by 1200 image gives 2000 / 800 = 2 by integer division, so it decodes at half
            // size; anything under 1600 px on its long side decodes at full size.
            android.graphics.Bitmap bitmapDecodeByteArray = android.graphics.BitmapFactory.decodeByteArray(bArrD, 0, bArrD.length, options);
            ImageView imageView = new ImageView(kzbEditorDialogFragment.requireContext());
            imageView.setImageBitmap(bitmapDecodeByteArray);
            imageView.setAdjustViewBounds(true);
            // Counts every node, bound or not, whose resolved texture equals the label; the note
            // mentions sharing only when more than one does.
            int i5 = 0;
            for (com.elreto.diplus.display.theme.ThemeBuilder2.ViewNode viewNode2 : kzbEditorModel.document.getComponentIndex().nodes) {
                if (kzbEditorModel.document.getComponentIndex().resolveTexture(viewNode2).equals(kzbEditorModel.label)) {
                    i5++;
                }
            }
            String string = kzbEditorDialogFragment.getString(R.string.theme_image_note, java.lang.Integer.valueOf(i3), java.lang.Integer.valueOf(i4));
            if (i5 > 1) {
                string = string + "\n" + kzbEditorDialogFragment.getString(R.string.theme_shared_image, java.lang.Integer.valueOf(i5));
            }
            new com.google.android.material.dialog.MaterialAlertDialogBuilder(kzbEditorDialogFragment.requireContext()).setTitle(strArr[i]).setMessage((CharSequence) string).setView(imageView).setNegativeButton(R.string.theme_cancel, (android.content.DialogInterface.OnClickListener) null).setPositiveButton(R.string.theme_images, (android.content.DialogInterface.OnClickListener) new EditorDialogClickListener(kzbEditorDialogFragment, 8)).show();
        } catch (RuntimeException e) {
            // Any RuntimeException from reading, decoding or building the dialog lands here.
            android.widget.Toast.makeText(kzbEditorDialogFragment.requireContext(), R.string.theme_image_error, 1).show();
        }
    }
}
