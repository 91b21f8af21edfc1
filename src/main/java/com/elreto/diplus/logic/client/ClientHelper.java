package com.elreto.diplus.logic.client;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

import app.display.BydCallTask;
import files.FileTask;

import java.io.File;

//客户端辅助功能，检查主服务是否可用
public final class ClientHelper {
    public static boolean isServiceReady() {
        LogicServiceClient client = LogicServiceClient.current;
        String id = null;
        if (client != null) {
            boolean connected;
            // The field is read while holding the client's monitor; the data service itself is
            // fetched again outside that lock.
            synchronized (client) {
                connected = client.dataService != null;
            }
            if (connected) {
                DiplusDataService remote = client.getDataService();
                if (remote != null) {
                    id = (String) SafeRunner.callOrDefault(new BydCallTask(remote, 7), null);
                }
            }
        }
        // A null or whitespace-only answer counts as not ready.
        return id != null && !isBlank(id);
    }

    public static boolean isNonEmptyFile(File file) {
        // The cheap local checks run first, so FileTask runs only for a regular file with a
        // non-zero length; a failing task counts as false.
        return file != null && file.isFile() && file.length() > 0L
                && SafeRunner.callOrDefault(new FileTask(file, 1), Boolean.FALSE);
    }

    // Empty or made only of whitespace code points
    private static boolean isBlank(String text) {
        int length = text.length();
        for (int i = 0; i < length; ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) return false;
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
