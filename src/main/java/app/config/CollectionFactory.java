/*
 * Maps one input object to a result chosen by an integer kind fixed at construction: for some
 * kinds the file name of a File argument, for the default kind the name of a process usage record,
 * and for the rest a new empty LinkedHashMap, ArrayList or NodeLayout.NodeState. Every branch
 * casts its argument to the type it expects, so a mismatched argument throws ClassCastException
 * before anything is returned. The container branches ignore the argument's value and build a
 * fresh instance on every call, so two calls never share one container.
 */
package app.config;

import com.elreto.diplus.display.theme.ItemTreeBuilder;
import com.elreto.diplus.display.theme.NodeLayout;
import com.elreto.diplus.display.theme.ThemeBuilder2;
import com.elreto.diplus.display.theme.DiPlusTheme;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Function;

import app.cpumonitor.ProcessReader;

/**
 * A raw Function whose input and output are Object, so the casts inside apply are the only type
 * checks.
 */
public final class CollectionFactory implements Function {
    /**
     * Selects the branch of apply and is final, so one instance always behaves the same way;
     * values 0 to 28 have their own cases and any other value takes the default branch.
     */
    private final int kind;

    public CollectionFactory(int kind) {
        this.kind = kind;
    }

    /**
     * No branch keeps state, so repeated calls with the same kind do not affect each other's
     * results.
     */
    public final Object apply(Object object) {
        switch (this.kind) {
            default: {
                // A null argument passes this cast but then fails with NullPointerException when
                // name is read.
                ProcessReader.ProcessUsage processUsage = (ProcessReader.ProcessUsage)object;
                File procDir = ProcessReader.PROC_DIR;
                return processUsage.name;
            }
            // Kinds 0, 1, 2, 27 and 28 return File.getName, the last path element, so new
            // File("/proc/1/stat") gives "stat".
            case 28: {
                Object listener = object;
                return ((File)listener).getName();
            }
            case 27: {
                Object listener = object;
                return ((File)listener).getName();
            }
            // The argument is only checked as a String; the new map is empty, and LinkedHashMap
            // keeps entries in insertion order for whoever fills it.
            case 26: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 25: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 24: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 23: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            // Kinds 20 to 22 return a new empty ArrayList for a String argument.
            case 22: {
                String synthetic = (String)object;
                return new ArrayList();
            }
            case 21: {
                String synthetic = (String)object;
                return new ArrayList();
            }
            case 20: {
                String synthetic = (String)object;
                return new ArrayList();
            }
            // Same empty list, but here the argument must be an ItemTreeBuilder.Item.
            case 19: {
                ItemTreeBuilder.Item item = (ItemTreeBuilder.Item)object;
                return new ArrayList();
            }
            // Returns a fresh NodeLayout.NodeState for each ThemeBuilder2.ViewNode argument,
            // without reading the node.
            case 18: {
                ThemeBuilder2.ViewNode viewNode = (ThemeBuilder2.ViewNode)object;
                return new NodeLayout.NodeState();
            }
            case 17: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 16: {
                String id = (String)object;
                return new LinkedHashMap();
            }
            case 15: {
                String viewId = (String)object;
                return new LinkedHashMap();
            }
            // An empty list is returned for a DiPlusTheme.ThemeComponent argument.
            case 14: {
                DiPlusTheme.ThemeComponent component = (DiPlusTheme.ThemeComponent)object;
                return new ArrayList();
            }
            case 13: {
                String key = (String)object;
                return new LinkedHashMap();
            }
            case 12: {
                String name = (String)object;
                return new LinkedHashMap();
            }
            case 11: {
                String identifier = (String)object;
                return new LinkedHashMap();
            }
            case 10: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 9: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 8: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 7: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 6: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 5: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 4: {
                String synthetic = (String)object;
                return new LinkedHashMap();
            }
            case 3: {
                String key = (String)object;
                return new LinkedHashMap();
            }
            case 2: {
                Object listener = object;
                return ((File)listener).getName();
            }
            case 1: {
                Object listener = object;
                return ((File)listener).getName();
            }
            // Kind 0 has no body of its own and continues past the switch to the file-name return
            // below.
            case 0: 
        }
        Object listener = object;
        return ((File)listener).getName();
    }
}
