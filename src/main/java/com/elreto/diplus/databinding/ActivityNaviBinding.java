/*
 * A ViewBinding without fields or inflate and bind factories; getRoot is its only member.
 */
package com.elreto.diplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityNaviBinding implements ViewBinding {
    @Override
    @NonNull
    public final View getRoot() {
        return null;
    }
}
