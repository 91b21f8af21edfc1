/*
 * Turns an object into an int key, with kind choosing how: 0 reads a theme blob index, 1 a theme
 * entry offset, 2 a layer sequence number, 3 and 4 unbox an Integer, and any other kind takes a
 * process usage pid.
 */
package app.support;

import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.ThemeArchive;

import app.cpumonitor.ProcessReader;

import java.io.File;
import java.util.function.ToIntFunction;

public final class IntKeyExtractor implements ToIntFunction
{
    @Override
    public final int applyAsInt(final Object o) {
        switch (this.kind) {
            default: {
                final ProcessReader.ProcessUsage processUsage = (ProcessReader.ProcessUsage)o;
                final File procDir = ProcessReader.PROC_DIR;
                return processUsage.pid;
            }
            // Unboxing throws NullPointerException on a null element.
            case 3: {
                return ((Integer)o);
            }
            case 4: {
                return ((Integer)o);
            }
            case 2: {
                return ((KzbLayers.LayerItem)o).sequence;
            }
            case 0: {
                return ((ThemeArchive.ThemeBlob)o).index;
            }
            case 1: {
                return ((ThemeArchive.ThemeEntry)o).offset;
            }
        }
    }
    
    public IntKeyExtractor(final int kind) {
        this.kind = kind;
    }
    
    public final int kind;
}
