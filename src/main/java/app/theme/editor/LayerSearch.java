/*
 * Holds the six group label string ids shared by the layer list, and a filter that copies matching
 * layer entries from a LayerGrouping into the adapter's group lists. The label array is indexed by
 * group position, so its order must match the grouping's groups.
 */
package app.theme.editor;

import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.DiPlusTheme;

public final class LayerSearch {

    public static final int[] layerLabelIds;

    static {
        int[] iArr = new int[6];
        iArr[0] = R.string.theme_plane_mask;
        iArr[1] = R.string.theme_layer_above;
        iArr[2] = R.string.theme_plane_data;
        iArr[3] = R.string.theme_layer_below;
        iArr[4] = R.string.theme_plane_map;
        iArr[5] = R.string.theme_background;
        layerLabelIds = iArr;
    }

    // Rebuilds the groups with the entries whose name or label contains the query, ignoring case
    public static void filterGroups(com.elreto.diplus.display.theme.LayerGrouping layerGrouping, java.util.ArrayList arrayList, String str, java.util.function.Function function) {
        // Locale.ROOT keeps case folding independent of the device locale; an empty query is
        // contained in every string, so it keeps all entries.
        String lowerCase = str.toLowerCase(java.util.Locale.ROOT);
        // Refilled in place with one list per source group, even an empty one, so group positions
        // stay aligned.
        arrayList.clear();
        java.util.Iterator it = layerGrouping.groups.iterator();
        while (it.hasNext()) {
            java.util.ArrayList arrayList2 = new java.util.ArrayList();
            java.util.Iterator it2 = ((java.util.List) it.next()).iterator();
            while (it2.hasNext()) {
                com.elreto.diplus.display.theme.LayerGrouping.LayerEntry layerEntry = (com.elreto.diplus.display.theme.LayerGrouping.LayerEntry) it2.next();
                StringBuilder sb = new StringBuilder();
                sb.append(layerEntry.name);
                sb.append(" ");
                DiPlusTheme.ThemeComponent themeComponent = layerEntry.node;
                sb.append(themeComponent == null ? "" : (String) function.apply(themeComponent));
                // The text is name, a space, then the label: name Clock and label Hour give clock
                // hour, which the query k h matches.
                if (sb.toString().toLowerCase(java.util.Locale.ROOT).contains(lowerCase)) {
                    arrayList2.add(layerEntry);
                }
            }
            arrayList.add(arrayList2);
        }
    }
}
