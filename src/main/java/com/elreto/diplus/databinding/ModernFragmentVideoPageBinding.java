/*
 * Binds one page of the video browser, modern_fragment_video_page, whose root must be a
 * FrameLayout. inflate creates the tree and passes it to bind. bind finds the seven children in
 * order and stops at the first one that is absent, throwing NullPointerException with its resource
 * name. Otherwise it builds the binding through the private constructor, so a returned binding has
 * every field set.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/** One page of the video browser: the grid of recordings, the loading indicator and the selection bar. */
public final class ModernFragmentVideoPageBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as FrameLayout, so callers can add it to a parent without a cast.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CircularProgressIndicator loadingIndicator;

  /**
   * The selection bar, its count and its three buttons are separate fields. bind finds each one
   * from rootView, so the buttons keep binding if they move out of the bar, as long as their ids
   * stay the same.
   */
  @NonNull
  public final LinearLayout videoSelectionBar;

  @NonNull
  public final TextView txtSelectedCount;

  @NonNull
  public final MaterialButton btnSelectAllVideos;

  @NonNull
  public final MaterialButton btnCancelVideoSelection;

  @NonNull
  public final MaterialButton btnDeleteSelectedVideos;

  /**
   * Private, so instances only come from bind with views already checked for null.
   */
  private ModernFragmentVideoPageBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView, @NonNull CircularProgressIndicator loadingIndicator, @NonNull LinearLayout videoSelectionBar, @NonNull TextView txtSelectedCount, @NonNull MaterialButton btnSelectAllVideos, @NonNull MaterialButton btnCancelVideoSelection, @NonNull MaterialButton btnDeleteSelectedVideos) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.loadingIndicator = loadingIndicator;
    this.videoSelectionBar = videoSelectionBar;
    this.txtSelectedCount = txtSelectedCount;
    this.btnSelectAllVideos = btnSelectAllVideos;
    this.btnCancelVideoSelection = btnCancelVideoSelection;
    this.btnDeleteSelectedVideos = btnDeleteSelectedVideos;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernFragmentVideoPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernFragmentVideoPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given only so the inflater can build matching layout params. Attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.modern_fragment_video_page, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernFragmentVideoPageBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still naming that view. The return
    // inside is reached only when all seven were found.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.loadingIndicator;
      // The assignment casts the found view to CircularProgressIndicator. A different widget under
      // this id in the layout throws ClassCastException here rather than returning null.
      CircularProgressIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }
      id = R.id.videoSelectionBar;
      LinearLayout videoSelectionBar = ViewBindings.findChildViewById(rootView, id);
      if (videoSelectionBar == null) {
        break missingId;
      }
      id = R.id.txtSelectedCount;
      TextView txtSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedCount == null) {
        break missingId;
      }
      id = R.id.btnSelectAllVideos;
      MaterialButton btnSelectAllVideos = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAllVideos == null) {
        break missingId;
      }
      id = R.id.btnCancelVideoSelection;
      MaterialButton btnCancelVideoSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelVideoSelection == null) {
        break missingId;
      }
      id = R.id.btnDeleteSelectedVideos;
      MaterialButton btnDeleteSelectedVideos = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelectedVideos == null) {
        break missingId;
      }
      // The cast requires the layout root to be a FrameLayout. Another root type throws
      // ClassCastException.
      return new ModernFragmentVideoPageBinding((FrameLayout) rootView, recyclerView, loadingIndicator, videoSelectionBar, txtSelectedCount, btnSelectAllVideos, btnCancelVideoSelection, btnDeleteSelectedVideos);
    }
    // Turns the numeric id into its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
