/*
 * Plugin contract whose methods carry @Keep, so code shrinking keeps their names for callers that
 * look them up.
 */
package com.elreto.plugin;

import android.content.Context;

import androidx.annotation.Keep;

public interface IVPD {

    @Keep
    boolean init(Context context, IVPDCallback callback, int flags);

    @Keep
    boolean diplusXiaodi(String type);

    @Keep
    boolean diplusXiaodi(String type, boolean state);

    @Keep
    void release();
}
