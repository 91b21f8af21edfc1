/*
 * Plugin contract that passes Bundle arguments and results through invoke, keyed by a method name.
 */
package com.elreto.plugin;

import android.content.Context;
import android.os.Bundle;

public interface HostPlugin {
    int API_VERSION = 1;

    boolean initialize(Context context, int hostApiVersion);

    Bundle invoke(String method, Bundle args);

    void release();
}
