/*
 * Predicate whose test depends on mode: mode 0 checks a string for membership in names, and any
 * other mode accepts theme resources under the Appearance image or texture prefixes that are not
 * yet in names.
 */
package app.support;

import com.elreto.diplus.display.theme.ThemeFile;

import java.util.HashSet;
import java.util.function.Predicate;

public final class AppearanceFilter implements Predicate
{
    @Override
    public final boolean test(final Object o) {
        switch (this.mode) {
            default: {
                final ThemeFile.ThemeResource themeResource = (ThemeFile.ThemeResource)o;
                return (themeResource.name.startsWith("/DiPlus/Images/Appearance_") || themeResource.name.startsWith("/DiPlus/Textures/Appearance_")) && !this.names.contains(themeResource.name);
            }
            case 0: {
                return this.names.contains((String)o);
            }
        }
    }
    
    public AppearanceFilter(final HashSet<String> names, final int mode) {
        this.mode = mode;
        this.names = names;
    }
    
    public final int mode;
    /**
     * Assigned by reference in the constructor, so later changes to the set change what test
     * returns.
     */
    public final HashSet<String> names;
}
