/*
 * Loads lookup tables from a ThemeArchive: the string list, the property name list, an optional
 * metaclass name list, and a map from property name to value type built from built-in names plus
 * the archive's own type entries. readNode then uses those tables to decode a node's typed
 * property list and its name-to-string table, while readValue and encodeValue share the same type
 * names: "string", "int", or a float count. The string list must be loaded before the type
 * entries, because their names are indices into it.
 */
package com.elreto.diplus.display.theme;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import util.MapUtils;

/**
 * 主题字典：
 * 1. 读取字符串表、属性名表、元类名表与属性类型表
 * 2. 按属性类型读取节点属性值
 * 3. 按属性类型编码属性值
 */
public final class ThemeDictionary {
    public final ArrayList<String> strings;
    public final ArrayList<String> propertyNames;
    public final List<String> metaclassNames;

    /**
     * Indexed by the type code stored in the archive; codes 1 and 2 both mean "int", 9 and 11 both
     * mean "string", and code 10 is rejected by typeName. Names ending in "f" give the number of
     * floats.
     */
    public static final String[] TYPE_NAMES = {
            "float", "int", "int", "rgba", "2f", "3f", "4f", "9f", "16f",
            "string", null, "string", "5f", "10f",
    };
    /**
     * Property name to type name; readNode refuses any property missing from this map.
     */
    public final HashMap<String, String> propertyTypes = new HashMap<>();

