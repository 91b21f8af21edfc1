/*
 * Binds layout modern_usage_live_hero, a card, to typed fields. inflate builds the card and
 * forwards it to bind, which finds nineteen required children by id in a fixed order and hands
 * them with the root to the private constructor; the first child not found ends binding with an
 * exception naming its id. The metric fields come in groups of a container followed by its label
 * and value, but nothing here checks that nesting, only that each id exists somewhere below the
 * root.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** The live hero card on top of the vehicle data tab. */
public final class ModernUsageLiveHeroBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  /**
   * Typed as plain View, so the layout may use any view class for accentBar without failing the
   * lookup.
   */
  @NonNull
  public final View accentBar;

  @NonNull
  public final TextView eyebrow;

  @NonNull
  public final TextView fieldCount;

  @NonNull
  public final MaterialButton customizeFields;

  @NonNull
  public final TextView heroValue;

  @NonNull
  public final TextView heroState;

  /**
   * heroMetrics and the four metric containers are bound as LinearLayouts; a different container
   * class under one of these ids throws ClassCastException in bind.
   */
  @NonNull
  public final LinearLayout heroMetrics;

  @NonNull
  public final LinearLayout durationMetric;

  @NonNull
  public final TextView durationLabel;

  @NonNull
  public final TextView durationValue;

  @NonNull
  public final LinearLayout averageSpeedMetric;

  @NonNull
  public final TextView averageSpeedLabel;

  @NonNull
  public final TextView averageSpeedValue;

  @NonNull
  public final LinearLayout consumptionMetric;

  @NonNull
  public final TextView consumptionLabel;

  @NonNull
  public final TextView consumptionValue;

  @NonNull
  public final LinearLayout batteryMetric;

  @NonNull
  public final TextView batteryLabel;

  @NonNull
  public final TextView batteryValue;

  /**
   * Private, so an instance exists only after bind has checked all nineteen children for null; the
   * parameter order matches the order of lookups in bind.
   */
  private ModernUsageLiveHeroBinding(@NonNull MaterialCardView rootView, @NonNull View accentBar, @NonNull TextView eyebrow, @NonNull TextView fieldCount, @NonNull MaterialButton customizeFields, @NonNull TextView heroValue, @NonNull TextView heroState, @NonNull LinearLayout heroMetrics, @NonNull LinearLayout durationMetric, @NonNull TextView durationLabel, @NonNull TextView durationValue, @NonNull LinearLayout averageSpeedMetric, @NonNull TextView averageSpeedLabel, @NonNull TextView averageSpeedValue, @NonNull LinearLayout consumptionMetric, @NonNull TextView consumptionLabel, @NonNull TextView consumptionValue, @NonNull LinearLayout batteryMetric, @NonNull TextView batteryLabel, @NonNull TextView batteryValue) {
    this.rootView = rootView;
    this.accentBar = accentBar;
    this.eyebrow = eyebrow;
    this.fieldCount = fieldCount;
    this.customizeFields = customizeFields;
    this.heroValue = heroValue;
    this.heroState = heroState;
    this.heroMetrics = heroMetrics;
    this.durationMetric = durationMetric;
    this.durationLabel = durationLabel;
    this.durationValue = durationValue;
    this.averageSpeedMetric = averageSpeedMetric;
    this.averageSpeedLabel = averageSpeedLabel;
    this.averageSpeedValue = averageSpeedValue;
    this.consumptionMetric = consumptionMetric;
    this.consumptionLabel = consumptionLabel;
    this.consumptionValue = consumptionValue;
    this.batteryMetric = batteryMetric;
    this.batteryLabel = batteryLabel;
    this.batteryValue = batteryValue;
  }

  /**
   * Returns the card typed as MaterialCardView, the same object as rootView.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the card gets no parent-derived layout params and is left
   * detached for the caller to add.
   */
  @NonNull
  public static ModernUsageLiveHeroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernUsageLiveHeroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes false so parent only supplies layout params; the addView below does the attaching,
    // which needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.modern_usage_live_hero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches below rootView, not rootView itself, and takes the first match when
   * ids repeat, so the card's own id cannot stand in for any child.
   */
  @NonNull
  public static ModernUsageLiveHeroBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block, skipping the return; only then do the
    // statements after it run, with id left at the missing view.
    missingId: {
      id = R.id.accentBar;
      View accentBar = ViewBindings.findChildViewById(rootView, id);
      if (accentBar == null) {
        break missingId;
      }
      id = R.id.eyebrow;
      TextView eyebrow = ViewBindings.findChildViewById(rootView, id);
      if (eyebrow == null) {
        break missingId;
      }
      id = R.id.fieldCount;
      TextView fieldCount = ViewBindings.findChildViewById(rootView, id);
      if (fieldCount == null) {
        break missingId;
      }
      // customizeFields must be a MaterialButton; a plain Button under that id throws
      // ClassCastException at this assignment.
      id = R.id.customizeFields;
      MaterialButton customizeFields = ViewBindings.findChildViewById(rootView, id);
      if (customizeFields == null) {
        break missingId;
      }
      id = R.id.heroValue;
      TextView heroValue = ViewBindings.findChildViewById(rootView, id);
      if (heroValue == null) {
        break missingId;
      }
      id = R.id.heroState;
      TextView heroState = ViewBindings.findChildViewById(rootView, id);
      if (heroState == null) {
        break missingId;
      }
      id = R.id.heroMetrics;
      LinearLayout heroMetrics = ViewBindings.findChildViewById(rootView, id);
      if (heroMetrics == null) {
        break missingId;
      }
      // Each metric group is looked up container first, then label, then value, so a layout
      // missing a whole group reports the container's id, e.g. durationMetric rather than
      // durationLabel.
      id = R.id.durationMetric;
      LinearLayout durationMetric = ViewBindings.findChildViewById(rootView, id);
      if (durationMetric == null) {
        break missingId;
      }
      id = R.id.durationLabel;
      TextView durationLabel = ViewBindings.findChildViewById(rootView, id);
      if (durationLabel == null) {
        break missingId;
      }
      id = R.id.durationValue;
      TextView durationValue = ViewBindings.findChildViewById(rootView, id);
      if (durationValue == null) {
        break missingId;
      }
      id = R.id.averageSpeedMetric;
      LinearLayout averageSpeedMetric = ViewBindings.findChildViewById(rootView, id);
      if (averageSpeedMetric == null) {
        break missingId;
      }
      id = R.id.averageSpeedLabel;
      TextView averageSpeedLabel = ViewBindings.findChildViewById(rootView, id);
      if (averageSpeedLabel == null) {
        break missingId;
      }
      id = R.id.averageSpeedValue;
      TextView averageSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (averageSpeedValue == null) {
        break missingId;
      }
      id = R.id.consumptionMetric;
      LinearLayout consumptionMetric = ViewBindings.findChildViewById(rootView, id);
      if (consumptionMetric == null) {
        break missingId;
      }
      id = R.id.consumptionLabel;
      TextView consumptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (consumptionLabel == null) {
        break missingId;
      }
      id = R.id.consumptionValue;
      TextView consumptionValue = ViewBindings.findChildViewById(rootView, id);
      if (consumptionValue == null) {
        break missingId;
      }
      id = R.id.batteryMetric;
      LinearLayout batteryMetric = ViewBindings.findChildViewById(rootView, id);
      if (batteryMetric == null) {
        break missingId;
      }
      id = R.id.batteryLabel;
      TextView batteryLabel = ViewBindings.findChildViewById(rootView, id);
      if (batteryLabel == null) {
        break missingId;
      }
      id = R.id.batteryValue;
      TextView batteryValue = ViewBindings.findChildViewById(rootView, id);
      if (batteryValue == null) {
        break missingId;
      }
      // Requires the root to be a MaterialCardView; any other root class throws ClassCastException
      // even after all nineteen lookups succeed.
      return new ModernUsageLiveHeroBinding((MaterialCardView) rootView, accentBar, eyebrow, fieldCount, customizeFields, heroValue, heroState, heroMetrics, durationMetric, durationLabel, durationValue, averageSpeedMetric, averageSpeedLabel, averageSpeedValue, consumptionMetric, consumptionLabel, consumptionValue, batteryMetric, batteryLabel, batteryValue);
    }
    // getResourceName converts the failed id into its full resource name for the message; e.g. a
    // card lacking batteryValue reports that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
