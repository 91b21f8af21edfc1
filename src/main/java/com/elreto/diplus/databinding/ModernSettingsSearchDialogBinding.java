/*
 * Binds the settings search dialog, modern_settings_search_dialog, whose root must be a
 * LinearLayout. bind finds the five children in a fixed order and throws NullPointerException with
 * the name of the first one absent. inflate builds the view tree and then calls bind. The public
 * constructor lets a caller build a binding without those checks.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Views of the settings search dialog: the query field, the result count, the empty note and the result list.
 */
public final class ModernSettingsSearchDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final TextView resultStatus;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView results;

  /**
   * Public, so a binding can be built from existing views. Nothing on this path checks for null.
   */
  public ModernSettingsSearchDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton close, @NonNull TextInputEditText searchInput, @NonNull TextView resultStatus, @NonNull TextView empty, @NonNull RecyclerView results) {
    this.rootView = rootView;
    this.close = close;
    this.searchInput = searchInput;
    this.resultStatus = resultStatus;
    this.empty = empty;
    this.results = results;
  }

  /**
   * Typed as View, so callers that need the LinearLayout read rootView instead.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists. Pass null and false when there is no parent.
   */
  @NonNull
  public static ModernSettingsSearchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that layout params come from parent. The view is added only
    // when attachToParent asks for it.
    View root = inflater.inflate(R.layout.modern_settings_search_dialog, parent, false);
    if (attachToParent) {
      // NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernSettingsSearchDialogBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    // Each break leaves id naming the view not found. The return below is reached only when all
    // five are present.
    missingId: {
      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.searchInput;
      // Bound as TextInputEditText. A plain EditText under this id in the layout throws
      // ClassCastException on assignment.
      TextInputEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.resultStatus;
      TextView resultStatus = ViewBindings.findChildViewById(rootView, id);
      if (resultStatus == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.results;
      RecyclerView results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      // Requires a LinearLayout root, otherwise the cast throws ClassCastException.
      return new ModernSettingsSearchDialogBinding((LinearLayout) rootView, close, searchInput, resultStatus, empty, results);
    }
    // Resolves id to its package:id/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
