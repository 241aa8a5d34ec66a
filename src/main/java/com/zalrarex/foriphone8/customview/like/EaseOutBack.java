/*
 * Maps elapsed time to an ease-out-back value that runs from begin to end over duration,
 * overshooting end before settling on it.
 */
package com.zalrarex.foriphone8.customview.like;

public class EaseOutBack {
    private final long duration;
    private final float begin, change;
    private final float s = 1.70158f;

    /**
     * @param duration Chu kì
     * @param begin    Khoảng cách đầu
     * @param end      Khoảng cách cuối
     */
    public EaseOutBack(long duration, float begin, float end) {
        this.duration = duration;
        this.begin = begin;
        change = end - begin;
    }

    public static EaseOutBack newInstance(long duration, float begin, float end) {
        return new EaseOutBack(duration, begin, end);
    }

    public float getCoordinateYFromTime(float time) {
        time = (time / duration) - 1;
        // Begin 0, end 100, duration 1000: time 0 gives 0, time 500 (t = -0.5) gives about 108.8,
        // and time 1000 gives exactly 100.
        return change * (time * time * ((s + 1) * time + s) + 1) + begin;
    }
}
