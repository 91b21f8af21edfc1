/*
 * Packs a target object and a kind code into one callback that can act as a void task, a result
 * task or an OkHttp event-listener factory. Which method the caller invokes decides the action:
 * call() prunes a cache directory, create() hands back the target as the listener, and run() picks
 * a release, close, shutdown or delete step by kind. The target's runtime type must match the
 * chosen action, otherwise the cast throws ClassCastException.
 */
package app.storage;

import androidx.media3.transformer.InAppMuxer;
import androidx.media3.transformer.Muxer;

import app.peltezo.AlignedFileWriter;
import app.config.StorageConfig;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.media.DipStream2Mp4;
import com.elreto.media.SegmentWriter;
import net.NettyClient;

import io.netty.channel.Channel;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

public final class ActionTask implements SafeRunner.VoidTask, SafeRunner.ResultTask, EventListener.Factory {
    /**
     * Selects the run() branch; values 0 to 5 and 7 have their own cases, and any other value, 6
     * included, treats target as a Netty Channel.
     */
    public final int kind;
    public final Object target;

    public ActionTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final Object call() {
        return clearOldVpdCaches((StorageConfig) target);
    }

    /**
     * Returns the highest numeric id among vpd-<id>.dex files under baseDir/vpd and, when it is
     * above zero, deletes every other regular file in that directory, not only older vpd files;
     * returns 0 and deletes nothing when the directory is absent, unlistable or holds no positive
     * id.
     */
    private int clearOldVpdCaches(StorageConfig storageConfig) {
        File baseDir = storageConfig.baseDir;
        if (baseDir == null) {
            baseDir = storageConfig.context.getFilesDir();
        }

        // 构建vpd目录路径
        File vpdDir = new File(baseDir, "vpd");
        int maxId = 0;

        // 检查vpd目录是否存在
        if (!vpdDir.exists() || !vpdDir.isDirectory()) {
            return maxId;
        }

        // 获取目录中的所有文件
        File[] files = vpdDir.listFiles();
        if (files == null) {
            return maxId;
        }

        // 查找最大的vpd-id.dex文件的id值
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".dex")) {
                String fileName = file.getName();
                if (fileName.startsWith("vpd-")) {
                    // 提取id部分 vpd-定义长度为4
                    String idStr = fileName.substring(4, fileName.length() - 4);
                    // For vpd-12.dex the substring is 12; a middle part that isn't a number makes
                    // parseInt throw NumberFormatException out of call().
                    int id = Integer.parseInt(idStr);
                    if (id > maxId) {
                        maxId = id;
                    }
                }
            }
        }

        if (maxId > 0) {
            // 构建要保留的最新文件名
            String latestFileName = "vpd-" + maxId + ".dex";

            // 删除除最新文件外的所有文件
            for (File file : files) {
                if (file.isFile() && !file.getName().equals(latestFileName)) {
                    file.delete();
                }
            }
        }
        return maxId;
    }

    @Override
    public final EventListener create(Call call) {
        // Every call gets the same listener instance held in target.
        return (EventListener) target;
    }


    @Override
    public final void run() throws Muxer.MuxerException, IOException {
        switch (kind) {
            case 0:
                ((InAppMuxer) target).release(true);
                return;
            case 1:
                ((File[]) target)[0].delete();
                return;
            case 2:
                DipStream2Mp4 self2 = (DipStream2Mp4) target;
                new File(self2.sourcePath).delete();
                return;
            case 3:
                SegmentWriter self3 = (SegmentWriter) target;
                new File(self3.tempPath).delete();
                return;
            case 4:
                Mp4Muxer self4 = (Mp4Muxer) target;
                new File(self4.outputPath).delete();
                return;
            case 5:
                ((AlignedFileWriter) target).close();
                return;
            case 7:
                NettyClient self = (NettyClient) target;
                // The null and isShutdown checks let this branch run before the group exists or
                // more than once without another shutdown request.
                if (self.eventLoopGroup != null && !self.eventLoopGroup.isShutdown()) {
                    self.eventLoopGroup.shutdownGracefully();
                }
                return;
            default:
                ((Channel) target).close();
        }
    }
}
