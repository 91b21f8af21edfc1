/*
 * Sends an Intent as a given user when the platform exposes the needed methods, and as a plain
 * broadcast otherwise. A static initializer resolves Context.sendBroadcastAsUser(Intent,
 * UserHandle), UserHandle.of(int) and ActivityManager.getCurrentUser() by reflection once. Each
 * method that cannot be found stays null, and the results are stored in userMethods.
 * sendBroadcastSafe uses the first two, and falls back to Context.sendBroadcast whenever either is
 * missing, the user ID is negative or the reflective call throws.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

/** 安全的跨用户广播发送工具 */
public final class UserBroadcast {

    public static final UserMethods userMethods;

    /** 反射获取 sendBroadcastAsUser / UserHandle.of / getCurrentUser 方法 */
    static {
        Method getCurrentUser = null;
        Class<?> userHandleClass = null;
        // Class.forName failures are swallowed, leaving userHandleClass null, which in turn leaves
        // both methods that need it null.
        try {
            userHandleClass = Class.forName("android.os.UserHandle");
        } catch (Throwable ignored) {
        }
        // 先取声明的方法并设为可访问，失败时退回公开方法
        Method sendBroadcastAsUser;
        if (userHandleClass != null) {
            Class<?>[] parameterTypes = {Intent.class, userHandleClass};
            try {
                // The declared method is tried first and made accessible. If either step throws,
                // the public lookup is tried, and null is kept when that fails too.
                sendBroadcastAsUser =
                        Context.class.getDeclaredMethod("sendBroadcastAsUser", parameterTypes);
                sendBroadcastAsUser.setAccessible(true);
            } catch (Throwable e) {
                try {
                    sendBroadcastAsUser =
                            Context.class.getMethod("sendBroadcastAsUser", parameterTypes);
                } catch (Throwable e1) {
                    sendBroadcastAsUser = null;
                }
            }
        } else {
            sendBroadcastAsUser = null;
        }

        Method userHandleOf;
        if (userHandleClass != null) {
            Class<?>[] parameterTypes = {int.class};
            try {
                userHandleOf = userHandleClass.getDeclaredMethod("of", parameterTypes);
                userHandleOf.setAccessible(true);
            } catch (Throwable e) {
                try {
                    userHandleOf = userHandleClass.getMethod("of", parameterTypes);
                } catch (Throwable e1) {
                    userHandleOf = null;
                }
            }
        } else {
            userHandleOf = null;
        }

        Class<?> activityManager = null;
        try {
            activityManager = Class.forName("android.app.ActivityManager");
        } catch (Throwable ignored) {
        }
        if (activityManager != null) {
            Class<?>[] parameterTypes = new Class<?>[0];
            try {
                // Resolved the same way, except that a failed public lookup leaves getCurrentUser
                // at its initial null.
                Method declaredMethod =
                        activityManager.getDeclaredMethod("getCurrentUser", parameterTypes);
                declaredMethod.setAccessible(true);
                getCurrentUser = declaredMethod;
            } catch (Throwable e) {
                try {
                    getCurrentUser = activityManager.getMethod("getCurrentUser", parameterTypes);
                } catch (Throwable ignored) {
                }
            }
        }

        userMethods = new UserMethods(sendBroadcastAsUser, userHandleOf, getCurrentUser);
    }

    /** 将包含多个反射方法的结果封装起来 */
    public static final class UserMethods {
        public final Method sendMethod;
        public final Method ofMethod;
        public final Method currentUserMethod;

        public UserMethods(Method sendMethod, Method ofMethod, Method currentUserMethod) {
            this.sendMethod = sendMethod;
            this.ofMethod = ofMethod;
            this.currentUserMethod = currentUserMethod;
        }
    }

    /**
     * 发送广播到指定用户。如果跨用户方式失败则回退普通广播。
     *
     * @param context {@link Context}
     * @param intent {@link Intent}
     * @param userId 目标用户 ID
     * @return true 表示以指定用户发送广播，否则为普通广播兜底
     */
    public static boolean sendBroadcastSafe(Context context, Intent intent, int userId) {
        UserMethods methods = userMethods;
        // Both methods must be resolved and userId non-negative, so with userId -1 the call goes
        // straight to the plain broadcast.
        if (methods.sendMethod != null && methods.ofMethod != null && userId >= 0) {
            try {
                // of builds the UserHandle for userId, and sendBroadcastAsUser is then invoked on
                // context with the intent and that handle.
                Object userHandle = methods.ofMethod.invoke(null, userId);
                methods.sendMethod.invoke(context, intent, userHandle);
                return true;
            } catch (Throwable ignored) {
                // Any Throwable from either reflective call, including the wrapped exception of
                // the invoked method, is logged and the call falls back.
                AppUtils.logMessage("跨用户广播失败，回退当前用户: " + ignored);
            }
        }
        // 回退普通广播
        context.sendBroadcast(intent);
        return false;
    }
}
