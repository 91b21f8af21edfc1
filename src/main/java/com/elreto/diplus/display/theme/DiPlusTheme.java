/*
 * Parses a theme archive into editable components and records edits as property overrides keyed by
 * "prefab#nodePath". The constructor reads prefab node trees and state-manager events, turns nodes
 * into ThemeComponent entries, then loads stored layout, editor, layer, ADAS and per-appearance
 * background data on top. That loaded state becomes the baseline. User edits go through
 * commitChanges, setBackground, putImage and the screen-image setters: they rewrite overrides,
 * stage images in pendingImages and bump the change counters. rebuildOverrides adds a separate
 * layer of state overrides, and getMergedOverrides returns that layer with the user overrides
 * applied over it.
 */
package com.elreto.diplus.display.theme;

import app.util.DeviceFeatures;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Nodes are identified everywhere by prefab id plus '#' plus node path, so the same string keys
 * components, overrides, baseOverrides, stateOverrides and componentByKey.
 */
public final class DiPlusTheme
{

    /**
     * Prefab that holds the screen root; with its node path it forms keys such as
     * "/StartupPrefab#Screen/RootPage", which setBackground writes the brush override under.
     */
    private static final String STARTUP_PREFAB_ID = "/StartupPrefab";

    private static final String RANGE_PREFAB_ID = "/Prefabs/Prefab_Cluster_Power_Speed";

    private static final String TOP_BOTTOM_PREFAB_ID = "/Prefabs/Prefab_TopBottom";

    private static final String BOARD_PREFAB_ID = "/Prefabs/Prefab_Cluster_Board";

    private static final String METACLASS_STATE_MANAGER = "Kanzi.StateManager";

    /**
     * Image paths that start with this prefix are new images created in pendingImages rather than
     * replacements of archive entries, and putImage skips the existence and size checks for them.
     */
    private static final String PRESET_PREFIX = "/DiPlus/Images/Appearance_";

    private static final int PNG_CHUNK_HEADER_SIZE = 8;

    private static final int PNG_CHUNK_CRC_SIZE = 4;

    private static final int PNG_SIGNATURE_SIZE = 8;

    /**
     * One IHDR chunk: 4 bytes length, 4 bytes type, 13 bytes data and 4 bytes CRC. With the
     * signature, validatePng needs at least 33 bytes.
     */
    private static final int PNG_HEADER_SIZE = 25;

    /**
     * 8,388,608 pixels, so 4096 x 2048 passes while 4096 x 4096 fails even though each side is
     * within PNG_MAX_DIMENSION.
     */
    private static final int PNG_MAX_AREA = 8192 * 1024;

    private static final int PNG_MAX_DIMENSION = 4096;

