/*
 * Lists the five outcomes a built-in map switch attempt can report.
 */
package com.elreto.diplus.navigation;

public enum BuiltinMapSwitch$Result {
    UNSUPPORTED,
    ALREADY_SELECTED,
    VERIFIED,
    UNCONFIRMED,
    FAILED
}
