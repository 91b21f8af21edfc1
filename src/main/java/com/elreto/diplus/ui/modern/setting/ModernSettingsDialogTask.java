/*
 * Runs one of several settings-dialog jobs chosen by kind, passing its inputs in three untyped
 * slots whose types depend on that kind. Kind 0 opens a raw-command editor for a key binding, kind
 * 3 installs loaded automation maps, and kind 4 resets a key binding's item list; all three work
 * on views directly. Kind 1 encodes a command as a QR bitmap and posts a new task of kind 2 to the
 * activity's UI thread, and kind 2 shows that bitmap in a dialog. Any other kind checks a mount
 * state and posts a CpuUpdateTask to the UI thread with the result.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.DispatchTask2;
import com.elreto.diplus.service.IMainService;
import app.cpumonitor.DialogReferenceClearer;
import app.dispatch.CpuUpdateTask;
import app.qrcode.QrCodeEncoder;
import app.theme.ModernStyles;
import app.util.SystemUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public final class ModernSettingsDialogTask implements Runnable {
    /**
     * Selects the branch in run(): 0 to 4 each have their own case, and any other value takes the
     * recording/mount branch.
     */
    public final int kind;
    public final DialogFragment fragment;
    /**
     * These payload slots are cast per kind in run(); a value of the wrong type fails with
     * ClassCastException at the cast.
     */
    public final Object object;
    public final Object object2;
    public final Object object3;

    /**
     * Arguments come in the order fragment, the three slots, then kind, which is not the field
     * order.
     */
    public ModernSettingsDialogTask(final DialogFragment fragment, final Object object, final Object object2, final Object object3, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.object = object;
        this.object2 = object2;
        this.object3 = object3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final ModernKeyControlsDialogFragment modernKeyControlsDialogFragment = (ModernKeyControlsDialogFragment) this.fragment;
                final AlertDialog[] array = (AlertDialog[]) this.object;
                final ModernKeyControlsDialogFragment.ControlSlot controlSlot = (ModernKeyControlsDialogFragment.ControlSlot) this.object2;
                final ModernKeyControlsDialogFragment.Gesture gesture = (ModernKeyControlsDialogFragment.Gesture) this.object3;
                modernKeyControlsDialogFragment.getClass();
                // array[0] holds the dialog shown before this one, if any. It is dismissed so the
                // raw editor does not stack on top of it.
                final AlertDialog alertDialog = array[0];
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                final TextInputLayout textInputLayout = new TextInputLayout(modernKeyControlsDialogFragment.requireContext());
                textInputLayout.setHint(R.string.modern_key_raw_command);
                textInputLayout.setPadding(modernKeyControlsDialogFragment.dp(20), modernKeyControlsDialogFragment.dp(8), modernKeyControlsDialogFragment.dp(20), 0);
                final TextInputEditText textInputEditText = new TextInputEditText(textInputLayout.getContext());
                // Prefills the field with the current binding for this slot and gesture and puts
                // the cursor after the last character.
                textInputEditText.setText((CharSequence) modernKeyControlsDialogFragment.getBinding(controlSlot, gesture));
                textInputEditText.setSelection(textInputEditText.length());
                textInputLayout.addView((View) textInputEditText);
                // Both buttons are given null listeners. The dialog, field, gesture, slot and
                // fragment are handed to KeyControlsShowListener, which is attached before show()
                // so it runs when the dialog appears.
                final AlertDialog create = new MaterialAlertDialogBuilder(modernKeyControlsDialogFragment.requireContext()).setTitle(R.string.modern_key_raw_command).setMessage(R.string.modern_key_raw_command_desc).setView((View) textInputLayout).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.modern_key_save_action, (DialogInterface.OnClickListener) null).create();
                create.setOnShowListener((DialogInterface.OnShowListener) new KeyControlsShowListener(create, textInputEditText, gesture, controlSlot, modernKeyControlsDialogFragment));
                create.show();
                break;
            }
            case 1: {
                final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = (ModernAutomationSettingsDialogFragment) this.fragment;
                final String s = (String) this.object;
                final Activity activity = (NaviActivity) this.object2;
                final View view = (View) this.object3;
                modernAutomationSettingsDialogFragment.getClass();
                final HashMap hashMap = new HashMap();
                // Encoding hints: UTF-8 text, error correction level M, and a quiet-zone margin of
                // 2 modules.
                hashMap.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
                hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                hashMap.put(EncodeHintType.MARGIN, 2);
                final Bitmap qrBitmap = QrCodeEncoder.encode(s, 600, 0.0f, hashMap, -16777216);
                // The encoded bitmap goes back to the UI thread as kind 2, together with the
                // originating view and the command text. The view and text change slots compared
                // with this task, and kind 2 also handles a null bitmap.
                activity.runOnUiThread((Runnable) new ModernSettingsDialogTask((DialogFragment) modernAutomationSettingsDialogFragment, view, (Object) qrBitmap, (Object) s, 2));
                break;
            }
            case 2: {
                final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment2 = (ModernAutomationSettingsDialogFragment) this.fragment;
                final View view2 = (View) this.object;
                final Bitmap bitmap = (Bitmap) this.object2;
                final String s2 = (String) this.object3;
                modernAutomationSettingsDialogFragment2.getClass();
                // The originating view is re-enabled only while it is still attached to a window.
                // This happens before the checks below, so it occurs whether or not a QR dialog
                // follows.
                if (view2.isAttachedToWindow()) {
                    view2.setEnabled(true);
                }
                // If the fragment's binding is gone or the fragment is detached, no dialog is
                // shown and the bitmap is recycled to free its pixel memory.
                if (modernAutomationSettingsDialogFragment2.binding == null || !modernAutomationSettingsDialogFragment2.isAdded()) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        break;
                    }
                    break;
                }
                else if (bitmap == null) {
                    // When there is no bitmap to show, the user gets a failure toast instead of a
                    // dialog.
                    modernAutomationSettingsDialogFragment2.showToast(R.string.modern_automation_manual_command_qr_failed);
                    break;
                }
                else {
                    final LinearLayout view3 = new LinearLayout(modernAutomationSettingsDialogFragment2.requireContext());
                    // Orientation 1 is vertical, and gravity 1 centers the children horizontally.
                    view3.setOrientation(1);
                    view3.setGravity(1);
                    view3.setPadding(modernAutomationSettingsDialogFragment2.dpToPx(18), modernAutomationSettingsDialogFragment2.dpToPx(6), modernAutomationSettingsDialogFragment2.dpToPx(18), modernAutomationSettingsDialogFragment2.dpToPx(10));
                    final ImageView imageView = new ImageView(modernAutomationSettingsDialogFragment2.requireContext());
                    imageView.setImageBitmap(bitmap);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setContentDescription((CharSequence)modernAutomationSettingsDialogFragment2.getString(R.string.modern_automation_manual_command_qr_title));
                    // The square side is the smaller of 420dp and 52% of the screen height. With a
                    // screen 2000 px tall and dpToPx(420) = 840, min(840, 1040) gives 840 px.
                    final int min = Math.min(modernAutomationSettingsDialogFragment2.dpToPx(420), (int)(modernAutomationSettingsDialogFragment2.getResources().getDisplayMetrics().heightPixels * 0.52f));
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(min, min);
                    layoutParams.gravity = 1;
                    view3.addView((View)imageView, (ViewGroup.LayoutParams)layoutParams);
                    final TextView textRes = modernAutomationSettingsDialogFragment2.createTextRes(R.string.modern_automation_manual_command_qr_desc, 10, R.color.modern_text_secondary, false);
                    // Gravity 17 is Gravity.CENTER.
                    textRes.setGravity(17);
                    textRes.setPadding(0, modernAutomationSettingsDialogFragment2.dpToPx(8), 0, modernAutomationSettingsDialogFragment2.dpToPx(8));
                    view3.addView((View)textRes);
                    final TextView textString = modernAutomationSettingsDialogFragment2.createTextString(s2, 10, R.color.modern_text_primary, false);
                    textString.setTypeface(Typeface.MONOSPACE);
                    textString.setTextIsSelectable(true);
                    // The command text is monospace, selectable so it can be copied by hand, and
                    // capped at four lines.
                    textString.setMaxLines(4);
                    textString.setPadding(modernAutomationSettingsDialogFragment2.dpToPx(12), modernAutomationSettingsDialogFragment2.dpToPx(9), modernAutomationSettingsDialogFragment2.dpToPx(12), modernAutomationSettingsDialogFragment2.dpToPx(9));
                    textString.setBackground(ModernStyles.createStrokeBackground((View)textString, ContextCompat.getColor(modernAutomationSettingsDialogFragment2.requireContext(), R.color.modern_surface_variant), ContextCompat.getColor(modernAutomationSettingsDialogFragment2.requireContext(), R.color.modern_outline), 10));
                    // The text spans the full width (-1, MATCH_PARENT) and takes only the height
                    // it needs (-2, WRAP_CONTENT).
                    view3.addView((View)textString, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
                    // The positive button is wired to an o_2 listener given the fragment and the
                    // command text; the negative button has no listener and only closes the
                    // dialog.
                    final Dialog create = new MaterialAlertDialogBuilder(modernAutomationSettingsDialogFragment2.requireContext(), ModernStyles.themeOverlayRes(modernAutomationSettingsDialogFragment2.requireContext())).setTitle(R.string.modern_automation_manual_command_qr_title).setView((View)view3).setNegativeButton(R.string.modern_recording_close, (DialogInterface.OnClickListener)null).setPositiveButton(R.string.modern_automation_command_copy, (DialogInterface.OnClickListener)new androidx.media3.ui.o_2(5, modernAutomationSettingsDialogFragment2, s2)).create();
                    // This path does not recycle the bitmap while the dialog shows it. Instead,
                    // the image view and the bitmap are handed to DialogReferenceClearer on
                    // dismiss.
                    create.setOnDismissListener((DialogInterface.OnDismissListener)new DialogReferenceClearer(2, imageView, bitmap));
                    create.show();
                    break;
                }
            }
            case 3: {
                final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment3 = (ModernAutomationSettingsDialogFragment) this.fragment;
                final ArrayMap triggerRules = (ArrayMap) this.object;
                final ArrayMap customTriggers = (ArrayMap) this.object2;
                final ArrayMap xiaodiConditions = (ArrayMap) this.object3;
                // The maps are stored and libraryLoaded is set before any rebuild, so
                // rebuildScopeContent reads the loaded data. They are kept even when the view
                // binding is gone.
                modernAutomationSettingsDialogFragment3.triggerRules = triggerRules;
                modernAutomationSettingsDialogFragment3.customTriggers = customTriggers;
                modernAutomationSettingsDialogFragment3.xiaodiConditions = xiaodiConditions;
                modernAutomationSettingsDialogFragment3.libraryLoaded = true;
                if (modernAutomationSettingsDialogFragment3.binding != null) {
                    final ModernAutomationSettingsDialogFragment.Scope scope = modernAutomationSettingsDialogFragment3.scope;
                    // Only the two custom scopes show this data, so only they are rebuilt; other
                    // scopes keep their current content.
                    if (scope == ModernAutomationSettingsDialogFragment.Scope.CUSTOM || scope == ModernAutomationSettingsDialogFragment.Scope.CUSTOM_XIAODI) {
                        modernAutomationSettingsDialogFragment3.rebuildScopeContent();
                    }
                    break;
                }
                break;
            }
            case 4: {
                final ModernKeyControlsDialogFragment modernKeyControlsDialogFragment2 = (ModernKeyControlsDialogFragment) this.fragment;
                final ArrayList<String> list = (ArrayList<String>) this.object;
                final boolean[] array2 = (boolean[]) this.object2;
                final TextView textView = (TextView) this.object3;
                modernKeyControlsDialogFragment2.getClass();
                // Clearing the shared list and setting flags[0] makes KeyControlsClickListener
                // join the now-empty list, so a later save stores an empty command.
                list.clear();
                array2[0] = true;
                modernKeyControlsDialogFragment2.updateSummary(textView, list, null);
                break;
            }
            default: {
                final ModernRecordingSettingsDialogFragment modernRecordingSettingsDialogFragment = (ModernRecordingSettingsDialogFragment) this.fragment;
                final String s3 = (String) this.object;
                final IMainService mainService = (IMainService) this.object2;
                final Activity activity2 = (NaviActivity) this.object3;
                modernRecordingSettingsDialogFragment.getClass();
                final SystemUtil.MountInfo mountInfo = SystemUtil.getMountInfo();
                // b holds only when the mount is reported as mounted and its device name equals s3
                // exactly.
                final boolean b = mountInfo.mounted && s3.equals(mountInfo.deviceName);
                // The service call runs only when b is true, because && short-circuits. It goes
                // through SafeRunner.callOrDefault with Boolean.FALSE as the default, and the cast
                // then unboxes the result.
                final boolean b2 = b && (Boolean)SafeRunner.callOrDefault(new DispatchTask2(20, mainService, mountInfo), Boolean.FALSE);
                // Both flags, the activity and the fragment go to the UI thread in a CpuUpdateTask
                // of kind 3.
                activity2.runOnUiThread((Runnable) new CpuUpdateTask(modernRecordingSettingsDialogFragment, b, b2, activity2, 3));
                break;
            }
        }
    }
}
