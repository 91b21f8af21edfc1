package app.layout;

import android.view.View;
import android.view.WindowManager;

/**
 * The small floating window of a cast-remote session: the view it adds to the window manager,
 * the layout it is added with, and when the user last acted on it.
 */
public final class MiniView {
    public final ViewHolder holder;
    public final WindowManager.LayoutParams layoutParams;
    public volatile long lastActionTime;

    public MiniView(View view, WindowManager.LayoutParams layoutParams) {
        this.holder = new ViewHolder(view);
        this.layoutParams = layoutParams;
    }

    public static final class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }
}
