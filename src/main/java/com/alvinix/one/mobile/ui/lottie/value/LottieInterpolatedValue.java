package com.alvinix.one.mobile.ui.lottie.value;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Blends from a start value to an end value over the whole animation, ignoring the keyframe
 * values: the overall progress goes through the interpolator (linear by default) and the subclass
 * blends the two values at the result.
 */
abstract class LottieInterpolatedValue<T> extends LottieValueCallback<T> {
    private final T startValue;
    private final T endValue;
    private final Interpolator interpolator;

    LottieInterpolatedValue(T startValue, T endValue) {
        this(startValue, endValue, new LinearInterpolator());
    }

    LottieInterpolatedValue(T startValue, T endValue, Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
    }

    @Override
    public T getValue(LottieFrameInfo<T> frameInfo) {
        float progress = interpolator.getInterpolation(frameInfo.getOverallProgress());
        return interpolateValue(startValue, endValue, progress);
    }

    abstract T interpolateValue(T startValue, T endValue, float progress);
}
