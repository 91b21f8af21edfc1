package kotlinx.coroutines;

import android.os.Bundle;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs a plugin class that is no HostPlugin: its public method {@code method(Bundle)} is called
 * (static, or on a new instance), and the answer is the Bundle it returns, or a Bundle holding the
 * returned value's text under "result".
 */
public final class w_2 {
    public final Bundle c(ClassLoader loader, String className, String method, Bundle arg) throws Exception {
        Class<?> type = loader.loadClass(className);
        Method target = type.getMethod(method, Bundle.class);
        Object receiver = Modifier.isStatic(target.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
        Object result = target.invoke(receiver, arg);
        if (result instanceof Bundle) {
            return (Bundle) result;
        }
        Bundle bundle = new Bundle();
        bundle.putString("result", result == null ? null : result.toString());
        return bundle;
    }
}
