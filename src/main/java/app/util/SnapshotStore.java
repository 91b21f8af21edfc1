/*
 * Base for objects that persist their state as one text snapshot at a fixed path. Subclasses
 * supply serialize and apply. saveSnapshot serializes and writes atomically, throwing on failure,
 * while save checks the path and then hands this store to a MultiTaskRunner under
 * SafeRunner.runQuietly. A null or blank path marks a memory-only store that both save methods
 * refuse.
 */
package app.util;

import android.system.Os;

import app.camera.encoder.MultiTaskRunner;

import com.elreto.diplus.safe.SafeRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

/**
 * 快照存储抽象基类
 * 用于规则的持久化存储
 */
public abstract class SnapshotStore {
    public final String path;

    public SnapshotStore(String path) {
        this.path = path;
    }

    /** 序列化为字符串 */
    public abstract String serialize();

    /** 从字符串恢复内容 */
    public abstract void apply(String content);

    /** 保存到文件（带安全检查） */
    public final void save() {
        // The check runs before the hand-off, so a store without a path throws to the caller
        // instead of failing quietly.
        checkWritable();
        SafeRunner.runQuietly(new MultiTaskRunner(this, 8));
    }

    /** 保存快照到文件（核心逻辑） */
    public final void saveSnapshot() {
        checkWritable();
        var content = serialize();
        if (!writeFileAtomic(path, content))
            throw new IllegalStateException("快照未能写入文件: " + path);
    }

    /** 验证路径非空 */
    public final void checkWritable() {
        if (path == null || path.isBlank())
            throw new IllegalStateException("内存规则快照不能读写文件");
    }

    /** 从文件读取内容 */
    public static String readFile(String path) {
        var builder = new StringBuilder();
        try {
            var file = new File(path);
            if (file.exists()) {
                try (var reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    // Lines are concatenated without separators, so line breaks in the file are
                    // lost. A missing file or a read error gives an empty string.
                    while ((line = reader.readLine()) != null)
                        builder.append(line);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /** 原子写入文件（先写临时文件再重命名），失败时返回 false */
    public static boolean writeFileAtomic(String path, String content) {
        File tempFile = null;
        try {
            File targetFile = new File(path);
            File parentDir = targetFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                if (!parentDir.mkdirs())
                    return false;
            }

            // The temp name adds the process id, for example rules.json.tmp.1234, so different
            // processes writing the same path use different temp files. The data is synced to disk
            // before the rename replaces the target.
            tempFile = new File(path + ".tmp." + android.os.Process.myPid());
            try (FileOutputStream fos = new FileOutputStream(tempFile, false)) {
                fos.write(content.getBytes(StandardCharsets.UTF_8));
                fos.flush();
                fos.getFD().sync();
            }

            Os.rename(tempFile.getPath(), targetFile.getPath());
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            // On any failure the partial temp file is removed and false is returned. The target
            // keeps its old content, because the rename is the last step.
            if (tempFile != null && tempFile.exists())
                tempFile.delete();
            return false;
        }
    }
}
