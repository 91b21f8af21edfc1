/*
 * Runnable that sends one fixed bodywork command to the given device when run, chosen by the mode
 * set at construction.
 */
package app.byd;

import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;

/* 车身后台任务: 车窗、天窗、遮阳帘 */
public final class BodyworkTask implements Runnable {
    public final int mode; /* 0=all windows,1/2=moonroof,other=sunshade */
    public final BYDAutoBodyworkDevice device;
    public BodyworkTask(BYDAutoBodyworkDevice device, int mode) { this.device = device; this.mode = mode; }
    @Override public void run() {
        // Mode 0 sets all four windows to state 2, and modes 1 and 2 send 0xfe and 0 to the
        // moonroof. Any other mode, including negatives, sends 0 to the sunshade.
        switch (mode) {
            case 0: device.setAllWindowState(2,2,2,2); break;
            case 1: device.setMoonRoofState(0xfe); break;
            case 2: device.setMoonRoofState(0x0); break;
            default: device.setSunshadeState(0); break;
        }
    }
}