    public ThemeDictionary(ThemeArchive archive) {
        strings = readStringList(archive.openReader("/$strings"));
        propertyNames = readStringList(archive.openReader("/$property_dictionary"));
        // Without a metaclass dictionary the list is empty, which makes matches compare indices
        // instead of names.
        metaclassNames = archive.entries.containsKey("/$metaclass_dictionary") ?
                readStringList(archive.openReader("/$metaclass_dictionary")) : Collections.<String>emptyList();

        var currentSet = propertyTypes;
        MapUtils.putKeys("string",
                "DataContext.DataContext Node.Locale Node.StateManager Node2D.BackgroundBrush Node2D.ForegroundBrush PageHost.DefaultSubPage PageHost.Transitions Image2D.Image DispatchMessageAction.RoutingTarget DispatchMessageAction.RoutingTargetLookup MessageType OnPropertyChangedTrigger.SourceNode OnPropertyChangedTrigger.SourcePropertyType Node.Style TextBlockConcept.Text AnimationPlayer.Timeline Scene.Camera Scene.HitTestCamera Scene.RenderPass Model3D.Mesh PrefabViewConcept.Prefab MessageTrigger.MessageSource PropertyTargetInterpolator.InterpolatedPropertyType MaterialBrush.Material TextureBrush.RenderTexture MaskTexture ListBoxConcept.ItemContainerTemplate TrajectoryLayoutConcept.Trajectory TrajectoryListBoxConcept.Trajectory TextBlockConcept.FontMaterial Node.Font MessageArgument.SetPropertyAction.TargetObjectPath Texture ImageResourceIDProperty ImagePathProperty LightPropertyType PrefabViewConcept.LoadAsynchronouslyMessageArguments.PrefabTemplate NodeComponent.NodeComponentMessageArguments.TargetName MessageArgument.WriteLog.Message",
                currentSet);
        MapUtils.putKeys("int",
                "Window.MetricsType Window.Orientation Page.AutoActivate PageHost.LoopSubPages Node.HorizontalAlignment Node.VerticalAlignment Node.Visible Action.Delay DispatchMessageAction.DispatchMode DispatchMessageAction.RoutingTargetLookup DispatchMessageAction.RoutingMode TextBlockConcept.TextHorizontalAlignment TextBlockConcept.TextVerticalAlignment Node.ContentStretch StackLayoutConcept.Direction StackLayoutConcept.Reversed AnimationPlayer.AutoplayEnabled AnimationPlayer.PlaybackMode AnimationPlayer.RelativePlayback AnimationPlayer.RepeatCount AnimationPlayer.RestoreOriginalValuesAfterPlayback Node2D.ForegroundHint Node2D.ForceComposition MessageTrigger.RoutingMode MessageTrigger.SetHandled LightEnabled PropertyTargetInterpolator.InterpolatedPropertyField TimerTrigger.Interval ListBoxConcept.SelectionBehavior TrajectoryListBox.AllowedScrollAxis TrajectoryListBox.Looping TrajectoryListBoxScrollAxis ListBoxConcept.SelectedItemIndex TextBlockConcept.ConstrainContentHeight Camera.FovType Camera.ProjectionType GridLayoutConcept.Column GridLayoutConcept.Row General.DarkLightSwitchCompleteStateEventArgument.Result General.Cluster_LoadCompleteStateEventArgument.Result AnimationPlayer.PlayMessageArguments.PlaybackMode AnimationPlayer.PlayMessageArguments.RepeatCount BlendMode ListBoxItemContainer.Selected",
                currentSet);
        MapUtils.putKeys("float",
                "Window.Height Window.Width Node.Opacity Node.Width Node.Height TextBlockConcept.FontSize TextBlockConcept.CharacterSpacing AnimationPlayer.DurationScale RangeConcept.MaximumValue RangeConcept.MinimumValue RangeConcept.Value TrajectoryLayoutConcept.OverrideOffset LightColorScale PropertyTargetInterpolator.Acceleration PropertyTargetInterpolator.Drag Node.VisibleAmountInParent Node.ActualWidth Node.Depth TrajectoryListBoxConcept.Spacing Node.Projection2DTo3DScale Camera.Fov Camera.OrthogonalPlaneHeight Camera.ZFar Camera.ZNear TextBlockConcept.LineSpacing BlendIntensity AnimationPlayer.PlayMessageArguments.DurationScale TrajectoryLayoutConcept.CalculatedOffset RangeConcept.NormalizedValue",
                currentSet);
        MapUtils.putKeys("rgba",
                "Screen.ClearColor ColorBrush.Color TextBlockConcept.FontColor GlobalAmbient DirectionalLightColor Ambient",
                currentSet);
        MapUtils.putKeys("2f",
                "Node.HorizontalMargin Node.VerticalMargin TextureOffset TextureTiling MaskTextureOffset MaskTextureTiling Node2D.RenderTransformationOrigin TextBlockConcept.VerticalPadding TextBlockConcept.HorizontalPadding Page.SlideOffset",
                currentSet);
        MapUtils.putKeys("3f", "DirectionalLightDirection", currentSet);
        MapUtils.putKeys("5f", "Node2D.LayoutTransformation Node2D.RenderTransformation", currentSet);
        MapUtils.putKeys("10f", "Node3D.LayoutTransformation Node3D.RenderTransformation", currentSet);
        MapUtils.putKeys("2f", "TrajectoryListBoxScrollAxis", currentSet);

        var reader = archive.openReader("/$property_types");
        // Each entry is a string index for the name, a type code, 8 skipped bytes, then a value
        // that is read only to move the reader past it.
        for (int remaining = reader.readCount(20); remaining > 0; remaining--) {
            var name = stringAt(reader.readInt());
            var type = typeName(reader.readInt());
            reader.skip(8);
            readValue(reader, type);
            // These puts run after the built-in lists, so a type given by the archive replaces a
            // built-in one for the same name.
            currentSet.put(name, type);
        }
        reader.assertFullyRead();
    }

    /**
     * value is a String, Integer or float[] depending on type, matching what readValue returns.
     */
    public static final class ThemeProperty {
        public String type;
        public String name;
        public Serializable value;
    }

    /**
     * 主题节点：头部标记、属性列表与属性名到字符串值的映射。
     */
    public static final class ThemeNode {
        /**
         * readNode fills both from reader.position(), not from bytes it reads.
         */
        public int flags;
        public int kind;

        /** 属性列表。 */
        public final ArrayList<ThemeProperty> properties = new ArrayList<>();

        /** 属性名 -> 字符串值。 */
        public final LinkedHashMap<String, String> values = new LinkedHashMap<>();

        /**
         * Linear scan returning the first match, or null; a later property with the same name is
         * never returned.
         */
        public ThemeProperty findProperty(String name) {
            for (var property : properties)
                if (property.name.equals(name))
                    return property;
            return null;
        }
    }

