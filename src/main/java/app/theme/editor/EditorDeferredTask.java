/*
 * Runs one of several deferred editor actions against the fragment, chosen by the kind given at
 * construction. This lets one Runnable class be posted for redraws, scrolls, list refreshes, saves
 * and dialog launches. Some kinds guard on the model's document: with no document loaded they act
 * at once, otherwise they first show a discard confirmation. The confirm button of that dialog
 * hands off to an EditorDialogClickListener of a fixed kind. Kinds that read files check
 * read-storage permission and, when it is not granted, launch a permission launcher on the
 * fragment instead of acting.
 */
package app.theme.editor;

import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media3.ui.o_2;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.DialogKzbThemeEditorBinding;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class EditorDeferredTask implements Runnable {
  /**
   * Branch selector for run. Case 12 and any value no case matches both do the same list refresh.
   */
  public final int kind;

    public final KzbEditorDialogFragment fragment;

  public EditorDeferredTask(KzbEditorDialogFragment fragment,int n) {
      this.kind=n;
      this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
    MaterialCheckBox materialCheckBox;
      switch (kind) {
          case 0:
              // The redraw is skipped when no overlay view is set.
              if (fragment.overlayView!= null) {
        fragment.overlayView.invalidate();
      }
              break;
          case 1:
              // The binding is read into a local so the null check and the scroll use the same
              // reference.
              final DialogKzbThemeEditorBinding binding = fragment.binding;
        if (binding != null) {
          binding.ancestorScroll.fullScroll(66);
        }
              break;
          case 2:
              KzbEditorDialogFragment kzbEditorDialogFragment = this.fragment;
        // With no document loaded there is nothing to lose, so the theme is read at once.
        // Otherwise reloading waits behind a discard confirmation whose confirm button gets an
        // EditorDialogClickListener of kind 4.
        if (kzbEditorDialogFragment.model.document == null) {
          kzbEditorDialogFragment.model.readTheme();
        } else {
          MaterialAlertDialogBuilder materialAlertDialogBuilder =
                  new MaterialAlertDialogBuilder(kzbEditorDialogFragment.requireContext());
          materialAlertDialogBuilder.setMessage(R.string.theme_discard);
          materialAlertDialogBuilder.setNegativeButton(R.string.theme_cancel, null);
          materialAlertDialogBuilder.setPositiveButton(
                  R.string.theme_confirm,
                  new EditorDialogClickListener(
                          kzbEditorDialogFragment, 4));
          materialAlertDialogBuilder.show();
        }
              break;
          case 3:
              // This uses the same document guard as kind 2. The no-document path imports a theme
              // when READ_EXTERNAL_STORAGE is granted (result 0) and otherwise requests it through
              // fontPermissionLauncher. A loaded document routes to listener kind 2 after
              // confirmation.
              if (fragment.model.document == null) {
        if (ContextCompat.checkSelfPermission(
                fragment.requireContext(),"android.permission.READ_EXTERNAL_STORAGE")
            == 0) {
          fragment.importTheme();
        } else {
          fragment.fontPermissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
        }
      } else {
        MaterialAlertDialogBuilder materialAlertDialogBuilder2 =
                new MaterialAlertDialogBuilder(fragment.requireContext());
        materialAlertDialogBuilder2.setMessage(R.string.theme_discard);
        materialAlertDialogBuilder2.setNegativeButton(R.string.theme_cancel, null);
        materialAlertDialogBuilder2.setPositiveButton(
                R.string.theme_confirm,
                new EditorDialogClickListener(fragment, 2));
        materialAlertDialogBuilder2.show();
      }
              break;
          case 4:
              KzbEditorDialogFragment kzbEditorDialogFragment2 = this.fragment;
        kzbEditorDialogFragment2.getClass();
        MaterialAlertDialogBuilder materialAlertDialogBuilder3 =
                new MaterialAlertDialogBuilder(kzbEditorDialogFragment2.requireContext());
        // Offers a single preset entry whose pick goes to listener kind 1. The shown dialog is
        // stored in activeDialog so the fragment keeps a reference to it.
        materialAlertDialogBuilder3.setTitle(R.string.theme_preset);
        materialAlertDialogBuilder3.setItems(
                new String[]{
                        kzbEditorDialogFragment2.getString(R.string.theme_preset_map)
                },
                new EditorDialogClickListener(
                        kzbEditorDialogFragment2, 1));
        materialAlertDialogBuilder3.setNegativeButton(R.string.theme_cancel, null);
        kzbEditorDialogFragment2.activeDialog = materialAlertDialogBuilder3.show();
              break;
          case 5:
              KzbEditorDialogFragment kzbEditorDialogFragment3 = this.fragment;
        kzbEditorDialogFragment3.getClass();
        MaterialAlertDialogBuilder materialAlertDialogBuilder4 =
                new MaterialAlertDialogBuilder(kzbEditorDialogFragment3.requireContext());
        // A reset needs explicit confirmation, and the confirm button hands off to listener kind
        // 5.
        materialAlertDialogBuilder4.setMessage(R.string.theme_reset_confirm);
        materialAlertDialogBuilder4.setNegativeButton(R.string.theme_cancel, null);
        materialAlertDialogBuilder4.setPositiveButton(
                R.string.theme_confirm,
                new EditorDialogClickListener(
                        kzbEditorDialogFragment3, 5));
        materialAlertDialogBuilder4.show();
              break;
          case 6:
        // Saving runs directly, with no confirmation dialog.
        this.fragment.model.save();
              break;
          case 7:
              KzbEditorDialogFragment kzbEditorDialogFragment5 = this.fragment;
        kzbEditorDialogFragment5.getClass();
        LinearLayout linearLayout = new LinearLayout(kzbEditorDialogFragment5.requireContext());
        linearLayout.setOrientation(1);
        // This converts 24 dp to pixels for side padding. At a density of 2.75 it gives 66.0,
        // which rounds to 66 px and is applied left and right only.
        int roundToInt =
                Math.round(
                        kzbEditorDialogFragment5.getResources().getDisplayMetrics().density * 24.0f);
        linearLayout.setPadding(roundToInt, 0, roundToInt, 0);
        TextView textView = new TextView(kzbEditorDialogFragment5.requireContext());
        // The export location text is formatted with a fixed folder path.
        textView.setText(
                kzbEditorDialogFragment5.getString(
                        R.string.theme_export_location,
                        "vandiplus/dizb/"));
        linearLayout.addView(textView);
        // This same checkbox instance is passed to the confirm listener together with the
        // fragment.
        materialCheckBox = new MaterialCheckBox(kzbEditorDialogFragment5.requireContext());
        materialCheckBox.setText(R.string.theme_export_fonts);
        linearLayout.addView(materialCheckBox);
        TextView textView2 = new TextView(kzbEditorDialogFragment5.requireContext());
        textView2.setText(R.string.theme_export_fonts_help);
        linearLayout.addView(textView2);
        MaterialAlertDialogBuilder materialAlertDialogBuilder5 =
                new MaterialAlertDialogBuilder(kzbEditorDialogFragment5.requireContext());
        materialAlertDialogBuilder5.setTitle(R.string.theme_export);
        materialAlertDialogBuilder5.setView(linearLayout);
        materialAlertDialogBuilder5.setNegativeButton(R.string.theme_cancel, null);
        materialAlertDialogBuilder5.setPositiveButton(
                R.string.theme_confirm,
                new o_2(17,kzbEditorDialogFragment5,materialCheckBox));
        materialAlertDialogBuilder5.show();
              break;
          case 8:
          final KzbEditorDialogFragment kzbEditorDialogFragment6 = this.fragment;
        kzbEditorDialogFragment6.getClass();
        // The upload confirmation uses the platform OK and Cancel labels, and OK hands off to
        // listener kind 3.
        final MaterialAlertDialogBuilder materialAlertDialogBuilder6 =
                new MaterialAlertDialogBuilder(kzbEditorDialogFragment6.requireContext())
                        .setTitle(R.string.theme_upload)
                        .setMessage(R.string.theme_upload_confirm)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(
                                android.R.string.ok,
                                new EditorDialogClickListener(
                                        kzbEditorDialogFragment6, 3));
        materialAlertDialogBuilder6.show();
              break;
          case 9:
        // Delegates to the fragment's selection status update.
        this.fragment.updateSelectionStatus();
              break;
          case 10:
              final KzbEditorDialogFragment listener = this.fragment;
        // invalidateViews redraws the visible rows without changing the list's data.
        final AbsListView absListView = listener.treeView;
        if (absListView != null) {
          absListView.invalidateViews();
        }
              break;
          case 11:
              final KzbEditorDialogFragment activeDialog = this.fragment;
        // The old background path is cleared before anything else, so it is gone even when a
        // permission request follows or is denied.
        activeDialog.backgroundPath = null;
        if (ContextCompat.checkSelfPermission(
                activeDialog.requireContext(),"android.permission.READ_EXTERNAL_STORAGE")
            == 0) {
          activeDialog.chooseBackgroundFile();
        } else {
          activeDialog.backgroundPermissionLauncher.launch(
                  "android.permission.READ_EXTERNAL_STORAGE");
        }
              break;
          case 12:
              ThemeListView treeView3 = fragment.treeView;
        if (treeView3 != null) {
          // A null tree view means there is nothing to refresh.
          treeView3.refreshList(false);
        }
        break;
          default:
              ThemeListView listView1 = this.fragment.treeView;
        if (listView1 != null) {
          listView1.refreshList(false);
        }
              break;
      }
}}
