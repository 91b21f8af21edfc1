/*
 * Holds the state of a theme editor screen and turns it into drafts, undo snapshots and theme file
 * bytes. Edits mutate the loaded DiPlusTheme in `document`. buildDraft captures those edits as a
 * JSON-serialisable Draft. captureSnapshot pairs that Draft with image byte maps for the undo and
 * redo stacks, and saveDraft writes it to files under `themeDir`. applyDraft and restoreSnapshot
 * replay a Draft onto a theme, and applyBackgrounds handles the two background slots. Long work
 * goes through runTask, which sets `busy` and queues the task on a single-thread executor;
 * recordUndo and stepHistory do nothing while `busy` is set.
 */
package com.elreto.diplus.ui.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AtomicFile;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.core.processing.j_2;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.TaskRunnable;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.FontCache;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.KzbThemeUpload;
import com.elreto.diplus.display.theme.MapRegionReader;
import com.elreto.diplus.display.theme.ThemeArchive;
import com.elreto.diplus.display.theme.ThemeFile;
import com.elreto.diplus.display.theme.ThemeOverrides;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.theme.editor.EditorTaskRunner;
import app.util.DeviceFeatures;

public final class KzbEditorModel extends AndroidViewModel {

    /**
     * Task body run on the executor by runTask; it may throw the checked exceptions that theme
     * reading and writing produce.
     */
    public interface ThrowingTask {
        void run() throws IOException, IllegalAccessException, InvocationTargetException;
    }

    /**
     * Serialised form of the editor state, built by buildDraft and read back by applyDraft or
     * restoreSnapshot. Several fields hold values other than their names suggest: `revision`
     * carries the map-region orientation, `enabled` carries `backgroundHidden`, `multiline`
     * carries `adasEnabled` and `hasDefault` carries `noBackground`.
     */
    public static final class Draft {
        /**
         * Must equal 1; applyDraft rejects any other value with an IOException.
         */
        public final int version;
        public String themeId;
        public Boolean multiline;
        public final LinkedHashMap<String, String> metadata = new LinkedHashMap<>();
        public boolean enabled;
        public int revision;
        public int[] mapRegion;
        public String backgroundFile;
        public boolean hasDefault;
        /**
         * buildDraft always sets this to true, which makes applyBackgrounds clear screen slot 1
         * instead of loading it.
         */
        public boolean complete;
        public String[] backgroundNames;
        public boolean[] flags;
        public ArrayList<DiPlusTheme.ThemeComponent> layerStates;
        public ArrayList<KzbLayers.LayerItem> layers;
        /**
         * Maps pending-image keys to the UUID-named PNG files that saveDraft wrote; buildDraft
         * leaves it empty.
         */
        public final LinkedHashMap<String, String> fileNames = new LinkedHashMap<>();

        public Draft() {
            version = 1;
        }
    }

    /**
     * One undo or redo entry: the draft JSON plus the image bytes it needs, keyed by pending-image
     * key and by layer id.
     */
    public static final class Snapshot {
        public String json;
        public LinkedHashMap<String, byte[]> documentMap;
        public LinkedHashMap<String, byte[]> layerBytes;
    }

    /**
     * Change counter observed by the UI; notifyChanged bumps it after every state change.
     */
    public final MutableLiveData<Integer> revisionLive = new MutableLiveData<>(0);
    /**
     * Single thread, so queued tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Gson gson = new Gson();
    public final File themeDir;
    /**
     * Stored names of the two screen background files; slot 0 is always null once applyBackgrounds
     * returns.
     */
    public final String[] backgroundNames = new String[2];
    public String fontSummary = "";
    public volatile boolean cancelled;
    public volatile KzbThemeUpload upload;
    /**
     * Map region as x, y, width and height; reset to the full 1920x720 screen whenever no region
     * is stored.
     */
    public volatile int[] mapRegion = {0, 0, 1920, 720};
    public volatile int orientation;
    public final ArrayDeque<Snapshot> undoStack = new ArrayDeque<>();
    public final ArrayDeque<Snapshot> redoStack = new ArrayDeque<>();
    public DiPlusTheme document;
    public DiPlusTheme.ThemeComponent pendingLayer;
    public String backgroundFile;
    public String themeTitle;
    public String label;
    public int revision;
    public int selectedIndex;
    public boolean dirty;
    public byte[] pendingBytes;
    public int statusResId;
    /**
     * Set by runTask while a background task is queued or running; recordUndo, stepHistory,
     * readTheme and runTask all do nothing while it is true.
     */
    public volatile boolean busy;