    public static byte[] encodeValue(Object value, String type) {
        var out = new ByteArrayOutputStream();
        if ("string".equals(type)) {
            ThemeArchive.writeString(out, (String) value);
        } else if ("int".equals(type)) {
            ThemeArchive.writeInt(out, (Integer) value);
        } else {
            var values = (float[]) value;
            // "float" needs 1 value and "rgba" 4; otherwise the digits before the trailing "f"
            // give the count, e.g. "16f" becomes 16.
            int count = "float".equals(type) ? 1 : "rgba".equals(type) ? 4 : Integer.parseInt(type.substring(0, type.length() - 1));
            // A wrong array length or any NaN or infinite element aborts the encoding with the
            // invalid-theme error.
            if (values.length != count) throw ThemeArchive.invalidThemeError();
            for (var item : values) {
                if (!Float.isFinite(item))
                    throw ThemeArchive.invalidThemeError();
                // Raw bits keep each float's exact bit pattern.
                ThemeArchive.writeInt(out, Float.floatToRawIntBits(item));
            }
        }
        return out.toByteArray();
    }

    public static String typeName(int index) {
        // Out-of-range codes and the null slot both fail the same way.
        if (index < 0 || index >= TYPE_NAMES.length || TYPE_NAMES[index] == null)
            throw ThemeArchive.invalidThemeError();
        return TYPE_NAMES[index];
    }

    public static Serializable readValue(ThemeArchive.ThemeReader reader, String type) {
        if ("string".equals(type)) return reader.readPrefixedString();
        if ("int".equals(type)) return reader.readInt();
        // String and int are checked first, so a null type only reaches this check for other kinds
        // of value.
        if (type == null) throw ThemeArchive.invalidThemeError();

        int count = "float".equals(type) ? 1 : "rgba".equals(type) ? 4 : Integer.parseInt(type.substring(0, type.length() - 1));
        var values = new float[count];
        // Floats are read one after another with no count prefix; the count comes from the type
        // alone.
        for (int i = 0; i < count; i++)
            values[i] = reader.readFloat();
        return values;
    }

    /** 读取一个节点：头部标记、属性列表与字符串值表。 */
    public ThemeNode readNode(ThemeArchive.ThemeReader reader) {
        var component = new ThemeNode();
        component.flags = reader.position();
        // Each property is a property-name index followed by a value whose layout depends on the
        // type looked up for that name.
        for (int count = reader.readCount(8); count > 0; count--) {
            var property = new ThemeProperty();
            // The positions between fields are not used here; flags and kind are the byte span
            // of the property list, which the editor's texture import splices.
            reader.position();
            property.name = propertyName(reader.readInt());
            property.type = propertyTypes.get(property.name);
            if (property.type == null)
                throw new IllegalArgumentException("暂不支持的属性：" + property.name);
            reader.position();
            property.value = readValue(reader, property.type);
            reader.position();
            component.properties.add(property);
        }
        component.kind = reader.position();
        var values = component.values;
        for (int count = reader.readCount(8); count > 0; count--) {
            // A repeated name overwrites the earlier value but keeps the earlier position in the
            // LinkedHashMap's order.
            values.put(propertyName(reader.readInt()), reader.readPrefixedString());
        }
        reader.position();
        return component;
    }

    /** 元类名表为空时比较两个序号；否则比较 left 对应的元类名与 value。 */
    public boolean matches(int left, int right, String value) {
        // With metaclass names loaded, right is ignored, left -1 stands for the empty string, and
        // any other out-of-range left throws; e.g. matches(-1, 5, "") is true.
        if (!metaclassNames.isEmpty()) {
            String leftName = left == -1 || metaclassNames.isEmpty() ? "" : lookup(left, metaclassNames);
            return leftName.equals(value);
        }
        return left == right;
    }

    public static String lookup(int index, List<String> table) {
        // Negative or too-large indices raise the invalid-theme error.
        if (index < 0 || index >= table.size()) throw ThemeArchive.invalidThemeError();
        return table.get(index);
    }

    public String propertyName(int index) {
        // Unlike stringAt, -1 gets no special case here and throws.
        return lookup(index, propertyNames);
    }

    public String stringAt(int index) {
        // Only -1 means empty; other negative values throw in lookup.
        return index == -1 ? "" : lookup(index, strings);
    }

    public static ArrayList<String> readStringList(ThemeArchive.ThemeReader reader) {
        var values = new ArrayList<String>();
        // The list is a count followed by that many strings, after which the reader must hold no
        // leftover data.
        for (int count = reader.readCount(1); count > 0; count--)
            values.add(reader.readString());
        reader.assertFullyRead();
        return values;
    }
}
