/*
 * Binds the fragment_modern_vehicle_data layout, whose FrameLayout root contains a RecyclerView.
 * inflate creates the tree, and bind looks up secondRecyclerView, the only child it requires. bind
 * then builds the binding through the private constructor.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;

/** The live vehicle data tab: the card list inside the page frame. */
public final class FragmentModernVehicleDataBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * This is not a separate child: the constructor sets it to the same FrameLayout as rootView, so
   * it is never a RecyclerView.
   */
  @NonNull
  public final FrameLayout recyclerView;

  @NonNull
  public final RecyclerView secondRecyclerView;

  private FragmentModernVehicleDataBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView secondRecyclerView) {
    this.rootView = rootView;
    this.recyclerView = rootView;
    this.secondRecyclerView = secondRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModernVehicleDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModernVehicleDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_modern_vehicle_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModernVehicleDataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only secondRecyclerView is looked up. If it is absent, the message names its id and no
      // binding is made.
      id = R.id.secondRecyclerView;
      RecyclerView secondRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (secondRecyclerView == null) {
        break missingId;
      }
      return new FragmentModernVehicleDataBinding((FrameLayout) rootView, secondRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
