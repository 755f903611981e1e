/*
 * Supplies a PointF value for an animation by blending the x and y of the start and end points
 * separately with MiscUtils.lerp.
 */
package com.alvinix.one.mobile.ui.lottie.value;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.alvinix.one.mobile.ui.lottie.utils.MiscUtils;

public class LottieInterpolatedPointValue extends LottieInterpolatedValue<PointF> {
    /**
     * One shared result object, overwritten on every interpolateValue call.
     */
    private final PointF point = new PointF();

    public LottieInterpolatedPointValue(PointF startValue, PointF endValue) {
        super(startValue, endValue);
    }

    public LottieInterpolatedPointValue(PointF startValue, PointF endValue, Interpolator interpolator) {
        super(startValue, endValue, interpolator);
    }

    @Override PointF interpolateValue(PointF startValue, PointF endValue, float interpolatedProgress) {
        point.set(MiscUtils.lerp(startValue.x, endValue.x, interpolatedProgress),
                MiscUtils.lerp(startValue.y, endValue.y, interpolatedProgress));
        // Returns the same instance each time, so a caller that keeps a point across frames must
        // copy it first.
        return point;
    }
}
