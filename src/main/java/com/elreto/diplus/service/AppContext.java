/*
 * A ControlContext that also serves as the ServiceContext, built from the same base context and
 * package name.
 */
package com.elreto.diplus.service;

import android.content.Context;

public class AppContext extends ControlContext implements ServiceContext {
    public AppContext(Context base, String packageName) {
        super(base, packageName);
    }
}
