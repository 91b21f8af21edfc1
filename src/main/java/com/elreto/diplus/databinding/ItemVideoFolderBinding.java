/*
 * Binds the item_video_folder layout: a FrameLayout root with a thumbnail, a name text, a risk
 * text, an SD card icon and a selection checkbox. inflate creates the view tree and delegates to
 * bind, which resolves the five children in a fixed order. bind can also be used on its own with a
 * root inflated elsewhere, as long as that root is a FrameLayout containing all five ids.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;

/** One recording in the classic video page. */
public final class ItemVideoFolderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView videoThumbnailImageView;

  @NonNull
  public final TextView videoNameTextView;

  @NonNull
  public final TextView videoRiskTextView;

  @NonNull
  public final ImageView videoSdCardIcon;

  @NonNull
  public final CheckBox videoSelectCheckBox;

  private ItemVideoFolderBinding(@NonNull FrameLayout rootView, @NonNull ImageView videoThumbnailImageView, @NonNull TextView videoNameTextView, @NonNull TextView videoRiskTextView, @NonNull ImageView videoSdCardIcon, @NonNull CheckBox videoSelectCheckBox) {
    this.rootView = rootView;
    this.videoThumbnailImageView = videoThumbnailImageView;
    this.videoNameTextView = videoNameTextView;
    this.videoRiskTextView = videoRiskTextView;
    this.videoSdCardIcon = videoSdCardIcon;
    this.videoSelectCheckBox = videoSelectCheckBox;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToParent false, so layout params come from parent without the view being
    // added. A true flag then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_video_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoFolderBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set, so the thrown message names exactly one
    // view: the first one missing in lookup order.
    missingId: {
      id = R.id.videoThumbnailImageView;
      ImageView videoThumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnailImageView == null) {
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
      id = R.id.videoSdCardIcon;
      ImageView videoSdCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoSdCardIcon == null) {
        break missingId;
      }
      // The checkbox is checked last. If both it and the SD card icon are absent, only
      // videoSdCardIcon is reported.
      id = R.id.videoSelectCheckBox;
      CheckBox videoSelectCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (videoSelectCheckBox == null) {
        break missingId;
      }
      return new ItemVideoFolderBinding((FrameLayout) rootView, videoThumbnailImageView, videoNameTextView, videoRiskTextView, videoSdCardIcon, videoSelectCheckBox);
    }
    // The message uses the id's resource name, of the form package:id/entry, read from the root's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
