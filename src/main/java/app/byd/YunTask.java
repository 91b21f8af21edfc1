/*
 * SafeRunner.VoidTask that acts on a YunRegistry according to mode. It can read one value from the
 * Yun device and replay it to the registry's listener, attach the registry, or unregister that
 * listener.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.yun.BYDAutoYunDevice;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.YunRegistry;

/* 云设备后台任务: 读取数据并转给监听、挂接或注销监听 */
public final class YunTask implements SafeRunner.VoidTask {
    public final int mode; public final YunRegistry registry;
    public YunTask(YunRegistry registry, int mode) { this.registry = registry; this.mode = mode; }
    @Override public void run() {
        switch (mode) {
            // Mode 0 builds a fresh event value holding only the read buffer and delivers it under
            // the id it was read with, as if the device had sent it. Any mode other than 0 or 1
            // unregisters the listener.
            case 0: BYDAutoEventValue value = new BYDAutoEventValue(); value.bufferDataValue = registry.yunDevice.get(new int[]{-1728053243}, byte[].class).bufferDataValue; registry.yunListener.onDataEventChanged(-1728053243, value); break;
            case 1: registry.attach(); break;
            default: BYDAutoYunDevice.getInstance(registry.host.context).unregisterListener(registry.yunListener); break;
        }
    }
}
