package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Binding for the own instrument dialog. It holds seven EditText fields, two buttons, an enable
 * switch and a title, all under a LinearLayout root.
 */
public final class DialogOwnInstrumentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText editOne;

  @NonNull
  public final MaterialButton buttonOne;

  @NonNull
  public final EditText editTwo;

  @NonNull
  public final SwitchMaterial enableSwitch;

  @NonNull
  public final EditText editThree;

  @NonNull
  public final EditText editFour;

  @NonNull
  public final MaterialButton buttonTwo;

  @NonNull
  public final EditText editFive;

  @NonNull
  public final EditText editSix;

  @NonNull
  public final EditText editSeven;

  /**
   * Seven of the parameters are EditText, so a misordered call still compiles but binds the wrong
   * input field. Keep call sites in this exact order.
   */
  public DialogOwnInstrumentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView titleText, @NonNull EditText editOne, @NonNull MaterialButton buttonOne,
      @NonNull EditText editTwo, @NonNull SwitchMaterial enableSwitch,
      @NonNull EditText editThree, @NonNull EditText editFour, @NonNull MaterialButton buttonTwo,
      @NonNull EditText editFive, @NonNull EditText editSix, @NonNull EditText editSeven) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.editOne = editOne;
    this.buttonOne = buttonOne;
    this.editTwo = editTwo;
    this.enableSwitch = enableSwitch;
    this.editThree = editThree;
    this.editFour = editFour;
    this.buttonTwo = buttonTwo;
    this.editFive = editFive;
    this.editSix = editSix;
    this.editSeven = editSeven;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