    public KzbEditorModel(@NonNull Application application) {
        super(application);
        themeDir = new File(application.getFilesDir(), "theme-editor");
    }

    /**
     * Bounds the history in two ways: at most 20 entries, then a 32 MiB (33554432 bytes) budget
     * over the image arrays. Arrays are counted by identity, because consecutive snapshots share
     * the same byte[] references, and an array shared by several snapshots is counted once. For
     * example, pushing a 21st entry first drops the oldest one. The byte budget then keeps
     * dropping oldest entries, but it always leaves at least the newest.
     */
    public static void pushSnapshot(ArrayDeque<Snapshot> history, Snapshot snapshot) {
        if (history.size() >= 20) {
            history.removeFirst();
        }
        history.addLast(snapshot);
        // Drop the oldest entries while the distinct image data they keep exceeds 32 MiB.
        while (history.size() > 1) {
            Set<byte[]> counted = Collections.newSetFromMap(new IdentityHashMap<>());
            long total = 0L;
            for (Snapshot entry : history) {
                for (Map<String, byte[]> map : List.of(entry.documentMap, entry.layerBytes)) {
                    for (byte[] bytes : map.values()) {
                        if (counted.add(bytes)) {
                            total += (long) bytes.length;
                        }
                    }
                }
            }
            if (total <= 33554432L) {
                break;
            }
            history.removeFirst();
        }
    }

    /**
     * The copied maps are new LinkedHashMaps, but they hold the same byte[] references as the
     * document, so a snapshot costs little memory until an image is replaced.
     */
    public final Snapshot captureSnapshot() {
        Snapshot snapshot = new Snapshot();
        Draft draft = buildDraft();
        snapshot.json = gson.toJson(draft);
        snapshot.documentMap = new LinkedHashMap<>(document.pendingImages);
        snapshot.layerBytes = new LinkedHashMap<>();
        for (KzbLayers.LayerItem layer : document.layers) {
            snapshot.layerBytes.put(layer.id, layer.imageBytes);
        }
        return snapshot;
    }

    /**
     * The resource bytes are parsed twice, once for the region and once for the orientation value.
     * A missing region falls back to the full 1920x720 screen.
     */
    public final void readMapRegion(byte[] bytes) {
        int[] region = MapRegionReader.readMapRegion(ThemeFile.parse(bytes));
        mapRegion = region == null ? new int[]{0, 0, 1920, 720} : region;
        orientation = MapRegionReader.readOpacity(ThemeFile.parse(bytes));
    }

    /**
     * Merges the components of a companion archive stored as `related-<themeName>.kzb` in
     * `themeDir`; nothing happens when that file is absent.
     */
    public final void loadRelated(DiPlusTheme theme) throws IOException {
        File file = new File(themeDir, "related-" + theme.archive.themeName + ".kzb");
        if (file.isFile()) {
            try (FileInputStream input = new FileInputStream(file)) {
                theme.addRelatedComponents(new DiPlusTheme(ThemeArchive.readStream(input)));
            }
        }
    }

