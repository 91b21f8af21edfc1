/*
 * The first value passed to scale() is returned unchanged and becomes the base; later values are
 * stretched away from it.
 */
package app.storage;

/**
 * 自动以第一帧的时间戳为基准，使时间戳进行缩放
 */
public final class TimeScaler {
    public final int factor;
    public long baseTimestamp = -1;   // 基准时间戳

    public TimeScaler(int factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("缩时倍数必须大于0");
        }
        this.factor = factor;
    }

    public final long scale(long origNanos) {
        // 首次调用时初始化基准时间戳
        if (baseTimestamp == -1) {
            baseTimestamp = origNanos;
            return origNanos;
        }
        // 计算相对于基准的时间差并缩放
        long deltaNanos = origNanos - baseTimestamp;
        // Example: factor 4 and base 1000 turn input 1250 into 1000 + 250 × 4 = 2000.
        return baseTimestamp + (deltaNanos * factor);
    }
}
