/*
 * Handles a tap in the file browser's list: a directory is opened in place, while a file closes
 * the browser dialog and is handed to the pick callback.
 */
package app.theme.editor;

import android.view.View;
import android.widget.AdapterView;

public final class FileItemClickListener implements AdapterView.OnItemClickListener {

    public final ThemeFileBrowser browser;
    public final java.util.function.Consumer onPick;

    public FileItemClickListener(ThemeFileBrowser themeFileBrowser, java.util.function.Consumer consumer) {
        this.browser = themeFileBrowser;
        this.onPick = consumer;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView adapterView, View view, int i, long j) {
        ThemeFileBrowser themeFileBrowser = this.browser;
        // Positions at or past the end of entries are ignored, so such a tap does nothing.
        if (i < themeFileBrowser.entries.size()) {
            java.io.File file = themeFileBrowser.entries.get(i);
            if (file.isDirectory()) {
                themeFileBrowser.loadDirectory(file);
            } else {
                // The dialog is dismissed before the callback runs, so the callback sees a closed
                // browser.
                themeFileBrowser.dialog.dismiss();
                this.onPick.accept(file);
            }
        }
    }
}
