/*
 * Supplies an Integer value for an animation by blending a start and an end Integer with
 * MiscUtils.lerp. An optional Interpolator goes only to the parent constructor.
 */
package com.alvinix.one.mobile.ui.lottie.value;

import android.view.animation.Interpolator;

import com.alvinix.one.mobile.ui.lottie.utils.MiscUtils;

public class LottieInterpolatedIntegerValue extends LottieInterpolatedValue<Integer> {
    public LottieInterpolatedIntegerValue(Integer startValue, Integer endValue) {
        super(startValue, endValue);
    }

    public LottieInterpolatedIntegerValue(Integer startValue, Integer endValue,
            Interpolator interpolator) {
        super(startValue, endValue, interpolator);
    }

    /**
     * Gets the progress already computed by the parent and hands both ends to the Integer form of
     * MiscUtils.lerp.
     */
    @Override Integer interpolateValue(Integer startValue, Integer endValue,
            float interpolatedProgress) {
        return MiscUtils.lerp(startValue, endValue, interpolatedProgress);
    }
}
