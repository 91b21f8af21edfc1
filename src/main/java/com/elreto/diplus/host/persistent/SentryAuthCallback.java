/*
 * Stores a successful HTTP response body as the SentryAuth setting through the route session's
 * service. Failures, unsuccessful statuses and null bodies leave the setting untouched.
 */
package com.elreto.diplus.host.persistent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SentryAuthCallback
        implements Callback {
    public final RouteSession service;

    public SentryAuthCallback(RouteSession service) {
        this.service = service;
    }

    @Override
    public void onFailure(Call cb, IOException e) {
    }

    @Override
    public void onResponse(Call cb, Response response) throws IOException {
        // Try-with-resources closes the response on every path, including the early return.
        try (response) {
            ResponseBody responseBody = response.body();
            if ((!response.isSuccessful()) || (responseBody == null)) {
                return;
            }
            String responseStr = responseBody.string();
            this.service.service.saveSetting("SentryAuth", responseStr);
        }
    }
}
