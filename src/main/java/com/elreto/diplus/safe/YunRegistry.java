package com.elreto.diplus.safe;

import android.hardware.bydauto.yun.BYDAutoYunDevice;

/** The yun device of a data model and the listener the model keeps on it. */
public final class YunRegistry {
    public final DiplusBYDDataByApi host;
    public final BYDAutoYunDevice yunDevice;
    public final android.hardware.IBYDAutoListener yunListener;

    public YunRegistry(DiplusBYDDataByApi host) {
        this.host = host;
        this.yunDevice = BYDAutoYunDevice.getInstance(host.context);
        this.yunListener = host.yunListener;
    }

    /** Registers the model's yun listener on the device. */
    public void attach() {
        yunDevice.registerListener(yunListener);
    }
}
