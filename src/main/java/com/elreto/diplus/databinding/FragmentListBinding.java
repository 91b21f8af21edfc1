/*
 * Wraps the fragment_list layout, a LinearLayout root that holds a RadioGroup and a ListView.
 * Callers go through inflate, which builds the layout and hands its root to bind. bind looks up
 * each child by id in a fixed order, then either builds the binding or throws, naming the first
 * view it could not find.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;

/** The trip and alarm history: the kind picker over the list. */
public final class FragmentListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final ListView listView;

  private FragmentListBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup radioGroup, @NonNull ListView listView) {
    this.rootView = rootView;
    this.radioGroup = radioGroup;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates against parent without attaching, so the root still gets parent's layout params.
    // Attaching happens next only when asked for, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id still holds the view that was not found. For example, with radioGroup present
    // and listView missing, id stays at R.id.listView.
    missingId: {
      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }
      return new FragmentListBinding((LinearLayout) rootView, radioGroup, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
