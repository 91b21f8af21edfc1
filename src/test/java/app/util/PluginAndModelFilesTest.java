/*
 * Builds zip files on the fly to test two things: that a plugin archive without a signature is
 * refused, and that a model archive is extracted only inside the model folder.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginAndModelFilesTest {

    /**
     * Arguments alternate entry name and content, so an odd count throws at i + 1. Each content is
     * written as UTF-8, and closing the stream finishes the archive before it is read.
     */
    static File zip(File file, String... namesAndContents) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void anUnsignedPluginIsRefused() throws Exception {
        // The archive holds only a dex entry and a manifest and no signature entries; a missing
        // path and null must be refused as well.
        File plugin = zip(File.createTempFile("plugin", ".apk"), "classes.dex", "dex\n035", "AndroidManifest.xml", "x");
        try {
            assertFalse(SecurityUtils.verifyPluginSignature(plugin.getPath()));
            assertFalse(SecurityUtils.verifyPluginSignature(plugin.getPath() + ".missing"));
            assertFalse(SecurityUtils.verifyPluginSignature(null));
        } finally {
            plugin.delete();
        }
    }

    @Test
    public void modelArchiveUnpacksIntoTheModelFolderOnly() throws Exception {
        File root = Files.createTempDirectory("models").toFile();
        // ModelFiles.dir is static and shared with other tests, so it is saved here and restored
        // in finally.
        File saved = ModelFiles.dir;
        try {
            ModelFiles.dir = new File(root, "ai");
            assertFalse(ModelFiles.hasModelFiles());
            zip(ModelFiles.archiveFile(), "model.nb", "weights", "lbl.txt", "person\ncar\n");
            assertTrue(ModelFiles.extractArchive());
            assertTrue(ModelFiles.hasModelFiles());

            // A fresh folder is used so that the entry "../escaped.txt" would resolve into root if
            // it were not contained; extraction must report failure and write nothing there.
            ModelFiles.dir = new File(root, "evil");
            zip(ModelFiles.archiveFile(), "../escaped.txt", "x");
            assertFalse(ModelFiles.extractArchive());
            assertFalse(new File(root, "escaped.txt").exists());
        } finally {
            ModelFiles.dir = saved;
        }
    }
}
