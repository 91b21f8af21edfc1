/*
 * Builds a tree of view nodes from a theme archive's parsed node definitions and state events,
 * then computes each node's effective property values for a preview. The constructor indexes
 * definitions and events by id and scans archive entries into texture, image-size, dictionary,
 * brush and style tables. It then builds the tree from "/StartupPrefab" and expands prefab
 * references breadth-first. computeValues must run after construction: it rebuilds sample global
 * values, resets node properties from defaults, applies state rules, styles, presets, overrides
 * and special cases in a fixed order, then sizes gauge fills and inherits foreground brushes.
 */
package com.elreto.diplus.display.theme;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * All lookup tables and the node tree live in public fields. computeValues overwrites globalValues
 * and every node's properties on each call, so only the latest call's results remain.
 */
public final class ThemeBuilder2 {
    /**
     * Read only by computeValues, where it supplies 1 or 0 for the indicator LED flags found in
     * node rules and for several named indicator entries.
     */
    public boolean nightMode;
    /**
     * Every node ever created, in creation order. createNode appends a node before creating its
     * children, and the expansion loop appends the ADAS children after their parent, so a parent
     * always appears before its children. createNode refuses to grow it past about 10000 entries.
     */
    public final ArrayList<ViewNode> nodes = new ArrayList<>();
    /**
     * Maps a texture resource path to the image path it names, with the archive prefix removed.
     * computeValues also adds entries for appearance images, keyed by the image path with
     * "/Images/" swapped for "/Textures/".
     */
    public final HashMap<String, String> textures = new HashMap<>();
    /**
     * PNG entry path to {width, height}. Only sizes from 1 to 4096 in both dimensions are stored,
     * so resolveWidth yields NaN for anything else.
     */
    public final HashMap<String, int[]> imageSizes = new HashMap<>();
    /**
     * Definitions grouped by id in input order. The first entry of a list is used as the prefab's
     * root definition; mergeChildren scans the whole list for direct children by path.
     */
    public final HashMap<String, List<ThemeDataParser.NodeInfo>> prefabsByName = new HashMap<>();
    public final HashMap<String, List<ThemeDataParser.EventInfo>> stateRules = new HashMap<>();
    /**
     * The same events as stateRules, split per id into lists that share an event path, in
     * first-seen order. applyNodeValues picks at most one event from each inner list.
     */
    public final HashMap<String, List<List<ThemeDataParser.EventInfo>>> groupedRules = new HashMap<>();
    /**
     * Style resource path to its properties in file order; applyNodeValues fills only properties a
     * node does not already hold.
     */
    public final HashMap<String, Map<String, Object>> styles = new HashMap<>();
    public final HashMap<String, Object> globalValues = new HashMap<>();
    /**
     * Resource dictionary path to key/value pairs; resolveResource looks up relative keys here
     * through each ancestor's variant.
     */
    public final HashMap<String, Map<String, String>> resourceDicts = new HashMap<>();
    /**
     * Holds both brush and material entries, since resolveColor follows a brush's material
     * reference into this same map.
     */
    public final HashMap<String, Map<String, Object>> brushes = new HashMap<>();
    /**
     * Supplies the sample readings used by computeValues and resolveState: offset, enabled, count,
     * dpi, size, overrides and valueText.
     */
    public RenderSettings vehicleState = new RenderSettings();
    /**
     * Returned by resolveState for "state" on theme-like managers, and used for the meter state
     * global when the archive has the standard-energy marker.
     */
    public int defaultState = 1;
    /**
     * State keys, as produced by stateKey, whose bound nodes are forced invisible as the last step
     * of the per-node pass.
     */
    public final java.util.HashSet<String> hiddenNames = new java.util.HashSet<>();
    public final ThemeArchive resourceFile;
    /**
     * True when the archive holds the pure-electric marker entry; it drives redirectPrefab and the
     * battery prefab replacement in the constructor.
     */
    public final boolean pureElectric;
    /**
     * Null when no "/StartupPrefab" definition exists; computeValues then skips the recursive rule
     * pass but still runs its other passes over nodes.
     */
    public final ViewNode root;

