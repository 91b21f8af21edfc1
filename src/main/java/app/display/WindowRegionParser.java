/*
 * Finds the screen rectangles covered by other apps' visible windows on one display. It runs
 * dumpsys for visible windows and reads the text line by line. Each "Window #" line closes the
 * previous WindowEntry, which adds its clipped rectangle to a sorted set, and the last entry is
 * closed after the loop. Results come back as a flat x,y,w,h array, or null when the dump times
 * out, is refused, lacks the windows header or lists too many regions.
 */
package app.display;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WindowRegionParser {

    public static final class WindowEntry {
        /**
         * All four flags must be true for the window to contribute. Each flag is set from its own
         * dump line within the window block.
         */
        public boolean onTargetDisplay;
        public boolean foreign;
        public boolean hasSurface;
        public boolean isVisible;

        public int[] frame;
        public int[] content;

        /**
         * @return {@code false} 表示窗口缺少 mFrame 或可见区域超过 16 个，调用方应放弃本次结果
         */
        public final boolean collect(TreeSet<int[]> out) {
            if (!onTargetDisplay || !foreign || !hasSurface || !isVisible) {
                return true;
            }
            if (frame == null) {
                return false;
            }
            // Clips the frame to a 1920x720 area, then intersects it with the content rectangle
            // when one was parsed. Example: frame [-10,0][2000,800] with content
            // [100,50][1800,700] gives x0=100, y0=50, x1=1800 and y1=700, stored as
            // {100,50,1700,650}.
            int x0 = Math.max(0, frame[0]);
            int y0 = Math.max(0, frame[1]);
            int x1 = Math.min(1920, frame[2]);
            int y1 = Math.min(720, frame[3]);
            if (content != null) {
                x0 = Math.max(x0, content[0]);
                y0 = Math.max(y0, content[1]);
                x1 = Math.min(x1, content[2]);
                y1 = Math.min(y1, content[3]);
            }
            // Empty or inverted rectangles are dropped without failing the parse.
            if (x1 > x0 && y1 > y0) {
                out.add(new int[]{x0, y0, x1 - x0, y1 - y0});
            }
            // Entries equal under the set's comparator are stored once. More than 16 regions makes
            // the whole result unusable.
            return out.size() <= 16;
        }
    }

    public static final Pattern framePattern =
            Pattern.compile("\\[(-?\\d+),(-?\\d+)\\]\\[(-?\\d+),(-?\\d+)\\]");

    /**
     * @return 坐标平铺的 x,y,w,h；{@code null} 表示数据不可靠
     */
    public static int[] parseVisibleRegions(InputStreamReader in, int displayId) throws IOException {
        // Display ids of zero or below are rejected before any input is read.
        if (displayId <= 0) {
            return null;
        }
        BufferedReader reader = new BufferedReader(in);
        String displayIdStr = Integer.toString(displayId);
        androidx.media3.datasource.cache.a cmpVerticalStripes = new androidx.media3.datasource.cache.a(3);
        TreeSet<int[]> regions = new TreeSet<>(cmpVerticalStripes);
        WindowEntry entry = new WindowEntry();
        boolean windows = false;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Lines before this header are still parsed, but if the header never appears the
            // result is null.
            if (line.startsWith("WINDOW MANAGER WINDOWS")) {
                windows = true;
            }
            if (line.contains("DUMP TIMEOUT") || line.contains("Permission Denial")) {
                return null;
            }
            if (line.startsWith("Window #")) {
                if (!entry.collect(regions)) {
                    return null;
                }
                entry = new WindowEntry();
            }
            if (line.startsWith("mDisplayId=")) {
                int end = line.indexOf(' ');
                if (end < 0) {
                    end = line.length();
                }
                // Compares the text up to the first space with the id as a string, so an id of 2
                // does not match 12.
                entry.onTargetDisplay = line.substring("mDisplayId=".length(), end).equals(displayIdStr);
            }
            if (line.startsWith("mOwnerUid=") && line.contains(" package=")) {
                // The trailing space in the pattern keeps a longer package name that shares this
                // prefix from counting as this app.
                entry.foreign = !line.contains(" package=com.elreto.diplus ");
            }
            if (line.startsWith("mHasSurface=")) {
                entry.hasSurface = line.startsWith("mHasSurface=true ") || line.equals("mHasSurface=true");
            }
            // Frame and content lines are parsed only after the display, owner and surface lines
            // of the same block have matched, so their order in the dump matters.
            if (entry.onTargetDisplay && entry.foreign && entry.hasSurface) {
                if (line.startsWith("mFrame=")) {
                    entry.frame = parseFrame(line.indexOf('=') + 1, line);
                }
                if (line.startsWith("content=") && line.contains(" visible=")) {
                    // Coordinates are read from just after " visible=", which is 9 characters
                    // long.
                    entry.content = parseFrame(line.indexOf(" visible=") + 9, line);
                }
            }
            if (line.startsWith("isVisible=")) {
                entry.isVisible = line.equals("isVisible=true");
            }
        }
        if (!windows || !entry.collect(regions)) {
            return null;
        }
        // Flattens the sorted rectangles into consecutive groups of four.
        int[] ints = new int[regions.size() * 4];
        int i = 0;
        for (int[] rc : regions) {
            System.arraycopy(rc, 0, ints, i, 4);
            i += 4;
        }
        return ints;
    }

    public static int[] dumpVisibleRegions(int displayId) {
        Process process = null;
        try {
            if (displayId <= 0) {
                return null;
            }
            // The -t 2 option gives dumpsys a 2-second timeout. Stderr is merged into stdout so
            // timeout and permission messages reach the parser.
            process = new ProcessBuilder("/system/bin/dumpsys", "-t", "2", "window", "windows", "visible")
                .redirectErrorStream(true)
                .start();
            int[] regions;
            try (InputStreamReader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                regions = parseVisibleRegions(reader, displayId);
            }
            // Regions are returned only when the check on the process returns true and its exit
            // value is 0. Otherwise the result is null.
            return io.netty.util.internal.a.C(process, TimeUnit.SECONDS) && process.exitValue() == 0 ? regions : null;
        } catch (Exception failure) {
            if (failure instanceof InterruptedException) {
                // Restores the interrupt flag so callers can still see it.
                Thread.currentThread().interrupt();
            }
            return null;
        } finally {
            if (process != null) {
                // Destroys the process on every path, including failures, whenever one was
                // started.
                process.destroy();
            }
        }
    }

    public static int[] parseFrame(int start, String line) {
        Matcher m = framePattern.matcher(line);
        // lookingAt requires the bracket pair to begin exactly at start, and a negative start is
        // clamped to 0. Example: "mFrame=[0,0][1920,720]" with start 7 yields {0,0,1920,720}.
        m.region(Math.max(0, start), line.length());
        if (!m.lookingAt()) {
            return null;
        }
        try {
            return new int[]{
                Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4))
            };
        } catch (NumberFormatException ignored) {
            // Numbers too large for int give null instead of throwing.
            return null;
        }
    }
}
