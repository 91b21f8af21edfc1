package app.theme;

import android.content.res.ColorStateList;
import android.widget.AbsListView;

/** Tints the rows a list shows as it scrolls (recycled rows come after the first pass). */
public final class TintOnScrollListener implements AbsListView.OnScrollListener {
    public final ColorStateList tint;

    public TintOnScrollListener(ColorStateList tint) {
        this.tint = tint;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (int i = 0; i < view.getChildCount(); i++) {
            ViewTintUtil.tintView(view.getChildAt(i), tint);
        }
    }
}
