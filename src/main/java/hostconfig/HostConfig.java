package hostconfig;

/** Where the logic host runs from: the APK, the storage root, the user's data path, user id and uid. */
public final class HostConfig {
    public final String sourceDir;
    public final String storageRoot;
    public final String userPath;
    public final int userId;
    public final int uid;

    public HostConfig(String sourceDir, String storageRoot, String userPath, int userId, int uid) {
        this.sourceDir = sourceDir;
        this.storageRoot = storageRoot;
        this.userPath = userPath;
        this.userId = userId;
        this.uid = uid;
    }
}
