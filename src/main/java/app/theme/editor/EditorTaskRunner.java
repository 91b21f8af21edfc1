/*
 * Runs one of five disk operations on a shared KzbEditorModel, chosen by kind. Kind 0 loads the
 * standalone archive into pendingBytes, kind 1 builds a document from base.kzb plus any stored
 * draft, kind 2 saves, kind 3 uploads through KzbThemeUpload, and any other kind rebuilds the
 * document from base.kzb. Kinds 2 and 3 branch on whether model.document is set, so they act on
 * whichever of pendingBytes or document an earlier load filled. The IOExceptions thrown by
 * AtomicFile reads reach the caller.
 */
package app.theme.editor;

import android.util.AtomicFile;

import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.FontCache;
import com.elreto.diplus.display.theme.KzbThemeUpload;
import com.elreto.diplus.display.theme.ThemeArchive;
import com.elreto.diplus.display.theme.ThemeFile;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class EditorTaskRunner implements KzbEditorModel.ThrowingTask {

    /**
     * Selects the branch in run: 0 to 3 pick their cases, and any other value takes the default
     * rebuild.
     */
    public final int kind;
    public final KzbEditorModel model;

    public EditorTaskRunner(KzbEditorModel model, int kind)
    {
        this.kind = kind;
        this.model = model;
    }

    @Override
    public final void run() throws IOException
    {
        KzbEditorModel model_ = this.model;
        switch (this.kind)
        {
            case 0: {
                File themeDir = model_.themeDir;
                File draftFile = new File(themeDir, "standalone.dizb");
                AtomicFile af = new AtomicFile(draftFile);
                try (FileInputStream in = af.openRead()) {
                    // AtomicFile.openRead throws FileNotFoundException when neither the file nor
                    // its backup exists, so a missing archive ends this task before pendingBytes
                    // changes.
                    model_.pendingBytes = ThemeArchive.readStream(in);
                }
                model_.readMapRegion(model_.pendingBytes);
                FontCache font = new FontCache(new File(themeDir, "fonts"));
                ThemeFile parsed = ThemeFile.parse(model_.pendingBytes);
                // The parsed archive's fonts are unpacked into the fonts folder, the same folder
                // kinds 1 and 3 use.
                font.unpackFonts(parsed);
                break;
            }
            case 1: {
                File themeDir = model_.themeDir;
                AtomicFile af2 = new AtomicFile(new File(themeDir, "base.kzb"));
                byte[] base;
                try (FileInputStream in = af2.openRead()) {
                    base = ThemeArchive.readStream(in);
                }
                DiPlusTheme freshBase = new DiPlusTheme(base);
                // The fonts folder becomes the source file, and the default branch later copies it
                // onto each rebuilt document.
                freshBase.sourceFile = new File(themeDir, "fonts");
                model_.prepareTheme(freshBase);
                model_.loadLayers(freshBase);
                // Reapply unsaved edits on top of the base theme, if any were stored
                AtomicFile af3 = new AtomicFile(new File(themeDir, "draft.json"));
                // openRead would throw on a missing file, so the draft is read only when
                // draft.json exists, and a theme with no saved edits still loads.
                if (af3.getBaseFile().isFile()) {
                    try (FileInputStream in4 = af3.openRead()) {
                        String json = new String(ThemeArchive.readStream(in4), StandardCharsets.UTF_8);
                        KzbEditorModel.Draft draft = model_.gson.fromJson(json, KzbEditorModel.Draft.class);
                        model_.applyDraft(freshBase, draft);
                    }
                }
                freshBase.getComponentIndex();
                // The model's document is replaced only after every read and parse above has
                // succeeded, so a failing read keeps the previous document.
                model_.document = freshBase;
                break;
            }
            case 2:
                // With no document but pending bytes, the standalone archive is rewritten. In
                // every other case, including when both are null, saveDraft runs.
                if (model_.document == null) {
                    byte[] bArr = model_.pendingBytes;
                    if (bArr != null) {
                        KzbEditorModel.writeFileAtomic(new File(model_.themeDir, "standalone.dizb"), model_.applyMapRegion(bArr));
                        break;
                    }
                }
                model_.saveDraft();
                break;
            case 3: {
                File fontDir = new File(model_.themeDir, "fonts");
                FontCache font = new FontCache(fontDir);
                try (KzbThemeUpload upload = new KzbThemeUpload(new androidx.media3.common.e(15))) {
                    DiPlusTheme document = model_.document;
                    // A loaded document is turned into a font document. Without one, the raw
                    // pending bytes are parsed instead, so one of the two must be set.
                    ThemeFile doc = document == null
                            ? ThemeFile.parse(model_.pendingBytes)
                            : font.createFontDocument(document);
                    upload.saveDocument(doc, fontDir);
                }
                DiPlusTheme document = model_.document;
                if (document != null) {
                    // The count rises only after the upload block has closed without throwing.
                    document.saveCount++;
                }
                break;
            }
            // old.sourceFile is read without a null check, so this branch needs a document that is
            // already loaded.
            default: {
                File themeDir = model_.themeDir;
                AtomicFile af4 = new AtomicFile(new File(themeDir, "base.kzb"));
                byte[] freshBytes;
                try (FileInputStream in5 = af4.openRead()) {
                    freshBytes = ThemeArchive.readStream(in5);
                }
                DiPlusTheme freshDoc = new DiPlusTheme(freshBytes);
                DiPlusTheme old = model_.document;
                freshDoc.sourceFile = old.sourceFile;
                // Cached entries from the old document are copied into the fresh one before it is
                // prepared and published.
                freshDoc.cache.putAll(old.cache);
                model_.prepareTheme(freshDoc);
                freshDoc.getComponentIndex();
                model_.document = freshDoc;
                model_.backgroundFile = null;
                Arrays.fill(model_.backgroundNames, null);
                // After the rebuild, the background file, every background name slot and the
                // revision counter start over.
                model_.revision = 0;
                break;
            }
        }
    }
}
