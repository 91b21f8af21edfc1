/*
 * Click listener that moves one layer through the editor model, with the boolean passed to
 * moveLayer fixed by kind.
 */
package app.theme.editor;

import android.view.View;

import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class LayerToggleListener implements View.OnClickListener {
  public final int kind;

    public final KzbEditorDialogFragment fragment;

    public final KzbLayers.LayerItem layer;

    public LayerToggleListener(KzbEditorDialogFragment fragment, KzbLayers.LayerItem layerItem, int n) {
        kind=n;
      this.fragment = fragment;
      this.layer = layerItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
      // Kind 0 calls moveLayer with true, and every other kind passes false. The layer is the one
      // captured at construction, so each listener is bound to a single layer.
      switch (kind) {
          case 0:
              KzbEditorDialogFragment kzbEditorDialogFragment = this.fragment;
              kzbEditorDialogFragment.model.moveLayer(this.layer, true);
              break;
          default:
              KzbEditorDialogFragment kzbEditorDialogFragment2 = this.fragment;
              kzbEditorDialogFragment2.model.moveLayer(this.layer, false);
      }

    }
  }
