/*
 * Holds final references to the views of a dialog with a FrameLayout root, including a custom
 * KzbPreviewView alongside buttons, check boxes, a text input, a spinner and nested layouts.
 * Nothing here inflates a layout or looks views up. The public constructor is the only way to
 * build it, so the caller must locate every view and pass them in order. getRoot returns the root
 * given to the constructor.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.ui.theme.KzbPreviewView;

/**
 * No R class is used and there is no inflate or bind factory, so no layout ids tie these fields to
 * a layout. Which view ends up in which field depends entirely on the code that calls the
 * constructor.
 */
public final class DialogKzbThemeEditorBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * One of four MaterialCheckBox fields, numbered One to Four. They share a type, so only their
   * position in the constructor call tells them apart.
   */
  @NonNull
  public final MaterialCheckBox checkBoxOne;

  @NonNull
  public final HorizontalScrollView toolbarScroll;

  @NonNull
  public final LinearLayout bottomRow;

  /**
   * The action, option, palette, pick and tool button families and the single-purpose buttons are
   * all MaterialButton. Swapping two of these arguments still compiles, and listeners then attach
   * to the wrong views.
   */
  @NonNull
  public final MaterialButton actionButtonOne;

  @NonNull
  public final MaterialButton actionButtonTwo;

  @NonNull
  public final MaterialButton actionButtonThree;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final MaterialButton applyButton;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final FrameLayout colorFrame;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final LinearLayout footerRow;

  @NonNull
  public final MaterialCheckBox checkBoxTwo;

  @NonNull
  public final MaterialButton exportButton;

  @NonNull
  public final MaterialCheckBox checkBoxThree;

  @NonNull
  public final MaterialButton importButton;

  @NonNull
  public final MaterialButton optionButtonOne;

  @NonNull
  public final MaterialCheckBox checkBoxFour;

  @NonNull
  public final MaterialButton optionButtonTwo;

  @NonNull
  public final MaterialButton optionButtonThree;

  @NonNull
  public final MaterialButton paletteButtonOne;

  /**
   * This is the only field of an app-defined view type; its drawing and state live in
   * KzbPreviewView in the ui.theme package.
   */
  @NonNull
  public final KzbPreviewView previewView;

  @NonNull
  public final MaterialButton paletteButtonTwo;

  @NonNull
  public final MaterialButton pickButtonOne;

  @NonNull
  public final LinearLayout optionsRow;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final LinearLayout paletteRow;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialButton pickButtonTwo;

  @NonNull
  public final MaterialButton resetButton;

  /**
   * modeSpinner is the only Spinner, and the binding sets up no adapter or selection handling for
   * it.
   */
  @NonNull
  public final Spinner modeSpinner;

  @NonNull
  public final FrameLayout previewFrame;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout spinnerFrame;

  @NonNull
  public final LinearLayout toolbarRow;

  /**
   * nameInput is the only text input; its getText returns the live Editable of the view, not a
   * value held by the binding.
   */
  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final MaterialButton toolButtonOne;

  @NonNull
  public final MaterialButton toolButtonTwo;

  @NonNull
  public final TextView valueLabel;

  @NonNull
  public final MaterialButton toolButtonThree;

  public DialogKzbThemeEditorBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCheckBox checkBoxOne, @NonNull HorizontalScrollView toolbarScroll,
      @NonNull LinearLayout bottomRow, @NonNull MaterialButton actionButtonOne,
      @NonNull MaterialButton actionButtonTwo, @NonNull MaterialButton actionButtonThree,
      @NonNull LinearLayout contentLayout, @NonNull MaterialButton applyButton,
      @NonNull MaterialButton cancelButton, @NonNull FrameLayout colorFrame,
      @NonNull FrameLayout overlayFrame, @NonNull LinearLayout footerRow,
      @NonNull MaterialCheckBox checkBoxTwo, @NonNull MaterialButton exportButton,
      @NonNull MaterialCheckBox checkBoxThree, @NonNull MaterialButton importButton,
      @NonNull MaterialButton optionButtonOne, @NonNull MaterialCheckBox checkBoxFour,
      @NonNull MaterialButton optionButtonTwo, @NonNull MaterialButton optionButtonThree,
      @NonNull MaterialButton paletteButtonOne, @NonNull KzbPreviewView previewView,
      @NonNull MaterialButton paletteButtonTwo, @NonNull MaterialButton pickButtonOne,
      @NonNull LinearLayout optionsRow, @NonNull TextView hintText, @NonNull TextView labelText,
      @NonNull LinearLayout paletteRow, @NonNull ScrollView contentScroll,
      @NonNull TextView statusText, @NonNull MaterialButton pickButtonTwo,
      @NonNull MaterialButton resetButton, @NonNull Spinner modeSpinner,
      @NonNull FrameLayout previewFrame, @NonNull TextView subtitleText,
      @NonNull MaterialButton saveButton, @NonNull TextView titleText,
      @NonNull FrameLayout spinnerFrame, @NonNull LinearLayout toolbarRow,
      @NonNull TextInputEditText nameInput, @NonNull MaterialButton closeButton,
      @NonNull MaterialButton toolButtonOne, @NonNull MaterialButton toolButtonTwo,
      @NonNull TextView valueLabel, @NonNull MaterialButton toolButtonThree) {
    // The assignments mirror the parameter list one to one, so a new view needs a field, a
    // parameter and an assignment added together.
    this.rootView = rootView;
    this.checkBoxOne = checkBoxOne;
    this.toolbarScroll = toolbarScroll;
    this.bottomRow = bottomRow;
    this.actionButtonOne = actionButtonOne;
    this.actionButtonTwo = actionButtonTwo;
    this.actionButtonThree = actionButtonThree;
    this.contentLayout = contentLayout;
    this.applyButton = applyButton;
    this.cancelButton = cancelButton;
    this.colorFrame = colorFrame;
    this.overlayFrame = overlayFrame;
    this.footerRow = footerRow;
    this.checkBoxTwo = checkBoxTwo;
    this.exportButton = exportButton;
    this.checkBoxThree = checkBoxThree;
    this.importButton = importButton;
    this.optionButtonOne = optionButtonOne;
    this.checkBoxFour = checkBoxFour;
    this.optionButtonTwo = optionButtonTwo;
    this.optionButtonThree = optionButtonThree;
    this.paletteButtonOne = paletteButtonOne;
    this.previewView = previewView;
    this.paletteButtonTwo = paletteButtonTwo;
    this.pickButtonOne = pickButtonOne;
    this.optionsRow = optionsRow;
    this.hintText = hintText;
    this.labelText = labelText;
    this.paletteRow = paletteRow;
    this.contentScroll = contentScroll;
    this.statusText = statusText;
    this.pickButtonTwo = pickButtonTwo;
    this.resetButton = resetButton;
    this.modeSpinner = modeSpinner;
    this.previewFrame = previewFrame;
    this.subtitleText = subtitleText;
    this.saveButton = saveButton;
    this.titleText = titleText;
    this.spinnerFrame = spinnerFrame;
    this.toolbarRow = toolbarRow;
    this.nameInput = nameInput;
    this.closeButton = closeButton;
    this.toolButtonOne = toolButtonOne;
    this.toolButtonTwo = toolButtonTwo;
    this.valueLabel = valueLabel;
    this.toolButtonThree = toolButtonThree;
  }

  @Override
  @NonNull
  public final View getRoot() {
    // Returns the FrameLayout that was passed as rootView, so changes made through it show
    // wherever that view is attached.
    return rootView;
  }
}
