/*
 * Produces one of three values lazily, chosen by kind, from the two objects given at construction.
 * These are the step for a geometry property, the current value of a property on a theme
 * component, or an IOException describing a missing font. The roles of first and second depend on
 * kind, and objects of the wrong type throw ClassCastException in get().
 */
package app.support;

import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.FontCache;
import com.elreto.diplus.display.theme.KzbGeometry;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import java.io.IOException;
import java.util.function.Supplier;

public final class ValueSupplier implements Supplier
{
    @Override
    public final Object get() {
        switch (this.kind) {
            default: {
                // The step follows the editor's step index as 0.1, 10 or 1.0; with index 2, X gets
                // 10 while any property other than X or Y gets 0.1.
                final float n = (((KzbEditorDialogFragment)this.first).stepIndex == 0) ? 0.1f : ((((KzbEditorDialogFragment)this.first).stepIndex == 2) ? 10.0f : 1.0f);
                final KzbGeometry.Property property = (KzbGeometry.Property)this.second;
                // Only X and Y use the raw step; other properties use a hundredth of it.
                if (property != KzbGeometry.Property.X) {
                    if (property != KzbGeometry.Property.Y) {
                        return n * 0.01f;
                    }
                }
                return n;
            }
            case 1: {
                final DiPlusTheme.ThemeComponent component = (DiPlusTheme.ThemeComponent)this.first;
                final KzbGeometry.Property property = (KzbGeometry.Property)this.second;
                return KzbGeometry.getValue(component, property);
            }
            case 0: {
                final FontCache.FontReference reference = (FontCache.FontReference)this.first;
                // The message ends with the reference alias, or with the second object as a string
                // when the reference is null; the exception is returned, not thrown.
                return new IOException("\u4eea\u8868\u7f3a\u5c11\u5b57\u5e93\uff1a" + (reference != null ? reference.alias : (String)this.second));
            }
        }
    }
    
    public ValueSupplier(final int kind, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
    
    public final int kind;
    public final Object first;
    public final Object second;
}
