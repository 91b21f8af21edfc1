/*
 * Responds to a long press on a video row. In selection mode it toggles the row's path. Otherwise,
 * if the path is still in the adapter, it inflates the action popup and labels the player entry
 * from the activity's player mode. It then wires each of the five entries to a VideoActionTask and
 * shows the popup at the row's right edge, moved up when needed to stay in the visible frame. Both
 * branches return true, consuming the press.
 */
package app.video.popup;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.viewbinding.ViewBindings;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.modern.video.ItemCommand;
import com.elreto.diplus.ui.modern.video.VideoAdapter;
import com.elreto.diplus.ui.modern.video.VideoAdapter.VideoViewHolder;
import com.elreto.diplus.ui.modern.video.ViewStyles;
import app.theme.TypographyScaler;

public final class VideoLongClickListener implements View.OnLongClickListener {
    public final VideoViewHolder holder;

    public VideoLongClickListener(final VideoViewHolder holder) {
        this.holder = holder;
    }

    public final boolean onLongClick(final View view) {
        final String path = this.holder.boundPath;
        final VideoAdapter adapter = this.holder.adapter;
        if (adapter.selectionMode) {
            adapter.toggleSelection(path);
        } else if (adapter.indexOfPath(path) >= 0) {
            final NaviActivity activity = adapter.activity;
            // Mode 1 picks the default-player label. The flag is stored in the command, whose
            // alternate-player action inverts it.
            final boolean builtInSoftwarePlayer = activity.state.cdrPlayerMode == 1;
            final int accentColor = adapter.accentColor;
            final ItemCommand command = new ItemCommand(adapter, path, builtInSoftwarePlayer);
            final LayoutInflater from = LayoutInflater.from(activity);
            final View inflate = from.inflate(R.layout.modern_video_action_popup, null, false);
            // id tracks the view being looked up, so the exception names the first one missing.
            int id = R.id.accentLine;
            final View viewById = ViewBindings.findChildViewById(inflate, R.id.accentLine);
            if (viewById != null) {
                id = R.id.actionAlternatePlayer;
                final TextView textView = (TextView)ViewBindings.findChildViewById(inflate, R.id.actionAlternatePlayer);
                if (textView != null) {
                    id = R.id.actionBatchSelect;
                    final TextView textView2 = (TextView)ViewBindings.findChildViewById(inflate, R.id.actionBatchSelect);
                    if (textView2 != null) {
                        id = R.id.actionDelete;
                        final TextView textView3 = (TextView)ViewBindings.findChildViewById(inflate, R.id.actionDelete);
                        if (textView3 != null) {
                            id = R.id.actionOtherPlayer;
                            final TextView textView4 = (TextView)ViewBindings.findChildViewById(inflate, R.id.actionOtherPlayer);
                            if (textView4 != null) {
                                id = R.id.actionShare;
                                final TextView viewById4 = (TextView)ViewBindings.findChildViewById(inflate, R.id.actionShare);
                                if (viewById4 != null) {
                                    final LinearLayout linearLayout = (LinearLayout)inflate;
                                    TypographyScaler.installTypographyHook(linearLayout);
                                    textView.setText(activity.getString(builtInSoftwarePlayer ? R.string.play_with_default_player : R.string.play_with_split_player));
                                    viewById.setBackgroundTintList(ColorStateList.valueOf(accentColor));
                                    final int n = TypographyScaler.scaledDp(238, activity);
                                    // The popup is 238 scaled dp wide, wraps its height and is
                                    // focusable. Its transparent background lets the layout draw
                                    // its own card, and it lets outside taps dismiss the popup.
                                    final PopupWindow popupWindow = new PopupWindow(linearLayout, n, -2, true);
                                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                                    popupWindow.setOutsideTouchable(true);
                                    popupWindow.setElevation((float)Math.round((float)14 * activity.getResources().getDisplayMetrics().density));
                                    // Mode 2 is INPUT_METHOD_NOT_NEEDED, so the popup does not
                                    // call up the soft keyboard.
                                    popupWindow.setInputMethodMode(2);
                                    // Action numbers map to VideoActionTask cases: 0 alternate
                                    // player, 1 other player, 2 share, 3 delete, 4 batch select.
                                    // Each entry also receives the popup.
                                    ViewStyles.applyRippleBackground(textView, accentColor, popupWindow, new VideoActionTask(command, 0));
                                    ViewStyles.applyRippleBackground(textView4, accentColor, popupWindow, new VideoActionTask(command, 1));
                                    ViewStyles.applyRippleBackground(viewById4, accentColor, popupWindow, new VideoActionTask(command, 2));
                                    ViewStyles.applyRippleBackground(textView3, accentColor, popupWindow, new VideoActionTask(command, 3));
                                    ViewStyles.applyRippleBackground(textView2, accentColor, popupWindow, new VideoActionTask(command, 4));
                                    final Rect rect = new Rect();
                                    view.getWindowVisibleDisplayFrame(rect);
                                    // Measuring at exact width and at most the visible height
                                    // gives the popup's real height before it is shown. That
                                    // height is needed to clamp its position.
                                    linearLayout.measure(View.MeasureSpec.makeMeasureSpec(n, 1073741824), View.MeasureSpec.makeMeasureSpec(rect.height(), Integer.MIN_VALUE));
                                    final int round = Math.round((float)8 * activity.getResources().getDisplayMetrics().density);
                                    final int[] array = new int[2];
                                    view.getLocationOnScreen(array);
                                    // keep the popup inside the visible frame, with a small margin
                                    PopupWindowCompat.showAsDropDown(popupWindow, view, 0, Math.max(rect.top + round, Math.min(array[1], rect.bottom - round - linearLayout.getMeasuredHeight())) - array[1] - view.getHeight(), 8388613);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
        }
        // Reached in selection mode, or when the path is no longer in the adapter.
        return true;
    }
}
