package storage;

/**
 * The state of one storage volume as the logic service reports it, sent as JSON: whether the
 * recording folder can be read, the volume's size and free space, and the space the recordings
 * there take (which the recorder may recycle, so it counts as reserved for them).
 */
public final class StorageInfo {
    public final boolean available;
    public final long totalBytes;
    public final long freeBytes;
    public final long usedBytes;
    public final long reservedBytes;

    public StorageInfo(boolean available, long totalBytes, long freeBytes, long recordingBytes) {
        this.available = available;
        this.totalBytes = totalBytes;
        this.freeBytes = freeBytes;
        this.usedBytes = Math.max(0L, totalBytes - freeBytes);
        this.reservedBytes = recordingBytes;
    }
}
