/*
 * Gives typed access to the nineteen required child views of the fragment_modern_record_list
 * layout, beneath a LinearLayout root: a hero card with its texts and three label and value pairs,
 * a SwipeRefreshLayout with a RecyclerView, and the progress, emptyView, pageProgress and
 * pageRetry views. The inflate overloads create the tree and send it to bind, which looks up every
 * id in field order and throws on the first one absent. Only when all nineteen are found does bind
 * call the private constructor, so every field of a returned instance is set.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** A usage record tab: the summary card over the refreshable record list. */
public final class FragmentModernRecordListBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed view to LinearLayout, so the layout's top element
   * must be one.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialCardView heroCard;

  /**
   * Declared as plain View, so any view class under this id satisfies bind; it is the only field
   * without a narrower type.
   */
  @NonNull
  public final View heroAccent;

  @NonNull
  public final TextView heroEyebrow;

  @NonNull
  public final TextView heroLabel;

  @NonNull
  public final TextView heroValue;

  @NonNull
  public final TextView heroDetail;

  @NonNull
  public final LinearLayout heroMetrics;

  /**
   * The label and value pairs are matched by their first, second and third prefixes; bind requires
   * all six views.
   */
  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView firstValue;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final TextView secondValue;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final TextView thirdValue;

  /**
   * refreshLayout and recyclerView are looked up separately from the root; bind does not check
   * that the list sits inside the refresh layout.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * progress and pageProgress are two distinct ProgressBars under different ids.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ProgressBar pageProgress;

  @NonNull
  public final MaterialButton pageRetry;

  /**
   * Called only from bind, with arguments in field order, after every lookup succeeded.
   */
  private FragmentModernRecordListBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView heroCard, @NonNull View heroAccent, @NonNull TextView heroEyebrow, @NonNull TextView heroLabel, @NonNull TextView heroValue, @NonNull TextView heroDetail, @NonNull LinearLayout heroMetrics, @NonNull TextView firstLabel, @NonNull TextView firstValue, @NonNull TextView secondLabel, @NonNull TextView secondValue, @NonNull TextView thirdLabel, @NonNull TextView thirdValue, @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView, @NonNull ProgressBar progress, @NonNull TextView emptyView, @NonNull ProgressBar pageProgress, @NonNull MaterialButton pageRetry) {
    this.rootView = rootView;
    this.heroCard = heroCard;
    this.heroAccent = heroAccent;
    this.heroEyebrow = heroEyebrow;
    this.heroLabel = heroLabel;
    this.heroValue = heroValue;
    this.heroDetail = heroDetail;
    this.heroMetrics = heroMetrics;
    this.firstLabel = firstLabel;
    this.firstValue = firstValue;
    this.secondLabel = secondLabel;
    this.secondValue = secondValue;
    this.thirdLabel = thirdLabel;
    this.thirdValue = thirdValue;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.progress = progress;
    this.emptyView = emptyView;
    this.pageProgress = pageProgress;
    this.pageRetry = pageRetry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so no layout params from a container are applied to the root and nothing is
   * attached.
   */
  @NonNull
  public static FragmentModernRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModernRecordListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own LinearLayout, not the parent,
    // which bind's root cast requires; addView attaches it when requested.
    View root = inflater.inflate(R.layout.fragment_modern_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById returns null for every id when the root is not a ViewGroup, so
   * such a root fails on heroCard, the first lookup.
   */
  @NonNull
  public static FragmentModernRecordListBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each search means a break leaves the first absent view's id: with all hero
    // views present and refreshLayout absent, id ends as R.id.refreshLayout, and recyclerView and
    // the views after it are never searched.
    missingId: {
      id = R.id.heroCard;
      // A generic lookup assigned to MaterialCardView gets a checked cast, so a card of another
      // class under this id throws ClassCastException here.
      MaterialCardView heroCard = ViewBindings.findChildViewById(rootView, id);
      if (heroCard == null) {
        break missingId;
      }
      id = R.id.heroAccent;
      View heroAccent = ViewBindings.findChildViewById(rootView, id);
      if (heroAccent == null) {
        break missingId;
      }
      id = R.id.heroEyebrow;
      TextView heroEyebrow = ViewBindings.findChildViewById(rootView, id);
      if (heroEyebrow == null) {
        break missingId;
      }
      id = R.id.heroLabel;
      TextView heroLabel = ViewBindings.findChildViewById(rootView, id);
      if (heroLabel == null) {
        break missingId;
      }
      id = R.id.heroValue;
      TextView heroValue = ViewBindings.findChildViewById(rootView, id);
      if (heroValue == null) {
        break missingId;
      }
      id = R.id.heroDetail;
      TextView heroDetail = ViewBindings.findChildViewById(rootView, id);
      if (heroDetail == null) {
        break missingId;
      }
      id = R.id.heroMetrics;
      LinearLayout heroMetrics = ViewBindings.findChildViewById(rootView, id);
      if (heroMetrics == null) {
        break missingId;
      }
      id = R.id.firstLabel;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }
      id = R.id.firstValue;
      TextView firstValue = ViewBindings.findChildViewById(rootView, id);
      if (firstValue == null) {
        break missingId;
      }
      id = R.id.secondLabel;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }
      id = R.id.secondValue;
      TextView secondValue = ViewBindings.findChildViewById(rootView, id);
      if (secondValue == null) {
        break missingId;
      }
      id = R.id.thirdLabel;
      TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }
      id = R.id.thirdValue;
      TextView thirdValue = ViewBindings.findChildViewById(rootView, id);
      if (thirdValue == null) {
        break missingId;
      }
      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      id = R.id.pageProgress;
      ProgressBar pageProgress = ViewBindings.findChildViewById(rootView, id);
      if (pageProgress == null) {
        break missingId;
      }
      id = R.id.pageRetry;
      // pageRetry is the last required view; a layout lacking only it still fails, with the
      // message naming pageRetry.
      MaterialButton pageRetry = ViewBindings.findChildViewById(rootView, id);
      if (pageRetry == null) {
        break missingId;
      }
      // The root's cast to LinearLayout happens only here, after the nineteen children are
      // confirmed.
      return new FragmentModernRecordListBinding((LinearLayout) rootView, heroCard, heroAccent, heroEyebrow, heroLabel, heroValue, heroDetail, heroMetrics, firstLabel, firstValue, secondLabel, secondValue, thirdLabel, thirdValue, refreshLayout, recyclerView, progress, emptyView, pageProgress, pageRetry);
    }
    // getResourceName renders the id as package:id/entry, so the exception names the view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
