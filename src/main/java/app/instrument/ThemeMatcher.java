package app.instrument;

import com.elreto.diplus.display.theme.FontCache;

import java.util.function.Predicate;

/**
 * Picks the font of the cluster's font list whose name is the one a theme asks for (kind 3 when
 * syncing a theme's fonts, kind 4 when fetching the fonts a document refers to).
 */
public final class ThemeMatcher implements Predicate<FontCache.FontEntry> {
    public final String name;
    public final int kind;

    public ThemeMatcher(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public boolean test(FontCache.FontEntry entry) {
        return entry != null && name.equals(entry.name);
    }
}
