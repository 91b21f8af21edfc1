package android.hardware;

import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener a device tells when a value it keeps changes.
 */
public interface IBYDAutoListener {
    void onDataEventChanged(int featureId, BYDAutoEventValue value);

    default void onDataChanged(IBYDAutoEvent event) {
    }

    default void onError(int code, String message) {
    }
}
