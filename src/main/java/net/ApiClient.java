package net;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * The one HTTP client the logic host hands to its automation (its HTTPPOST step) and its JSON
 * media type.
 */
public final class ApiClient {
    public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static final class Holder {
        public static final ApiClient INSTANCE = new ApiClient();
    }
}