    /**
     * Building runs in three phases: index definitions and events, read every archive entry into
     * lookup tables, then create the root and expand prefab references. The expansion loop is last
     * because it reads prefabsByName, stateRules and resourceDicts.
     */
    public ThemeBuilder2(ThemeArchive resourceFile, ThemeDictionary reader, List<ThemeDataParser.NodeInfo> nodeInfos, List<ThemeDataParser.EventInfo> events) {
        this.resourceFile = resourceFile;
        pureElectric = resourceFile.entries.containsKey("/DiPlus/PureElectricEnergyV1");
        for (ThemeDataParser.NodeInfo info : nodeInfos) {
            prefabsByName.computeIfAbsent(info.id, key -> new ArrayList<>()).add(info);
        }
        for (ThemeDataParser.EventInfo event : events) {
            stateRules.computeIfAbsent(event.id, key -> new ArrayList<>()).add(event);
        }
        if (resourceFile.entries.containsKey("/DiPlus/DizbV1")) {
            // Without this marker defaultState stays 1.
            defaultState = 17;
        }
        // Example: events for id "X" with paths p1, p2, p1 become [[e1, e3], [e2]] under "X".
        for (Map.Entry<String, List<ThemeDataParser.EventInfo>> entry : stateRules.entrySet()) {
            LinkedHashMap<Object, List<ThemeDataParser.EventInfo>> groups = new LinkedHashMap<>();
            for (ThemeDataParser.EventInfo event : entry.getValue()) {
                groups.computeIfAbsent(event.path, key -> new ArrayList<>()).add(event);
            }
            groupedRules.put(entry.getKey(), new ArrayList<>(groups.values()));
        }
        // Each entry is tested against the branches in order and only the first match is read. A
        // failed read throws IllegalArgumentException, which skips only that entry, so a table is
        // filled only when its entry is read to the end.
        for (ThemeArchive.ThemeEntry entry : resourceFile.entries.values()) {
            try {
                String name = entry.path;
                // Skips a fixed header; a following int of 1 marks that the next int is a string
                // index for the image path, which is stored without the archive prefix.
                if (reader.matches(entry.type, 49, "Kanzi.Texture")) {
                    ThemeArchive.ThemeReader input = resourceFile.openReader(name);
                    input.skip(28);
                    if (input.readInt() == 1) {
                        textures.put(name, stripPrefix(reader.stringAt(input.readInt())));
                    }
                } else if (DiPlusTheme.isPngEntry(resourceFile, entry)) {
                    ThemeArchive.ThemeReader input = resourceFile.openReader(name);
                    input.skip(36);
                    // width and height follow the image header
                    ByteBuffer buffer = ByteBuffer.wrap(input.readBytes(8)).order(ByteOrder.BIG_ENDIAN);
                    // Both dimensions are read as big-endian, matching the byte order the PNG
                    // standard uses for header fields.
                    int width = buffer.getInt();
                    int height = buffer.getInt();
                    // Rejects zero, negative and oversized values, which keeps corrupt headers out
                    // of imageSizes.
                    if (width > 0 && height > 0 && width <= 4096 && height <= 4096) {
                        imageSizes.put(name, new int[]{width, height});
                    }
                } else if (reader.matches(entry.type, 38, "Kanzi.ResourceDictionary")) {
                    ThemeArchive.ThemeReader input = resourceFile.openReader(name);
                    input.skip(16);
                    HashMap<String, String> dictionary = new HashMap<>();
                    // Each pair is a key string index followed by a value string index; a repeated
                    // key keeps the last value.
                    for (int count = input.readCount(8); count > 0; count--) {
                        dictionary.put(reader.stringAt(input.readInt()), reader.stringAt(input.readInt()));
                    }
                    // Runs before the put, so a dictionary whose bytes are not fully consumed is
                    // dropped by the catch below rather than stored partially.
                    input.assertFullyRead();
                    resourceDicts.put(name, dictionary);
                } else if (reader.matches(entry.type, 36, "Kanzi.Brush") || reader.matches(entry.type, -2, "Kanzi.Material")) {
                    ThemeArchive.ThemeReader input = resourceFile.openReader(name);
                    input.skip(8);
                    // A LinkedHashMap keeps file order; a repeated property name keeps its last
                    // value.
                    LinkedHashMap<String, Object> values = new LinkedHashMap<>();
                    for (ThemeDictionary.ThemeProperty property : reader.readNode(input).properties) {
                        values.put(property.name, property.value);
                    }
                    brushes.put(name, values);
                } else if (reader.matches(entry.type, 48, "Kanzi.Style")) {
                    ThemeArchive.ThemeReader input = resourceFile.openReader(name);
                    input.skip(12);
                    LinkedHashMap<String, Object> values = new LinkedHashMap<>();
                    for (ThemeDictionary.ThemeProperty property : reader.readNode(input).properties) {
                        values.put(property.name, property.value);
                    }
                    styles.put(name, values);
                }
            } catch (IllegalArgumentException ignored) {
                // resources that cannot be read are skipped
            }
        }
        List<ThemeDataParser.NodeInfo> startup = prefabsByName.get("/StartupPrefab");
        // An empty path makes createNode use the definition's own path as the root path.
        root = startup != null && !startup.isEmpty() ? createNode(startup.get(0), null, "", 0) : null;
        // nodes grows while it is walked, so newly created prefab nodes are expanded too
        for (int i = 0; i < nodes.size(); i++) {
            ViewNode node = nodes.get(i);
            LinkedHashSet<String> prefabs = new LinkedHashSet<>();
            // These four layout paths get fixed ADAS prefab children. The two "WT_Layout2" paths
            // receive two prefabs and the two "UI_Layout3" paths receive the small one. Missing
            // definitions are skipped.
            if (node.path.equals("Screen/RootPage/WT_Layout2") || node.path.equals("Screen/RootPage/Content/WT_Layout2")
                    || node.path.equals("Screen/RootPage/UI_Layout3") || node.path.equals("Screen/RootPage/Content/UI_Layout3")) {
                String[] names = node.path.endsWith("/WT_Layout2")
                        ? new String[]{"Prefab_ADAS", "Prefab_ADAS_2D_ACCSys"}
                        : new String[]{"Prefab_ADAS_2D_ACCSys_Small"};
                for (String name : names) {
                    List<ThemeDataParser.NodeInfo> definitions = prefabsByName.get("/Prefabs/" + name);
                    if (definitions != null && !definitions.isEmpty()) {
                        ThemeDataParser.NodeInfo definition = definitions.get(0);
                        // The child is built by hand rather than through createNode, so no nested
                        // children are merged here. Because it is appended to nodes, this loop
                        // visits it later and expands its own prefab reference.
                        ViewNode child = new ViewNode();
                        child.instanceKey = definition.id + "#" + definition.path;
                        child.path = node.path + "/" + definition.path;
                        child.kind = definition.typeName;
                        child.variant = definition.themeName;
                        child.parent = node;
                        copyProperties(definition.propertyMap, child.defaults);
                        child.rules.addAll(definition.children);
                        child.prefabKey = definition.id;
                        node.children.add(child);
                        nodes.add(child);
                    }
                }
            }
            Object prefab = node.defaults.get("PrefabViewConcept.Prefab");
            if (prefab instanceof String) {
                // Relative names are resolved through resource dictionaries before being queued;
                // the set drops a path queued twice for the same node.
                prefabs.add(resolveResource(node, (String) prefab));
            }
            // The replacement for battery nodes depends on pureElectric. The same value is reused
            // below for the electricity-fuel cluster when the sky prefab exists.
            String replacement = pureElectric ? "/Prefabs/Prefab_Electricity_STEB" : "/Prefabs/Prefab_Electricity_Fuel_STHA";
            if (node.path.endsWith("/Prefab_Battery_Fuel") && prefabsByName.containsKey(replacement)) {
                node.defaults.put("PrefabViewConcept.Prefab", replacement);
                prefabs.add(replacement);
            }
            // When the sky prefab exists, "Top_Bottom" gets the top-bottom prefab. Nodes ending in
            // "/Prefab_Cluster_Electricity_Fuel" keep the energy replacement chosen above, and
            // every other node clears it so nothing is applied. Example: pureElectric false on
            // ".../Prefab_Cluster_Electricity_Fuel" applies
            // "/Prefabs/Prefab_Electricity_Fuel_STHA" if it is defined.
            if (prefabsByName.containsKey("/Prefabs/Prefab_Cluster_Sky")) {
                if (node.path.equals("Screen/RootPage/Top_Bottom")) {
                    replacement = "/Prefabs/Prefab_TopBottom";
                } else if (!node.path.endsWith("/Prefab_Cluster_Electricity_Fuel")) {
                    replacement = "";
                }
                if (!replacement.isEmpty() && prefabsByName.containsKey(replacement)) {
                    node.defaults.put("PrefabViewConcept.Prefab", replacement);
                    prefabs.add(replacement);
                }
            }
            // Each action in the node's state rules may name a prefab. Those prefabs are
            // instantiated under the action's target ahead of time, so every state's content
            // exists in the tree before computeValues hides the ones not selected.
            List<ThemeDataParser.EventInfo> rules = stateRules.get(stripPrefix(node.defaults.getOrDefault("Node.StateManager", "").toString()));
            if (rules != null) {
                for (ThemeDataParser.EventInfo rule : rules) {
                    for (ThemeDataParser.EventAction action : rule.actions) {
                        ViewNode target = resolveNode(node, action.name);
                        if (target == null) {
                            continue;
                        }
                        // A String property in the action's property list wins; otherwise the
                        // entry in its value map is used.
                        ThemeDictionary.ThemeProperty property = action.propertyMap.findProperty("PrefabViewConcept.Prefab");
                        Object value;
                        if (property == null || !((value = property.value) instanceof String)) {
                            value = action.propertyMap.values.get("PrefabViewConcept.Prefab");
                        }
                        String prefabPath = (String) value;
                        if (prefabPath != null) {
                            addPrefabChild(target, resolveResource(target, prefabPath));
                        }
                        // A trigger result can name a prefab as well, and it is added the same
                        // way; addPrefabChild ignores duplicates.
                        String triggerPrefab = action.triggerResult.stringValue;
                        if (triggerPrefab != null) {
                            addPrefabChild(target, resolveResource(target, triggerPrefab));
                        }
                    }
                }
            }
            // The node's own queued prefabs are added after the state-rule prefabs.
            for (String prefabPath : prefabs) {
                addPrefabChild(node, prefabPath);
            }
        }
    }

