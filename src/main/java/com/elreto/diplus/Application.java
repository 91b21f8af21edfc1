/*
 * Application subclass that, when attached, sets the app cache directory and records in AppState
 * whether the APK has exactly one signer whose X.509 certificate AppState.isTrustedCertificate
 * accepts. On create and on each configuration change it reapplies a locale stored as JSON in
 * shared preferences. It also overrides the Context permission check and enforce methods: names
 * matched by isExemptPermission are reported as granted or skip enforcement. Every URI permission
 * method, and every other permission name, goes straight to the framework.
 */
package com.elreto.diplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.util.Locale;

import common.AppState;

public final class Application extends android.app.Application {


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // cacheDir is assigned before the signature check, so it is set whatever that check's
        // outcome.
        AppState.cacheDir = new File(base.getCacheDir(), "diplus");
        boolean validSignature = false;
        try {
            // GET_SIGNING_CERTIFICATES fills signingInfo; when signingInfo is null, signers stays
            // null and the result is false.
            PackageInfo info = base.getPackageManager().getPackageInfo(base.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] signers = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            // No signer, more than one signer, or a certificate rejected by isTrustedCertificate
            // gives false, and any exception while reading or parsing is swallowed, also leaving
            // false.
            validSignature = signers != null && signers.length == 1 && AppState.isTrustedCertificate(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(signers[0].toByteArray())));
        } catch (Exception ignored) {
        }
        // Only two values are written here: 2 when the check passed, 0 otherwise.
        AppState.signatureState = validSignature ? 2 : 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applyLocale();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale();
    }

    public void applyLocale() {
        SharedPreferences sharedPreferences = getSharedPreferences("LOCALE_SP", 0);
        // A missing key yields an empty string, which Gson parses to null, so no locale is
        // applied.
        String localeJson = sharedPreferences.getString("LOCALE_SP_KEY", "");
        Locale locale = new Gson().fromJson(localeJson, Locale.class);
        // Only the first locale of the current configuration is compared; an equal locale skips
        // both the update and the write-back.
        boolean needUpdate = locale != null && !getResources().getConfiguration().getLocales().get(0).equals(locale);
        if (needUpdate) {
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(locale);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Applies the changed configuration to this Application's resources, keeping the
            // current display metrics.
            getResources().updateConfiguration(configuration, metrics);
            SharedPreferences.Editor editor = getSharedPreferences("LOCALE_SP", 0).edit();
            // Stores Gson's serialization of the same locale that was just read and applied.
            editor.putString("LOCALE_SP_KEY", new Gson().toJson(locale));
            editor.apply();
        }
    }

    // Permissions that are always reported as granted.
    public static boolean isExemptPermission(String permission) {
        // A null name counts as exempt and returns before startsWith could throw; any name
        // starting with android.permission.BYD matches here.
        if (permission == null || permission.startsWith("android.permission.BYD")) {
            return true;
        }
        if ("android.permission.DEVICE_POWER".equals(permission) || "android.hardware.camera".equals(permission)) {
            return true;
        }
        // Any other name containing BYD_ anywhere also matches, for example a name like
        // foo.BYD_BAR.
        return permission.contains("BYD_");
    }

    @Override
    public int checkCallingOrSelfPermission(String permission) {
        // Exempt names return PERMISSION_GRANTED without asking the framework; all others get the
        // normal check.
        return isExemptPermission(permission) ? PackageManager.PERMISSION_GRANTED : super.checkCallingOrSelfPermission(permission);
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        // URI checks are not filtered through isExemptPermission and pass straight to the
        // framework.
        return super.checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    @Override
    public int checkCallingPermission(String permission) {
        return isExemptPermission(permission) ? PackageManager.PERMISSION_GRANTED : super.checkCallingPermission(permission);
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return super.checkCallingUriPermission(uri, modeFlags);
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return isExemptPermission(permission) ? PackageManager.PERMISSION_GRANTED : super.checkPermission(permission, pid, uid);
    }

    @Override
    public int checkSelfPermission(String permission) {
        return isExemptPermission(permission) ? PackageManager.PERMISSION_GRANTED : super.checkSelfPermission(permission);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return super.checkUriPermission(uri, pid, uid, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        return super.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }

    @Override
    public void enforceCallingOrSelfPermission(String permission, String message) {
        // Exempt names skip enforcement entirely, so no SecurityException is thrown for them.
        if (!isExemptPermission(permission)) {
            super.enforceCallingOrSelfPermission(permission, message);
        }
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        super.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceCallingPermission(String permission, String message) {
        if (!isExemptPermission(permission)) {
            super.enforceCallingPermission(permission, message);
        }
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        super.enforceCallingUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforcePermission(String permission, int pid, int uid, String message) {
        if (!isExemptPermission(permission)) {
            super.enforcePermission(permission, pid, uid, message);
        }
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        super.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        // The read and write permission names are passed on unchanged and are not checked against
        // isExemptPermission.
        super.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }
}
