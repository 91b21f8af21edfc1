/*
 * Builds lists of directory paths where normal and alarm recordings are looked for. It also holds
 * three helpers for the service: a caller signature check, a vehicle power check and a one-time
 * copy of legacy runtime data. getAlarmVideoDirs starts with internal AlarmVideo paths. It then
 * appends per-camera Recorder/Normal paths under the SD and USB roots through addStorageDirs, or
 * under each reported external volume through addRecorderDirs. Both appenders use the same mapping
 * from recorder type to subfolder and change the caller's list in place.
 */
package app.recorder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Binder;

import androidx.camera.camera2.internal.v_2;
import androidx.camera.core.f_2;

import com.elreto.diplus.service.ThjrService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.AppUtils;
import app.util.DeviceFeatures;
import app.util.SystemUtil;
import app.util.TextPair;

import app.dispatch2.StoragePaths;

/**
 * 录像目录与报警录像目录的收集（外置 SD/USB、内置路径、Normal/AlarmVideo 等），
 * 以及旧业务目录迁移、附加应用调用者签名校验、车辆上电检查。
 */
public final class RecordDirs {

    // 追加外置存储（SD/USB）下的录像目录
    public static void addStorageDirs(
            final ArrayList<String> mContainer,
            final File indexRoot,
            final int recorderType,
            final String diskType) {
        // 外置存储文件夹的UUID
        final String uuid = "sd".equals(diskType)
                ? AppUtils.getSdcardUuid() : AppUtils.getUsbotgUuid();
        // A usable UUID must be non-null, non-blank and not the literal text "null"; otherwise the
        // caller's index root is used.
        boolean useTarget = uuid != null && !isBlank(uuid) && !"null".equals(uuid)
                && !"null".equals(uuid);

        String targetRoot;
        if (useTarget) {
            // 外置存储的目录
            targetRoot = v_2.a("/storage/", uuid);
        } else {
            // 无可用 UUID 时使用传入的目录
            targetRoot = indexRoot.getPath();
        }

        File targetRootDir = new File(targetRoot);
        // If the chosen root is missing or is not a directory, the list is left untouched.
        if (!targetRootDir.exists() || !targetRootDir.isDirectory()) return;

        if (targetRoot != null && isBlank(targetRoot)) return;
        // Type 0 maps to A, 1 to R plus the shared Normal folder, 2 to L, and any other value to O
        // plus S. For example, root /mnt/usb with type 1 adds /mnt/usb/Recorder/Normal/ and then
        // /mnt/usb/Recorder/Normal/R/.
        if (recorderType == 0) {
            targetRoot += "/Recorder/Normal/A/";
        } else if (recorderType == 1) {
            String segs = targetRoot + "/Recorder/Normal/";
            if (!mContainer.contains(segs)) mContainer.add(segs);
            targetRoot += "/Recorder/Normal/R/";
        } else if (recorderType == 2) {
            targetRoot += "/Recorder/Normal/L/";
        } else {
            String segs = targetRoot + "/Recorder/Normal/S/";
            if (!mContainer.contains(segs)) mContainer.add(segs);
            targetRoot += "/Recorder/Normal/O/";
        }

        // The contains checks stop this method from adding a path twice, for example when SD and
        // USB both fall back to the same root.
        if (!mContainer.contains(targetRoot)) mContainer.add(targetRoot);
    }

    /**
     * Uses the same type-to-folder mapping as addStorageDirs, but with no existence check and no
     * duplicate check, so a volume listed twice yields repeated entries.
     */
    public static void addRecorderDirs(ArrayList<String> mContainer, String dir, int recorderType) {

        if (dir == null || isBlank(dir)) return;
        if (recorderType == 0) {
            dir += "/Recorder/Normal/A/";
        } else if (recorderType == 1) {
            String segs = dir + "/Recorder/Normal/";
            mContainer.add(segs);
            dir += "/Recorder/Normal/R/";
        } else if (recorderType == 2) {
            dir += "/Recorder/Normal/L/";
        } else {
            String segs = dir + "/Recorder/Normal/S/";
            mContainer.add(segs);
            dir += "/Recorder/Normal/O/";
        }

        mContainer.add(dir);
    }

    public static ArrayList<String> getAlarmVideoDirs(Context context, Context storageContext, int path, StoragePaths storagePaths) {

        ArrayList<String> mContainer = new ArrayList<>();

        // Without StoragePaths, the alarm folders sit under /sdcard and external volumes come from
        // SystemUtil instead of the fixed SD and USB roots.
        String onlyPath = storagePaths == null ? "/sdcard" : storagePaths.rootDir.getPath();
        boolean usePoints = storagePaths != null;

        String one;
        // Type 0 also adds the AlarmVideo parent, and the last branch also adds S. For example,
        // path 3 without StoragePaths gives /sdcard/AlarmVideo/S/ and then /sdcard/AlarmVideo/O/.
        if (path == 0) {
            mContainer.add(onlyPath + "/AlarmVideo/");
            one = onlyPath + "/AlarmVideo/A/";
        } else if (path == 1) {
            one = f_2.a(onlyPath).append("/AlarmVideo/R/").toString();
        } else if (path == 2) {
            one = f_2.a(onlyPath).append("/AlarmVideo/L/").toString();
        } else {
            mContainer.add(onlyPath + "/AlarmVideo/S/");
            one = onlyPath + "/AlarmVideo/O/";
        }
        mContainer.add(one);

        if (usePoints) {
            // 外置 SD 卡
            addStorageDirs(mContainer, StoragePaths.getSdcardDir(), path, "sd");
            // 外置 USB
            addStorageDirs(mContainer, StoragePaths.getUsbDir(), path, "usb");
        } else {
            // Any failure while listing volumes is logged and swallowed, so the caller still gets
            // the internal alarm paths.
            try {
                List<TextPair> volumeList = SystemUtil.getExternalStorageVolumes(storageContext, context);
                for (TextPair item : volumeList) {
                    addRecorderDirs(mContainer, item.first, path);
                }
            } catch (Throwable e) {
                //获取外置存储目录失败
                AppUtils.logError(e);
                AppUtils.logMessage("HTTP录像外置目录读取失败:" + e.getClass().getName() + ":" + e.getMessage());
            }

        }

        return mContainer;
    }

