package net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The one HTTP client the logic host hands to its automation: JSON posts and plain gets, answered
 * with the response text (an IOException for a failed call or a non-2xx status).
 */
public final class ApiClient {
    public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public String get(String url) throws IOException {
        return call(new Request.Builder().url(url).get().build());
    }

    public String postJson(String url, String json) throws IOException {
        return call(new Request.Builder().url(url).post(RequestBody.create(MEDIA_TYPE, json)).build());
    }

    private String call(Request request) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return body;
        }
    }

    public static final class Holder {
        public static final ApiClient INSTANCE = new ApiClient();
    }
}
