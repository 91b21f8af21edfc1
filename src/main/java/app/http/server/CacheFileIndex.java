package app.http.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The index of recorded video files. The recorder writes each segment as
 * {@code <dir>/<yyyyMMdd>/<startMs>_<endMs><suffix>.mp4} (see SegmentWriter), so the time span of a
 * file is read from its name; the directories of one category are scanned one day folder deep.
 */
public final class CacheFileIndex {

    /** One recording: its file, its time span, where it is stored and its detector counts. */
    public static final class MediaItem2 {
        public File file;
        /** Key of a recording served by the logic host; null for a local file. */
        public String key;
        /** 0 internal, 1 SD card, 2 USB. */
        public int storage;
        public long startTime;
        public long endTime;
        /** Frames with a person, with a car, G-sensor (vibration) and gyro (shake) events. */
        public int person;
        public int car;
        public int motionG;
        public int motionGyro;
    }

    /**
     * The entries of the directories themselves: their day folders (yyyyMMdd; the alarm type's
     * AlarmVideo root also holds the other types' folders) and the videos lying directly in them.
     */
    public static ArrayList<File> listFiles(List<?> directories) {
        ArrayList<File> entries = new ArrayList<>();
        for (Object entry : directories == null ? new ArrayList<>() : directories) {
            File dir = toFile(entry);
            File[] children = dir == null ? null : dir.listFiles();
            for (File child : children == null ? new File[0] : children) {
                if (child.isDirectory() && child.getName().matches("\\d{8}") || isVideo(child)) {
                    entries.add(child);
                }
            }
        }
        return entries;
    }

    /** Every .mp4 file in the directories and their day folders, newest start first. */
    public static ArrayList<File> listVideos(List<?> directories) {
        ArrayList<File> files = new ArrayList<>();
        if (directories == null) {
            return files;
        }
        for (Object entry : directories) {
            File dir = toFile(entry);
            if (dir == null || !dir.isDirectory()) {
                continue;
            }
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    File[] dayFiles = child.listFiles();
                    if (dayFiles != null) {
                        for (File file : dayFiles) {
                            if (isVideo(file)) {
                                files.add(file);
                            }
                        }
                    }
                } else if (isVideo(child)) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, NEWEST_FIRST);
        return files;
    }

    /**
     * The day folders and recordings of the directories that carry this exact name (the same day or
     * segment on several volumes).
     */
    public static ArrayList<File> findFiles(String name, List<?> directories) {
        ArrayList<File> found = new ArrayList<>();
        if (name == null) {
            return found;
        }
        for (File file : listFiles(directories)) {
            if (file.isDirectory() && file.getName().equals(name)) {
                found.add(file);
            }
        }
        for (File file : listVideos(directories)) {
            if (file.getName().equals(name)) {
                found.add(file);
            }
        }
        return found;
    }

    /** The item for an existing video file, or null when the file is gone or its name has no span. */
    public static MediaItem2 read(File file) {
        if (file == null || !isVideo(file)) {
            return null;
        }
        long[] span = parseSpan(file.getName());
        if (span == null) {
            return null;
        }
        MediaItem2 item = new MediaItem2();
        item.file = file;
        // As the video grid's badge reads it: 0 internal, 1 SD card, 2 USB.
        item.storage = app.util.AppUtils.isUsbPath(file.getPath()) ? 2 : app.util.AppUtils.isSdcardPath(file.getPath()) ? 1 : 0;
        item.startTime = span[0];
        item.endTime = span[1];
        return item;
    }

    /** "startMs_endMs[suffix].mp4" gives {startMs, endMs}; an end before the start is no span. */
    public static long[] parseSpan(String name) {
        int underscore = name.indexOf('_');
        if (underscore <= 0) {
            return null;
        }
        int end = underscore + 1;
        while (end < name.length() && Character.isDigit(name.charAt(end))) {
            end++;
        }
        if (end == underscore + 1) {
            return null;
        }
        try {
            long start = Long.parseLong(name.substring(0, underscore));
            long stop = Long.parseLong(name.substring(underscore + 1, end));
            return stop < start ? null : new long[]{start, stop};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isVideo(File file) {
        return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".mp4");
    }

    private static File toFile(Object entry) {
        if (entry instanceof File) {
            return (File) entry;
        }
        return entry == null ? null : new File(entry.toString());
    }

    /** By start time from the name, newest first; files without a span go last, by name. */
    public static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            long[] sa = parseSpan(a.getName());
            long[] sb = parseSpan(b.getName());
            if (sa != null && sb != null) {
                return Long.compare(sb[0], sa[0]);
            }
            if (sa != null || sb != null) {
                return sa != null ? -1 : 1;
            }
            return a.getName().compareTo(b.getName());
        }
    };
}
