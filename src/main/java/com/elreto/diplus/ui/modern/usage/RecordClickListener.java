/*
 * Forwards a click to a record list fragment's paging methods. The fragment wires action 0 to its
 * page retry button and 1 to the refresh text in its empty view, and reload is always called
 * without forcing a refresh.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

public final class RecordClickListener implements View.OnClickListener {
    // 0 - load next page, 1 - reload
    public final int action;
    public final RecordListFragment<?> owner;

    public RecordClickListener(RecordListFragment<?> owner, int action) { 
        this.owner = owner;
        this.action = action;
    }

    @Override public void onClick(View view) {
        switch(action) {
            case 0: owner.loadNextPage(); break;
            default: owner.reload(false);
        }
    }
}
