/*
 * Single-method callback passed to IVPD.init; @Keep preserves setII through code shrinking.
 */
package com.elreto.plugin;

import androidx.annotation.Keep;

public interface IVPDCallback {

    @Keep
    int setII(int i1, int i2, int i3);

}
