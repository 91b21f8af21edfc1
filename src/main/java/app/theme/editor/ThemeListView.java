/*
 * Shows a flat, filtered list of nodes from a theme NodeTree. refreshList rebuilds filteredItems
 * from the current tree and filter, notifies the adapter, and can bring the selected node into
 * view. tree and filter are read only when refreshList runs.
 */
package app.theme.editor;

import android.content.Context;
import android.widget.ListView;

import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.display.theme.NodeTree.NodeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public final class ThemeListView extends ListView {
   public final TreeLayerAdapter adapter;
   public String filter = "";
   public List<NodeWrapper> filteredItems = Collections.emptyList();
   public final Function<NodeWrapper, String> labelFunction;
   public NodeTree tree;

   public ThemeListView(Context context, ThemeEditorConsumer clickListener, ThemeEditorFunction labelFunction) {
      super(context);
      this.labelFunction = labelFunction;
      // A 48dp row height is converted to pixels here and passed to the adapter.
      int rowHeight = Math.round(this.getResources().getDisplayMetrics().density * 48.0F);
      TreeLayerAdapter listAdapter = new TreeLayerAdapter(this, context, rowHeight, labelFunction, clickListener);
      this.adapter = listAdapter;
      this.setAdapter(listAdapter);
   }

   public void refreshList(boolean scrollToSelection) {
      List items;
      // With no tree the list is simply empty, and no scrolling is attempted.
      if (this.tree == null) {
         items = Collections.emptyList();
      } else {
         String query = this.filter;
         ArrayList matches = new ArrayList<>();
         NodeWrapper root = this.tree.root;
         if (root != null) {
            // The query is lower-cased with Locale.ROOT and trimmed, so " Accent " and "accent"
            // search alike; a null root yields no matches.
            NodeTree.collectMatches(root, query.toLowerCase(Locale.ROOT).trim(), matches, this.labelFunction);
         }

         items = matches;
      }

      this.filteredItems = items;
      this.adapter.notifyDataSetChanged();
      if (scrollToSelection && this.tree != null) {
         // indexOf returns -1 when the selection is null or filtered out, and then nothing
         // scrolls; a selection that is already on screen is left in place.
         int position = this.filteredItems.indexOf(this.tree.selected);
         if (position >= 0 && (position < this.getFirstVisiblePosition() || position > this.getLastVisiblePosition())) {
            this.setSelection(position);
         }
      }

   }
}
