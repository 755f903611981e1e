/*
 * Supplies a Float value for an animation by blending a start and an end Float with
 * MiscUtils.lerp. An optional Interpolator goes only to the parent constructor.
 */
package com.alvinix.one.mobile.ui.lottie.value;

import android.view.animation.Interpolator;

import com.alvinix.one.mobile.ui.lottie.utils.MiscUtils;

public class LottieInterpolatedFloatValue extends LottieInterpolatedValue<Float> {
    public LottieInterpolatedFloatValue(Float startValue, Float endValue) {
        super(startValue, endValue);
    }

    public LottieInterpolatedFloatValue(Float startValue, Float endValue, Interpolator interpolator) {
        super(startValue, endValue, interpolator);
    }

    /**
     * Gets the progress already computed by the parent and passes both ends to MiscUtils.lerp
     * unchanged.
     */
    @Override Float interpolateValue(Float startValue, Float endValue, float interpolatedProgress) {
        return MiscUtils.lerp(startValue, endValue, interpolatedProgress);
    }
}
