/*
 * Loads one theme asset and posts the result to the cache's main handler. Kind 0 reads image bytes
 * and decodes them to a Bitmap; the bytes are a numbered background for names starting with
 * "@background", or a named image otherwise. Any other kind resolves a font file through FontCache
 * and builds a Typeface from it. Errors are swallowed, so an AssetResult carrying the tag, the
 * name and the loaded object, or null on failure, is posted in every case.
 */
package app.theme.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;


import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.FontCache;

import java.io.File;
import java.io.IOException;

public final class ResourceLoadTask implements Runnable {
    public final int kind;

    public final String tag;

    public final AsyncAssetCache host;

    public final String name;

    public ResourceLoadTask(AsyncAssetCache asyncAssetCache, String str, String str2, int n) {
        kind=n;
        this.host = asyncAssetCache;
        this.name = str;
        this.tag = str2;
    }

    @Override
    public final void run() {
        File fontFile;
        switch (kind) {
            case 0:
                String str = this.name;
                String str2 = this.tag;
                AsyncAssetCache asyncAssetCache = this.host;
                asyncAssetCache.getClass();
                Bitmap bitmap = null;
                try {
                    boolean startsWith = str.startsWith("@background");
                    final DiPlusTheme diPlusTheme = asyncAssetCache.theme;
                    // The background index is the text after the 11-character "@background"
                    // prefix, so "@background3" gives 3. A non-numeric suffix throws
                    // NumberFormatException, which is caught and leaves the bitmap null.
                    byte[] bytes = startsWith ? diPlusTheme.getBackgroundImage(Integer.parseInt(str.substring(11))) : diPlusTheme.readImage(str);
                    if (bytes != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // z is true for images present in the archive that are neither locked nor
                        // pending. Those decode without premultiplication and are marked
                        // premultiplied only after decoding.
                        boolean z = diPlusTheme.archive.entries.containsKey(str) && !diPlusTheme.lockedNames.contains(str) && !diPlusTheme.pendingImages.containsKey(str);
                        options.inPremultiplied = true ^ z;
                        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        bitmap = decodeByteArray;
                        if (decodeByteArray != null && z) {
                            decodeByteArray.setPremultiplied(true);
                        }
                    }
                } catch (RuntimeException unused) {
                }
                asyncAssetCache.mainHandler.post(new AssetResult(asyncAssetCache, str2, bitmap, str, 14));
                return;
        }
        final String str3 = this.name;
        String tag = this.tag;
        AsyncAssetCache asyncAssetCache2 = this.host;
        DiPlusTheme theme = asyncAssetCache2.theme;
        Typeface typeface = null;
        try {
            String substring = str3.substring(str3.lastIndexOf(47) + 1);
            // A font is looked up only when a source file is set and the name after the last '/'
            // contains just letters, digits, '_', '.' or '-'. A null or non-file result leaves the
            // typeface null.
            if (theme.sourceFile != null && substring.matches("[a-zA-Z0-9_.-]+") && (fontFile = new FontCache(theme.sourceFile).resolveAlias(str3, theme.cache)) != null) {
                if (fontFile.isFile()) {
                    typeface = Typeface.createFromFile(fontFile);
                }
            }
        } catch (IOException | RuntimeException unused) {
        }

        // Kind 13 marks this result as a font, as kind 14 does for the bitmap result above.
        asyncAssetCache2.mainHandler.post(new AssetResult(asyncAssetCache2, tag, typeface, str3, 13));
    }
}