    /**
     * Components in "other" or "unparsed" each get their own key. Any other group shares one key,
     * so hiding a group name hides every component bound to that group.
     */
    public static String stateKey(DiPlusTheme.ThemeComponent component) {
        return component.group.equals("other") || component.group.equals("unparsed") ? component.key : component.group;
    }

    /**
     * True only when the overrides for this node's instance key set "Node.Width". Gauge sizing
     * then leaves that node's width alone.
     */
    public static boolean hasWidthOverride(ViewNode node, LinkedHashMap<String, LinkedHashMap<String, Object>> overrides) {
        LinkedHashMap<String, Object> values = overrides.get(node.instanceKey);
        return values != null && values.containsKey("Node.Width");
    }

    /**
     * Requires a built tree. The steps are: rebuild globals, reset node properties from defaults,
     * bind components, run the recursive rule pass from root, then apply presets, overrides and
     * fixed cases per node, then size gauges, then inherit foreground brushes. Later steps
     * overwrite earlier ones.
     */
    public final void computeValues(ArrayList<DiPlusTheme.ThemeComponent> components, LinkedHashMap<String, LinkedHashMap<String, Object>> overrides, Map<String, Map<String, Object>> presets, boolean leftHandDrive) {
        globalValues.clear();
        // Every LED flag key referenced by any node rule first defaults to the night-mode value;
        // the explicit entries below then overwrite some of them.
        for (ViewNode node : nodes) {
            for (ThemeDataParser.PropertyInfo rule : node.rules) {
                for (String key : rule.keys) {
                    if (key.startsWith("Indicator.LED") && key.endsWith("Bool")) {
                        globalValues.put(key, nightMode ? 1 : 0);
                    }
                }
            }
        }
        globalValues.put("Indicator.LEDEVGreenBool", 1);
        globalValues.put("Indicator.LEDOKBool", 1);
        globalValues.put("Indicator.LEDScheduleCharging", 0);
        globalValues.put("Indicator.LEDScheduleChargOff", 1);
        globalValues.put("Indicator.LEDECOBool", 1);
        globalValues.put("Indicator.LEDBatteryHighBool", 1);
        globalValues.put("Indicator.LEDFuelBool", 1);
        globalValues.put("Indicator.LEDACCGreenBool", nightMode ? 1 : 0);
        globalValues.put("Indicator.LEDACCSpeedString", "80");
        globalValues.put("Indicator.LEDACCModeGreenBool", nightMode ? 1 : 0);
        globalValues.put("Indicator.LEDTrafficSignBool", nightMode ? 1 : 0);
        globalValues.put("Warn.WarnSpeedLimitedInt", "80");
        // Uses defaultState only when the archive has the standard-energy marker entry; otherwise
        // the meter state is 1.
        globalValues.put("General.ComMeterStateInt", resourceFile.entries.containsKey("/DiPlus/StandardEnergyV1") ? defaultState : 1);
        globalValues.put("General.ComMeterShowBool", 1);
        globalValues.put("General.ComTopBottomShowBool", 1);
        globalValues.put("General.ComDisDrivingModeInt", 1);
        globalValues.put("General.ComBYDModuleInt", 0);
        globalValues.put("General.ComDisGearsString", "D");
        globalValues.put("General.ComDisTimeHourString", "14");
        globalValues.put("General.ComDisTimeMinuteString", "27");
        globalValues.put("General.ComDisTemperatureString", "27");
        globalValues.put("General.ComDisTimeShowStateInt", 1);
        globalValues.put("General.ComDisTemperatureShowStateInt", 1);
        globalValues.put("General.MileageInformationShowStateTBool", 1);
        globalValues.put("General.ComDisODOString", "65072");
        globalValues.put("General.ComDisODOBool", vehicleState.offset);
        globalValues.put("Carinfo.TripAValueString", "128.5");
        globalValues.put("Carinfo.TripBValueString", "256.8");
        globalValues.put("Carinfo.EVMilageValueString", "53378");
        globalValues.put("Carinfo.HEVMilageValueString", "11694");
        globalValues.put("General.ElectricityAvailableDistStateString", "42");
        globalValues.put("General.FuelAvailableDistStateString", "242");
        globalValues.put("General.GaugeElectricityPrecentageVisibleBool", vehicleState.enabled ? 1 : 0);
        // count is clamped to 0..100 and scaled to 0..1. Example: 35 gives 0.35, 150 gives 1.0 and
        // -5 gives 0.0.
        globalValues.put("General.GaugeFuelRedPrecentageFloat", Math.max(0, Math.min(100, vehicleState.count)) / 100.0f);
        globalValues.put("General.VehicleMenuShowStateInt", 0);
        globalValues.put("Set.SettingCompassIndexInt", 7);
        globalValues.put("General.ComDisBackgroundInt", 1);
        globalValues.put("General.ComDisBackgroundSkyInt", 1);
        globalValues.put("General.GuageSpeedValueStateInt", 1);
        globalValues.put("General.GuagePowerValueStateInt", 1);
        globalValues.put("Set.SettingThemeLightModeInt", leftHandDrive ? 0 : 1);
        // Added last so caller-provided vehicle overrides replace any sample value above.
        globalValues.putAll(vehicleState.overrides);
        // Resetting from defaults makes repeated calls independent: values written by a previous
        // run, including gauge widths, do not carry over.
        for (ViewNode node : nodes) {
            node.properties.clear();
            node.properties.putAll(node.defaults);
            node.binding = null;
            node.widthChanged = false;
        }
        HashMap<String, DiPlusTheme.ThemeComponent> componentsByKey = new HashMap<>();
        // A duplicate component key keeps the last component; a node is bound when its instance
        // key equals a component key.
        for (DiPlusTheme.ThemeComponent component : components) {
            componentsByKey.put(component.key, component);
        }
        for (ViewNode node : nodes) {
            node.binding = componentsByKey.get(node.instanceKey);
        }
        if (root != null) {
            applyNodeValues(root, leftHandDrive, 0);
        }
        // Within each node, the layers are presets, then overrides, then edited and computed text,
        // then the fixed cases below, so a later layer replaces a value set by an earlier one.
        for (ViewNode node : nodes) {
            Map<String, Object> valuesByKey = presets.get(node.instanceKey);
            LinkedHashMap<String, Object> values = node.properties;
            if (valuesByKey != null) {
                for (Map.Entry<String, Object> item : valuesByKey.entrySet()) {
                    // With leftHandDrive set, a preset background color on "Screen/RootPage" is
                    // skipped and the value from the rule pass remains; every other preset entry
                    // is copied.
                    if (!leftHandDrive || !node.path.equals("Screen/RootPage") || !item.getKey().equals("ColorBrush.Color")) {
                        values.put(item.getKey(), item.getValue());
                    }
                }
            }
            Map<String, Object> overridesByKey = overrides.get(node.instanceKey);
            if (overridesByKey != null) {
                values.putAll(overridesByKey);
            }
            if (node.binding != null && node.binding.textEdited && !node.binding.text.isEmpty()) {
                values.put("TextBlockConcept.Text", node.binding.text);
            }
            // Speed and power components show the value computed from vehicleState, overriding
            // even edited text.
            if (node.binding != null && (node.binding.group.equals("speed") || node.binding.group.equals("power"))) {
                values.put("TextBlockConcept.Text", vehicleState.valueText(node.binding));
            }
            String leaf = node.path.substring(node.path.lastIndexOf('/') + 1);
            // The "_L" texture suffix is used when leftHandDrive is false; otherwise no suffix.
            String variant = leftHandDrive ? "" : "_L";
            // Gear images under a "/StandardGear" parent are left to the state rules, so this
            // block, including the digit handling below, is skipped for that one case.
            if (!node.path.endsWith("/Gear/Gear") || node.parent == null || !node.parent.getString("Node.StateManager").endsWith("/StandardGear")) {
                if (node.path.endsWith("/Gear/Gear")) {
                    String gear = String.valueOf(globalValues.get("General.ComDisGearsString"));
                    // Example: gear "D" with leftHandDrive false tries "/Textures/Gear_D_L" first,
                    // then "/Textures/Gear/D", and sets the image only when the chosen one exists.
                    String gearImage = "/Textures/Gear_" + gear + variant;
                    if (!textures.containsKey(gearImage)) {
                        gearImage = "/Textures/Gear/" + gear;
                    }
                    if (textures.containsKey(gearImage)) {
                        values.put("Image2D.Image", gearImage);
                    }
                }
                // Digit pictures take their number from the nearest ancestor bound to a speed or
                // power component; without one, nothing changes.
                if (node.getString("Node.StateManager").endsWith("/NumberPic")) {
                    ViewNode target = node;
                    while (target != null && (target.binding == null || (!target.binding.group.equals("speed") && !target.binding.group.equals("power")))) {
                        target = target.parent;
                    }
                    if (target != null) {
                        String text = vehicleState.valueText(target.binding);
                        String digits = text.replaceAll("[^0-9]", "");
                        // Example: text "-45" gives digits "45". "Single" picks '5' and "Ten"
                        // picks '4', counting from the right. "Hunderds" has index 2, past the two
                        // digits, so it is hidden, while "Minus" is visible because the text
                        // starts with "-".
                        int digitIndex = leaf.equals("Single") ? 0 : (leaf.equals("Ten") ? 1 : (leaf.equals("Hunderds") ? 2 : -1));
                        boolean visible = digitIndex >= 0 && digitIndex < digits.length() || leaf.equals("Minus") && text.startsWith("-");
                        values.put("Node.Visible", visible ? 1 : 0);
                        if (visible) {
                            List<ThemeDataParser.EventInfo> rules = stateRules.get(stripPrefix(node.getString("Node.StateManager")));
                            String texture = digitIndex >= 0 ? "num_" + digits.charAt(digits.length() - 1 - digitIndex) : "Minus";
                            boolean found = false;
                            if (rules != null) {
                                for (ThemeDataParser.EventInfo rule : rules) {
                                    for (ThemeDataParser.EventAction action : rule.actions) {
                                        // Only actions aimed at the node itself whose texture or
                                        // image value equals the wanted digit texture are applied.
                                        if (action.name.equals(".")
                                                && (texture.equals(action.propertyMap.values.get("Brush_Texture"))
                                                || texture.equals(action.propertyMap.values.get("Image2D.Image")))) {
                                            copyProperties(action.propertyMap, values);
                                            found = true;
                                        }
                                    }
                                }
                            }
                            // The fallback numbered texture is used when no rule matched or the
                            // resulting image does not resolve; a missing fallback texture leaves
                            // the value unchanged.
                            if (!found || resolveTexture(node).isEmpty()) {
                                String texturePath = "/Textures/Num/" + texture + variant;
                                if (textures.containsKey(texturePath)) {
                                    values.put("Image2D.Image", texturePath);
                                }
                            }
                        }
                    }
                }
            }
            // Known placeholder texts are swapped for localized labels when no bound text exists.
            // Any other non-empty text is written back unchanged.
            if (node.binding == null || node.binding.text.isEmpty()) {
                String text = node.getString("TextBlockConcept.Text");
                switch (text) {
                    case "TRIP A":
                        text = "小计里程A";
                        break;
                    case "TRIP B":
                        text = "小计里程B";
                        break;
                    case "ODO":
                        text = "总里程";
                        break;
                    case "EVODO":
                        text = "EV里程";
                        break;
                    case "HEVODO":
                        text = "HEV里程";
                        break;
                    case "Dir_N":
                        text = "北";
                        break;
                    case "Dir_S":
                        text = "南";
                        break;
                    case "Dir_E":
                        text = "东";
                        break;
                    case "Dir_W":
                        text = "西";
                        break;
                    case "Dir_NE":
                        text = "东北";
                        break;
                    case "Dir_NW":
                        text = "西北";
                        break;
                    case "Dir_SE":
                        text = "东南";
                        break;
                    case "Dir_SW":
                        text = "西南";
                        break;
                }
                if (!text.isEmpty()) {
                    values.put("TextBlockConcept.Text", text);
                }
            }
            if (node.path.endsWith("/Time/Stack_Time/TimeControl")) {
                values.put("Node.Visible", 0);
            }
            // Inside either energy prefab, the battery and kilometre numbers under "/Electricity/"
            // toggle on vehicleState.enabled, so exactly one of the pair is visible. The
            // percentage text shows dpi clamped to 0..100 unless bound text exists.
            if (node.path.contains("/Prefab_Electricity_Fuel_STHA/") || node.path.contains("/Prefab_Electricity_STEB/")) {
                boolean electricity = node.path.contains("/Electricity/");
                if (electricity && node.path.endsWith("/Num/Battery")) {
                    values.put("Node.Visible", vehicleState.enabled ? 1 : 0);
                }
                if (electricity && node.path.endsWith("/Num/Num_Km")) {
                    values.put("Node.Visible", vehicleState.enabled ? 0 : 1);
                }
                if (node.path.endsWith("/Num_Percentage") && (node.binding == null || node.binding.text.isEmpty())) {
                    values.put("TextBlockConcept.Text", Integer.toString(Math.max(0, Math.min(100, vehicleState.dpi))));
                }
            }
            if (node.binding != null) {
                // appearanceImage1 is used when leftHandDrive is false and appearanceImage2 when
                // it is true.
                ThemeOverrides.Override appearance = (leftHandDrive ? 2 : 1) == 1 ? node.binding.appearanceImage1 : node.binding.appearanceImage2;
                if (appearance != null) {
                    if (appearance.image != null) {
                        // Registers the appearance image under its "/Textures/" path so
                        // resolveTexture can find it.
                        textures.put(appearance.image.replace("/Images/", "/Textures/"), appearance.image);
                    }
                    values.putAll(ThemeOverrides.toProperties(appearance, resourceFile.themeName));
                }
            }
            ThemeOverrides.Override currentAppearance = node.binding == null ? null : ((leftHandDrive ? 2 : 1) == 1 ? node.binding.appearanceImage1 : node.binding.appearanceImage2);
            // A font color from either the overrides or the appearance counts as a change. The
            // foreground brush is then pointed at the text-color material brush, but only if that
            // brush was loaded.
            boolean textColorChanged = overridesByKey != null && overridesByKey.containsKey("TextBlockConcept.FontColor") || currentAppearance != null && currentAppearance.fontColor != null;
            if (textColorChanged && brushes.containsKey("/Brushes/Material Brush_Text_Color")) {
                values.put("Node2D.ForegroundBrush", "kzb://" + resourceFile.themeName + "/Brushes/Material Brush_Text_Color");
            }
            // Applied after all other visibility changes, so a hidden group always ends invisible.
            if (node.binding != null && hiddenNames.contains(stateKey(node.binding))) {
                values.put("Node.Visible", 0);
            }
        }
        // Gauge nodes in the energy prefabs are sized from dpi for the electricity side and from
        // size otherwise, clamped to 0..100 and scaled to 0..1. Example: dpi 60 gives ratio 0.6.
        for (ViewNode node : nodes) {
            if (!((node.path.contains("/Prefab_Electricity_Fuel_STHA/") || node.path.contains("/Prefab_Electricity_STEB/")) && node.path.endsWith("/Guage"))) {
                continue;
            }
            int value = node.path.contains("/Electricity/") ? vehicleState.dpi : vehicleState.size;
            float ratio = Math.max(0, Math.min(100, value)) / 100.0f;
            for (ViewNode child : node.children) {
                if (child.getString("Node.StateManager").endsWith("/Guage_Scale_Color_2DImg")) {
                    // The scale-color layer is shown only for a ratio above zero, unless an
                    // override already sets its visibility.
                    if (!overrides.containsKey(child.instanceKey) || !overrides.get(child.instanceKey).containsKey("Node.Visible")) {
                        child.properties.put("Node.Visible", ratio > 0 ? 1 : 0);
                    }
                    for (ViewNode grandchild : child.children) {
                        for (ThemeDataParser.PropertyInfo rule : grandchild.rules) {
                            // Three-value rules name a source node and a range node. fillRatio =
                            // min(sourceWidth, range*ratio/scale), and this node gets what
                            // remains. Example: range 300, ratio 0.5, scale 2, source width 50
                            // gives fill 50 and residual 150-100 = 50; with source width 100 the
                            // fill is 75 and the residual 0.
                            if (rule.stringValues != null && rule.stringValues.length == 3) {
                                ViewNode source = resolveNode(grandchild, rule.stringValues[0]);
                                float range = resolveWidth(resolveNode(grandchild, rule.stringValues[1]));
                                float sourceWidth = resolveWidth(source);
                                // NaN from a missing node or an unknown image size fails the
                                // finite test and skips the rule; zero widths are allowed.
                                if (Float.isFinite(range) && Float.isFinite(sourceWidth) && !(range < 0) && !(sourceWidth < 0)) {
                                    float fillRatio = Math.min(sourceWidth, range * ratio / rule.scale);
                                    if (!hasWidthOverride(grandchild, overrides)) {
                                        float residual = Math.max(0.0f, range * ratio - fillRatio * rule.scale);
                                        grandchild.properties.put("Node.Width", residual);
                                        grandchild.widthChanged = true;
                                    }
                                    // Siblings drawn with the same texture as the source take the
                                    // fill width, unless they carry a width override.
                                    for (ViewNode sibling : child.children) {
                                        if (sibling != grandchild && resolveTexture(sibling).equals(resolveTexture(source)) && !hasWidthOverride(sibling, overrides)) {
                                            sibling.properties.put("Node.Width", fillRatio);
                                            sibling.widthChanged = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Rules with one or two values set this child's width to sourceWidth times a
                // ratio. The ratio is rule.scale, or the second node's property named by
                // selectedValue. It must lie in 0..1, so a missing property (NaN) leaves the width
                // alone. Example: width 200 and ratio 0.25 give 50.
                for (ThemeDataParser.PropertyInfo rule : child.rules) {
                    if (rule.stringValues == null || rule.stringValues.length >= 3 || hasWidthOverride(child, overrides)) {
                        continue;
                    }
                    float sourceWidth = resolveWidth(resolveNode(child, rule.stringValues[0]));
                    ViewNode visibility = rule.stringValues.length == 2 ? resolveNode(child, rule.stringValues[1]) : null;
                    float visibleRatio = visibility == null ? rule.scale : visibility.getFloat(rule.selectedValue, Float.NaN);
                    if (Float.isFinite(sourceWidth) && sourceWidth >= 0 && Float.isFinite(visibleRatio) && visibleRatio >= 0 && visibleRatio <= 1) {
                        child.properties.put("Node.Width", sourceWidth * visibleRatio);
                        child.widthChanged = true;
                    }
                }
            }
        }
        // Parents precede children in nodes, so a brush set near the top reaches every descendant
        // that lacks its own in this single pass.
        for (ViewNode node : nodes) {
            if (node.parent != null && !node.properties.containsKey("Node2D.ForegroundBrush")) {
                Object inherited = node.parent.getProperty("Node2D.ForegroundBrush");
                if (inherited != null) {
                    node.properties.put("Node2D.ForegroundBrush", inherited);
                }
            }
        }
    }

    public final String stripPrefix(String key) {
        String prefix = "kzb://" + resourceFile.themeName;
        return key.startsWith(prefix + "/") ? key.substring(prefix.length()) : key;
    }

    /**
     * Leading "./" segments are dropped and each "../" climbs one parent; null is returned when
     * climbing runs out. The remaining relative path is turned into an absolute one and matched
     * against child paths, recursing into the child whose path is a prefix. Example: node "A/B"
     * with "C/D" matches child "A/B/C", then looks for "D" there. Null means no match.
     */
    public static ViewNode resolveNode(ViewNode node, String path) {
        for (; path.startsWith("./"); path = path.substring(2)) {
        }
        for (; path.startsWith("../"); path = path.substring(3)) {
            node = node.parent;
            if (node == null) {
                return null;
            }
        }
        if (path.equals("..")) {
            return node.parent;
        } else if (path.isEmpty() || path.equals(".")) {
            return node;
        }
        String absolute = node.path + "/" + path;
        for (ViewNode child : node.children) {
            if (absolute.equals(child.path)) {
                return child;
            } else if (absolute.startsWith(child.path + "/")) {
                return resolveNode(child, absolute.substring(child.path.length() + 1));
            }
        }
        return null;
    }

    /**
     * Ordered properties are written first; the value map is applied after, so a name in both
     * keeps the map's value.
     */
    public static void copyProperties(ThemeDictionary.ThemeNode source, LinkedHashMap<String, Object> target) {
        for (ThemeDictionary.ThemeProperty property : source.properties) {
            target.put(property.name, property.value);
        }
        target.putAll(source.values);
    }

    /**
     * Only non-null trigger values are written, so an empty trigger leaves existing prefab and
     * opacity values as they are.
     */
    public static void applyPrefabProps(LinkedHashMap<String, Object> target, ThemeDataParser.TriggerResult trigger) {
        String prefab = trigger.stringValue;
        if (prefab != null) {
            target.put("PrefabViewConcept.Prefab", prefab);
        }
        if (trigger.value != null) {
            Object opacity = trigger.value;
            if (opacity != null) {
                target.put("Node.Opacity", opacity);
            }
        }
    }

    /**
     * The key is redirected first. The method returns without adding when the prefab is undefined,
     * when a child already instantiates it, or when the parent or any ancestor is an instance of
     * it (instance key starting with key + "#"). The ancestor check stops a prefab from being
     * nested inside itself without end.
     */
    public final void addPrefabChild(ViewNode parent, String prefabKey) {
        String key = redirectPrefab(parent, prefabKey);
        List<ThemeDataParser.NodeInfo> definitions = prefabsByName.get(key);
        if (definitions == null || definitions.isEmpty()) {
            return;
        }
        ArrayList<ViewNode> children = parent.children;
        for (ViewNode child : children) {
            if (child.prefabKey.equals(key)) {
                return;
            }
        }
        for (ViewNode ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
            if (ancestor.instanceKey.startsWith(key + "#")) {
                return;
            }
        }
        ViewNode child = createNode(definitions.get(0), parent, parent.path + "/" + definitions.get(0).path, 0);
        child.prefabKey = key;
        children.add(child);
    }

    /**
     * Returns null when the named property is empty. Otherwise a float[] color held on the node
     * wins. Next comes the brush the property names; if that brush has no color but names a
     * material, the material's font color is used. Any non-float[] result gives null.
     */
    public final float[] resolveColor(ViewNode node, String property) {
        if (node.getString(property).isEmpty()) {
            return null;
        }
        Object color = node.getProperty("ColorBrush.Color");
        if (color instanceof float[]) {
            return (float[]) color;
        }
        Map<String, Object> brush = brushes.get(resolveResource(node, node.getString(property)));
        Object value = brush == null ? null : brush.get("ColorBrush.Color");
        if (value == null && brush != null && brush.get("MaterialBrush.Material") instanceof String) {
            Map<String, Object> material = brushes.get(stripPrefix((String) brush.get("MaterialBrush.Material")));
            value = material == null ? null : material.get("TextBlockConcept.FontColor");
        }
        return value instanceof float[] ? (float[]) value : null;
    }

    /**
     * Only definitions one level below prefab.path are taken. Example: for path "Root", "Root/A"
     * is merged here, while "Root/A/B" is merged later when A's own node is created. A child with
     * the same name already present gets the extra defaults and rules; otherwise a new node is
     * created one level deeper.
     */
    public final void mergeChildren(ViewNode target, ThemeDataParser.NodeInfo prefab, int depth) {
        List<ThemeDataParser.NodeInfo> definitions = prefabsByName.get(prefab.id);
        if (definitions == null) {
            return;
        }
        for (ThemeDataParser.NodeInfo definition : definitions) {
            int slash = definition.path.lastIndexOf('/');
            if (slash < 0 || !definition.path.substring(0, slash).equals(prefab.path)) {
                continue;
            }
            String name = definition.path.substring(slash + 1);
            ArrayList<ViewNode> children = target.children;
            ViewNode existing = null;
            for (ViewNode child : children) {
                if (child.path.equals(target.path + "/" + name)) {
                    existing = child;
                    break;
                }
            }
            if (existing != null) {
                copyProperties(definition.propertyMap, existing.defaults);
                existing.rules.addAll(definition.children);
            } else {
                children.add(createNode(definition, target, target.path + "/" + name, depth + 1));
            }
        }
    }

    /**
     * Only the fuel energy prefab is swapped, only when pureElectric is set, and only under the
     * two cluster and battery node paths; every other key is returned unchanged.
     */
    public final String redirectPrefab(ViewNode node, String key) {
        return pureElectric
                && key.equals("/Prefabs/Prefab_Electricity_Fuel_STHA")
                && (node.path.endsWith("/Prefab_Cluster_Electricity_Fuel") || node.path.endsWith("/Prefab_Battery_Fuel"))
                ? "/Prefabs/Prefab_Electricity_STEB"
                : key;
    }

    /**
     * Throws the archive's invalid-theme error when nesting exceeds 48 levels or more than 10000
     * nodes exist, which bounds runaway prefab recursion. The node joins nodes before its children
     * are merged.
     */
    public final ViewNode createNode(ThemeDataParser.NodeInfo source, ViewNode parent, String path, int depth) {
        if (depth > 48 || nodes.size() > 10000) {
            throw ThemeArchive.invalidThemeError();
        }
        ViewNode node = new ViewNode();
        node.instanceKey = source.id + "#" + source.path;
        node.parent = parent;
        node.variant = source.themeName;
        node.path = path.isEmpty() ? source.path : path;
        node.kind = source.typeName;
        nodes.add(node);
        // The source's name may refer to a prefab. Its defaults, rules and trigger values are
        // applied first, so the source's own values written below override them.
        String prefabName = stripPrefix(source.name);
        List<ThemeDataParser.NodeInfo> definitions = prefabsByName.get(prefabName);
        ThemeDataParser.NodeInfo prefab = definitions == null || definitions.isEmpty() ? null : definitions.get(0);
        if (prefab != null) {
            node.kind = prefab.typeName;
            copyProperties(prefab.propertyMap, node.defaults);
            node.rules.addAll(prefab.children);
            applyPrefabProps(node.defaults, prefab.triggerResult);
            if (node.variant.isEmpty()) {
                node.variant = prefab.themeName;
            }
        }
        copyProperties(source.propertyMap, node.defaults);
        node.rules.addAll(source.children);
        applyPrefabProps(node.defaults, source.triggerResult);
        // Prefab children are merged before the source's children, so a source child with the same
        // name adds to the prefab's node instead of duplicating it.
        if (prefab != null) {
            mergeChildren(node, prefab, depth);
        }
        mergeChildren(node, source, depth);
        return node;
    }

    /**
     * Uses the image property, or the brush texture when the image is empty, resolved through
     * resource dictionaries. Returns the texture's image path, the path itself when it is a known
     * PNG, or "" when neither table has it.
     */
    public final String resolveTexture(ViewNode node) {
        String value = node.getString("Image2D.Image");
        String resource = resolveResource(node, value.isEmpty() ? node.getString("Brush_Texture") : value);
        if (textures.containsKey(resource)) {
            return textures.get(resource);
        } else {
            return imageSizes.containsKey(resource) ? resource : "";
        }
    }

    /**
     * An explicit width property wins, even if it is not numeric (then NaN). Otherwise the width
     * comes from the resolved texture's image size; NaN means unknown.
     */
    public final float resolveWidth(ViewNode node) {
        if (node == null) {
            return Float.NaN;
        } else if (node.getProperty("Node.Width") != null) {
            return node.getFloat("Node.Width", Float.NaN);
        }
        int[] size = imageSizes.get(resolveTexture(node));
        return size == null ? Float.NaN : size[0];
    }

    /**
     * Absolute and prefixed keys are stripped and redirected. Relative keys are looked up in the
     * resource dictionary of each node's variant, starting at this node and moving upward; the
     * first hit wins. An unresolved key is returned unchanged.
     */
    public final String resolveResource(ViewNode node, String key) {
        if (key.startsWith("kzb://") || key.startsWith("/")) {
            return redirectPrefab(node, stripPrefix(key));
        }
        for (; node != null; node = node.parent) {
            String variant = stripPrefix(node.variant);
            Map<String, String> resources = resourceDicts.get(variant);
            if (resources != null && resources.containsKey(key)) {
                return stripPrefix(resources.get(key));
            }
        }
        return key;
    }

    /**
     * Recursion stops silently below 128 levels. Per node: hide inactive prefab instances, copy
     * single-key globals, apply the selected state events, fill from the style, inherit font
     * settings, apply property rules, then visit children. Children run after the parent so they
     * see its final values.
     */
    public final void applyNodeValues(ViewNode node, boolean leftHandDrive, int depth) {
        if (depth > 128) {
            return;
        }
        // A prefab instance whose key differs from the parent's current prefab reference is
        // hidden. When a state switches the parent to prefab X, an instantiated Y under it stays
        // in the tree but becomes invisible.
        if (!node.prefabKey.isEmpty() && node.parent != null && !node.prefabKey.equals(resolveResource(node.parent, node.parent.getString("PrefabViewConcept.Prefab")))) {
            node.properties.put("Node.Visible", 0);
        }
        for (ThemeDataParser.PropertyInfo rule : node.rules) {
            // Only single-key rules for these five property names take their value straight from
            // the globals.
            if (rule.keys.size() == 1
                    && globalValues.containsKey(rule.keys.get(0))
                    && (rule.name.equals("TextBlockConcept.Text")
                    || rule.name.equals("Node.Visible")
                    || rule.name.equals("IntThemeLightMode")
                    || rule.name.equals("Byd_Model_Energy")
                    || rule.name.equals("BIC_BYD_STHA.Direction"))) {
                node.properties.put(rule.name, globalValues.get(rule.keys.get(0)));
            }
        }
        List<List<ThemeDataParser.EventInfo>> ruleGroups = groupedRules.get(stripPrefix(node.getString("Node.StateManager")));
        if (ruleGroups != null) {
            for (List<ThemeDataParser.EventInfo> rules : ruleGroups) {
                // The state value is resolved for the first event's property name. The event whose
                // count equals it is chosen; otherwise the first event whose label equals its type
                // is used. Its actions write into the target nodes' properties.
                int value = resolveState(node, rules.get(0).name, leftHandDrive);
                ThemeDataParser.EventInfo selected = null;
                for (ThemeDataParser.EventInfo rule : rules) {
                    if (rule.count == value) {
                        selected = rule;
                        break;
                    }
                }
                if (selected == null) {
                    for (ThemeDataParser.EventInfo rule : rules) {
                        if (rule.label.equals(rule.type)) {
                            selected = rule;
                            break;
                        }
                    }
                }
                if (selected != null) {
                    for (ThemeDataParser.EventAction action : selected.actions) {
                        ViewNode target = resolveNode(node, action.name);
                        if (target != null) {
                            LinkedHashMap<String, Object> props = target.properties;
                            copyProperties(action.propertyMap, props);
                            applyPrefabProps(props, action.triggerResult);
                        }
                    }
                }
            }
        }
        // A bare style name with no slash is retried under "/Styles/".
        Map<String, Object> style = styles.get(resolveResource(node, node.getString("Node.Style")));
        if (style == null && !resolveResource(node, node.getString("Node.Style")).contains("/")) {
            style = styles.get("/Styles/" + resolveResource(node, node.getString("Node.Style")));
        }
        if (style != null) {
            for (Map.Entry<String, Object> entry : style.entrySet()) {
                node.properties.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        if (node.parent != null) {
            // Parents are processed first, so font values inherited here already include the
            // parent's own inherited values.
            for (String name : new String[]{"Node.Font", "TextBlockConcept.FontSize", "FontColorInherit"}) {
                if (!node.properties.containsKey(name) && node.parent.properties.containsKey(name)) {
                    node.properties.put(name, node.parent.properties.get(name));
                }
            }
        }
        for (ThemeDataParser.PropertyInfo rule : node.rules) {
            Object replacement;
            // Visible-flagged rules always take the fuel red percentage, even when that global is
            // absent.
            if (rule.visible) {
                replacement = globalValues.get("General.GaugeFuelRedPrecentageFloat");
                node.properties.put(rule.name, replacement);
                continue;
            }
            if (rule.imageName != null) {
                ViewNode source = resolveNode(node, rule.key);
                while (source != null && source.getProperty(rule.stringProperty) == null) {
                    source = source.parent;
                }
                // The index comes from the nearest node, starting at the rule's target and moving
                // up, that holds the property. With no such node it is 0 when leftHandDrive is
                // true and 1 otherwise. Example: image name "/Textures/Icon_" with index 2 gives
                // "/Textures/Icon_2", applied only if that texture exists.
                int index = source == null ? (leftHandDrive ? 0 : 1) : Math.round(source.getFloat(rule.stringProperty, 0.0f));
                replacement = rule.imageName + index;
                if (!textures.containsKey(stripPrefix((String) replacement))) {
                    continue;
                }
            } else {
                if (!rule.isDefault) {
                    continue;
                }
                ViewNode source = resolveNode(node, rule.key);
                replacement = source == null ? null : source.getProperty(rule.stringProperty);
                if (replacement == null) {
                    continue;
                }
                // Non-zero types never copy directly. Type 15 replaces only the second element of
                // an existing two-element float array with the source's first number; anything
                // else is skipped.
                if (rule.type != 0) {
                    if (rule.type == 15 && node.getProperty(rule.name) instanceof float[]) {
                        float[] current = node.getFloats(rule.name);
                        float value = replacement instanceof Number
                                ? ((Number) replacement).floatValue()
                                : (replacement instanceof float[] ? ((float[]) replacement)[0] : Float.NaN);
                        if (current.length == 2 && Float.isFinite(value)) {
                            float[] updated = current.clone();
                            updated[1] = value;
                            node.properties.put(rule.name, updated);
                        }
                    }
                    continue;
                }
            }
            node.properties.put(rule.name, replacement);
        }
        for (ViewNode child : node.children) {
            applyNodeValues(child, leftHandDrive, depth + 1);
        }
    }

    /**
     * Special cases are checked in order and the first match decides. Without one, the node's own
     * property is rounded, or 0 when absent.
     */
    public final int resolveState(ViewNode node, String property, boolean leftHandDrive) {
        String manager = node.getString("Node.StateManager");
        // Energy layout states follow a default rule to another node's property, recursively, or
        // read a single numeric global. Example: the meter state global 17 returns 17.
        if (property.equals("state") && manager.endsWith("/StandardEnergyLayout")) {
            for (ThemeDataParser.PropertyInfo rule : node.rules) {
                if (!rule.name.equals(property) || rule.type != 0) {
                    continue;
                }
                if (rule.isDefault) {
                    ViewNode target = resolveNode(node, rule.key);
                    if (target != null && target != node) {
                        return resolveState(target, rule.stringProperty, leftHandDrive);
                    }
                } else if (rule.keys.size() == 1) {
                    Object value = globalValues.get(rule.keys.get(0));
                    if (value instanceof Number) {
                        return Math.round(((Number) value).floatValue());
                    }
                }
            }
            return Math.round(node.getFloat(property, 0.0f));
        }
        // Example: gear "d" matches an event labelled "D" and returns its count; with no match,
        // the later checks continue.
        if (property.equals("BIC_BYD_STHA.Gears") && manager.endsWith("/StandardGear")) {
            List<ThemeDataParser.EventInfo> rules = stateRules.get(stripPrefix(manager));
            String gear = String.valueOf(globalValues.get("General.ComDisGearsString"));
            if (rules != null) {
                for (ThemeDataParser.EventInfo rule : rules) {
                    if (rule.name.equals(property) && rule.label.equalsIgnoreCase(gear)) {
                        return rule.count;
                    }
                }
            }
        }
        if (property.equals("TemperatureUnit") && manager.endsWith("/Temperature_Unit Switching")) {
            return 0;
        }
        if (property.equals("CommonInt") && manager.endsWith("/StandardEnergySelect")) {
            return vehicleState.enabled ? 1 : 0;
        }
        if (property.equals("state") && manager.endsWith("/Indicator_ForTheme")) {
            return 1;
        }
        // Any "state" on managers whose names contain these words returns defaultState. Managers
        // ending in "/Indicator_ForTheme" were already answered above with 1.
        if (property.equals("state") && (manager.contains("Theme") || manager.contains("Switch") || manager.contains("Board") || manager.contains("Indicator_ForTheme") || manager.contains("Bg_RootPage"))) {
            return defaultState;
        }
        // Managers containing "Bg_RootPage" reach this only for properties other than "state",
        // which the check above already handled.
        if (property.equals("IntThemeLightMode") || node.getString("Node.StateManager").contains("Bg_RootPage")) {
            return leftHandDrive ? 0 : 1;
        }
        if (property.contains("Mileageswitching")) {
            // The offset is clamped to 0..4.
            return Math.max(0, Math.min(4, vehicleState.offset));
        }
        if (manager.endsWith("/Guage_Scale_Color_2DImg") && property.equals("state")) {
            return 1;
        }
        if (property.equals("state2") && manager.endsWith("/BYD_Module_Left_Guage_STEB_ThemeSwitch")) {
            return node.path.endsWith("/Electricity") && vehicleState.enabled ? 2 : 1;
        }
        if (property.equals("Byd_Model_Energy")) {
            return 0;
        }
        if (property.equals("VehicleDrivingMode")) {
            return 1;
        }
        if (property.equals("NumberPic")) {
            return -1;
        }
        if (property.equals("state2") || property.equals("intBgField") || property.equals("intBgSky")) {
            return 1;
        }
        return Math.round(node.getFloat(property, 0.0f));
    }

    /**
     * One instantiated node. defaults hold values from definitions and prefabs, and properties
     * hold the values computed from them. The path is parent path plus "/" plus name, and
     * resolveNode relies on this.
     */
    public static final class ViewNode {
        public String instanceKey;
        public String path;
        public String kind;
        public ViewNode parent;
        /**
         * Set by computeValues from the component whose key equals instanceKey; null when no
         * component matches.
         */
        public DiPlusTheme.ThemeComponent binding;
        public boolean widthChanged;
        public final ArrayList<ViewNode> children = new ArrayList<>();
        public final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
        public final LinkedHashMap<String, Object> defaults = new LinkedHashMap<>();
        public final ArrayList<ThemeDataParser.PropertyInfo> rules = new ArrayList<>();
        /**
         * Empty for nodes not created as prefab instances; applyNodeValues and addPrefabChild
         * compare against it.
         */
        public String prefabKey = "";
        public String variant = "";

        public final Object getProperty(String name) {
            return properties.get(name);
        }

        /**
         * Example: {3.5, 1.0} gives 3.5, a String gives the fallback, and an empty array gives the
         * fallback.
         */
        public final float getFloat(String name, float fallback) {
            Object value = getProperty(name);
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            } else if (value instanceof float[] && ((float[]) value).length > 0) {
                return ((float[]) value)[0];
            } else {
                return fallback;
            }
        }

        /**
         * Non-text nodes return "". Speed and power bindings return the computed property, and
         * edited binding text wins over the stored property otherwise.
         */
        public final String getText() {
            if (kind == null || !kind.contains("TextBlock")) {
                return "";
            } else if (binding != null && (binding.group.equals("speed") || binding.group.equals("power"))) {
                return getString("TextBlockConcept.Text");
            } else if (binding != null && binding.textEdited && !binding.text.isEmpty()) {
                return binding.text;
            } else {
                return getString("TextBlockConcept.Text");
            }
        }

        public final String getString(String name) {
            Object value = getProperty(name);
            return value instanceof String ? (String) value : "";
        }

        /**
         * Non-array values return the fallback array as passed.
         */
        public final float[] getFloats(String name, float... fallback) {
            Object value = getProperty(name);
            return value instanceof float[] ? (float[]) value : fallback;
        }
    }
}
