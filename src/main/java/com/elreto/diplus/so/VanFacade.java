/*
 * Forwards each call to one VanS instance, filling in fixed arguments for queryBan2 and a false
 * final flag for startRun.
 */
package com.elreto.diplus.so;

import android.content.ContentResolver;

public final class VanFacade {
    public final VanS vanService = new VanS();

    static {
        // Reading NativeLoader.loaded initializes that class before this one is used; a set flag
        // is then cleared.
        if (NativeLoader.loaded) {
            NativeLoader.loaded = false;
        }
    }

    public final int queryBan2() {
        return vanService.ban2("2", "0", "true", "1", "87600");
    }

    public final String getBan2Info() {
        return vanService.getban2();
    }

    public final String getSim() {
        return vanService.getsim();
    }

    public final String getVin() {
        return vanService.getvin();
    }

    public final void applyKpu(int level) {
        vanService.kpu(level);
    }

    public final void startRun(String ip, String port, String deviceId, String carId) {
        vanService.run(ip, port, deviceId, carId, false);
    }

    public final void syncWithResolver(String pkg, ContentResolver cr, String uri) {
        vanService.tq(pkg, cr, uri);
    }
}
