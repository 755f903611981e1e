package com.alvinix.one.mobile.ui.lottie.value;

/**
 * What a value callback is told of the frame being drawn: the values of the keyframes around it,
 * the progress between them after the keyframe's interpolator, and the progress of the whole
 * animation.
 */
public class LottieFrameInfo<T> {
    private T startValue;
    private T endValue;
    private float interpolatedKeyframeProgress;
    private float overallProgress;

    public LottieFrameInfo<T> set(T startValue, T endValue, float interpolatedKeyframeProgress,
            float overallProgress) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolatedKeyframeProgress = interpolatedKeyframeProgress;
        this.overallProgress = overallProgress;
        return this;
    }

    public T getStartValue() {
        return startValue;
    }

    public T getEndValue() {
        return endValue;
    }

    public float getInterpolatedKeyframeProgress() {
        return interpolatedKeyframeProgress;
    }

    public float getOverallProgress() {
        return overallProgress;
    }
}
