package com.alvinix.one.mobile.ui.lottie.utils;

/**
 * Linear blends between two values at a progress from 0 to 1.
 */
public class MiscUtils {
    public static float lerp(float a, float b, float percentage) {
        return a + percentage * (b - a);
    }

    /**
     * The blend is cut to an int toward zero.
     */
    public static int lerp(int a, int b, float percentage) {
        return (int) (a + percentage * (b - a));
    }
}
