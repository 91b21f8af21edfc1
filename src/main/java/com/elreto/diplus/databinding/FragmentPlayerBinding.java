/*
 * Holds the views of the classic video page as typed fields. Unlike the inflating bindings, it
 * offers no inflate or bind: the caller builds it with the public constructor from views it has
 * already found, and the object only keeps those references for the page code to use.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * The classic video page (layout fragment_player). PlayerFragment looks the views up itself and
 * passes them in this order.
 */
public final class FragmentPlayerBinding implements ViewBinding {
  /**
   * The first constructor argument; getRoot hands this view out, so it has to be the top of the
   * page's view tree.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final Button btnCancelVideoSelection;

  @NonNull
  public final Button btnDeleteSelectedVideos;

  @NonNull
  public final TextView btnFilterAll;

  @NonNull
  public final TextView btnFilterCar;

  @NonNull
  public final TextView btnFilterEmergency;

  @NonNull
  public final TextView btnFilterPerson;

  @NonNull
  public final TextView btnFilterShake;

  @NonNull
  public final TextView btnFilterVibration;

  @NonNull
  public final Button btnSelectAllVideos;

  @NonNull
  public final CalendarView calendar;

  @NonNull
  public final RadioGroup rdgAi;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView txtApi;

  @NonNull
  public final TextView txtEnd;

  @NonNull
  public final TextView txtSelectedCount;

  @NonNull
  public final TextView txtVer;

  @NonNull
  public final FrameLayout videoFilterBar;

  @NonNull
  public final LinearLayout videoSelectionBar;

  public FragmentPlayerBinding(@NonNull FrameLayout root, @NonNull Button btnCancelVideoSelection,
      @NonNull Button btnDeleteSelectedVideos, @NonNull TextView btnFilterAll,
      @NonNull TextView btnFilterCar, @NonNull TextView btnFilterEmergency,
      @NonNull TextView btnFilterPerson, @NonNull TextView btnFilterShake,
      @NonNull TextView btnFilterVibration, @NonNull Button btnSelectAllVideos,
      @NonNull CalendarView calendar, @NonNull RadioGroup rdgAi, @NonNull RecyclerView recyclerView,
      @NonNull TextView txtApi, @NonNull TextView txtEnd, @NonNull TextView txtSelectedCount,
      @NonNull TextView txtVer, @NonNull FrameLayout videoFilterBar,
      @NonNull LinearLayout videoSelectionBar) {
    this.root = root;
    this.btnCancelVideoSelection = btnCancelVideoSelection;
    this.btnDeleteSelectedVideos = btnDeleteSelectedVideos;
    this.btnFilterAll = btnFilterAll;
    this.btnFilterCar = btnFilterCar;
    this.btnFilterEmergency = btnFilterEmergency;
    this.btnFilterPerson = btnFilterPerson;
    this.btnFilterShake = btnFilterShake;
    this.btnFilterVibration = btnFilterVibration;
    this.btnSelectAllVideos = btnSelectAllVideos;
    this.calendar = calendar;
    this.rdgAi = rdgAi;
    this.recyclerView = recyclerView;
    this.txtApi = txtApi;
    this.txtEnd = txtEnd;
    this.txtSelectedCount = txtSelectedCount;
    this.txtVer = txtVer;
    this.videoFilterBar = videoFilterBar;
    this.videoSelectionBar = videoSelectionBar;
  }

  /**
   * Returns the FrameLayout passed first to the constructor, which serves as the page's root for
   * ViewBinding users.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }
}
