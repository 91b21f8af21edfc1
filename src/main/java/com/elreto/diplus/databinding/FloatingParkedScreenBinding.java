/*
 * Inflates layout floating_parked_screen with no parent and binds its close button, image and two
 * texts. If a view is missing, it throws a NullPointerException naming the first missing id. The
 * constructor only stores references, and getRoot returns the FrameLayout root.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elreto.diplus.R;

public final class FloatingParkedScreenBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView titleText;

  public FloatingParkedScreenBinding(@NonNull FrameLayout rootView, @NonNull Button closeButton,
      @NonNull ImageView imageView, @NonNull TextView bodyText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.bodyText = bodyText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingParkedScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no container LayoutParams, so whoever adds this view must
    // supply them.
    View rootView = inflater.inflate(R.layout.floating_parked_screen, null, false);
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      // Views are checked in the order close, image, text, title.
      id = R.id.close;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The body text is stored in bodyText even though its id is R.id.text.
      id = R.id.text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the cast requires a FrameLayout root.
      return new FloatingParkedScreenBinding((FrameLayout) rootView, closeButton, imageView,
          bodyText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failing id is resolved to its resource name before the message is built, so the log
    // shows a readable id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
