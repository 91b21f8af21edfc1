package app.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video index over a recorder folder: which files are listed, in what order, and what a name says. */
@RunWith(RobolectricTestRunner.class)
public class CacheFileIndexTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File touch(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    @Test
    public void listsVideosOfDayFoldersNewestFirstAndFindsThemByName() throws IOException {
        File normal = temp.newFolder("Normal");
        File sd = temp.newFolder("Sd");
        File older = touch(new File(normal, "20260101"), "1000_61000.mp4");
        File newer = touch(new File(normal, "20260102"), "90000000_90060000_f.mp4");
        touch(new File(normal, "20260102"), "90000000_90060000_f.jpg");
        new File(normal, "20260103/empty.mp4").mkdirs();
        File copy = touch(sd, "1000_61000.mp4");

        ArrayList<File> files = CacheFileIndex.listVideos(Arrays.asList(normal, sd.getPath()));
        assertEquals(3, files.size());
        assertEquals(newer, files.get(0));
        assertTrue(files.contains(older) && files.contains(copy));
        // The folders' own entries are their day folders and the videos lying directly in them.
        assertEquals(4, CacheFileIndex.listFiles(Arrays.asList(normal, sd)).size());

        assertEquals(2, CacheFileIndex.findFiles("1000_61000.mp4", Arrays.asList(normal, sd)).size());
        assertEquals(1, CacheFileIndex.findFiles("20260102", Arrays.asList(normal, sd)).size());
        assertTrue(CacheFileIndex.findFiles("missing.mp4", Arrays.asList(normal, sd)).isEmpty());
        assertTrue(CacheFileIndex.listVideos(Arrays.asList(new File(temp.getRoot(), "gone"))).isEmpty());
    }

    @Test
    public void readsTheSpanFromTheNameAndRefusesWhatIsNoRecording() throws IOException {
        File dir = temp.newFolder("Rec");
        CacheFileIndex.MediaItem2 item = CacheFileIndex.read(touch(dir, "1000_61000_back.mp4"));
        assertNotNull(item);
        assertEquals(1000L, item.startTime);
        assertEquals(61000L, item.endTime);
        assertNull(item.key);

        assertNull(CacheFileIndex.read(touch(dir, "61000_1000.mp4")));
        assertNull(CacheFileIndex.read(touch(dir, "clip.mp4")));
        assertNull(CacheFileIndex.read(touch(dir, "1000_61000.txt")));
        assertNull(CacheFileIndex.read(new File(dir, "2000_3000.mp4")));
    }
}
