package network;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP client of the HTTPGET:/HTTPPOST: chain steps. A GET calls the URL as given; a POST
 * sends the URL's query as a form body to the URL without it. Requests run on OkHttp's own
 * threads, so a step never holds up the chain; the outcome is only logged.
 */
public final class HttpClient {
    public static final String TAG = "HttpClient";
    public static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public final OkHttpClient client;

    public HttpClient() {
        this(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build());
    }

    public HttpClient(OkHttpClient client) {
        this.client = client;
    }

    /** Builds the request; a URL OkHttp cannot read gives IllegalArgumentException. */
    public static Request buildRequest(String url, boolean post) {
        HttpUrl parsed = HttpUrl.get(url.trim());
        if (!post) {
            return new Request.Builder().url(parsed).get().build();
        }
        String query = parsed.encodedQuery();
        HttpUrl target = parsed.newBuilder().query(null).build();
        return new Request.Builder().url(target)
                .post(RequestBody.create(FORM, query == null ? "" : query)).build();
    }

    public final Call request(String url, boolean post) {
        Call call = client.newCall(buildRequest(url, post));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Log.w(TAG, (post ? "POST " : "GET ") + url + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                Log.i(TAG, (post ? "POST " : "GET ") + url + " -> " + response.code());
                response.close();
            }
        });
        return call;
    }
}