    /**
     * Rejects the draft before touching the theme if it is null, has the wrong version, belongs to
     * a different theme or has no layer states. Later checks can still throw after part of the
     * draft is applied.
     */
    public final void applyDraft(DiPlusTheme theme, Draft draft) throws IOException {
        if (draft == null || draft.version != 1 || !theme.archive.themeName.equals(draft.themeId)
                || draft.layerStates == null) {
            throw new IOException();
        }
        applyDraftOverrides(theme, draft);
        theme.rebuildOverrides(draft.enabled);
        int[] region = draft.mapRegion;
        if (region != null) {
            // Validated before assignment, so an out-of-range region throws and leaves the current
            // `mapRegion` and `orientation` unchanged.
            DeviceFeatures.validateRegion(region[0], region[1], region[2], region[3]);
            mapRegion = draft.mapRegion.clone();
            orientation = draft.revision;
        }
        applyBackgrounds(theme, draft);
        if (draft.layers != null) {
            ArrayList<KzbLayers.LayerItem> layers = new ArrayList<>();
            for (KzbLayers.LayerItem layer : draft.layers) {
                String id = layer.id;
                // A layer id must be exactly 36 characters of lowercase hex and hyphens, so the
                // derived file name cannot point outside `themeDir`.
                if (id == null || !id.matches("[0-9a-f-]{36}")) {
                    throw new IOException();
                }
                File file = new File(themeDir, "layer-" + layer.id + ".png");
                // A layer image saved by saveDraft takes precedence; otherwise the bytes are read
                // from the theme archive at the layer's image path.
                if (file.isFile()) {
                    try (FileInputStream input = new AtomicFile(file).openRead()) {
                        layer.imageBytes = ThemeArchive.readStream(input);
                    }
                } else {
                    layer.imageBytes = theme.readImage(KzbLayers.getImagePath(layer));
                }
                layers.add(layer);
            }
            // Layers are sorted and swapped in as a whole, then both counters are bumped so
            // observers see one change.
            KzbLayers.sort(layers);
            theme.layers.clear();
            theme.layers.addAll(layers);
            theme.revision++;
            theme.changeCount++;
        }
        LinkedHashMap<String, String> fileNames = draft.fileNames;
        if (fileNames != null) {
            for (Map.Entry<String, String> entry : fileNames.entrySet()) {
                // saveDraft names these files with UUID.nameUUIDFromBytes, whose text form is 36
                // lowercase hex-and-hyphen characters. For example, any key gives something like
                // `xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx.png`, which matches this pattern.
                if (!entry.getValue().matches("[0-9a-f-]{36}\\.png")) {
                    throw new IOException();
                }
                try (FileInputStream input =
                             new AtomicFile(new File(themeDir, entry.getValue())).openRead()) {
                    theme.putImage(entry.getKey(), ThemeArchive.readStream(input));
                }
            }
        }
    }

    @Override
    public final void onCleared() {
        // Read once into a local, because `upload` is volatile and can be replaced by readTheme on
        // another thread.
        KzbThemeUpload current = upload;
        if (current != null && !current.cancelled) {
            // Sets `cancelled` before closing the upload, so code that sees the close can tell it
            // was deliberate; then any queued or running executor task is interrupted.
            cancelled = true;
            current.close();
        }
        executor.shutdownNow();
    }

