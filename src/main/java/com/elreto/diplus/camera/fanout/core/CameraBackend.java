/*
 * Names the two camera backends a caller can select between.
 */
package com.elreto.diplus.camera.fanout.core;

public enum CameraBackend {
    ANDROID_LEGACY,
    BYD_AVM
}
