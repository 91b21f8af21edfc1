/*
 * Click handler for the floating panel's header views: mode 0 hides the panel, and any other mode
 * docks it to the right edge of its container.
 */
package app.theme.editor;

import android.view.View;

public final class PanelClickListener implements View.OnClickListener {

    public final int mode;
    public final FloatingPanel panel;

    public PanelClickListener(FloatingPanel floatingPanel, int i) {
        this.mode = i;
        this.panel = floatingPanel;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        FloatingPanel floatingPanel = this.panel;
        switch (i) {
            case 0:
                floatingPanel.hide();
                break;
            default:
                floatingPanel.dockRight();
                break;
        }
    }
}
