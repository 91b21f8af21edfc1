/*
 * Holds one process-wide set of active file paths together with the lock object that guards it.
 */
package app.storage;

import android.util.ArraySet;

public final class FileRegistry {

    // 字段（非静态）
    public final ArraySet<String> activeFiles = new ArraySet<>();
    public final Object lock = new Object();

    public static final class Holder {
        // INSTANCE 是一个 final 静态变量，表示这个类的唯一实例。它通过直接在静态内部类 Holder 中创建而实现懒加载
        public static final FileRegistry INSTANCE = new FileRegistry();
    }

    public FileRegistry() {
        // Holder builds the instance while INSTANCE is still null; any later construction throws.
        if (Holder.INSTANCE != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }
}
