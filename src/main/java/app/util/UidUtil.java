package app.util;

/**
 * UID检查工具类
 *
 * 用于判断当前进程是否运行在应用UID而非系统UID下。
 * 系统UID包括: root(0), shell(2000), system(1000)
 */
public final class UidUtil {

    /**
     * 是否运行在应用进程中（非系统进程）
     */
    public static final boolean isAppProcess = android.os.Process.myUid() != 0 && android.os.Process.myUid() != 2000
            && android.os.Process.myUid() != 1000;
}
