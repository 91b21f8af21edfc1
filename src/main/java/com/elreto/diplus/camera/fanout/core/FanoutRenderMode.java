/*
 * Maps an int or string setting to a render mode: only 1, or the text "1" after trimming, gives
 * WORKER_THREAD.
 */
package com.elreto.diplus.camera.fanout.core;

public enum FanoutRenderMode {
    DIRECT,
    WORKER_THREAD;

    public static FanoutRenderMode parse(int source) {
        return source == 1 ? WORKER_THREAD : DIRECT;
    }

    public static FanoutRenderMode parse(String source) {
        return parse(source != null && "1".equals(source.trim()) ? 1 : 0);
    }
}
