package server;

import android.content.Context;

/**
 * The configuration used by the android server, used to configure from {@link AndroidConfigBuilder}.
 */
public final class AndroidServerConfig extends ServerConfig<AndroidServerConfig.AndroidConfigBuilder> {

    /**
     * Context.
     */
    public final Context context;

    /**
     * Document Root.
     */
    public final String documentRoot;

    /**
     * Use {@link ServerConfig.ConfigBuilder} to create config.
     *
     * @param builder {@link AndroidConfigBuilder}.
     */
    public AndroidServerConfig(AndroidConfigBuilder builder) {
        // Port, timeout and listener come from the base builder fields; context and document root
        // are Android-specific.
        super(builder);
        this.context = builder.context;
        this.documentRoot = builder.documentRoot;
    }

    /**
     * Android server config builder.
     */
    public static final class AndroidConfigBuilder extends ConfigBuilder<AndroidConfigBuilder, AndroidServerConfig> {

        /**
         * Context.
         */
        public final Context context;

        /**
         * Document Root.
         */
        public final String documentRoot;

        /**
         * The document root is always "default"; the builder offers no way to set another.
         */
        public AndroidConfigBuilder(Context context) {
            this.context = context;
            documentRoot = "default";
        }
    }
}
