package com.alvinix.one.mobile.ui.lottie.value;

import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.alvinix.one.mobile.ui.lottie.utils.MiscUtils;

/**
 * Modify the incoming value by the given value.
 * <p>
 * Useful for overriding a value by a relative value
 * such as "translate x by 6dp" as opposed to "set translate x to 6dp".
 */
public class LottieRelativePointValueCallback extends LottieValueCallback<PointF> {
    /**
     * One mutable point is returned from every getValue call, so a previous result changes on the
     * next frame.
     */
    private final PointF point = new PointF();

    public LottieRelativePointValueCallback() {
    }

    public LottieRelativePointValueCallback(@NonNull PointF value) {
        super(value);
    }

    /**
     * Final, so subclasses vary only getOffset. The order of blending and then offsetting stays
     * fixed.
     */
    @Override
    public final PointF getValue(LottieFrameInfo<PointF> frameInfo) {
        point.set(MiscUtils.lerp(frameInfo.getStartValue().x, frameInfo.getEndValue().x,
                frameInfo.getInterpolatedKeyframeProgress()), MiscUtils.lerp(
                frameInfo.getStartValue().y, frameInfo.getEndValue().y,
                frameInfo.getInterpolatedKeyframeProgress())
        );

        // Applied after the blend, so the offset shifts the animated position rather than
        // replacing it: (0,0) to (10,0) at 0.5 with offset (6,2) gives (11,2).
        PointF offset = getOffset(frameInfo);
        point.offset(offset.x, offset.y);

        return point;
    }

    /**
     * Get the relative point value.
     * <p>
     * Override this or {@link #setValue(Object)}.
     */
    public PointF getOffset(LottieFrameInfo<PointF> frameInfo) {
        if (value == null) {
            throw new IllegalArgumentException("You must provide a static value in the constructor , call setValue," +
                    " or override getValue.");
        }
        return value;
    }
}
