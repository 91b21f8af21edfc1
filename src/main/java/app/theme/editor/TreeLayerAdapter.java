/*
 * Adapts the filtered items of a ThemeListView to list rows for the theme node tree. Each row is a
 * LinearLayout with a square expand marker and a label, and the two child views are built only the
 * first time a row is used. Rows are indented by depth, and the selected node gets a highlighted
 * background, activated state and bold text. Clicks on the marker and the label are handed to
 * listener objects built from this adapter or from expandClickHandler, each together with the
 * row's wrapper.
 */
package app.theme.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.NodeTree;

import java.util.function.Consumer;
import java.util.function.Function;

/** 主题树列表适配器：每行由展开按钮和节点名称组成。 */
public final class TreeLayerAdapter extends BaseAdapter {
    /**
     * cellSize sizes the square marker cell and drives the indent; labelFunction supplies each
     * row's label text, and expandClickHandler goes to the label's click listener.
     */
    public final Consumer expandClickHandler; public final Context context; public final int cellSize; public final ThemeListView state; public final Function labelFunction; public static final int NONE =0;
    public TreeLayerAdapter(ThemeListView d, Context c, int w, ThemeEditorFunction f, ThemeEditorConsumer t){state=d;context=c;cellSize =w;labelFunction =f;expandClickHandler =t;}
    /**
     * Item ids are positions in the filtered list, so they change whenever the filter or the
     * expansion changes.
     */
    @Override public final int getCount(){return state.filteredItems.size();} @Override public final Object getItem(int p){return state.filteredItems.get(p);} @Override public final long getItemId(int p){return p;}
    @Override public final View getView(int pos, View cv,ViewGroup parent){
        NodeTree.NodeWrapper wrapper = state.filteredItems.get(pos); LinearLayout row = (cv instanceof LinearLayout)?(LinearLayout)cv:new LinearLayout(context);
        // Children are added only to an empty row, so a recycled row keeps its marker at index 0
        // and its label at index 1, which the code below depends on.
        if(row.getChildCount()==0){row.setGravity(Gravity.CENTER_VERTICAL);TextView expand=new TextView(context);expand.setGravity(Gravity.CENTER);expand.setTextSize(18);row.addView(expand,new LinearLayout.LayoutParams(cellSize, cellSize));TextView label=new TextView(context);label.setTextSize(14);label.setMinHeight(cellSize);label.setGravity(Gravity.CENTER_VERTICAL);label.setMaxLines(2);label.setEllipsize(TextUtils.TruncateAt.END);row.addView(label,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));}
        // Depth is capped at 6 and indents by depth·cellSize/6, e.g. with cellSize 48 depth 3 pads
        // 24 px, and depth 9 pads 48 px.
        int primary = ContextCompat.getColor(context, R.color.modern_text_primary); int depth=Math.min(wrapper.depth,6); row.setPadding(depth *cellSize /6,0,cellSize /8,0); row.setBackgroundColor(state.tree.selected==wrapper? ContextCompat.getColor(context, R.color.modern_surface_high):Color.TRANSPARENT);row.setActivated(state.tree.selected==wrapper);
        // Leaves get an empty, disabled marker; any non-empty filter shows the open arrow whatever
        // the wrapper's expanded flag.
        TextView expand=(TextView)row.getChildAt(0);expand.setTextColor(primary);expand.setText(wrapper.children.isEmpty()?"":wrapper.expanded||!state.filter.isEmpty()?"▾":"▸");expand.setEnabled(!wrapper.children.isEmpty());expand.setContentDescription(context.getString(R.string.theme_tree_expand));expand.setOnClickListener(new com.google.android.material.snackbar.a(21,this,wrapper));
        // The accessibility text is the last path segment, a separator and the label, e.g. path
        // /A/B with label X reads "B · X".
        TextView label=(TextView)row.getChildAt(1);label.setTextColor(primary);label.setText((CharSequence) labelFunction.apply(wrapper));label.setContentDescription(wrapper.node.path.substring(wrapper.node.path.lastIndexOf('/') + 1)+" · "+label.getText());label.setTypeface(null,state.tree.selected==wrapper?Typeface.BOLD:Typeface.NORMAL);label.setOnClickListener(new com.google.android.material.snackbar.a(22,expandClickHandler,wrapper));return row;
    }
}
