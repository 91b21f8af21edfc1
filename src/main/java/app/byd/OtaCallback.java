/*
 * An OTA listener with no overrides; DiagnosticChannel registers it for its OTA route.
 */
package app.byd;

import android.hardware.bydauto.ota.AbsBYDAutoOtaListener;

public final class OtaCallback extends AbsBYDAutoOtaListener {
}
