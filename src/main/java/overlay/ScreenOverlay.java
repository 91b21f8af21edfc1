package overlay;

import android.content.Context;
import android.view.View;

/**
 * A view the main service may lay over the screen. MainService only builds it, with no view yet
 * (content null); nothing in this build shows it.
 */
public final class ScreenOverlay {
    public final Context context;
    public View content;

    public ScreenOverlay(Context context, View content) {
        this.context = context;
        this.content = content;
    }
}
