package app.util;

/** What the update check found. */
public final class UpdateFetcher {
    private UpdateFetcher() {
    }

    /** A newer version: where to download it, and whether it must be installed at once. */
    public static final class UpdateInfo {
        public final String url;
        public final boolean forceUpdate;

        public UpdateInfo(String url, boolean forceUpdate) {
            this.url = url;
            this.forceUpdate = forceUpdate;
        }
    }
}
