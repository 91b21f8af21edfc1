package com.elreto.diplus.display.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Builds the Layers panel data: six row lists holding the KZB layers, the theme
 * components, the KZB map placeholder and the background.
 */
public final class LayerGrouping {
  /**
   * Group indices into groups, in panel order; groupOf returns only 0, 2 or 5, so groups 1, 3 and
   * 4 are filled only by the constructor.
   */
  static final int GROUP_FLAT_OTHER = 0;
  static final int GROUP_INT_CONTENT = 1;
  static final int GROUP_FLAT_CONTENT = 2;
  static final int GROUP_INT_OTHER = 3;
  static final int GROUP_MAP = 4;
  static final int GROUP_BACKGROUND = 5;

  /**
   * One Layers panel row: a theme component (node) or a KZB layer (layer); name is
   * the row label.
   */
  public static final class LayerEntry {
    public DiPlusTheme.ThemeComponent node;
    public KzbLayers.LayerItem layer;
    public String name;
  }

  public final ArrayList groups = new ArrayList();

  public LayerGrouping(DiPlusTheme theme) {
    // Exactly six lists, one per GROUP_ constant, must exist before any get(index) below.
    for (int i = 0; i < 6; i++) groups.add(new ArrayList());
    // KZB layers for both flags, each list added in reverse order.
    for (boolean eMode : new boolean[] {true, false}) {
      // The true pass fills GROUP_INT_CONTENT and the false pass fills GROUP_INT_OTHER; each list
      // is copied back to front.
      List list = KzbLayers.filterByFlag(theme.layers, eMode);
      for (int i = list.size() - 1; i >= 0; i--) {
        LayerEntry entry = new LayerEntry();
        entry.layer = (KzbLayers.LayerItem)list.get(i);
        entry.name = entry.layer.name;
        ((List)groups.get(eMode ? GROUP_INT_CONTENT : GROUP_INT_OTHER)).add(entry);
      }
    }
    // Nodes are walked from last to first; each component is added once, under the
    // path of the last node bound to it.
    HashSet seen = new HashSet();
    ThemeBuilder2 idx = theme.getComponentIndex();
    HashMap bindScan = new HashMap();
    // Keyed by component key; if two components share a key, the later one wins the lookup.
    for (DiPlusTheme.ThemeComponent c : theme.components) bindScan.put(c.key, c);
    for (int i = idx.nodes.size() - 1; i >= 0; i--) {
      ThemeBuilder2.ViewNode n = idx.nodes.get(i);
      DiPlusTheme.ThemeComponent comp = (DiPlusTheme.ThemeComponent)bindScan.get(n.instanceKey);
      // Skips nodes with no bound component, the root, the RootPage itself, anything under a
      // DiPlusSlot_ path, and components already added. Because the walk runs backwards, the last
      // node bound to a component decides its path and group.
      if (comp == null || n == idx.root || n.path.equals("Screen/RootPage")
          || n.path.contains("/DiPlusSlot_") || !seen.add(comp.key)) continue;
      LayerEntry entry = new LayerEntry();
      entry.node = comp;
      entry.name = n.path;
      ((List)groups.get(groupOf(n.path))).add(entry);
    }
    // Placeholder rows with neither node nor layer set; they are identified only by name.
    LayerEntry mapEntry = new LayerEntry();
    mapEntry.name = "map";
    ((List)groups.get(GROUP_MAP)).add(mapEntry);
    LayerEntry bgEntry = new LayerEntry();
    bgEntry.name = "background";
    ((List)groups.get(GROUP_BACKGROUND)).add(bgEntry);
  }

  /**
   * Mask_ paths directly under RootPage go to flat-other, and BG_New or its subtree go to
   * background. Everything else, including paths outside RootPage, goes to flat-content.
   */
  public static int groupOf(String path) {
    if (path.startsWith("Screen/RootPage/Mask_")) return GROUP_FLAT_OTHER;
    if (path.equals("Screen/RootPage/Content/BG_New")
        || path.startsWith("Screen/RootPage/Content/BG_New/")) {
      return GROUP_BACKGROUND;
    }
    return GROUP_FLAT_CONTENT;
  }
}