    /**
     * Throws SecurityException unless the Binder caller has this process's own UID, or every
     * package sharing the caller's UID has exactly one signing certificate that DeviceFeatures
     * accepts. It must run while handling an incoming Binder call; elsewhere getCallingUid returns
     * this process's UID and the check passes at once.
     */
    public static void verifyCallerSignature(ThjrService service) {
        int callingUid = Binder.getCallingUid();
        if (callingUid == android.os.Process.myUid()) {
            return;
        }

        PackageManager thjrpack = service.getPackageManager();
        String[] packages = thjrpack.getPackagesForUid(callingUid);
        if (packages == null || packages.length <= 0) {
            throw new SecurityException("未知的附加应用调用者");
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // One untrusted package among several sharing the UID rejects the whole call.
            for (String packagename : packages) {
                PackageInfo packageInfo = thjrpack.getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
                if (packageInfo.signatures == null || packageInfo.signatures.length != 1) {
                    throw new SecurityException("附加应用签名不受信任");
                }
                ByteArrayInputStream input = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
                final Certificate c = factory.generateCertificate(input);
                if (!DeviceFeatures.isTrustedCertificate(c)) {
                    throw new SecurityException("附加应用签名不受信任");
                }
            }
        } catch (Exception error) {
            // Lookup and parsing errors, and the SecurityExceptions thrown above, all end up
            // wrapped in one SecurityException.
            throw new SecurityException("附加应用签名不受信任", error);
        }
    }

    /**
     * Only power levels 1 and 2 count as powered on. Any other level, or any error reaching the
     * body device, returns false and is logged as a refusal to start.
     */
    public static boolean isVehiclePoweredOn(Context context) {
        try {
            BYDAutoBodyworkDevice device = BYDAutoBodyworkDevice.getInstance(context);
            int level = device.getPowerLevel();
            return level == 1 || level == 2;
        } catch (Throwable error) {
            android.util.Log.w("SignedHost", "无法确认车辆上电，停止启动", error);
            return false;
        }
    }

    // 字符串为空或仅由空白字符组成
    private static boolean isBlank(String segs) {
        // Walks by code point so a surrogate pair is tested as one character. An empty string
        // counts as blank, and the string must not be null.
        int length = segs.length();
        int index = 0;
        while (index < length) {
            int codePoint = segs.codePointAt(index);
            if (!Character.isWhitespace(codePoint)) return false;
            index += Character.charCount(codePoint);
        }
        return true;
    }

    /**
     * Narrower than isBlank: only these four characters count, not other Unicode whitespace.
     */
    public static boolean isBlankChar(char c) {
        // 包含：空格(' ')、制表符('\t')、回车('\r')、换行('\n')
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }


    /**
     * Copies the legacy runtime directory into the current one once, using config_M.dat as the
     * marker. Returns false when the target already has the marker or the source lacks it, and
     * true after a verified copy. Throws IOException on any failure.
     */
    public static boolean migrateLegacyData(File oldRuntimeDir, File currentRuntimeDir) throws IOException {
        File currentMainConfig = new File(currentRuntimeDir, "config_M.dat");
        if (currentMainConfig.exists()) return false; // 已迁移，跳过；
        if (!new File(oldRuntimeDir, "config_M.dat").isFile()) return false; // 旧数据不存在，无需迁移



        // 创建当前用户目录
        if (!currentRuntimeDir.isDirectory() && !currentRuntimeDir.mkdirs()) {
            throw new IOException(android.support.v4.media.a.k("无法创建当前用户业务目录: ", currentRuntimeDir));
        }

        // 执行复制（旧目录 → 新位置）
        List<String> cpCommand = Collections.unmodifiableList(Arrays.asList("/system/bin/cp", "-R", "-f", new File(oldRuntimeDir, ".").getPath(), currentRuntimeDir.getPath()));
        // Copying old/. puts the directory's contents, hidden files included, into the target
        // rather than nesting the old folder inside it. Stderr is merged so that one stream holds
        // all messages.
        Process process = new ProcessBuilder(cpCommand).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buf = new byte[1024];
            int n;
            // The stream is read to its end so cp never blocks on a full pipe, but only the first
            // 4096 bytes are kept for the error message.
            while ((n = in.read(buf)) != -1) {
                if (output.size() < 4096) {
                    output.write(buf, 0, Math.min(n, 4096 - output.size()));
                }
            }
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("复制旧业务目录失败: " + new String(output.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IOException("复制旧业务目录被中断", e);
        }

                // 验证至少主配置文件可读
        if (!currentMainConfig.isFile() || !currentMainConfig.canRead()) {
            // A zero exit code is not trusted alone; the copied main config must also exist and be
            // readable.
            throw new IOException(android.support.v4.media.a.k("迁移后主配置不可读: ", currentMainConfig));
        }
        return true; // 迁移成功
    }
}
