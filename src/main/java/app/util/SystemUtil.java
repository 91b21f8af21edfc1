/*
 * Static helpers for system-level work: shell command strings that grant the app permissions, a
 * seconds-to-text formatter, launching a vendor ADB settings screen, a background access check,
 * listing removable storage volumes, and reading SD card mount details from the mount command. The
 * helpers share no state of their own. getMountInfo relies on AppUtils.getSdcardUuid, and the
 * asynchronous helpers hand their work to a new thread or to SafeRunner.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import app.calverel.DispatchConsumer;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * 系统实用工具类。
 * 提供存储卷、挂载信息、授权命令和通用UI工具等功能。
 */
public final class SystemUtil {

    /**
     * 系统授权命令。
     */
    public static String[] getGrantCommands() {
        // The Android user id is the uid divided by the per-user range of 100000; for example, uid
        // 1010123 gives user 10.
        int userId = android.os.Process.myUid() / 100000;
        // Each string is one shell command for the same user: the first sets an app op, and the
        // other three each grant one permission.
        return new String[]{
                "appops set --user " + android.os.Process.myUid() / 100000 + " com.elreto.diplus PROJECT_MEDIA allow",
                android.support.v4.media.a.h("pm grant --user ", userId, " com.elreto.diplus android.permission.READ_LOGS"),
                android.support.v4.media.a.h("pm grant --user ", userId,
                        " com.elreto.diplus android.permission.WRITE_SECURE_SETTINGS"),
                android.support.v4.media.a.h("pm grant --user ", userId,
                        " com.elreto.diplus android.permission.ACCESS_BACKGROUND_LOCATION"),
        };
    }

    /**
     * 格式化持续时间为人类可读的字符串。
     *
     * 将秒数转换为可读的时间描述,如:"5分钟"、"1小时30分钟"等。
     *
     * @param context 用于获取字符串资源的Context
     * @param duration 持续时间(秒)
     * @return 格式化后的时间字符串
     */
    public static String formatDuration(Context context, long duration) {
        // Only the two largest units are shown and smaller ones are dropped. For example, 45 gives
        // 45 seconds, 125 gives 2 minutes 5 seconds, 3720 gives 1 hour 2 minutes, and 90000 gives
        // 1 day with the hours dropped.
        if (duration < 60) {
            return duration + context.getString(R.string.second);

        } else if (duration < 60 * 60) {
            long second = duration % 60;
            if (second > 0) {
                return duration / 60 + context.getString(R.string.minute) + second + context.getString(R.string.second);
            }
            return duration / 60 + context.getString(R.string.minute);

        } else if (duration < 24 * 60 * 60) {
            long minute = duration / 60 % 60;
            if (minute > 0) {
                return duration / 60 / 60 + context.getString(R.string.hour) + minute + context.getString(R.string.minute);
            }
            return duration / 60 / 60 + context.getString(R.string.hour);

        } else {
            return duration / 60 / 60 / 24 + context.getString(R.string.day);
        }
    }

    /**
     * 比亚迪车机上打开ADB调试的设置界面。
     *
     * @param context 用于启动Activity的Context
     */
    public static void openAdbSettings(Context context) {
        // Explicit component launch. startActivity throws ActivityNotFoundException where that
        // settings app is not installed.
        context.startActivity(new Intent().setAction(Intent.ACTION_MAIN)
                .setClassName("com.byd.byddevelopmenttools", "com.byd.byddevelopmenttools.ADBSettingsActivity")
        );
    }

    /**
     * 在后台线程中执行检查，结果通过回调返回。
     *
     * @param activity 用于回调的Activity
     * @param callback 检查结果回调
     */
    public static void checkAccessAsync(Activity activity, Consumer<Boolean> callback) {
        // The check runs on a new thread, and its result is passed on through a DispatchConsumer
        // that wraps the activity and the callback.
        new Thread(new androidx.camera.core.impl.d_2(new DispatchConsumer(2, activity, callback), 23)).start();
    }

    /**
     * 挂载信息，包含设备名、文件系统类型和挂载状态。
     */
    public static final class MountInfo {

        public String deviceName;

        public String fileSystemType;
        /**
         * False on a new instance, and getMountInfo returns it unchanged when no mount line
         * matches.
         */
        public boolean mounted;
    }

