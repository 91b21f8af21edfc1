/*
 * Runs code that may throw and swallows every Throwable, Errors and runtime exceptions included,
 * logging it at info level under the diplus tag only when AppUtils.wirelessAdbEnabled is true.
 */
package com.elreto.diplus.safe;

import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import androidx.media3.transformer.Muxer;

import app.util.AppUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;

import org.json.JSONException;

public final class SafeRunner {

    /**
     * The throws clause lets lambdas call methods with these checked exceptions without wrapping
     * them.
     */
    public interface VoidTask {
        void run() throws RemoteException, Muxer.MuxerException, IOException, ClassNotFoundException, IllegalAccessException, InterruptedException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException, JSONException;
    }

    public interface ResultTask<T> {
        T call() throws PackageManager.NameNotFoundException, RemoteException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException, ParseException, JSONException;
    }

    private static final String TAG = "diplus";

    public static void runQuietly(VoidTask task) {
        try {
            task.run();
        } catch (Throwable e) {
            if (AppUtils.wirelessAdbEnabled) Log.i(TAG, "NoRet", e);
        }
    }

    /**
     * Returns fallback on any throw; a task that returns null also yields null, so with a null
     * fallback, callers cannot tell success from failure.
     */
    public static <T> T callOrDefault(ResultTask<T> task, T fallback) {
        try {
            return task.call();
        } catch (Throwable e) {
            if (AppUtils.wirelessAdbEnabled) Log.i(TAG, "Ret", e);
            return fallback;
        }
    }
}
