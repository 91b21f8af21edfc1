/*
 * Wraps a base context and records a package name that callers read from the public field.
 */
package com.elreto.diplus.service;

import android.content.Context;
import android.content.ContextWrapper;

public class ControlContext extends ContextWrapper {
    public final String packageName;

    public ControlContext(Context base, String packageName) {
        super(base);
        this.packageName = packageName;
    }
}
