package com.alvinix.one.mobile.ui.lottie.value;

import com.alvinix.one.mobile.ui.lottie.utils.MiscUtils;

/**
 * Modify the incoming value by the given value.
 * <p>
 * Useful for overriding a value by a relative value
 * such as "translate x by 6dp" as opposed to "set translate x to 6dp".
 */
public class LottieRelativeIntegerValueCallback extends LottieValueCallback<Integer> {
    /**
     * The linear blend of the keyframe values plus the offset, e.g. start 0, end 10, progress 0.5
     * and offset 6 gives 11.
     */
    @Override
    public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
        return MiscUtils.lerp(frameInfo.getStartValue(), frameInfo.getEndValue(),
                frameInfo.getInterpolatedKeyframeProgress()) + getOffset(frameInfo);
    }

    /**
     * Get the relative integer value.
     * <p>
     * Override this or {@link #setValue(Object)}.
     */
    public Integer getOffset(LottieFrameInfo<Integer> frameInfo) {
        // Without a stored value or an overriding subclass, every frame would end here.
        if (value == null) {
            throw new IllegalArgumentException("You must provide a static value in the constructor , call setValue," +
                    " or override getValue.");
        }
        return value;
    }
}
