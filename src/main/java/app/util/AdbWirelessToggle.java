package app.util;

import android.content.ContentResolver;
import android.provider.Settings;

import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.safe.SafeRunner;

/**
 * Writes an ADB switch in the global settings (needs WRITE_SECURE_SETTINGS) and answers whether
 * the setting then reads the wanted value. The authorised form switches adb_enabled and refuses
 * without an authorisation key.
 */
public final class AdbWirelessToggle implements SafeRunner.ResultTask<Boolean> {
    public final ContentResolver resolver;
    public final String key;
    public final boolean value;
    public final String authKey;
    public final boolean needsAuth;

    public AdbWirelessToggle(ContentResolver resolver, String key, boolean value) {
        this.resolver = resolver;
        this.key = key;
        this.value = value;
        this.authKey = null;
        this.needsAuth = false;
    }

    public AdbWirelessToggle(ContentResolver resolver, boolean enable, String authKey) {
        this.resolver = resolver;
        this.key = Settings.Global.ADB_ENABLED;
        this.value = enable;
        this.authKey = authKey;
        this.needsAuth = true;
    }

    @Override
    public Boolean call() {
        if (needsAuth && (authKey == null || authKey.trim().isEmpty())) {
            return Boolean.FALSE;
        }
        if (AdbHelper.getSettingFlag(resolver, key) != value) {
            Settings.Global.putInt(resolver, key, value ? 1 : 0);
        }
        return AdbHelper.waitForState(() -> AdbHelper.getSettingFlag(resolver, key), value);
    }
}
