/*
 * Binds layout modern_usage_charging_row, a card, to typed fields. inflate builds the card and
 * passes it to bind, which resolves fourteen required children by id in a fixed order and then
 * hands them with the root to the private constructor; a child that cannot be found ends binding
 * with an exception naming its id.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.card.MaterialCardView;

/** One charging record: time and kind (m, k), SOC range (l), energy, charge and plug time (j, i, b), capacity and peak power (h: e, d, g, f), diagnostics (c) and the two warnings (n, o). */
public final class ModernUsageChargingRowBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  /**
   * Refers to the same card object as rootView; the constructor assigns both from one argument.
   */
  @NonNull
  public final MaterialCardView a;

  @NonNull
  public final TextView m;

  @NonNull
  public final TextView k;

  @NonNull
  public final TextView l;

  @NonNull
  public final TextView j;

  @NonNull
  public final TextView i;

  @NonNull
  public final TextView b;

  @NonNull
  public final LinearLayout h;

  @NonNull
  public final TextView e;

  @NonNull
  public final TextView d;

  @NonNull
  public final TextView g;

  @NonNull
  public final TextView f;

  @NonNull
  public final TextView c;

  @NonNull
  public final TextView n;

  @NonNull
  public final TextView o;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check; a
   * has no parameter of its own and mirrors rootView.
   */
  private ModernUsageChargingRowBinding(@NonNull MaterialCardView rootView, @NonNull TextView m, @NonNull TextView k, @NonNull TextView l, @NonNull TextView j, @NonNull TextView i, @NonNull TextView b, @NonNull LinearLayout h, @NonNull TextView e, @NonNull TextView d, @NonNull TextView g, @NonNull TextView f, @NonNull TextView c, @NonNull TextView n, @NonNull TextView o) {
    this.rootView = rootView;
    this.a = rootView;
    this.m = m;
    this.k = k;
    this.l = l;
    this.j = j;
    this.i = i;
    this.b = b;
    this.h = h;
    this.e = e;
    this.d = d;
    this.g = g;
    this.f = f;
    this.c = c;
    this.n = n;
    this.o = o;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the card gets no parent-derived layout params and stays detached
   * until the caller adds it.
   */
  @NonNull
  public static ModernUsageChargingRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernUsageChargingRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and attaches through addView only when asked, so parent serves for layout
    // params alone; attachToParent true needs parent non-null.
    View root = inflater.inflate(R.layout.modern_usage_charging_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order is not alphabetical but follows the constructor's parameter order, so when
   * several views are absent the error names the first of them in that order; e.g. missing both b
   * and o reports b.
   */
  @NonNull
  public static ModernUsageChargingRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.m;
      TextView m = ViewBindings.findChildViewById(rootView, id);
      if (m == null) {
        break missingId;
      }
      id = R.id.k;
      TextView k = ViewBindings.findChildViewById(rootView, id);
      if (k == null) {
        break missingId;
      }
      id = R.id.l;
      TextView l = ViewBindings.findChildViewById(rootView, id);
      if (l == null) {
        break missingId;
      }
      id = R.id.j;
      TextView j = ViewBindings.findChildViewById(rootView, id);
      if (j == null) {
        break missingId;
      }
      id = R.id.i;
      TextView i = ViewBindings.findChildViewById(rootView, id);
      if (i == null) {
        break missingId;
      }
      id = R.id.b;
      TextView b = ViewBindings.findChildViewById(rootView, id);
      if (b == null) {
        break missingId;
      }
      // h is typed LinearLayout while the other children are TextViews; a view of another type
      // under this id throws ClassCastException at this assignment.
      id = R.id.h;
      LinearLayout h = ViewBindings.findChildViewById(rootView, id);
      if (h == null) {
        break missingId;
      }
      id = R.id.e;
      TextView e = ViewBindings.findChildViewById(rootView, id);
      if (e == null) {
        break missingId;
      }
      id = R.id.d;
      TextView d = ViewBindings.findChildViewById(rootView, id);
      if (d == null) {
        break missingId;
      }
      id = R.id.g;
      TextView g = ViewBindings.findChildViewById(rootView, id);
      if (g == null) {
        break missingId;
      }
      id = R.id.f;
      TextView f = ViewBindings.findChildViewById(rootView, id);
      if (f == null) {
        break missingId;
      }
      id = R.id.c;
      TextView c = ViewBindings.findChildViewById(rootView, id);
      if (c == null) {
        break missingId;
      }
      id = R.id.n;
      TextView n = ViewBindings.findChildViewById(rootView, id);
      if (n == null) {
        break missingId;
      }
      id = R.id.o;
      TextView o = ViewBindings.findChildViewById(rootView, id);
      if (o == null) {
        break missingId;
      }
      // Requires the layout's root to be a MaterialCardView; another root type throws
      // ClassCastException here.
      return new ModernUsageChargingRowBinding((MaterialCardView) rootView, m, k, l, j, i, b, h, e, d, g, f, c, n, o);
    }
    // Reached only after a break, with id holding the id not found; getResourceName turns it into
    // the full name placed in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
