/*
 * Cubic easing: each curve returns start plus end scaled by a cubic of time/duration, so end acts
 * as the total change added to start.
 */
package com.welmelin.welmelin.imageedit.util;

public class Cubic implements Easing {
    @Override
    public double easeOut(double time, double start, double end, double duration) {
        return end*((time=time/duration-1)*time*time + 1) + start;
    }

    @Override
    public double easeIn(double time, double start, double end, double duration) {
        return end*(time/=duration)*time*time + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        // At half duration t reaches 1, and both branches then give start + end/2.
        return (time/=duration/2) < 1 ? end/2*time*time*time + start : end/2*((time-=2)*time*time + 2) + start;
    }
}