    /**
     * validatePng compares all eight bytes of this signature; readImage checks only the first two
     * after the stored header.
     */
    private static final byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26, 10 };

    /**
     * Set by rebuildOverrides to whether the hidden-background state overrides are active.
     */
    public boolean backgroundHidden;

    /**
     * True after setBackground(null) removed the background; resetBackground sets it back to
     * false.
     */
    public boolean noBackground;

    /**
     * Built lazily by getComponentIndex and then reused.
     */
    public ThemeBuilder2 componentIndex;

    /**
     * Incremented by image and background changes; commitChanges and rebuildOverrides bump only
     * revision.
     */
    public int changeCount;

    public int saveCount;

    /**
     * Incremented by every edit path, including commits and rebuildOverrides, so it also changes
     * when changeCount does not.
     */
    public int revision;

    /** Bumped whenever an archive image is replaced, so previews drop their decoded copies. */
    public int imageVersion;

    public File sourceFile;

    /**
     * Flattened node trees of every prefab entry that parsed, in archive order.
     */
    public final ArrayList<ThemeDataParser.NodeInfo> prefabComponents = new ArrayList<>();

    /**
     * Events read from state-manager entries; the "DiPlusLayout" entries with count 17 supply
     * stored layout overrides.
     */
    public final ArrayList<ThemeDataParser.EventInfo> layoutNodes = new ArrayList<>();

    /**
     * Archive paths whose parse threw IllegalArgumentException; each becomes a locked "unparsed"
     * component.
     */
    public final ArrayList<String> unparsedNames = new ArrayList<>();

    /**
     * Ordered as classified prefab nodes, unclassified ones, unparsed entries, then anything added
     * by addRelatedComponents.
     */
    public final ArrayList<ThemeComponent> components = new ArrayList<>();

    /**
     * Layers from "/DiPlus/LayerLayoutV1"; readImage serves their image bytes before any archive
     * or pending copy.
     */
    public final ArrayList<KzbLayers.LayerItem> layers = new ArrayList<>();

    /**
     * User edits: node key to a map of property name to value. commitChanges rebuilds one entry
     * per call and setBackground writes the root brush.
     */
    public final LinkedHashMap overrides = new LinkedHashMap<>();

    /**
     * Deep copy of the overrides as loaded from stored layout data; commitChanges starts each
     * rebuild from it and compares against it.
     */
    public final LinkedHashMap baseOverrides = new LinkedHashMap<>();

    /**
     * Overrides from rebuildOverrides for the hidden-background state, kept apart so they can be
     * cleared without losing user edits.
     */
    public final LinkedHashMap stateOverrides = new LinkedHashMap<>();

    /**
     * Index 0 is appearance 1 and index 1 is appearance 2. The constructor moves appearance 1 into
     * backgroundImage and clears index 0.
     */
    public final byte[][] screenImages = new byte[2][];

    /**
     * Images loaded for each appearance, kept unchanged after later setScreenImage calls.
     */
    public final byte[][] screenImageBackups = new byte[2][];

    /**
     * Marks an appearance slot as explicitly set, which lets a set-to-null be told apart from
     * never touched.
     */
    public final boolean[] screenImageSet = new boolean[2];

    /**
     * Archive path to stored image bytes, always with the 20-byte header before the PNG data, as
     * readImage expects.
     */
    public final LinkedHashMap<String, byte[]> pendingImages = new LinkedHashMap<>();

    /**
     * Names of kind-1 resources found in either stored layout resource while loading.
     */
    public final HashSet lockedNames = new HashSet<>();

    public final LinkedHashMap cache = new LinkedHashMap<>();

    /**
     * Parsed from the raw bytes given to the constructor; every resource read goes through it.
     */
    public final ThemeArchive archive;

    public final ThemeDictionary properties;

    /**
     * PNG shown as the root page background, or null when none is set.
     */
    public byte[] backgroundImage;

    /**
     * True only when the "options/adas" section stores Node.Visible equal to 1.
     */
    public boolean adasEnabled;

    /**
     * Background as it stood when the constructor finished, restored by resetBackground.
     */
    public final byte[] initialBackground;

    /**
     * Cheap image test used to list images: the entry needs type -1, mode 0 and at least 44 bytes.
     * It then checks the eight signature bytes that follow the 20-byte stored header without
     * validating the rest.
     */
    public static boolean isPngEntry(ThemeArchive archive, ThemeArchive.ThemeEntry entry)
    {
        if (entry.type != -1 || entry.mode != 0 || entry.size < 44)
        {
            return false;
        }
        ThemeArchive.ThemeReader themereader = archive.openReader(entry.path);
        // Skips the same 20-byte header that readImage strips.
        themereader.skip(20);
        int i = themereader.readInt();
        // PNG signature read as two big-endian ints
        return i == 1196314761 && themereader.readInt() == 169478669;
    }

    /**
     * Slot 0 is the root background; slots 1 and 2 map to screenImages[0] and [1]. Any other slot
     * throws ArrayIndexOutOfBoundsException.
     */
    public final byte[] getBackgroundImage(int slot)
    {
        return slot == 0 ? backgroundImage : screenImages[slot - 1];
    }

    /**
     * Returns the bare PNG for an archive path. Layer images take precedence, then staged
     * pendingImages, then the archive. Archive and pending bytes lose their 20-byte header and are
     * fully validated, while layer bytes are returned as stored.
     */
    public final byte[] readImage(String path)
    {
        for (KzbLayers.LayerItem layer : (ArrayList<KzbLayers.LayerItem>) layers)
        {
            if (KzbLayers.getImagePath(layer).equals(path))
                return layer.imageBytes;
        }
        // Staged replacements win over the archive, so a putImage result is visible to later reads
        // of the same path.
        byte[] image = pendingImages.containsKey(path) ? (byte[]) pendingImages.get(path) : archive.getResource(path);
        // stored images carry a 20-byte header in front of the PNG data
        if (image.length < 44 || image[20] != PNG_SIGNATURE[0] || image[21] != PNG_SIGNATURE[1])
            throw ThemeArchive.invalidThemeError();
        byte[] png = Arrays.copyOfRange(image, 20, image.length);
        validatePng(png);
        return png;
    }

    /**
     * Opens a reader for every archive entry, so each call costs a full scan; putImage calls it
     * once per replacement.
     */
    public final ArrayList<String> listImageNames()
    {
        ArrayList<String> names = new ArrayList<>();
        for (ThemeArchive.ThemeEntry entry : (Collection<ThemeArchive.ThemeEntry>) archive.entries.values())
        {
            if (isPngEntry(archive, entry))
                names.add(entry.path);
        }
        return names;
    }

    /**
     * Only the first "BG_New" node under the startup prefab decides. It counts as hidden when
     * Node.Visible is stored as Integer 0, and a missing node or property means not hidden.
     */
    public final boolean isBackgroundHidden()
    {
        for (ThemeDataParser.NodeInfo node : (ArrayList<ThemeDataParser.NodeInfo>) prefabComponents)
        {
            if (node.id.equals(STARTUP_PREFAB_ID) && node.path.equals("Screen/RootPage/Content/BG_New"))
            {
                ThemeDictionary.ThemeProperty visible = node.propertyMap.findProperty("Node.Visible");
                return visible != null && Integer.valueOf(0).equals(visible.value);
            }
        }
        return false;
    }

    /**
     * Order matters: components must exist before stored overrides are applied to them, and the
     * original values are snapshotted again after that so loaded data counts as baseline rather
     * than as edits. Throws IllegalArgumentException when no component results.
     */
    public DiPlusTheme(byte[] data)
    {
        new LinkedHashMap<>();
        new HashMap<>();
        archive = new ThemeArchive(data);
        properties = new ThemeDictionary(archive);
        // Both stored layout resources may contribute locked names; a missing one is skipped.
        String[] dizbPaths = { "/DiPlus/DizbV1", "/DiPlus/EditorDizbV1" };
        for (String path : dizbPaths)
        {
            if (!archive.entries.containsKey(path))
                continue;
            byte[] resource = archive.getResource(path);
            ThemeFile file = ThemeFile.parse(resource);
            for (ThemeFile.ThemeResource themeResource : (ArrayList<ThemeFile.ThemeResource>) file.resources)
            {
                if (themeResource.kind == 1)
                    lockedNames.add(themeResource.name);
            }
        }
        // An entry that qualifies as both state manager and prefab is parsed as a state manager
        // only, since that branch is taken first.
        for (ThemeArchive.ThemeEntry entry : (Collection<ThemeArchive.ThemeEntry>) archive.entries.values())
        {
            boolean isStateManager;
            // without metaclass information fall back to the entry type and path
            if (properties.metaclassNames.isEmpty())
                isStateManager = entry.path.startsWith("/State Managers/") || entry.type == 47;
            else
                isStateManager = properties.matches(entry.type, 47, METACLASS_STATE_MANAGER);
            boolean isPrefab;
            // Fallback prefab test: "/Prefabs/" is nine characters, so indexOf('/', 9) < 0 accepts
            // only direct children. "/Prefabs/Prefab_TopBottom" qualifies, "/Prefabs/A/B" does
            // not.
            if (properties.metaclassNames.isEmpty())
                isPrefab = entry.type == 44 || entry.path.startsWith("/Prefabs/") && entry.path.indexOf('/', 9) < 0;
            else
                isPrefab = properties.matches(entry.type, 44, "Kanzi.PrefabTemplate");
            if (!isStateManager && !isPrefab)
                continue;
            try
            {
                ThemeArchive.ThemeReader section = archive.openReader(entry.path);
                ThemeDataParser parser = new ThemeDataParser(properties, section, entry.path);
                if (isStateManager)
                {
                    layoutNodes.addAll(parser.readEvents());
                }
                else
                {
                    // A prefab section must begin with version 0 and be consumed exactly; anything
                    // else throws and sends the entry to unparsedNames.
                    ArrayList components = prefabComponents;
                    int version = section.readInt();
                    if (version != 0)
                        throw ThemeArchive.invalidThemeError();
                    // Nodes collect in a local list first, so a parse that fails halfway adds
                    // nothing to prefabComponents.
                    ArrayList tree = new ArrayList<>();
                    parser.readNode(tree, "", 0);
                    section.assertFullyRead();
                    components.addAll(tree);
                }
            }
            catch (IllegalArgumentException illegal)
            {
                // Only IllegalArgumentException is turned into an unparsed entry; other exceptions
                // leave the constructor.
                unparsedNames.add(entry.path);
            }
        }
        // Two passes put classified nodes first and keep archive order within each group, which
        // fixes the component order shown to callers.
        ArrayList sorted = new ArrayList<>();
        for (ThemeDataParser.NodeInfo node : (ArrayList<ThemeDataParser.NodeInfo>) prefabComponents)
        {
            if (!classifyComponent(node).isEmpty())
                sorted.add(node);
        }
        for (ThemeDataParser.NodeInfo node : (ArrayList<ThemeDataParser.NodeInfo>) prefabComponents)
        {
            if (classifyComponent(node).isEmpty())
                sorted.add(node);
        }
        for (ThemeDataParser.NodeInfo node : (ArrayList<ThemeDataParser.NodeInfo>) sorted)
        {
            // Slot nodes under the startup root page never become components, though they stay in
            // prefabComponents.
            if (node.id.equals(STARTUP_PREFAB_ID) && node.path.startsWith("Screen/RootPage/DiPlusSlot_"))
                continue;
            String group = classifyComponent(node);
            if (group.isEmpty())
                group = "other";
            ThemeComponent component = new ThemeComponent();
            component.prefab = node.id;
            component.nodePath = node.path;
            // Same "prefab#path" form as stateOverrides and overrides keys, so lookups by
            // component.key find entries for this node.
            component.key = node.id + '#' + node.path;
            component.group = group;
            component.name = node.path.substring(node.path.lastIndexOf('/') + 1);
            ArrayList children = node.children;
            component.signalCount = children.size();
            // 3D nodes, by type name or by having a 3D layout transform, cannot be edited;
            // commitChanges refuses locked components.
            component.locked = node.typeName.contains("3D") || node.propertyMap.findProperty("Node3D.LayoutTransformation") != null;
            // A LinkedHashSet drops duplicate signal keys across children while keeping first-seen
            // order; the list is joined with single spaces.
            LinkedHashSet signals = new LinkedHashSet<>();
            for (ThemeDataParser.PropertyInfo child : (ArrayList<ThemeDataParser.PropertyInfo>) children)
            {
                for (String key : (ArrayList<String>) child.keys)
                {
                    signals.add(key);
                    component.hasSignals = true;
                }
            }
            StringBuilder signalBuilder = new StringBuilder();
            for (Iterator iterator = signals.iterator(); iterator.hasNext(); )
            {
                signalBuilder.append((String) iterator.next());
                if (iterator.hasNext())
                    signalBuilder.append(' ');
            }
            component.signalList = signalBuilder.toString();
            // Text is editable when the node or any child refers to the text property or the node
            // sets a font size; commitChanges writes font data only for such components.
            component.textEdited = node.propertyMap.findProperty("TextBlockConcept.Text") != null
                    || node.propertyMap.findProperty("TextBlockConcept.FontSize") != null;
            for (ThemeDataParser.PropertyInfo child : (ArrayList<ThemeDataParser.PropertyInfo>) children)
            {
                if (child.name.equals("TextBlockConcept.Text"))
                    component.textEdited = true;
            }
            // Render transformation is preferred. Layout transformation is used only when the
            // render one is absent or not a float array, and transformKey records which one
            // commitChanges must write back.
            Serializable transformation = getProperty(node, "Node2D.RenderTransformation");
            if (!(transformation instanceof float[]) && getProperty(node, "Node2D.LayoutTransformation") instanceof float[])
            {
                component.transformKey = "Node2D.LayoutTransformation";
                transformation = getProperty(node, "Node2D.LayoutTransformation");
            }
            if (transformation instanceof float[])
            {
                float[] values = (float[]) transformation;
                // Five floats in the order scaleX, skewY, skewX, translateX, translateY; other
                // lengths leave the defaults. commitChanges writes the same order.
                if (values.length == 5)
                {
                    component.scaleX = values[0];
                    component.skewY = values[1];
                    component.skewX = values[2];
                    component.translateX = values[3];
                    component.translateY = values[4];
                }
            }
            component.originalTranslateX = component.translateX;
            component.originalTranslateY = component.translateY;
            Serializable fontValue = getProperty(node, "Node.Font");
            if (fontValue instanceof String)
                component.font = component.originalFont = (String) fontValue;
            Serializable fontSizeValue = getProperty(node, "TextBlockConcept.FontSize");
            if (fontSizeValue instanceof float[])
                component.fontSize = ((float[]) fontSizeValue)[0];
            Serializable fontColorValue = getProperty(node, "TextBlockConcept.FontColor");
            if (fontColorValue instanceof float[])
                component.fontColor = toArgb((float[]) fontColorValue);
            Serializable visibleValue = getProperty(node, "Node.Visible");
            if (visibleValue instanceof Integer)
                component.visible = ((Integer) visibleValue).intValue() != 0;
            Serializable imageValue = getProperty(node, "Image2D.Image");
            if (imageValue instanceof String)
            {
                String image = (String) imageValue;
                String imagePrefix = "kzb://" + archive.themeName;
                if (image.startsWith(imagePrefix + '/'))
                    image = image.substring(imagePrefix.length());
                component.imagePath = image;
            }
            component.originalScaleX = component.scaleX;
            component.originalSkewY = component.skewY;
            component.originalSkewX = component.skewX;
            component.originalFontSize = component.fontSize;
            component.originalFontColor = component.fontColor;
            component.originalVisible = component.visible;
            components.add(component);
        }
        // Unparsed entries get key "path#unparsed", which matches no override or state key, and
        // they stay locked.
        for (String name : (ArrayList<String>) unparsedNames)
        {
            ThemeComponent component = new ThemeComponent();
            component.key = name + "#unparsed";
            component.prefab = name;
            component.nodePath = "";
            component.group = "unparsed";
            component.name = name.substring(name.lastIndexOf('/') + 1);
            component.locked = true;
            components.add(component);
        }
        // Failing here aborts construction with IllegalArgumentException.
        if (components.isEmpty())
            throw new IllegalArgumentException("此主题没有可编辑的数据组件");
        // A theme that already hides the background gets the matching state overrides applied from
        // the start.
        if (isBackgroundHidden())
            rebuildOverrides(true);
        boolean hasBackground;
        // Labeled block whose breaks fix hasBackground. A brush found in layout events decides the
        // result outright; otherwise the startup root page brush is checked; every other case ends
        // at false.
        findBackground:
        {
            if (archive.entries.containsKey("/DiPlus/Images/Background"))
            {
                String brushRef = "kzb://" + archive.themeName + "/DiPlus/Brushes/Background";
                for (ThemeDataParser.EventInfo layout : (ArrayList<ThemeDataParser.EventInfo>) layoutNodes)
                {
                    // Only the stored layout state manager counts; its "." action stands for the
                    // root page.
                    if (layout.count != 17 || !layout.path.equals("DiPlusLayout"))
                        continue;
                    for (ThemeDataParser.EventAction eventAction : (ArrayList<ThemeDataParser.EventAction>) layout.actions)
                    {
                        if (eventAction.name.equals("."))
                        {
                            ThemeDictionary.ThemeProperty brushProperty = eventAction.propertyMap.findProperty("Node2D.BackgroundBrush");
                            if (brushProperty != null)
                            {
                                hasBackground = brushRef.equals(brushProperty.value);
                                break findBackground;
                            }
                        }
                    }
                }
                // Stops at the first root page node: a non-matching or missing brush there ends
                // the search.
                for (ThemeDataParser.NodeInfo node : (ArrayList<ThemeDataParser.NodeInfo>) prefabComponents)
                {
                    if ((node.id + '#' + node.path).equals("/StartupPrefab#Screen/RootPage"))
                    {
                        ThemeDictionary.ThemeProperty brushProperty = node.propertyMap.findProperty("Node2D.BackgroundBrush");
                        if (brushProperty != null && brushRef.equals(brushProperty.value))
                        {
                            hasBackground = true;
                            break findBackground;
                        }
                        break;
                    }
                }
            }
            hasBackground = false;
        }
        if (hasBackground)
            backgroundImage = readImage("/DiPlus/Images/Background");
        // The section starts with a fixed marker int and a count; each layer has two strings, two
        // 0/1 flags, a sequence number and six floats, and the section must be consumed exactly.
        if (archive.entries.containsKey("/DiPlus/LayerLayoutV1"))
        {
            ThemeArchive.ThemeReader reader = archive.openReader("/DiPlus/LayerLayoutV1");
            if (reader.readInt() != 827739204)
                throw ThemeArchive.invalidThemeError();
            for (int i = 0, count = reader.readCount(48); i < count; i++)
            {
                KzbLayers.LayerItem layer = new KzbLayers.LayerItem();
                layer.id = reader.readPrefixedString();
                layer.name = reader.readPrefixedString();
                int isOverlay = reader.readInt();
                int visible = reader.readInt();
                // Flag ints other than 0 or 1 make the whole theme invalid.
                if ((isOverlay & ~1) != 0 || (visible & ~1) != 0)
                    throw ThemeArchive.invalidThemeError();
                layer.isOverlay = isOverlay != 0;
                layer.visible = visible != 0;
                layer.sequence = reader.readInt();
                layer.x = reader.readFloat();
                layer.y = reader.readFloat();
                layer.width = reader.readFloat();
                layer.height = reader.readFloat();
                layer.rotation = reader.readFloat();
                layer.opacity = reader.readFloat();
                // The layer is not yet in the layers list, so readImage takes its image from
                // pending or archive bytes and validates it.
                layer.imageBytes = readImage(KzbLayers.getImagePath(layer));
                layers.add(layer);
            }
            reader.assertFullyRead();
            KzbLayers.validateLayers(layers);
        }
        // Applies overrides stored by an earlier save. Layout events give the first set, and the
        // editor resource, when present, replaces them.
        if (archive.entries.containsKey("/DiPlus/DizbV1"))
        {
            ThemeBuilder2 resolver = getComponentIndex();
            HashMap componentByKey = new HashMap<>();
            for (ThemeComponent component : (ArrayList<ThemeComponent>) components)
                componentByKey.put(component.key, component);
            for (ThemeDataParser.EventInfo layout : (ArrayList<ThemeDataParser.EventInfo>) layoutNodes)
            {
                if (layout.count != 17 || !layout.path.equals("DiPlusLayout"))
                    continue;
                for (ThemeDataParser.EventAction eventAction : (ArrayList<ThemeDataParser.EventAction>) layout.actions)
                {
                    // Action names are relative to the root page, so "Gauge" becomes
                    // "Screen/RootPage/Gauge" and "." the root page itself.
                    String nodePath = eventAction.name.equals(".") ? "Screen/RootPage" : "Screen/RootPage/" + eventAction.name;
                    for (ThemeBuilder2.ViewNode node : (ArrayList<ThemeBuilder2.ViewNode>) resolver.nodes)
                    {
                        if (!node.path.equals(nodePath) || !ThemeRules.isRootPageElement(node))
                            continue;
                        // Only properties accepted by ThemeRules are kept. They are also copied
                        // onto the matching component so its fields show the stored state.
                        Map values = (Map) overrides.computeIfAbsent(node.instanceKey, key -> new LinkedHashMap<>());
                        for (ThemeDictionary.ThemeProperty property : (ArrayList<ThemeDictionary.ThemeProperty>) eventAction.propertyMap.properties)
                        {
                            if (ThemeRules.isSupportedProperty(property.name) && !ThemeRules.isIgnoredProperty(node, property.name, property.value))
                                values.put(property.name, property.value);
                        }
                        ThemeComponent component = (ThemeComponent) componentByKey.get(node.instanceKey);
                        if (component != null)
                        {
                            Object transform = values.get(component.transformKey);
                            if (transform instanceof float[])
                            {
                                float[] m = (float[]) transform;
                                if (m.length == 5)
                                {
                                    component.scaleX = m[0];
                                    component.skewY = m[1];
                                    component.skewX = m[2];
                                    component.translateX = m[3];
                                    component.translateY = m[4];
                                }
                            }
                            Object font = values.get("Node.Font");
                            if (font instanceof String)
                                component.font = (String) font;
                            Object fontSize = values.get("TextBlockConcept.FontSize");
                            if (fontSize instanceof float[])
                                component.fontSize = ((float[]) fontSize)[0];
                            Object fontColor = values.get("TextBlockConcept.FontColor");
                            if (fontColor instanceof float[])
                                component.fontColor = toArgb((float[]) fontColor);
                            Object visible = values.get("Node.Visible");
                            if (visible instanceof Integer)
                                component.visible = ((Integer) visible).intValue() != 0;
                        }
                    }
                }
            }
            // The editor resource supersedes the layout events. Overrides are cleared and rebuilt
            // from its sections, but component fields already set from the events stay unless the
            // editor section sets them again.
            if (archive.entries.containsKey("/DiPlus/EditorDizbV1"))
            {
                overrides.clear();
                ThemeFile editor = ThemeFile.parse(archive.getResource("/DiPlus/EditorDizbV1"));
                for (ThemeBuilder2.ViewNode node : (ArrayList<ThemeBuilder2.ViewNode>) getComponentIndex().nodes)
                {
                    if (!ThemeRules.isRootPageElement(node))
                        continue;
                    Map section = (Map) editor.sections.get(ThemeRules.toLayoutPath(node.path));
                    if (section == null)
                        continue;
                    Map values = (Map) overrides.computeIfAbsent(node.instanceKey, key -> new LinkedHashMap<>());
                    for (Map.Entry sectionEntry : (Set<Map.Entry>) section.entrySet())
                    {
                        // A stored value is taken only when its type string matches the
                        // dictionary's type for that property, so unknown or retyped properties
                        // are dropped.
                        String type = (String) properties.propertyTypes.get(sectionEntry.getKey());
                        if (type == null || !type.equals(((ThemeFile.ThemeProperty) sectionEntry.getValue()).type))
                            continue;
                        if (ThemeRules.isIgnoredProperty(node, (String) sectionEntry.getKey(), ((ThemeFile.ThemeProperty) sectionEntry.getValue()).value))
                            continue;
                        Object value = ((ThemeFile.ThemeProperty) sectionEntry.getValue()).value;
                        if (value instanceof String)
                        {
                            String imagePath = (String) value;
                            // "@/..." refers to a resource inside this theme
                            if (imagePath.startsWith("@/"))
                            {
                                value = "kzb://" + archive.themeName + imagePath.substring(1);
                            }
                        }
                        values.put((String) sectionEntry.getKey(), value);
                    }
                }
                // Pushes the rebuilt overrides into component fields; components without an entry
                // keep their current values.
                for (ThemeComponent component : (ArrayList<ThemeComponent>) components)
                {
                    Map values = (Map) overrides.get(component.key);
                    if (values == null)
                        continue;
                    Object transform = values.get(component.transformKey);
                    if (transform instanceof float[])
                    {
                        float[] m = (float[]) transform;
                        if (m.length == 5)
                        {
                            component.scaleX = m[0];
                            component.skewY = m[1];
                            component.skewX = m[2];
                            component.translateX = m[3];
                            component.translateY = m[4];
                        }
                    }
                    Object font = values.get("Node.Font");
                    if (font instanceof String)
                        component.font = (String) font;
                    Object fontSize = values.get("TextBlockConcept.FontSize");
                    if (fontSize instanceof float[])
                        component.fontSize = ((float[]) fontSize)[0];
                    Object fontColor = values.get("TextBlockConcept.FontColor");
                    if (fontColor instanceof float[])
                        component.fontColor = toArgb((float[]) fontColor);
                    Object visible = values.get("Node.Visible");
                    if (visible instanceof Integer)
                        component.visible = ((Integer) visible).intValue() != 0;
                }
            }
            // Reads the ADAS flag and, per component, whether it is stored as hidden during
            // projection.
            LinkedHashMap sections = ThemeFile.parse(archive.getResource("/DiPlus/DizbV1")).sections;
            Map adas = (Map) sections.get("options/adas");
            adasEnabled = adas != null && adas.get("Node.Visible") != null && Integer.valueOf(1).equals(((ThemeFile.ThemeProperty) adas.get("Node.Visible")).value);
            for (ThemeComponent component : (ArrayList<ThemeComponent>) components)
            {
                if (DeviceFeatures.classifyNode(component.nodePath) != 0)
                {
                    int adasType = DeviceFeatures.classifyNode(component.nodePath);
                    // Node classes 4 and 5 use fixed section paths; every other nonzero class uses
                    // the component's own layout path.
                    Map section = (Map) sections.get("options/hideOnProjection/" +
                            (adasType == 4 ? "layout/WT_Layout2/Prefab_ADAS" : adasType == 5 ? "layout/UI_Layout3/Prefab_ADAS_2D_ACCSys_Small" : ThemeRules.toLayoutPath(component.nodePath)));
                    ThemeFile.ThemeProperty visible = section == null ? null : (ThemeFile.ThemeProperty) section.get("Node.Visible");
                    component.adasHiddenOriginal = visible != null && Integer.valueOf(1).equals(visible.value);
                    component.adasHidden = component.adasHiddenOriginal;
                }
            }
            // With editor data present, the background follows the "instrument" brush and replaces
            // whatever the earlier search found, including setting it to null.
            if (archive.entries.containsKey("/DiPlus/EditorDizbV1"))
            {
                Map editorSection = (Map) ThemeFile.parse(archive.getResource("/DiPlus/EditorDizbV1")).sections.get("instrument");
                ThemeFile.ThemeProperty brush = editorSection == null ? null : (ThemeFile.ThemeProperty) editorSection.get("Node2D.BackgroundBrush");
                backgroundImage = brush != null && "@/DiPlus/Brushes/Background".equals(brush.value) ? readImage("/DiPlus/Images/Background") : null;
            }
            // Inner maps are copied, so later put or clear calls on overrides maps leave the
            // baseline untouched.
            for (Map.Entry entry : (Set<Map.Entry>) overrides.entrySet())
                baseOverrides.put((String) entry.getKey(), new LinkedHashMap<>((Map) entry.getValue()));
            // Re-snapshots the originals so values loaded from stored overrides do not count as
            // modifications.
            for (ThemeComponent component : (ArrayList<ThemeComponent>) components)
            {
                component.originalTranslateX = component.translateX;
                component.originalTranslateY = component.translateY;
                component.originalScaleX = component.scaleX;
                component.originalSkewY = component.skewY;
                component.originalSkewX = component.skewX;
                component.originalFont = component.font;
                component.originalFontSize = component.fontSize;
                component.originalFontColor = component.fontColor;
                component.originalVisible = component.visible;
            }
        }
        // Runs after the baseline snapshot, so whatever it changes is compared against the loaded
        // state.
        ThemeOverrides.applyDizbTheme(this);
        if (archive.entries.containsKey("/DiPlus/DizbV1"))
        {
            ThemeFile file = ThemeFile.parse(archive.getResource("/DiPlus/DizbV1"));
            // Every '@' is removed from the brush name, then it is matched against three
            // background brushes. "@/DiPlus/Brushes/BackgroundNight" loads
            // "/DiPlus/Images/BackgroundNight", and a brush matching none leaves the slot null.
            for (int appearance = 1; appearance <= 2; appearance++)
            {
                Map section = (Map) file.sections.get(AppearanceNames.getAppearancePrefix(appearance));
                ThemeFile.ThemeProperty brush = section == null ? null : (ThemeFile.ThemeProperty) section.get("Node2D.BackgroundBrush");
                byte[] image = null;
                if (brush != null && brush.value instanceof String)
                {
                    String brushName = ((String) brush.value).replace("@", "");
                    for (int suffixIndex = 0; suffixIndex < 3; suffixIndex++)
                    {
                        String suffix = suffixIndex == 1 ? "Day" : suffixIndex == 2 ? "Night" : "";
                        if (brushName.equals("/DiPlus/Brushes/Background".concat(suffix)))
                        {
                            image = readImage("/DiPlus/Images/Background".concat(suffix));
                            break;
                        }
                    }
                }
                // The backup keeps the loaded image while screenImages may be replaced by
                // setScreenImage.
                screenImageBackups[appearance - 1] = image;
                screenImages[appearance - 1] = image;
            }
        }
        // Appearance 1 is handled as the root background. setBackground validates it, writes the
        // brush override and bumps the counters, and the slot itself is then cleared.
        if (screenImages[0] != null)
            setBackground(screenImages[0]);
        screenImages[0] = null;
        screenImageSet[0] = false;
        // Captured last, after every step that may have changed backgroundImage.
        initialBackground = backgroundImage;
    }

    /**
     * Replaces one appearance image of an unlocked component owned by this theme. Only appearances
     * 1 and 2 are accepted. The new PNG must match the width and height of targetImage, which must
     * itself be readable.
     */
    public final void setAppearanceImage(ThemeComponent component, int appearance, String targetImage, byte[] imageData)
    {
        if (appearance < 1 || appearance > 2 || component.locked || !components.contains(component))
            throw ThemeArchive.invalidThemeError();
        byte[] original = readImage(targetImage);
        validatePng(imageData);
        // bytes 16..24 hold the IHDR width and height
        if (!Arrays.equals(Arrays.copyOfRange(original, 16, 24), Arrays.copyOfRange(imageData, 16, 24)))
            throw new IllegalArgumentException("替换图片的宽高必须与原图一致");
        // A name-based UUID of the component key gives a stable path per component and appearance,
        // so repeated calls overwrite the same staged image instead of adding new ones.
        String imagePath = PRESET_PREFIX + UUID.nameUUIDFromBytes(component.key.getBytes(StandardCharsets.UTF_8)) + '_' + appearance;
        putImage(imagePath, imageData);
        ThemeOverrides.Override image;
        if (appearance == 1)
        {
            image = component.appearanceImage1;
        }
        else
        {
            image = component.appearanceImage2;
        }
        // The override object is created on first use and then reused, so later calls only change
        // its image path.
        if (image == null)
        {
            image = new ThemeOverrides.Override();
            if (appearance == 1)
                component.appearanceImage1 = image;
            else
                component.appearanceImage2 = image;
        }
        image.image = imagePath;
        // Recomputes the modified flag. If commitChanges throws, the staged image and the override
        // path set above stay in place.
        commitChanges(component);
    }

    /**
     * Converts RGBA floats to a packed ARGB int, rounding each channel times 255 and clamping it
     * to 0..255. {1, 0, 0, 1} gives 0xFFFF0000. Arrays that do not hold four values throw.
     */
    public static int toArgb(float[] color)
    {
        if (color.length != 4)
            throw ThemeArchive.invalidThemeError();
        int argb = 0;
        // Alpha, index 3, is shifted in first so it ends in the top byte, followed by red, green
        // and blue.
        int[] order = new int[] { 3, 0, 1, 2 };
        for (int index : order)
            argb = argb << 8 | Math.max(0, Math.min(255, Math.round(color[index] * 255f)));
        return argb;
    }

    /**
     * Returns a group name, or "" when nothing matches. Fixed prefab and path pairs are checked
     * first, then exact signal keys and then signal-key prefixes; the first match wins within each
     * stage.
     */
    public static String classifyComponent(ThemeDataParser.NodeInfo node)
    {
        String path = node.path;
        if (node.id.equals(RANGE_PREFAB_ID))
        {
            if (path.endsWith("/SpeedShow/SpeedShowText"))
                return "speed";
            if (path.endsWith("/SpeedShow/Km_Per_Hour"))
                return "speedUnit";
            if (path.endsWith("/PowerShow/PowerShowText"))
                return "power";
            if (path.endsWith("/PowerShow/Power_Unit"))
                return "powerUnit";
            if (path.endsWith("/DrivingMode"))
                return "mode";
        }
        if (node.id.equals(STARTUP_PREFAB_ID) && path.equals("Screen/RootPage/Content/Gear"))
            return "gear";
        if (node.id.equals(TOP_BOTTOM_PREFAB_ID))
        {
            if (path.endsWith("/Time/Stack_Time"))
                return "time";
            if (path.endsWith("/ExternalTemperature"))
                return "temperature";
            if (path.endsWith("/Mileage_Information"))
                return "mileage";
            if (path.endsWith("/Navi_Compass"))
                return "compass";
        }
        if (node.id.equals(BOARD_PREFAB_ID) && path.endsWith("/content"))
            return "energy";
        // The exact-key pass covers every child before any prefix test runs, so a node with
        // "Indicator.LEDACCSpeedString" is "accSpeed" even though that key also starts with
        // "Indicator.LEDACC".
        ArrayList children = node.children;
        for (ThemeDataParser.PropertyInfo info : (ArrayList<ThemeDataParser.PropertyInfo>) children)
        {
            for (String key : (ArrayList<String>) info.keys)
            {
                switch (key)
                {
                    case "Indicator.LEDOverSpeedBool":
                    case "Warn.WarnSpeedExceededInt":
                        return "speedWarning";
                    case "Indicator.LEDCheckTyreBool":
                        return "tire";
                    case "Indicator.LEDElectPBSysIndReqBool":
                        return "parkingBrake";
                    case "Indicator.LEDSeatBeltBool":
                        return "seatBelt";
                    case "Indicator.LEDTrafficSignBool":
                        return "speedSign";
                    case "Indicator.LEDAVHModeWhiteBool":
                    case "Indicator.LEDAVHModeGreenBool":
                        return "autoHold";
                    case "Indicator.LEDCruiseBool":
                        return "cruise";
                    case "Indicator.LEDTurnLeftBool":
                        return "leftTurn";
                    case "Indicator.LEDTurnRightBool":
                        return "rightTurn";
                    case "Indicator.LEDHighBeamBool":
                        return "highBeam";
                    case "Indicator.LEDACCSpeedString":
                        return "accSpeed";
                    case "ADAS.adas_TimeIntervalInt":
                        return "accInterval";
                    case "ADAS.adas_ACCSysInt":
                        return "accState";
                    case "ADAS.adas_CarDistanceInt":
                        return "accDistance";
                    case "Warn.WarnSpeedLimitedInt":
                        return "speedLimit";
                    case "ADAS.adas_LaneLeftColorInt":
                        return "laneLeft";
                    case "ADAS.adas_LaneRightColorInt":
                        return "laneRight";
                    case "General.GaugeFuelProgressFloat":
                        return "fuelGauge";
                    case "General.GaugeElectricityProgressFloat":
                        return "batteryGauge";
                    case "General.FuelAvailableDistStateString":
                        return "fuelRange";
                    case "General.ElectricityAvailableDistStateString":
                        return "batteryRange";
                    default:
                        continue;
                }
            }
        }
        for (ThemeDataParser.PropertyInfo info : (ArrayList<ThemeDataParser.PropertyInfo>) children)
        {
            for (String key : (ArrayList<String>) info.keys)
            {
                if (key.startsWith("Indicator.LEDACC"))
                    return "accStatus";
                if (key.startsWith("Indicator.LEDTJAWork"))
                    return "tja";
                if (key.startsWith("Indicator.LEDGuidedBlind"))
                    return "blindSpot";
                if (key.startsWith("Warn.WarnDoor"))
                    return "door";
            }
        }
        return "";
    }

    /**
     * Adds the other theme's component objects themselves, not copies. Their keys are rewritten in
     * place with a "related:<theme>#" prefix and they are locked, so commitChanges rejects them.
     */
    public final void addRelatedComponents(DiPlusTheme related)
    {
        for (ThemeComponent component : (ArrayList<ThemeComponent>) related.components)
        {
            component.key = "related:" + related.archive.themeName + '#' + component.key;
            component.locked = true;
            components.add(component);
        }
    }

    /**
     * Returns null both when the property is missing and when its stored value is null.
     */
    public static Serializable getProperty(ThemeDataParser.NodeInfo node, String name)
    {
        ThemeDictionary.ThemeProperty property = node.propertyMap.findProperty(name);
        return property == null ? null : property.value;
    }

    /**
     * Checks the signature, a leading 13-byte IHDR with sides of 1..4096 within the area limit,
     * and then every chunk's bounds and CRC. Needs at least one IDAT and an empty IEND that ends
     * the data exactly; throws otherwise.
     */
    public static void validatePng(byte[] data)
    {
        if (data.length < PNG_HEADER_SIZE + PNG_SIGNATURE_SIZE || !Arrays.equals(Arrays.copyOf(data, PNG_SIGNATURE_SIZE), PNG_SIGNATURE))
            throw ThemeArchive.invalidThemeError();
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(PNG_SIGNATURE_SIZE);
        // first chunk must be a 13-byte IHDR
        if (buffer.getInt() != 13 || buffer.getInt() != 1229472850)
            throw ThemeArchive.invalidThemeError();
        int width = buffer.getInt();
        int height = buffer.getInt();
        if (width < 1 || height < 1 || width > PNG_MAX_DIMENSION || height > PNG_MAX_DIMENSION || (long) width * height > PNG_MAX_AREA)
            throw ThemeArchive.invalidThemeError();
        ((Buffer) buffer).position(PNG_SIGNATURE_SIZE);
        // The walk restarts at the first chunk, so IHDR's CRC is checked as well.
        boolean hasImageData = false;
        boolean reachedEnd = false;
        // A chunk needs at least 12 bytes of length, type and CRC. Data that ends before IEND
        // leaves the loop with reachedEnd false and fails.
        while (buffer.remaining() >= PNG_CHUNK_HEADER_SIZE + PNG_CHUNK_CRC_SIZE)
        {
            int length = buffer.getInt();
            // Marks the start of the chunk type, where the CRC range begins.
            int payload = buffer.position();
            // The remaining bytes must hold the data plus 4 type and 4 CRC bytes; negative lengths
            // from oversized values are rejected too.
            if (length < 0 || length > buffer.remaining() - 8)
                throw ThemeArchive.invalidThemeError();
            int type = buffer.getInt();
            ((Buffer) buffer).position(buffer.position() + length);
            // Masked to an unsigned value to compare with CRC32.getValue.
            long expectedCrc = buffer.getInt() & 4294967295L;
            CRC32 crc = new CRC32();
            // the CRC covers the chunk type and its data
            crc.update(data, payload, length + 4);
            if (crc.getValue() != expectedCrc)
                throw ThemeArchive.invalidThemeError();
            // IDAT
            if (type == 1229209940)
                hasImageData = true;
            // IEND must be empty and last
            if (type == 1229278788)
            {
                reachedEnd = length == 0 && !buffer.hasRemaining();
                break;
            }
        }
        if (!reachedEnd || !hasImageData)
            throw ThemeArchive.invalidThemeError();
    }

    /**
     * State overrides form the base and user overrides are laid over them per key. New inner maps
     * are built, so changing the result leaves both fields as they were.
     */
    public final LinkedHashMap getMergedOverrides()
    {
        LinkedHashMap merged = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) stateOverrides.entrySet())
            merged.put((String) entry.getKey(), new LinkedHashMap<>((Map) entry.getValue()));
        for (Map.Entry entry : (Set<Map.Entry>) overrides.entrySet())
            ((Map) merged.computeIfAbsent((String) entry.getKey(), key -> new LinkedHashMap<>())).putAll((Map) entry.getValue());
        return merged;
    }

    /**
     * Built from the node and event lists as they are at the first call and reused after that.
     */
    public final ThemeBuilder2 getComponentIndex()
    {
        if (componentIndex == null)
            componentIndex = new ThemeBuilder2(archive, properties, prefabComponents, layoutNodes);
        return componentIndex;
    }

    /**
     * Stages a PNG in pendingImages with the 20-byte stored header. Preset paths get 16 zero bytes
     * and the length. Other paths must be existing archive images with the same width and height,
     * and keep the first 16 bytes of the stored entry.
     */
    public final void putImage(String path, byte[] png)
    {
        if (path.startsWith(PRESET_PREFIX))
        {
            validatePng(png);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(new byte[16], 0, 16);
            ThemeArchive.writeInt(stream, png.length);
            stream.write(png, 0, png.length);
            pendingImages.put(path, stream.toByteArray());
            changeCount++;
            revision++;
            imageVersion++;
            return;
        }
        // Rejects paths that are not PNG entries of the archive.
        if (!listImageNames().contains(path))
            throw ThemeArchive.invalidThemeError();
        byte[] original = readImage(path);
        validatePng(png);
        // Compares the IHDR width and height bytes, the same check setAppearanceImage makes.
        if (!Arrays.equals(Arrays.copyOfRange(original, 16, 24), Arrays.copyOfRange(png, 16, 24)))
            throw new IllegalArgumentException("替换图片的宽高必须与原图一致");
        byte[] stored = archive.getResource(path);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(stored, 0, 16);
        ThemeArchive.writeInt(stream, png.length);
        stream.write(png, 0, png.length);
        pendingImages.put(path, stream.toByteArray());
        changeCount++;
        imageVersion++;
    }

    /**
     * Goes through setBackground, so it also rewrites the root brush override and bumps the
     * counters.
     */
    public final void resetBackground()
    {
        setBackground(initialBackground);
        noBackground = false;
    }

    /**
     * Hands the components and both override layers to the component index to compute values; this
     * object's maps are passed directly.
     */
    public final void applyOverrides(boolean enabled)
    {
        getComponentIndex().computeValues(components, overrides, stateOverrides, enabled);
    }

    /**
     * Slot 0 goes to setBackground. Slots 1 and 2 store the PNG, with null clearing the slot, and
     * mark it as set. Null skips validation.
     */
    public final void setScreenImage(int slot, byte[] png)
    {
        if (slot == 0)
        {
            setBackground(png);
            return;
        }
        if (png != null)
            validatePng(png);
        int index = slot - 1;
        screenImages[index] = png;
        screenImageSet[index] = true;
        changeCount++;
        revision++;
    }

    /**
     * Validates a non-null PNG and stores it. The root page brush override points to the theme's
     * background brush, or to "/Brushes/Color Brush_Dyn" when the image is null.
     */
    public final void setBackground(byte[] image)
    {
        if (image != null)
            validatePng(image);
        this.backgroundImage = image;
        this.noBackground = image == null;
        changeCount++;
        revision++;
        ((Map) overrides.computeIfAbsent("/StartupPrefab#Screen/RootPage", key -> new LinkedHashMap<>()))
                .put("Node2D.BackgroundBrush",
                new StringBuilder("kzb://").append(archive.themeName)
                .append(image == null ? "/Brushes/Color Brush_Dyn" : "/DiPlus/Brushes/Background").toString());
    }

    /**
     * Clears and rebuilds the state overrides. They are enabled when force is true or the theme
     * already hides its background. Revision is bumped and backgroundHidden updated even when the
     * result is disabled.
     */
    public final void rebuildOverrides(boolean force)
    {
        // The non-short-circuit '|' always calls isBackgroundHidden, even when force is true.
        boolean enabled = backgroundHidden = force | isBackgroundHidden();
        stateOverrides.clear();
        revision++;
        if (!enabled)
            return;
        for (ThemeDataParser.NodeInfo node : (ArrayList<ThemeDataParser.NodeInfo>) prefabComponents)
        {
            AbstractMap values = new LinkedHashMap<>();
            boolean isStartup = node.id.equals(STARTUP_PREFAB_ID);
            // The clear color and root brush get the same light color, each only when the
            // dictionary knows that property name.
            if (isStartup && node.path.equals("Screen") && properties.propertyNames.contains("Screen.ClearColor"))
                values.put("Screen.ClearColor", new float[] { 0.92F, 0.95F, 0.96F, 1.0F });
            if (node.id.equals(STARTUP_PREFAB_ID) && node.path.equals("Screen/RootPage") && properties.propertyNames.contains("ColorBrush.Color"))
                values.put("ColorBrush.Color", new float[] { 0.92F, 0.95F, 0.96F, 1.0F });
            // Hides the original background and the power and speed meter artwork of the range
            // prefab.
            if (node.id.equals(STARTUP_PREFAB_ID) && node.path.equals("Screen/RootPage/Content/BG_New")
                    || node.id.equals(RANGE_PREFAB_ID) && (node.path.endsWith("/Power/MeterPic")
                    || node.path.endsWith("/Speed/MeterPic") || node.path.endsWith("/Power/Rotation_Effect")
                    || node.path.endsWith("/Speed/Rotation_Effect")))
                values.put("Node.Visible", 0);
            // These texts are faded with zero opacity instead of Node.Visible, so commitChanges
            // later writes opacity for them.
            if (node.id.equals(RANGE_PREFAB_ID) && (node.path.endsWith("/Power/UperText")
                    || node.path.endsWith("/Power/TextPowerRange") || node.path.endsWith("/Power/Light")
                    || node.path.endsWith("/Power/Text_RPM") || node.path.endsWith("/Power/RPMShow")
                    || node.path.endsWith("/Speed/Text")))
                values.put("Node.Opacity", new float[] { 0.0F });
            // Keys use the same "prefab#path" form as component keys, so refreshVisibility and
            // commitChanges find these entries.
            if (!values.isEmpty())
                stateOverrides.put(node.id + "#" + node.path, values);
        }
        refreshVisibility();
    }

    /**
     * Only components with a state override are touched. User overrides are laid over the state
     * ones before visibility is read.
     */
    public final void refreshVisibility()
    {
        for (ThemeComponent component : (ArrayList<ThemeComponent>) components)
        {
            Map state = (Map) stateOverrides.get(component.key);
            if (state == null)
                continue;
            LinkedHashMap merged = new LinkedHashMap<>(state);
            Map edited = (Map) overrides.get(component.key);
            if (edited != null)
                merged.putAll(edited);
            // Opacity is applied after Node.Visible, so when both are present the opacity result
            // decides.
            if (merged.containsKey("Node.Visible"))
                component.visible = Integer.valueOf(1).equals(merged.get("Node.Visible"));
            if (merged.containsKey("Node.Opacity"))
                component.visible = ((float[]) merged.get("Node.Opacity"))[0] > 0.0F;
        }
    }

    /**
     * Rebuilds a component's override entry from its fields. Accepted only for unlocked components
     * of this theme with finite transforms, translation within ±10000, scaleX and skewY nonzero
     * and within ±10, and font size in 1..500; anything else throws without changing overrides.
     */
    public final void commitChanges(ThemeComponent component)
    {
        if (components.contains(component) && !component.locked && Float.isFinite(component.translateX)
                && Float.isFinite(component.translateY) && Float.isFinite(component.skewX)
                && Float.isFinite(component.scaleX) && Float.isFinite(component.skewY)
                && !(Math.abs(component.translateX) > 10000.0F) && !(Math.abs(component.translateY) > 10000.0F))
        {
            float scaleX = component.scaleX;
            if (scaleX != 0.0F && !(Math.abs(scaleX) > 10.0F))
            {
                float scaleY = component.skewY;
                if (scaleY != 0.0F && !(Math.abs(scaleY) > 10.0F) && Float.isFinite(component.fontSize))
                {
                    float fontSize = component.fontSize;
                    if (!(fontSize < 1.0F) && !(fontSize > 500.0F))
                    {
                        // The old entry is read before clearing only to keep the background brush
                        // that setBackground wrote under the root page key.
                        Map values = (Map) overrides.computeIfAbsent(component.key, key -> new LinkedHashMap<>());
                        Object brush = values.get("Node2D.BackgroundBrush");
                        values.clear();
                        Map base = (Map) baseOverrides.get(component.key);
                        if (base != null)
                            values.putAll(base);
                        // The background brush is set by setBackground and kept across commits.
                        if (brush != null)
                            values.put("Node2D.BackgroundBrush", brush);
                        // The transform is written only when one of its five values differs from
                        // the snapshot, otherwise the baseline value copied from baseOverrides
                        // stays.
                        if (component.translateX != component.originalTranslateX || component.translateY != component.originalTranslateY
                                || component.scaleX != component.originalScaleX || component.skewY != component.originalSkewY
                                || component.skewX != component.originalSkewX)
                            values.put(component.transformKey, new float[] { component.scaleX, component.skewY, component.skewX,
                                    component.translateX, component.translateY });
                        Map state = (Map) stateOverrides.get(component.key);
                        // Visibility is written when changed, or whenever the state layer sets it,
                        // so the user's choice wins over the hidden state in merged results.
                        if (component.visible != component.originalVisible || state != null && state.containsKey("Node.Visible"))
                            values.put("Node.Visible", component.visible ? 1 : 0);
                        if (state != null && state.containsKey("Node.Opacity"))
                            values.put("Node.Opacity", new float[] { component.visible ? 1.0F : 0.0F });
                        if (component.textEdited)
                        {
                            String font = component.font;
                            if (font != null && !font.equals(component.originalFont) && !component.font.isEmpty())
                                values.put("Node.Font", component.font);
                            float size = component.fontSize;
                            if (size != component.originalFontSize)
                                values.put("TextBlockConcept.FontSize", new float[] { size });
                            // Splits the ARGB int back into RGBA floats: 0xFF336699 gives {0.2,
                            // 0.4, 0.6, 1.0}.
                            int color = component.fontColor;
                            if (color != component.originalFontColor)
                                values.put("TextBlockConcept.FontColor",
                                        new float[] { (color >>> 16 & 0xff) / 255.0F, (color >>> 8 & 0xff) / 255.0F,
                                        (color & 0xff) / 255.0F, (color >>> 24 & 0xff) / 255.0F });
                        }
                        // Modified means the rebuilt entry differs from the loaded baseline, or
                        // from empty when there is none, or the ADAS flag or an appearance image
                        // differs from its original.
                        component.modified = (base == null ? !values.isEmpty() : !values.equals(base))
                                || component.adasHidden != component.adasHiddenOriginal
                                || !ThemeOverrides.overrideEquals(component.appearanceImage1, component.originalAppearanceImage1)
                                || !ThemeOverrides.overrideEquals(component.appearanceImage2, component.originalAppearanceImage2);
                        revision++;
                        return;
                    }
                }
            }
        }
        throw ThemeArchive.invalidThemeError();
    }

    /**
     * One editable node. Working fields hold current values and the original* fields hold the
     * baseline that commitChanges compares against.
     */
    public static final class ThemeComponent
    {
        public boolean textEdited;

        /**
         * Set only by commitChanges.
         */
        public boolean modified;

        /**
         * Current hide-on-projection choice; adasHiddenOriginal holds the stored value and both
         * are set only for nodes DeviceFeatures classifies as nonzero.
         */
        public boolean adasHidden;

        public boolean adasHiddenOriginal;

        public ThemeOverrides.Override appearanceImage1;

        public ThemeOverrides.Override appearanceImage2;

        public ThemeOverrides.Override originalAppearanceImage1;

        public ThemeOverrides.Override originalAppearanceImage2;

        /**
         * "prefab#nodePath" for prefab nodes, "path#unparsed" for unparsed entries, with a
         * "related:<theme>#" prefix once added to another theme.
         */
        public String key;

        public String prefab;

        public String nodePath;

        public String group;

        public int signalCount;

        /**
         * Locked components cannot be committed or given appearance images.
         */
        public boolean locked;

        public boolean hasSignals;

        public float translateX;

        public float translateY;

        public float skewX;

        public float originalTranslateX;

        public float originalTranslateY;

        public float originalSkewX;

        public int originalFontColor;

        public boolean originalVisible;

        public String name = "";

        public String imagePath = "";

        public String signalList = "";

        /**
         * Property that commitChanges writes the five transform floats to. It switches to the
         * layout transformation only when the node lacks a usable render one.
         */
        public String transformKey = "Node2D.RenderTransformation";

        public float scaleX = 1.0F;

        /**
         * Defaults to 1 like scaleX, and commitChanges requires it to be nonzero and within ±10.
         */
        public float skewY = 1.0F;

        public float fontSize = 32.0F;

        public float originalScaleX = 1.0F;

        public float originalSkewY = 1.0F;

        public float originalFontSize = 32.0F;

        /**
         * Packed ARGB in the layout toArgb produces.
         */
        public int fontColor = -14273992;

        public boolean visible = true;

        public String text = "";

        public String font = "";

        public String originalFont = "";
    }
}
