/*
 * Adds a Server header and an allow-all CORS header to every response. It then enforces a token
 * only for method handlers whose first Addition string type is auth. Denial is signalled only by
 * throwing a 401 HttpException; every other path returns false.
 */
package server.auth;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.http.server.HttpRuntimeHolder;

import com.yanzhenjie.andserver.error.HttpException;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.MethodHandler;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

public final class AuthInterceptor implements HandlerInterceptor {

    @Override
    public final boolean onIntercept(@NonNull HttpRequest httpRequest, @NonNull HttpResponse response, @NonNull RequestHandler handler) {
        response.setHeader("Server", "DiplusApi");
        response.addHeader("Access-Control-Allow-Origin", "*");
        if (!(handler instanceof MethodHandler)) {
            return false;
        }
        Addition p = ((MethodHandler) handler).getAddition();
        boolean allowed = true;
        // The match on auth ignores case, and a null or empty type list leaves the handler open.
        // The request's auth parameter must then equal the baseUrlSupplier value exactly, and a
        // null expected value counts as empty.
        if (p != null && p.getStringType() != null && p.getStringType().length >= 1 && p.getStringType()[0].equalsIgnoreCase("auth")) {
            String supplier = httpRequest.getParameter("auth");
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
