/*
 * Filters a ThemeFileBrowser listing. Directories always pass so the user can keep navigating, and
 * files pass only if the browser's fileFilter predicate accepts them.
 */
package app.theme.editor;

import java.io.File;
import java.io.FileFilter;

public final class ImportFileFilter implements FileFilter {
    public final ThemeFileBrowser browser;

    @Override
    public final boolean accept(File file) {
        ThemeFileBrowser themeFileBrowser = this.browser;
        themeFileBrowser.getClass();
        return file.isDirectory() || themeFileBrowser.fileFilter.test(file);
    }

    public ImportFileFilter(ThemeFileBrowser themeFileBrowser) {
        this.browser = themeFileBrowser;
    }
}
