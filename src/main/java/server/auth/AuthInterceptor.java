package server.auth;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.http.server.HttpRuntimeHolder;

import com.yanzhenjie.andserver.error.HttpException;

import g3.c_2;

import j3.d_2;
import j3.f_2;

import n3.b;
import n3.k_2;

public final class AuthInterceptor implements c_2 {

    @Override
    public final boolean a(@NonNull b httpRequest, @NonNull k_2 response, @NonNull f_2 handler) {
        response.c("Server", "DiplusApi");
        response.a("Access-Control-Allow-Origin", "*");
        if (!(handler instanceof d_2)) {
            return false;
        }
        k3.a p = ((d_2) handler).e();
        boolean allowed = true;
        if (p != null && p.a != null && p.a.length >= 1 && p.a[0].equalsIgnoreCase("auth")) {
            String supplier = httpRequest.e("auth");
            String expected = HttpRuntimeHolder.getRuntime().baseUrlSupplier.get();
            if (expected == null) {
                expected = "";
            }
            // an empty configured token disables the check
            if (!TextUtils.isEmpty(expected) && !TextUtils.equals(supplier, expected)) {
                allowed = false;
            }
        }
        if (!allowed) {
            throw new HttpException(401, "You are not logged in yet.");
        }
        return false;
    }
}
