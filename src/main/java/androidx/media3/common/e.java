package androidx.media3.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.bydauto.BYDAutoEventValue;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.byd.EventIds;

import com.elreto.diplus.display.instrument.InstrumentLink;
import com.elreto.diplus.display.theme.KzbThemeUpload;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.safe.SafeRunner;

import app.util.AppUtils;

import java.io.IOException;
import java.net.Socket;

/**
 * App code (a kind-switch class that an optimizer placed in this library package). Kinds 0 to 29
 * are the per-platform feature-id reads that {@link EventIds} pairs as primary and fallback; the
 * code names no value for any of them, so each reads as the SDK's "no value" marker (a feature id
 * no device reports) rather than a made-up id. Kinds 15 to 18 are the theme editor's upload
 * connectors (save, load, upload, baseline): each opens a socket to the instrument's service port
 * over the instrument link. As a result task (the web bridge's getAppVersionName and
 * getAppVersion), kind 1 gives this app's version name and kind 2 its version code. Kinds 13
 * and 14 serve the XiaoDi settings' command entries; kind 12 is the test screen's "calc alarm" entry.
 */
public final class e implements EventIds.ValueSource, KzbThemeUpload.SocketConnector, SafeRunner.ResultTask,
        EditTextPreference.OnBindEditTextListener, Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    public final int kind;

    public e(int kind) {
        this.kind = kind;
    }

    @Override
    public Socket connect() throws IOException {
        // The instrument's service port, as the cast and service code use it.
        return InstrumentLink.connect(31707, 2000);
    }

    @Override
    public int getFeatureId() {
        return BYDAutoEventValue.NO_VALUE;
    }

    /** Kind 13: the XiaoDi command delay field takes digits only. */
    @Override
    public void onBindEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Kind 14: a listed custom XiaoDi command is not persisted by its preference; commands are
     * stored only through the fragment's add entry.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Kind 12: the same lookup the activity makes, through the current logic client; failures are
     * swallowed and the click is not reported as handled, like its charging sibling.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Nothing in this program recomputes alarm records: the closest is the record recompute command.
        try {
            LogicServiceClient.instance.resolveName("迪加重算充电记录");
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public Object call() throws PackageManager.NameNotFoundException {
        Context context = AppUtils.getAppContext(null);
        android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (kind == 2) {
            return info.versionCode;
        }
        return info.versionName;
    }
}
