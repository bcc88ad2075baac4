/*
 * Easing curve contract: in, out and in-out variants each map elapsed time over a duration onto a
 * start/end range.
 */
package com.welmelin.welmelin.imageedit.util;

public interface Easing {
    public double easeOut(double time, double start, double end, double duration);
    public double easeIn(double time, double start, double end, double duration);
    public double easeInOut(double time, double start, double end, double duration);
}
