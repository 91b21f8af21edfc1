/*
 * One click listener class serves several player-screen buttons, with the action fixed at
 * construction. Action 0 starts background task 2, and 1 shows a QR code of the server address.
 * Action 2 selects every listed video, 3 asks to confirm deleting the selected ones, and any other
 * value leaves selection mode. The selection actions share the adapter's selectionMode flag and
 * selectedPaths set. Each change ends with updateSelectionBar and notifyDataSetChanged so the bar
 * and rows reflect the new state.
 */
package video.listeners;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.video.PlayerFragment;

import java.util.List;
import java.util.Set;

import app.http.server.CacheFileIndex.MediaItem2;

import app.util.AppUtils;
import app.util.DialogClickListener;

import app.qrcode.QrCodeEncoder;

public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerFragment fragment;

    public PlayerClickListener(PlayerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        PlayerFragment fragment = this.fragment;
        switch (action) {
            case 0:
                fragment.activity.startBackgroundTask(2);
                return;
            case 1:
                String host = AppUtils.getAppLabel(fragment.activity);
                if (host.length() > 0 && !"0.0.0.0".equals(host)) {
                    String serverAddress;
                    if (host.length() > 0) {
                        serverAddress = "http://" + AppUtils.getAppLabel(fragment.activity) + ":" + 8988;
                    } else {
                        serverAddress = "";
                    }
                    Bitmap qrCode = QrCodeEncoder.encode(serverAddress, 258, Color.BLUE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                    View layout = fragment.activity.getLayoutInflater().inflate(R.layout.dialog_qr_code, null);
                    ImageView imageView = (ImageView) layout.findViewById(R.id.img_dlg);
                    ((TextView) layout.findViewById(R.id.txt_dlg)).setText(fragment.getString(R.string.dialog_api) + "\n" + serverAddress);
                    imageView.setImageBitmap(qrCode);
                    builder.setView(layout);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
                return;
            case 2:
                PlayerFragment.VideoFolderAdapter adapter = fragment.adapter;
                List<MediaItem2> videos = adapter.videos;
                // With a null or empty list, selection mode is not entered.
                if (videos != null && !videos.isEmpty()) {
                    adapter.selectionMode = true;
                    Set<String> selectedPaths = adapter.selectedPaths;
                    selectedPaths.clear();
                    // The set is cleared first and then filled with every item's file path, so it
                    // holds exactly the current list.
                    for (MediaItem2 item : adapter.videos) {
                        selectedPaths.add(item.file.getPath());
                    }
                    adapter.updateSelectionBar();
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 3:
                PlayerFragment.VideoFolderAdapter adapter2 = fragment.adapter;
                Set<String> selectedPaths2 = adapter2.selectedPaths;
                // Nothing happens when no path is selected. Otherwise the message shows the
                // selected count, only the positive button proceeds through a DialogClickListener
                // with code 7, and cancel just closes the dialog.
                if (!selectedPaths2.isEmpty()) {
                    int count = selectedPaths2.size();
                    PlayerFragment host2=adapter2.outer;
                    new AlertDialog.Builder(host2.activity)
                            .setMessage(host2.activity.getString(R.string.confirm_delete_selected_videos, count))
                            .setPositiveButton(R.string.delete, new DialogClickListener(adapter2, 7))
                            .setNegativeButton(R.string.cancel, null).show();
                    return;
                }
                return;
            // Any action value above 3 clears the selection and leaves selection mode.
            default:
                PlayerFragment.VideoFolderAdapter adapter3 = fragment.adapter;
                adapter3.selectionMode = false;
                adapter3.selectedPaths.clear();
                adapter3.updateSelectionBar();
                adapter3.notifyDataSetChanged();
                return;
        }
    }
}
