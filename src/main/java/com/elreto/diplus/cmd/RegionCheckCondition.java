/*
 * Filter testing whether the source's current range point lies inside a fixed inclusive box, with
 * the answer optionally inverted.
 */
package com.elreto.diplus.cmd;

import signal.SignalSource;

public final class RegionCheckCondition implements ConditionContext.Filter {
    public final long minX;
    public final long maxX;
    public final long minY;
    public final long maxY;
    public final boolean invert;
    public final ConditionContext source;

    public RegionCheckCondition(ConditionContext source, long minX, long maxX, long minY, long maxY, boolean invert) {
        this.source = source;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.invert = invert;
    }

    @Override
    public final boolean test() {
        SignalSource.Range r = source.source.range();
        boolean ret;

        // A null range counts as outside, so the result is then just invert. Example: with the box
        // x 0 to 10 and y 0 to 10, the point (5, 20) is outside and gives false, or true when
        // invert is set.
        if (r != null) {
            long x = r.x;
            // Bounds are inclusive at both ends; if a minimum exceeds its maximum, no point can be
            // inside.
            if (x >= this.minX && x <= this.maxX) {
                long y = r.y;
                if (y >= this.minY && y <= this.maxY) {
                    ret = true;
                    ret = ret ^ this.invert;

                    return ret;
                }
            }
        }

        ret = false;
        ret = ret ^ this.invert;

        return ret;
    }
}