    public final void applyBackgrounds(DiPlusTheme theme, Draft draft) throws IOException {
        // Both per-screen arrays, when present, must have exactly two entries, one for each
        // screen.
        if ((draft.backgroundNames != null && draft.backgroundNames.length != 2)
                || (draft.flags != null && draft.flags.length != 2)) {
            throw new IOException();
        }
        String background = draft.backgroundFile;
        if (background != null) {
            // Background files are named `background-` plus 64 lowercase hex characters plus
            // `.png`; any other name is refused before the file is opened.
            if (!background.matches("background-[0-9a-f]{64}\\.png")) {
                throw new IOException();
            }
            try (FileInputStream input =
                         new AtomicFile(new File(themeDir, draft.backgroundFile)).openRead()) {
                theme.setBackground(ThemeArchive.readStream(input));
            }
        } else if (draft.hasDefault) {
            theme.setBackground(null);
        }
        backgroundFile = draft.backgroundFile;
        for (int screen = 1; screen <= 2; screen++) {
            // Drafts from buildDraft always have `complete` set, so screen 1 is cleared and only
            // screen 2 is restored from the draft.
            if (screen == 1 && draft.complete) {
                theme.setScreenImage(1, null);
                backgroundNames[0] = null;
                continue;
            }
            String name = draft.backgroundNames == null ? null : draft.backgroundNames[screen - 1];
            // A true flag means the screen image had been set, yet with no file name it is
            // restored as an explicit null.
            boolean cleared = draft.flags != null && draft.flags[screen - 1];
            if (name != null) {
                if (!name.matches("background-[0-9a-f]{64}\\.png")) {
                    throw new IOException();
                }
                try (FileInputStream input = new AtomicFile(new File(themeDir, name)).openRead()) {
                    theme.setScreenImage(screen, ThemeArchive.readStream(input));
                }
            } else if (cleared) {
                theme.setScreenImage(screen, null);
            } else if (screen == 0) {
                theme.resetBackground();
            } else {
                // Fall back to the screen image shipped with the theme.
                int index = screen - 1;
                theme.screenImages[index] = theme.screenImageBackups[index];
                theme.screenImageSet[index] = false;
                theme.revision++;
                theme.changeCount++;
            }
            backgroundNames[screen - 1] = name;
        }
        // When screen 1 still has an image, its stored name becomes the main background file name
        // before slot 0 is cleared below.
        if (theme.getBackgroundImage(1) != null) {
            backgroundFile = backgroundNames[0];
        }
        // The first screen image is folded into the main background.
        byte[][] images = theme.screenImages;
        // Any image left in screen slot 0 becomes the main background. Slot 0, its set flag and
        // its stored name are then always emptied.
        byte[] first = images[0];
        if (first != null) {
            theme.setBackground(first);
        }
        images[0] = null;
        theme.screenImageSet[0] = false;
        backgroundNames[0] = null;
    }

    /**
     * Undo and redo go through here: the document is first reset to its shipped state and then the
     * snapshot's draft is applied on top. Unlike applyDraft, it does not check the theme id or
     * version, and it reads `draft.layers` without a null check; captureSnapshot's drafts come
     * from buildDraft, which always fills that list.
     */
    public final void restoreSnapshot(Snapshot snapshot) throws IOException {
        Draft draft = gson.fromJson(snapshot.json, Draft.class);
        DiPlusTheme theme = this.document;
        LinkedHashMap properties = theme.overrides;
        // Override tables are rebuilt from `baseOverrides` with a fresh inner map per entry, so
        // later edits cannot change the base tables.
        properties.clear();
        theme.rebuildOverrides(false);
        for (Map.Entry entry : (Set<Map.Entry>) theme.baseOverrides.entrySet()) {
            properties.put(entry.getKey(), new LinkedHashMap<>((Map) entry.getValue()));
        }
        // Every component goes back to its original transform, font, visibility and ADAS flag, and
        // its text and appearance images are dropped. Without this, edits missing from the
        // snapshot's layer states would survive the restore.
        for (DiPlusTheme.ThemeComponent component : theme.components) {
            component.translateX = component.originalTranslateX;
            component.translateY = component.originalTranslateY;
            component.scaleX = component.originalScaleX;
            component.skewY = component.originalSkewY;
            component.skewX = component.originalSkewX;
            component.fontSize = component.originalFontSize;
            component.font = component.originalFont;
            component.fontColor = component.originalFontColor;
            component.visible = component.originalVisible;
            component.text = "";
            component.modified = false;
            component.adasHidden = component.adasHiddenOriginal;
            component.appearanceImage1 = null;
            component.appearanceImage2 = null;
        }
        ThemeOverrides.applyDizbTheme(theme);
        // Visibility is refreshed only while the background is hidden in the reset theme.
        if (theme.backgroundHidden) {
            theme.refreshVisibility();
        }
        applyDraftOverrides(this.document, draft);
        this.document.rebuildOverrides(draft.enabled);
        int[] region = draft.mapRegion;
        if (region != null) {
            mapRegion = region.clone();
            this.orientation = draft.revision;
        }
        // With no background file and no explicit clear, the background is reset first, because
        // applyBackgrounds leaves it untouched in that case.
        if (draft.backgroundFile == null && !draft.hasDefault) {
            this.document.resetBackground();
        }
        applyBackgrounds(this.document, draft);
        for (KzbLayers.LayerItem layer : draft.layers) {
            // Image bytes come from the snapshot by layer id, not from disk; a layer id missing
            // from the snapshot gets null bytes.
            layer.imageBytes = snapshot.layerBytes.get(layer.id);
        }
        KzbLayers.sort(draft.layers);
        this.document.layers.clear();
        this.document.layers.addAll(draft.layers);
        DiPlusTheme current = this.document;
        // The pending-image map is refilled in place, keeping the same map object the document
        // already holds.
        LinkedHashMap<String, byte[]> images = current.pendingImages;
        images.clear();
        images.putAll(snapshot.documentMap);
        current.revision++;
        current.changeCount++;
    }

