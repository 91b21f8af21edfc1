/*
 * Turns theme objects into display text for the editor's lists by delegating to the fragment. Kind
 * 0 describes a node, kind 1 describes an element, and any other kind labels a component by its
 * group.
 */
package app.theme.editor;

import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import java.util.function.Function;

public final class ThemeEditorFunction implements Function {
    public final KzbEditorDialogFragment fragment;
    public final int kind;

    @Override
public final Object apply(Object item) {
        switch (kind) {
            case 0: {
                NodeTree.NodeWrapper node = (NodeTree.NodeWrapper) item;
                return fragment.describeNode(node);
            }
            case 1: {
                DiPlusTheme.ThemeComponent element = (DiPlusTheme.ThemeComponent) item;
                return fragment.describeElement(element);
            }
            default: {
                DiPlusTheme.ThemeComponent component = (DiPlusTheme.ThemeComponent) item;
                // Components in the "other" or "unparsed" group show their own name. Every other
                // group maps to the fragment's name for that group, so all components in one group
                // share a label.
                return component.group.equals("other") || component.group.equals("unparsed") ? component.name : fragment.getComponentName(component.group);
            }
        }
    }

    public ThemeEditorFunction(KzbEditorDialogFragment owner, int type) {
        this.fragment = owner;
        this.kind = type;
    }
}
