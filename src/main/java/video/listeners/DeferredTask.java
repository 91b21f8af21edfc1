/*
 * Runnable that does one of two things, fixed by the constructor used. It either shows a status
 * line in the fragment's txtEnd view or hands a title, view holder and bitmap to a j_2 task run
 * through SafeRunner.runQuietly. The same owner, text and payload fields carry the data for both.
 */
package video.listeners;

import android.graphics.Bitmap;

import androidx.camera.core.processing.j_2;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.video.PlayerFragment;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final String text;
    public final Object payload;

    /**
     * Kind 0: owner is the status callback, and payload is the detail string shown on a second
     * line under text.
     */
    public DeferredTask(PlayerFragment.StatusCallback callback, String text, String detail) {
        this.kind = 0;
        this.owner = callback;
        this.text = text;
        this.payload = detail;
    }

    /**
     * Kind 1: owner is the view holder and payload is the bitmap.
     */
    public DeferredTask(String text, PlayerFragment.VideoViewHolder viewHolder, Bitmap bitmap) {
        this.kind = 1;
        this.text = text;
        this.owner = viewHolder;
        this.payload = bitmap;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String text = this.text;
        Object payload = this.payload;
        Object owner = this.owner;
        // Any kind other than 0 takes the bitmap branch, so the casts below hold only because each
        // constructor pairs its kind with matching owner and payload types.
        switch (kind) {
            case 0:
                PlayerFragment.StatusCallback callback = (PlayerFragment.StatusCallback) owner;
                String detail = (String) payload;
                callback.outer.binding.txtEnd.setText(text + "\n" + detail);
                return;
            default:
                PlayerFragment.VideoViewHolder holder = (PlayerFragment.VideoViewHolder) owner;
                Bitmap bitmap = (Bitmap) payload;
                SafeRunner.runQuietly(new j_2(text, 18, holder, bitmap));
                return;
        }
    }
}
