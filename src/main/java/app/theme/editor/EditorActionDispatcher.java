/*
 * Routes two kinds of callbacks back into the theme editor fragment: permission results and popup
 * menu picks. As an activity result callback, the kind fixed at construction picks which fragment
 * action runs when the Boolean result is true. When it is false, each kind shows a long
 * storage-permission toast, and the default kind also clears the fragment's pending font target.
 * As a popup menu listener, each known item id becomes a click on the matching binding view, a
 * checkbox toggle or a help dialog. Menu entries therefore reuse the on-screen controls' own
 * handlers.
 */
package app.theme.editor;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class EditorActionDispatcher implements ActivityResultCallback ,PopupMenu.OnMenuItemClickListener{


  /**
   * Selects the branch in onActivityResult: 0 chooses a background file, 1 imports a theme, 2
   * imports images, 3 chooses a background, and any other value imports a font. onMenuItemClick
   * ignores it.
   */
  public final int kind;

    public final KzbEditorDialogFragment fragment;

  public EditorActionDispatcher(KzbEditorDialogFragment fragment,int kind) {
      this.kind=kind;
      this.fragment = fragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
      switch (kind) {
          case 0:
              // The result is cast to Boolean, so this callback must be registered with a contract
              // that yields a Boolean. Any other type throws ClassCastException, and a null result
              // throws a NullPointerException at booleanValue.
              final Boolean bool = (Boolean) obj;
        KzbEditorDialogFragment fragment = this.fragment;
        // getClass throws if the fragment reference is null, so a missing fragment fails here
        // before any branch work.
        fragment.getClass();
        if (bool.booleanValue()) {
          fragment.chooseBackgroundFile();
        } else {
          Toast.makeText(fragment.requireContext(), R.string.theme_storage_permission, 1).show();
        }
      break;
          case 1:
              final Boolean bool2 = (Boolean) obj;
        KzbEditorDialogFragment fragment2 = this.fragment;
        fragment2.getClass();
        if (bool2.booleanValue()) {
          fragment2.importTheme();
        } else {
          Toast.makeText(fragment2.requireContext(), R.string.theme_storage_permission, 1).show();
        }
        break;
          case 2:
           Boolean bool1 = (Boolean) obj;
         KzbEditorDialogFragment fragment3 = this.fragment;
         fragment3.getClass();
         if (bool1.booleanValue()) {
             fragment3.importImages();
         } else {
             Toast.makeText(fragment3.requireContext(), R.string.theme_storage_permission, 1).show();
         }
      break;
          case 3:
              final Boolean bool3 = (Boolean) obj;
        KzbEditorDialogFragment fragment4 = this.fragment;
        fragment4.getClass();
        if (bool3.booleanValue()) {
          fragment4.chooseBackground();
        } else {
          Toast.makeText(fragment4.requireContext(), R.string.theme_storage_permission, 1).show();
        }
      break;
          default:
              final Boolean bool4 = (Boolean) obj;
        KzbEditorDialogFragment fragment5 = this.fragment;
        fragment5.getClass();
        if (bool4.booleanValue()) {
          fragment5.importFont();
        } else {
          // On denial the pending font target is cleared, so no target stays set after the request
          // fails.
          fragment5.pendingFontTarget = null;
          Toast.makeText(fragment5.requireContext(), R.string.theme_storage_permission, 1).show();
        }
      }
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        KzbEditorDialogFragment fragment8 = this.fragment;
      // Returning false while the binding is null or the model is busy leaves the event unhandled,
      // so no view is clicked in those states.
      if (fragment8.binding == null || fragment8.model.busy) {
        return false;
      }
      switch (menuItem.getItemId()) {
        case 0:
          // Ids 0 to 6, 8 and 10 to 12 click the existing buttons, so the menu path and the button
          // path run the same handlers.
          fragment8.binding.previewData.performClick();
          break;
        case 1:
          fragment8.binding.background.performClick();
          break;
        case 2:
          fragment8.binding.mapPreview.performClick();
          break;
        case 3:
          fragment8.binding.mapRegion.performClick();
          break;
        case 4:
          fragment8.binding.nativeRegions.performClick();
          break;
        case 5:
          fragment8.binding.hiddenData.performClick();
          break;
        case 6:
          fragment8.binding.allIcons.performClick();
          break;
        case 7:
          // Id 7 shows a help dialog whose message joins three string resources with blank lines
          // between them. Its OK button has no listener and only closes the dialog.
          new MaterialAlertDialogBuilder(fragment8.requireContext())
                  .setTitle(R.string.theme_preview_help)
                  .setMessage(
                          fragment8.getString(R.string.theme_canvas_hint)
                                  + "\n\n"
                                  + fragment8.getString(R.string.theme_scope)
                                  + "\n\n"
                                  + fragment8.getString(R.string.theme_note))
                  .setPositiveButton(android.R.string.ok, null)
                  .show();
          break;
        case 8:
          fragment8.binding.showProperties.performClick();
          break;
        case 9:
          final MaterialCheckBox materialCheckBox = fragment8.binding.isolateSelection;
          // Id 9 flips the checkbox directly instead of clicking it. setChecked still notifies any
          // checked-change listener when the state changes.
          materialCheckBox.setChecked(!materialCheckBox.isChecked());
          break;
        case 10:
          fragment8.binding.boxSelect.performClick();
          break;
        case 11:
          fragment8.binding.panCanvas.performClick();
          break;
        case 12:
          fragment8.binding.dayNight.performClick();
          break;
        default:
          // Unknown ids return false so the event stays unhandled, and every matched id falls
          // through to return true.
          return false;
      }
      return true;
    }
  }