    /**
     * The layer PNGs and pending images are written before `draft.json`, so a saved draft only
     * names files that exist by then. A write that fails partway leaves the earlier `draft.json`
     * in place.
     */
    public final void saveDraft() throws IOException {
        if (this.document == null) {
            return;
        }
        Draft draft = buildDraft();
        for (KzbLayers.LayerItem layer : this.document.layers) {
            writeFileAtomic(new File(themeDir, "layer-" + layer.id + ".png"), layer.imageBytes);
        }
        for (String key : new ArrayList<>(this.document.pendingImages.keySet())) {
            // The name is derived from the key alone, so saving the same key again overwrites one
            // file instead of adding another.
            String fileName = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)) + ".png";
            writeFileAtomic(new File(themeDir, fileName), this.document.readImage(key));
            draft.fileNames.put(key, fileName);
        }
        writeFileAtomic(new File(themeDir, "draft.json"),
                gson.toJson(draft).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches each saved layer state to the live component with the same key. A state whose key is
     * unknown, or whose group, prefab or node path differ, aborts with an IOException. States
     * already copied before that point stay applied.
     */
    public static void applyDraftOverrides(DiPlusTheme document, Draft draft)
            throws IOException {
        if (draft.multiline != null) {
            document.adasEnabled = draft.multiline;
        }
        if (draft.metadata != null) {
            document.cache.clear();
            document.cache.putAll(draft.metadata);
        }

        HashMap<String, DiPlusTheme.ThemeComponent> layers = new HashMap<>();
        // If two components share a key, the later one in `components` wins the map entry.
        for (DiPlusTheme.ThemeComponent layer : document.components) {
            layers.put(layer.key, layer);
        }
        for (DiPlusTheme.ThemeComponent state : draft.layerStates) {
            DiPlusTheme.ThemeComponent layer = layers.get(state.key);
            if (layer == null) {
                throw new IOException();
            }
            if (!layer.group.equals(state.group)
                    || !layer.prefab.equals(state.prefab)
                    || !layer.nodePath.equals(state.nodePath)) {
                throw new IOException();
            }
            copyLayerState(state, layer);
            // Changes are committed only for states marked modified, and never for locked
            // components, although the copied values are kept either way.
            if (state.modified && !layer.locked) {
                document.commitChanges(layer);
            }
        }
    }

    public static void copyLayerState(
            DiPlusTheme.ThemeComponent source,
            DiPlusTheme.ThemeComponent target) {
        target.translateX = source.translateX;
        target.translateY = source.translateY;
        target.scaleX = source.scaleX;
        target.skewY = source.skewY;
        target.skewX = source.skewX;
        // A null font becomes an empty string, since Gson leaves missing fields null.
        target.font = source.font == null ? "" : source.font;
        target.fontSize = source.fontSize;
        target.fontColor = source.fontColor;
        target.visible = source.visible;
        target.text = source.text;
        target.modified = source.modified;
        target.adasHidden = source.adasHidden;
        // Appearance overrides go through ThemeOverrides.copyOverride rather than being assigned,
        // unlike the plain value fields above.
        target.appearanceImage1 = ThemeOverrides.copyOverride(source.appearanceImage1);
        target.appearanceImage2 = ThemeOverrides.copyOverride(source.appearanceImage2);
    }

    /**
     * Collects the current editor state into a new Draft. `layerStates` holds the live component
     * objects, not copies, so callers must serialise the draft before further edits;
     * captureSnapshot and saveDraft do so at once.
     */
    public final Draft buildDraft() {
        Draft draft = new Draft();
        draft.themeId = document.archive.themeName;
        draft.metadata.putAll(document.cache);
        draft.multiline = document.adasEnabled;
        draft.mapRegion = mapRegion.clone();
        draft.revision = orientation;
        draft.enabled = document.backgroundHidden;
        draft.layerStates = new ArrayList<>();
        draft.backgroundFile = backgroundFile;
        draft.hasDefault = document.noBackground;
        draft.complete = true;
        draft.backgroundNames = backgroundNames.clone();
        draft.flags = new boolean[]{
                document.screenImageSet[0], document.screenImageSet[1]};
        draft.layers = new ArrayList<>(document.layers);
        for (DiPlusTheme.ThemeComponent layer : document.components) {
            // Only components that are modified or carry text are saved. The others return to
            // their originals when restoreSnapshot resets every component.
            if (layer.modified || !layer.text.isEmpty()) {
                draft.layerStates.add(layer);
            }
        }
        return draft;
    }

    /**
     * AtomicFile writes to a new file and swaps it in on finishWrite. If writing fails, failWrite
     * discards the partial output, the previous file stays intact and the error is rethrown.
     */
    public static void writeFileAtomic(File file, byte[] bytes) throws IOException {
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream output = null;
        try {
            output = atomicFile.startWrite();
            output.write(bytes);
            atomicFile.finishWrite(output);
        } catch (IOException error) {
            atomicFile.failWrite(output);
            throw error;
        }
    }

    /**
     * Returns the input unchanged when no region is set. Otherwise it validates the region and an
     * orientation of 0 or 1, then stores them in an `options/mapRegion` section. For example,
     * region {0, 0, 1920, 720} with orientation 0 writes width 1920, height 720, transformation
     * {1, 1, 0, 0, 0} and opacity 0.
     */
    public final byte[] applyMapRegion(byte[] dizb) throws IOException {
        int[] region = mapRegion;
        int rotation = orientation;
        if (region == null) {
            return dizb;
        }
        if (region.length != 4) {
            throw ThemeArchive.invalidThemeError();
        }
        DeviceFeatures.validateRegion(region[0], region[1], region[2], region[3]);
        if (rotation < 0 || rotation > 1) {
            throw ThemeArchive.invalidThemeError();
        }
        ThemeFile document = ThemeFile.parse(dizb);
        LinkedHashMap<String, ThemeFile.ThemeProperty> region2 =
                new LinkedHashMap<>();
        region2.put("Node.Width",
                new ThemeFile.ThemeProperty("float", new float[]{region[2]}));
        region2.put("Node.Height",
                new ThemeFile.ThemeProperty("float", new float[]{region[3]}));
        region2.put("Node2D.RenderTransformation", new ThemeFile.ThemeProperty(
                "5f", new float[]{1, 1, 0, region[0], region[1]}));
        region2.put("Node.Opacity",
                new ThemeFile.ThemeProperty("float", new float[]{rotation}));
        document.sections.put("options/mapRegion", region2);
        return document.toBytes();
    }

    /**
     * Pushes the state as it was before the coming edit. Clearing the redo stack means a new edit
     * ends any redo chain.
     */
    public final void recordUndo() {
        if (document != null && !busy) {
            pushSnapshot(undoStack, captureSnapshot());
            redoStack.clear();
        }
    }

    public final boolean hasTheme() {
        return document != null || pendingBytes != null;
    }

    /** Readies a freshly parsed theme: its related theme's components and its map region. */
    public final void prepareTheme(DiPlusTheme theme) throws IOException {
        loadRelated(theme);
        loadMapRegion(theme);
    }

    /** Puts the theme's own image layers into draw order (base layers, then overlays). */
    public final void loadLayers(DiPlusTheme theme) {
        KzbLayers.sort(theme.layers);
    }

    /**
     * Prefers the editor-specific resource and falls back to `/DiPlus/DizbV1`. When neither
     * exists, the region and orientation return to their defaults.
     */
    public final void loadMapRegion(DiPlusTheme theme) {
        Map<?, ?> entries = theme.archive.entries;
        String name = "/DiPlus/EditorDizbV1";
        if (!entries.containsKey("/DiPlus/EditorDizbV1")) {
            name = "/DiPlus/DizbV1";
        }
        if (theme.archive.entries.containsKey(name)) {
            readMapRegion(theme.archive.getResource(name));
        } else {
            mapRegion = new int[]{0, 0, 1920, 720};
            orientation = 0;
        }
    }

    /**
     * Moves a layer one step within the layers sharing its overlay flag. After the swap, each of
     * those layers' `sequence` values is rewritten to its list position 0..n-1. For example,
     * moving the third of four layers forward swaps positions 2 and 3. Moving the last one forward
     * does nothing, and no undo entry is recorded.
     */
    public final void moveLayer(KzbLayers.LayerItem layer, boolean forward) {
        ArrayList<KzbLayers.LayerItem> siblings = KzbLayers.filterByFlag(document.layers, layer.isOverlay);
        int index = siblings.indexOf(layer);
        int target = (forward ? 1 : -1) + index;
        if (index >= 0 && target >= 0 && target < siblings.size()) {
            recordUndo();
            Collections.swap(siblings, index, target);
            for (int i = 0; i < siblings.size(); i++) {
                siblings.get(i).sequence = i;
            }
            document.changeCount++;
            notifyChanged();
        }
    }

    /**
     * Shared by undo and redo. The state before the step is captured first, so it can go on the
     * opposite stack on success or be restored if the step fails. The entry leaves `from` only
     * once its restore succeeded.
     */
    public final void stepHistory(ArrayDeque<Snapshot> from, ArrayDeque<Snapshot> to) {
        if (!from.isEmpty() && document != null && !busy) {
            Snapshot current = captureSnapshot();
            Snapshot last = from.getLast();
            try {
                restoreSnapshot(last);
                from.removeLast();
                pushSnapshot(to, current);
                statusResId = 0;
            } catch (IOException error) {
                Log.w("KzbEditor", "\u6062\u590d\u7f16\u8f91\u5386\u53f2\u5931\u8d25", error);
                try {
                    restoreSnapshot(current);
                } catch (IOException ignored) {
                    // Rolling back to the current state is best effort.
                }
                statusResId = R.string.theme_failed;
            }
            notifyChanged();
        }
    }

    /**
     * postValue works from any thread, so background tasks can report changes. It increments the
     * counter from its last value, starting at 1 when that is null.
     */
    public final void notifyChanged() {
        MutableLiveData<Integer> live = this.revisionLive;
        live.postValue(live.getValue() != null ? 1 + live.getValue().intValue() : 1);
    }

    /**
     * Creates the upload before the task runs and stores it in `upload`, so onCleared can close
     * it. `cancelled` is reset because a previous upload may have set it.
     */
    public final void readTheme() {
        if (!busy) {
            KzbThemeUpload created = upload = new KzbThemeUpload(new androidx.media3.common.e(17));
            cancelled = false;
            runTask(new j_2(this, 17, null, created), R.string.theme_read_done, R.string.theme_read_failed);
        }
    }

    /**
     * Decodes bounds only first, rejecting empty images and anything over 134217728 pixels before
     * a full decode. The sample size then doubles until the image fits 1920x720. For example,
     * 4000x1500 tries 1 (4000 wide), 2 (2000 wide) and settles on 4, which gives 1000x375.
     */
    public final KzbLayers.LayerItem importImage(Uri uri) throws IOException {
        byte[] bytes;
        try (InputStream input = getApplication().getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException();
            }
            bytes = ThemeArchive.readStream(input);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int width = options.outWidth;
        if (width < 1) {
            throw new IOException();
        }
        int height = options.outHeight;
        if (height < 1 || (long) width * height > 134217728L) {
            throw new IOException();
        }
        // Downsample by powers of two until the image fits the 1920x720 screen.
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > 1920
                || options.outHeight / options.inSampleSize > 720) {
            options.inSampleSize = options.inSampleSize * 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException();
        }
        KzbLayers.LayerItem layer;
        try {
            layer = new KzbLayers.LayerItem();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Re-encodes as PNG at quality 100, and the layer size is taken from the decoded
            // bitmap, not the source. The bitmap is recycled even when compression fails.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                throw new IOException();
            }
            layer.imageBytes = output.toByteArray();
            layer.width = bitmap.getWidth();
            layer.height = bitmap.getHeight();
        } finally {
            bitmap.recycle();
        }
        return layer;
    }

    /**
     * Prefers a font document built from the loaded theme and falls back to parsing
     * `pendingBytes`. The missing font names are joined with ", ", or left empty when there is
     * nothing to check. Any exception is only logged, leaving `fontSummary` unchanged.
     */
    public final void checkFonts() {
        try {
            FontCache fonts = new FontCache(new File(themeDir, "fonts"));
            DiPlusTheme theme = this.document;
            ThemeFile file;
            if (theme != null) {
                file = fonts.createFontDocument(theme);
            } else {
                byte[] bytes = this.pendingBytes;
                if (bytes != null) {
                    file = ThemeFile.parse(bytes);
                } else {
                    file = null;
                }
            }
            String summary;
            if (file == null) {
                summary = "";
            } else {
                ArrayList<String> missing = fonts.findMissingFonts(file, false);
                StringBuilder builder = new StringBuilder();
                Iterator<String> iterator = missing.iterator();
                while (iterator.hasNext()) {
                    builder.append(iterator.next());
                    if (iterator.hasNext()) {
                        builder.append(", ");
                    }
                }
                summary = builder.toString();
            }
            fontSummary = summary;
        } catch (Exception error) {
            Log.w("KzbEditor", "\u65e0\u6cd5\u68c0\u67e5\u4e3b\u9898\u5b57\u5e93", error);
        }
    }

    public final void save() {
        runTask(new EditorTaskRunner(this, 2), R.string.theme_saved, R.string.theme_failed);
    }

    /**
     * Ignored while another task is pending. Otherwise `busy` and the busy status are set on the
     * calling thread before queuing, so a second call made before the executor starts is still
     * refused.
     */
    public final void runTask(ThrowingTask task, int successResId, int failureResId) {
        if (busy) {
            return;
        }
        busy = true;
        statusResId = R.string.theme_busy;
        notifyChanged();
        executor.execute(new TaskRunnable(this, task, successResId, failureResId, 8));
    }
}
