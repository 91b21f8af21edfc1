/*
 * Selects items for stream filtering using one of many fixed tests chosen through kind. Theme
 * resources are matched by exact or prefixed paths, files by type and lowercase extension, media
 * items by detection counts, strings by prefix or pattern, and tree nodes by structure. The
 * argument is cast to the type the kind expects, so pairing a kind with the wrong element type
 * throws ClassCastException. Several kinds share identical tests, such as 0, 2 and 5 for the font
 * pack and 6 and 7 for the font pack or font references.
 */
package app.support;

import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.ItemTreeBuilder;
import com.elreto.diplus.display.theme.ThemeFile;
import com.elreto.diplus.ui.video.PlayerFragment;

import app.http.server.CacheFileIndex;
import app.util.DeviceFeatures;

import java.io.File;
import java.util.Locale;
import java.util.function.Predicate;

public final class ThemeItemFilter implements Predicate
{
    @Override
    public final boolean test(final Object o) {
        switch (this.kind) {
            // Any kind without its own case lands here and keeps media items whose car count is
            // below 10.
            default: {
                final CacheFileIndex.MediaItem2 mediaItem2 = (CacheFileIndex.MediaItem2)o;
                final PlayerFragment.ThumbnailHashMap thumbnailCache = PlayerFragment.thumbnailCache;
                return mediaItem2.car < 10;
            }
            case 1: {
                final String name = ((ThemeFile.ThemeResource)o).name;
                // Keeps layer images and textures; because this is a prefix check, any suffix
                // after Layer_ qualifies, e.g. /DiPlus/Images/Layer_3.
                return name.startsWith("/DiPlus/Images/Layer_") || name.startsWith("/DiPlus/Textures/Layer_");
            }
            case 2: {
                return ((ThemeFile.ThemeResource)o).name.equals("/DiPlus/FontPackV1");
            }
            case 3: {
                return ((ThemeFile.ThemeResource)o).name.equals("/DiPlus/LayerLayoutV1");
            }
            case 4: {
                final String name = ((ThemeFile.ThemeResource)o).name;
                // Three passes try no suffix, then Day, then Night, so
                // /DiPlus/Textures/BackgroundNight matches on the third pass while
                // /DiPlus/Images/BackgroundEvening matches none.
                for (int i = 0; i < 3; ++i) {
                    final String s2 = (1 == i) ? "Day" : ((2 == i) ? "Night" : "");
                    String s3;
                    if (1 == i) {
                        s3 = "Day";
                    }
                    else if (2 == i) {
                        s3 = "Night";
                    }
                    else {
                        s3 = "";
                    }
                    if (name.equals("/DiPlus/Images/Background" + s2) || name.equals("/DiPlus/Textures/Background" + s2) || name.equals("/DiPlus/Brushes/Background" + s3)) {
                        return true;
                    }
                }
                return false;
            }
            case 5: {
                return ((ThemeFile.ThemeResource)o).name.equals("/DiPlus/FontPackV1");
            }
            case 6: {
                final String name = ((ThemeFile.ThemeResource)o).name;
                return name.equals("/DiPlus/FontPackV1") || name.equals("/DiPlus/FontReferencesV1");
            }
            case 7: {
                final String name = ((ThemeFile.ThemeResource)o).name;
                return name.equals("/DiPlus/FontPackV1") || name.equals("/DiPlus/FontReferencesV1");
            }
            case 8: {
                return ((ThemeFile.ThemeResource)o).name.equals("/DiPlus/FontReferencesV1");
            }
            case 23: {
                final CacheFileIndex.MediaItem2 mediaItem2 = (CacheFileIndex.MediaItem2)o;
                final PlayerFragment.ThumbnailHashMap thumbnailCache = PlayerFragment.thumbnailCache;
                // Uses the same threshold as the default but on the person count; a count of
                // exactly 10 is rejected.
                return mediaItem2.person < 10;
            }
            case 22: {
                return ((String)o).startsWith("font:");
            }
            case 21: {
                final File file = (File)o;
                // Lowercasing with Locale.ROOT makes the extension check case-insensitive whatever
                // the device locale, so THEME.DIZB passes; a directory fails isFile even if its
                // name ends with the extension.
                return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".dizb");
            }
            case 20: {
                final File file = (File)o;
                final String lowerCase = file.getName().toLowerCase(Locale.ROOT);
                return file.isFile() && (lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".webp") || lowerCase.endsWith(".bmp"));
            }
            case 19: {
                final File file = (File)o;
                final String lowerCase2 = file.getName().toLowerCase(Locale.ROOT);
                return file.isFile() && (lowerCase2.endsWith(".ttf") || lowerCase2.endsWith(".otf"));
            }
            case 18: {
                final File file = (File)o;
                return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".png");
            }
            case 17: {
                return ((DiPlusTheme.ThemeComponent)o).hasSignals;
            }
            case 16: {
                final CacheFileIndex.MediaItem2 mediaItem2 = (CacheFileIndex.MediaItem2)o;
                // Both bounds include the limit: motionG up to 10 and motionGyro up to 5 pass.
                return mediaItem2.motionG <= 10 && mediaItem2.motionGyro <= 5;
            }
            case 15: {
                return ((CacheFileIndex.MediaItem2)o).car < 10;
            }
            case 14: {
                return ((CacheFileIndex.MediaItem2)o).person < 10;
            }
            case 13: {
                // The Integer is unboxed for the check, so a null element throws
                // NullPointerException.
                return DeviceFeatures.isSupported((Integer)o);
            }
            case 12: {
                return DeviceFeatures.isSupported((Integer)o);
            }
            case 11: {
                final String s4 = (String)o;
                // Only paths under the day or night appearance folders pass; appearance/day
                // without the trailing slash does not.
                return s4.startsWith("appearance/day/") || s4.startsWith("appearance/night/");
            }
            case 10: {
                final ItemTreeBuilder.TreeNode treeNode = (ItemTreeBuilder.TreeNode)o;
                // Keeps nodes that have children, plus the root, which has no parent; leaf nodes
                // below the root are dropped.
                return !treeNode.children.isEmpty() || treeNode.parent == null;
            }
            case 9: {
                // matches tests the whole name, so only names of exactly the form df- plus 64
                // lowercase hex digits plus .ttf are rejected; uppercase hex digits or extra
                // characters let a name through.
                return !((String)o).matches("df-[0-9a-f]{64}\\.ttf");
            }
            case 0: {
                return ((ThemeFile.ThemeResource)o).name.equals("/DiPlus/FontPackV1");
            }
        }
    }

    public ThemeItemFilter(final int kind) {
        this.kind = kind;
    }

    public final int kind;
}