    /**
     * Returns one TextPair per non-primary volume. first is /storage/<uuid>, and second is the
     * description followed by the uuid and a label in parentheses, so two cards with the same
     * description stay distinguishable. The list type is raw, but its elements are TextPair.
     */
    public static ArrayList getExternalStorageVolumes(Context serviceContext, Context labelContext) {
        //  确保传入的 serviceContext 不为空
        if (serviceContext == null) {
            throw new IllegalArgumentException("serviceContext == null");
        }

        //  如果 labelContext 未传入，退回使用 serviceContext
        if (labelContext == null) {
            labelContext = serviceContext;
        }

        //  通过 serviceContext 获取系统服务
        StorageManager storageManager = (StorageManager) serviceContext.getSystemService(Context.STORAGE_SERVICE);

        // 获取所有存储卷
        List<StorageVolume> volumes = storageManager.getStorageVolumes();

        //  非主存储卷列表
        ArrayList<TextPair> mSDCardList = new ArrayList<>();

        //  返回结果
        ArrayList<TextPair> listResult = new ArrayList<>();

        for (StorageVolume volume : volumes) {
            // 跳过主存储卷（通常是内置存储）
            if (volume.isPrimary()) {
                continue;
            }

            String uuid = volume.getUuid();

            TextPair sdCard = new TextPair();
            sdCard.first = "/storage/" + uuid;
            String description = volume.getDescription(labelContext); //  获取可读SD卡名称
            sdCard.second = description + "(" + uuid + " " + labelContext.getString(R.string.replace_reset) + ")";  //  这里是为了防止可读名称重复。
            mSDCardList.add(sdCard);

        }

        for (TextPair sdCard : mSDCardList) listResult.add(sdCard);

        return listResult;
    }

    /**
     * 通知UI状态变化。
     *
     * @param context 用于获取主线程的Context
     * @param running 是否正在运行
     */
    public static void notifyStatus(Context context, boolean running) {
        SafeRunner.runQuietly(new androidx.navigation.ui.c_2(context, running));
    }

    public static MountInfo getMountInfo() {

        //  获取Uuid
        String uuid = AppUtils.getSdcardUuid();

        // The literal string "null" from getSdcardUuid means there is no card, so an empty
        // MountInfo with mounted false is returned.
        if ("null".equals(uuid)) {
            return new MountInfo();
        }

        //  SD 卡在 /mnt/media_rw 下的挂载目录
        File sdCardModel2 = new File("/mnt/media_rw/" + uuid);

        MountInfo mountInfo = new MountInfo();

        //  解析 mount 命令的输出，每行形如：<设备> <挂载点> [type] <文件系统> <选项> ...
        try {
            Process vold = Runtime.getRuntime().exec("mount");
            io.netty.util.internal.a.s(vold, TimeUnit.SECONDS);

            try (BufferedReader br = new BufferedReader(new InputStreamReader(vold.getInputStream()))) {
                String str;
                lbQuit:
                while ((str = br.readLine()) != null) {
                    String[] result = str.split("\\s+");

                    // The loop stops one token short of the end, so result[i + 1] always exists.
                    // The root "/" is never taken as a match.
                    for (int i = 0; i < result.length - 1; i++) {
                        //  通过file的获得的sd卡绝对路径和用遍历方法得到的绝对路径比较。
                        if (!result[i].equals("/") && sdCardModel2.getAbsolutePath().equals(result[i])) {
                            // The device name is the last path part of the first token; for
                            // example, /dev/block/vold/public:8,1 gives public:8,1.
                            String[] deviceId = result[0].split("/");
                            mountInfo.deviceName = deviceId[deviceId.length - 1];
                            String tmpFormat;
                            //  挂载点之后若为 "type"，文件系统类型在其后一位，否则紧跟在挂载点之后
                            if ("type".equals(result[i + 1])) {
                                tmpFormat = result[i + 2];
                            } else {
                                tmpFormat = result[i + 1];
                            }
                            //  Linux 下 FAT32 文件系统显示为 vfat
                            mountInfo.fileSystemType = "vfat".equals(tmpFormat) ? "FAT32" : tmpFormat.toUpperCase();
                            mountInfo.mounted = true;
                            // Stops at the first matching line and leaves both loops.
                            break lbQuit;
                        }
                    }
                }
                vold.destroy();
            }
        } catch (IOException e) {
            // Only IOException is caught. When it occurs, the fields keep whatever had already
            // been set.
            AppUtils.logError(e);
        }
        return mountInfo;
    }
}
