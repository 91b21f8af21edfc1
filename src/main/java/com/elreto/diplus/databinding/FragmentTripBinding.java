/*
 * Holds the views of the trip layout: inflate builds the layout without attaching it, looks up the
 * required list view, and wraps both in a binding whose root is the layout's top-level
 * ConstraintLayout.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elreto.diplus.R;

public final class FragmentTripBinding implements ViewBinding {

  @NonNull public final ConstraintLayout rootView;

  @NonNull public final ListView listView;

  @NonNull
  public static FragmentTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // attachToRoot is false, so parent only supplies layout parameters and the caller must attach
    // the returned root itself.
    View root = inflater.inflate(R.layout.fragment_trip, parent, false);
      ListView listView = ViewBindings.findChildViewById(root, R.id.listView);
      if (listView != null) {
        return new FragmentTripBinding((ConstraintLayout) root, listView);}
      else {
        String missingId;
        // The id's resource name is looked up so the exception says which required view the
        // inflated layout lacked.
        missingId = root.getResources().getResourceName(R.id.listView);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
  }

  public FragmentTripBinding(@NonNull ConstraintLayout rootView, @NonNull ListView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
