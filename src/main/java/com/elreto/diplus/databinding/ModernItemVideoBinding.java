/*
 * Binds one recording cell of the video grid, modern_item_video, whose root must be a
 * MaterialCardView. inflate builds the tree and hands it to bind. bind looks up the six children
 * in a fixed order and throws NullPointerException naming the first one it cannot find. Only a
 * complete set reaches the private constructor.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.card.MaterialCardView;

/** One recording in the video grid: thumbnail, storage badge, duration, selection box, time and event label. */
public final class ModernItemVideoBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as MaterialCardView, so card styling can be changed without a cast.
   */
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final ImageView videoThumbnailImageView;

  @NonNull
  public final CheckBox videoSelectCheckBox;

  @NonNull
  public final TextView videoStorageBadge;

  @NonNull
  public final TextView videoDurationTextView;

  @NonNull
  public final TextView videoNameTextView;

  @NonNull
  public final TextView videoRiskTextView;

  /**
   * Private, so every instance comes from bind and holds only views that bind has checked for
   * null.
   */
  private ModernItemVideoBinding(@NonNull MaterialCardView rootView, @NonNull ImageView videoThumbnailImageView, @NonNull CheckBox videoSelectCheckBox, @NonNull TextView videoStorageBadge, @NonNull TextView videoDurationTextView, @NonNull TextView videoNameTextView, @NonNull TextView videoRiskTextView) {
    this.rootView = rootView;
    this.videoThumbnailImageView = videoThumbnailImageView;
    this.videoSelectCheckBox = videoSelectCheckBox;
    this.videoStorageBadge = videoStorageBadge;
    this.videoDurationTextView = videoDurationTextView;
    this.videoNameTextView = videoNameTextView;
    this.videoRiskTextView = videoRiskTextView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, as inflate(inflater, null, false) does.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernItemVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is always false here, so the inflater only uses parent for layout params. Whether to
    // add the view is decided just below.
    View root = inflater.inflate(R.layout.modern_item_video, parent, false);
    if (attachToParent) {
      // NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernItemVideoBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block means the lookup for id failed. Falling off the end of the block
    // never happens, because the block ends in a return.
    missingId: {
      id = R.id.videoThumbnailImageView;
      ImageView videoThumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnailImageView == null) {
        break missingId;
      }
      id = R.id.videoSelectCheckBox;
      // Bound as a CheckBox, so a different widget under this id in the layout fails with
      // ClassCastException on assignment.
      CheckBox videoSelectCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (videoSelectCheckBox == null) {
        break missingId;
      }
      id = R.id.videoStorageBadge;
      TextView videoStorageBadge = ViewBindings.findChildViewById(rootView, id);
      if (videoStorageBadge == null) {
        break missingId;
      }
      id = R.id.videoDurationTextView;
      TextView videoDurationTextView = ViewBindings.findChildViewById(rootView, id);
      if (videoDurationTextView == null) {
        break missingId;
      }
      id = R.id.videoNameTextView;
      TextView videoNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (videoNameTextView == null) {
        break missingId;
      }
      id = R.id.videoRiskTextView;
      TextView videoRiskTextView = ViewBindings.findChildViewById(rootView, id);
      if (videoRiskTextView == null) {
        break missingId;
      }
      // Requires a MaterialCardView root, otherwise the cast throws ClassCastException.
      return new ModernItemVideoBinding((MaterialCardView) rootView, videoThumbnailImageView, videoSelectCheckBox, videoStorageBadge, videoDurationTextView, videoNameTextView, videoRiskTextView);
    }
    // Gives the package:id/entry name of the missing view for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
