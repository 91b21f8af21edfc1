/*
 * Gives typed access to the thirty-one required child views of the fragment_home layout, whose
 * root is a ScrollView. The inflate overloads build the tree and hand it to bind, and bind may
 * also take a tree inflated elsewhere. bind checks the ids one by one in field order and throws at
 * the first absent one, naming it, so the private constructor only ever receives found views.
 * Apart from the layoutBtn LinearLayout and the btnStart Button, every bound view is a TextView,
 * and the binding holds references only: it sets no text and attaches no listeners.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;

/** The classic home page: the trip and live vehicle values, with the test start button. */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * A ScrollView holds a single direct child, so every other view here sits inside that child,
   * where bind's search of the root's children finds it.
   */
  @NonNull
  public final ScrollView rootView;

  /**
   * Typed as LinearLayout; bind accepts that class or a subclass under this id.
   */
  @NonNull
  public final LinearLayout layoutBtn;

  /**
   * Declared as the framework Button, so a MaterialButton or any other Button subclass in the
   * layout also passes bind.
   */
  @NonNull
  public final Button btnStart;

  /**
   * Any TextView subclass, Button and EditText included, satisfies the TextView fields from here
   * down.
   */
  @NonNull
  public final TextView timeStart;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView mileage;

  /**
   * con, con100 and conChange are three separate views under three ids, each checked on its own by
   * bind.
   */
  @NonNull
  public final TextView con;

  @NonNull
  public final TextView avgspeed;

  @NonNull
  public final TextView con100;

  @NonNull
  public final TextView conChange;

  @NonNull
  public final TextView instantCon;

  @NonNull
  public final TextView enginePower;

  @NonNull
  public final TextView engineSpeed;

  @NonNull
  public final TextView speed;

  @NonNull
  public final TextView accelerator;

  @NonNull
  public final TextView brakeDeepness;

  @NonNull
  public final TextView insideTemp;

  @NonNull
  public final TextView waterTemperature;

  @NonNull
  public final TextView turnLeft;

  @NonNull
  public final TextView turnRight;

  @NonNull
  public final TextView wheelAngel;

  @NonNull
  public final TextView wheelSpeed;

  @NonNull
  public final TextView batteryPowerV;

  @NonNull
  public final TextView batteryV;

  @NonNull
  public final TextView batteryTemp;

  @NonNull
  public final TextView batteryVoltage;

  @NonNull
  public final TextView batteryVD;

  @NonNull
  public final TextView fmotorSpeed;

  @NonNull
  public final TextView fmotorTorque;

  @NonNull
  public final TextView leftDistance;

  @NonNull
  public final TextView rightDistance;

  @NonNull
  public final TextView lineCurvature;

  /**
   * Takes the root and the thirty-one children in the same order bind finds them; bind is its only
   * caller.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull LinearLayout layoutBtn, @NonNull Button btnStart, @NonNull TextView timeStart, @NonNull TextView time, @NonNull TextView mileage, @NonNull TextView con, @NonNull TextView avgspeed, @NonNull TextView con100, @NonNull TextView conChange, @NonNull TextView instantCon, @NonNull TextView enginePower, @NonNull TextView engineSpeed, @NonNull TextView speed, @NonNull TextView accelerator, @NonNull TextView brakeDeepness, @NonNull TextView insideTemp, @NonNull TextView waterTemperature, @NonNull TextView turnLeft, @NonNull TextView turnRight, @NonNull TextView wheelAngel, @NonNull TextView wheelSpeed, @NonNull TextView batteryPowerV, @NonNull TextView batteryV, @NonNull TextView batteryTemp, @NonNull TextView batteryVoltage, @NonNull TextView batteryVD, @NonNull TextView fmotorSpeed, @NonNull TextView fmotorTorque, @NonNull TextView leftDistance, @NonNull TextView rightDistance, @NonNull TextView lineCurvature) {
    this.rootView = rootView;
    this.layoutBtn = layoutBtn;
    this.btnStart = btnStart;
    this.timeStart = timeStart;
    this.time = time;
    this.mileage = mileage;
    this.con = con;
    this.avgspeed = avgspeed;
    this.con100 = con100;
    this.conChange = conChange;
    this.instantCon = instantCon;
    this.enginePower = enginePower;
    this.engineSpeed = engineSpeed;
    this.speed = speed;
    this.accelerator = accelerator;
    this.brakeDeepness = brakeDeepness;
    this.insideTemp = insideTemp;
    this.waterTemperature = waterTemperature;
    this.turnLeft = turnLeft;
    this.turnRight = turnRight;
    this.wheelAngel = wheelAngel;
    this.wheelSpeed = wheelSpeed;
    this.batteryPowerV = batteryPowerV;
    this.batteryV = batteryV;
    this.batteryTemp = batteryTemp;
    this.batteryVoltage = batteryVoltage;
    this.batteryVD = batteryVD;
    this.fmotorSpeed = fmotorSpeed;
    this.fmotorTorque = fmotorTorque;
    this.leftDistance = leftDistance;
    this.rightDistance = rightDistance;
    this.lineCurvature = lineCurvature;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ScrollView type, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with no parent and no attaching: the root receives no layout params from a
   * container.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false because with true the inflater would return the parent, while bind
    // needs the layout's own ScrollView; addView attaches it afterwards when asked.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If rootView is not a ViewGroup, findChildViewById finds nothing, so bind throws on the first
   * id, layoutBtn.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so after a break id names the first absent view.
    missingId: {
      id = R.id.layoutBtn;
      LinearLayout layoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtn == null) {
        break missingId;
      }
      id = R.id.btnStart;
      // Assigning the generic lookup result to Button inserts a checked cast, so a non-Button view
      // under btnStart throws ClassCastException here rather than later.
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }
      id = R.id.timeStart;
      TextView timeStart = ViewBindings.findChildViewById(rootView, id);
      if (timeStart == null) {
        break missingId;
      }
      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }
      id = R.id.mileage;
      TextView mileage = ViewBindings.findChildViewById(rootView, id);
      if (mileage == null) {
        break missingId;
      }
      id = R.id.con;
      TextView con = ViewBindings.findChildViewById(rootView, id);
      if (con == null) {
        break missingId;
      }
      id = R.id.avgspeed;
      TextView avgspeed = ViewBindings.findChildViewById(rootView, id);
      if (avgspeed == null) {
        break missingId;
      }
      id = R.id.con100;
      TextView con100 = ViewBindings.findChildViewById(rootView, id);
      if (con100 == null) {
        break missingId;
      }
      id = R.id.conChange;
      TextView conChange = ViewBindings.findChildViewById(rootView, id);
      if (conChange == null) {
        break missingId;
      }
      id = R.id.instantCon;
      TextView instantCon = ViewBindings.findChildViewById(rootView, id);
      if (instantCon == null) {
        break missingId;
      }
      id = R.id.enginePower;
      TextView enginePower = ViewBindings.findChildViewById(rootView, id);
      if (enginePower == null) {
        break missingId;
      }
      id = R.id.engineSpeed;
      TextView engineSpeed = ViewBindings.findChildViewById(rootView, id);
      if (engineSpeed == null) {
        break missingId;
      }
      // Lookups stop at the first miss: if speed were absent, the views after it, from accelerator
      // to lineCurvature, are never searched, and the message names speed alone.
      id = R.id.speed;
      TextView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }
      id = R.id.accelerator;
      TextView accelerator = ViewBindings.findChildViewById(rootView, id);
      if (accelerator == null) {
        break missingId;
      }
      id = R.id.brakeDeepness;
      TextView brakeDeepness = ViewBindings.findChildViewById(rootView, id);
      if (brakeDeepness == null) {
        break missingId;
      }
      id = R.id.insideTemp;
      TextView insideTemp = ViewBindings.findChildViewById(rootView, id);
      if (insideTemp == null) {
        break missingId;
      }
      id = R.id.waterTemperature;
      TextView waterTemperature = ViewBindings.findChildViewById(rootView, id);
      if (waterTemperature == null) {
        break missingId;
      }
      id = R.id.turnLeft;
      TextView turnLeft = ViewBindings.findChildViewById(rootView, id);
      if (turnLeft == null) {
        break missingId;
      }
      id = R.id.turnRight;
      TextView turnRight = ViewBindings.findChildViewById(rootView, id);
      if (turnRight == null) {
        break missingId;
      }
      id = R.id.wheelAngel;
      TextView wheelAngel = ViewBindings.findChildViewById(rootView, id);
      if (wheelAngel == null) {
        break missingId;
      }
      id = R.id.wheelSpeed;
      TextView wheelSpeed = ViewBindings.findChildViewById(rootView, id);
      if (wheelSpeed == null) {
        break missingId;
      }
      // Each of the five battery fields has its own id and is checked on its own; a layout that
      // drops any one of them makes bind throw.
      id = R.id.batteryPowerV;
      TextView batteryPowerV = ViewBindings.findChildViewById(rootView, id);
      if (batteryPowerV == null) {
        break missingId;
      }
      id = R.id.batteryV;
      TextView batteryV = ViewBindings.findChildViewById(rootView, id);
      if (batteryV == null) {
        break missingId;
      }
      id = R.id.batteryTemp;
      TextView batteryTemp = ViewBindings.findChildViewById(rootView, id);
      if (batteryTemp == null) {
        break missingId;
      }
      id = R.id.batteryVoltage;
      TextView batteryVoltage = ViewBindings.findChildViewById(rootView, id);
      if (batteryVoltage == null) {
        break missingId;
      }
      id = R.id.batteryVD;
      TextView batteryVD = ViewBindings.findChildViewById(rootView, id);
      if (batteryVD == null) {
        break missingId;
      }
      id = R.id.fmotorSpeed;
      TextView fmotorSpeed = ViewBindings.findChildViewById(rootView, id);
      if (fmotorSpeed == null) {
        break missingId;
      }
      id = R.id.fmotorTorque;
      TextView fmotorTorque = ViewBindings.findChildViewById(rootView, id);
      if (fmotorTorque == null) {
        break missingId;
      }
      // The last three lookups run only if all twenty-eight before them succeeded.
      id = R.id.leftDistance;
      TextView leftDistance = ViewBindings.findChildViewById(rootView, id);
      if (leftDistance == null) {
        break missingId;
      }
      id = R.id.rightDistance;
      TextView rightDistance = ViewBindings.findChildViewById(rootView, id);
      if (rightDistance == null) {
        break missingId;
      }
      id = R.id.lineCurvature;
      TextView lineCurvature = ViewBindings.findChildViewById(rootView, id);
      if (lineCurvature == null) {
        break missingId;
      }
      // Reached only after all thirty-one lookups succeeded; the ScrollView cast of the root comes
      // last, so an absent child is reported before a wrong root type.
      return new FragmentHomeBinding((ScrollView) rootView, layoutBtn, btnStart, timeStart, time, mileage, con, avgspeed, con100, conChange, instantCon, enginePower, engineSpeed, speed, accelerator, brakeDeepness, insideTemp, waterTemperature, turnLeft, turnRight, wheelAngel, wheelSpeed, batteryPowerV, batteryV, batteryTemp, batteryVoltage, batteryVD, fmotorSpeed, fmotorTorque, leftDistance, rightDistance, lineCurvature);
    }
    // getResourceName gives the id as package:id/entry, for example ending in id/btnStart when
    // that button is the first view absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
