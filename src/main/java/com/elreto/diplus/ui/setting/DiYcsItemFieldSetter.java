/*
 * Writes one field of the fragment's current device, picked by an index fixed at construction, so
 * one class can back every field preference of the device editor.
 */
package com.elreto.diplus.ui.setting;

import app.util.SystemConstants;

import java.util.function.Consumer;

public final class DiYcsItemFieldSetter implements Consumer {
    public final DiYcsItemFragment fragment;
    public final int index;

    public DiYcsItemFieldSetter(DiYcsItemFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void accept(Object value) {
        // Indexes 0 to 2 take Strings, and 3 up take Booleans; index 9 and anything above 8 write
        // quickstart. The fragment's device must be non-null, which no longer holds once
        // DiYcsUnbindAction has cleared it.
        switch (this.index) {
            case 0:    // set name
                this.fragment.device.name = (String) value;
                break;
            case 1:
                this.fragment.device.address = (String) value;
                break;
            case 2:
                this.fragment.device.startApp = (String) value;
                break;
            case 3:
                this.fragment.device.isAudio = (Boolean) value;
                break;
            case 4:
                // Stored as a stream type rather than a flag: true maps to
                // SystemConstants.streamNavi and false to 0.
                this.fragment.device.audioStreamType = (Boolean) value ? SystemConstants.streamNavi : 0;
                break;
            case 5:
                this.fragment.device.changeToFullOnConnect = (Boolean) value;
                break;
            case 6:
                this.fragment.device.lightOffOnConnect = (Boolean) value;
                break;
            case 7:
                this.fragment.device.smallToMiniOnRunning = (Boolean) value;
                break;
            case 8:
                this.fragment.device.reconnectOnClose = (Boolean) value;
                break;
            default:  //quickstart
                this.fragment.device.quickstart = (Boolean) value;
                break;
        }

    }
}
