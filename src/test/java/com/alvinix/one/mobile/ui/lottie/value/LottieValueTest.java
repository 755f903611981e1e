/*
 * Checks the Lottie interpolated value classes and relative callbacks by handing each one a
 * LottieFrameInfo and reading getValue. Interpolated values blend their own start and end at the
 * frame's overall progress (the fourth argument of set), and an Android interpolator can reshape
 * that progress first. Relative callbacks blend the frame's own start and end at the keyframe
 * progress (the third argument), then add an offset that was given to them.
 */
package com.alvinix.one.mobile.ui.lottie.value;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LottieValueTest {

    @Test
    public void interpolatedValuesBlendAtTheOverallProgress() {
        LottieFrameInfo<Float> floats = new LottieFrameInfo<Float>().set(0f, 0f, 0f, 0.25f);
        // 10 + (20 - 10) * 0.25 = 12.5. The frame's own start and end (0, 0) play no part.
        assertEquals(12.5f, new LottieInterpolatedFloatValue(10f, 20f).getValue(floats), 0f);

        LottieFrameInfo<Integer> ints = new LottieFrameInfo<Integer>().set(0, 0, 0f, 0.25f);
        // 10 * 0.25 = 2.5, and the expected 2 shows the fraction is dropped rather than rounded
        // half up.
        assertEquals(2, (int) new LottieInterpolatedIntegerValue(0, 10).getValue(ints));

        // The interpolator shapes the progress: accelerate gives 0.5 * 0.5 = 0.25 at half way.
        LottieFrameInfo<PointF> points = new LottieFrameInfo<PointF>().set(null, null, 0f, 0.5f);
        PointF point = new LottieInterpolatedPointValue(new PointF(0, 0), new PointF(10, 20),
                new AccelerateInterpolator()).getValue(points);
        // Both coordinates use the shaped progress 0.25: 10 * 0.25 = 2.5 and 20 * 0.25 = 5. Null
        // start and end values in the frame are accepted.
        assertEquals(2.5f, point.x, 1e-4f);
        assertEquals(5f, point.y, 1e-4f);
    }

    @Test
    public void relativeCallbacksAddTheOffsetToTheKeyframeBlend() {
        LottieFrameInfo<Integer> ints = new LottieFrameInfo<Integer>().set(0, 10, 0.5f, 0f);
        LottieRelativeIntegerValueCallback relative = new LottieRelativeIntegerValueCallback();
        relative.setValue(6);
        // The blend of 0 and 10 at 0.5 is 5, and the offset 6 makes it 11.
        assertEquals(11, (int) relative.getValue(ints));

        LottieFrameInfo<PointF> points = new LottieFrameInfo<PointF>()
                .set(new PointF(0, 0), new PointF(10, 0), 0.5f, 0f);
        PointF point = new LottieRelativePointValueCallback(new PointF(6, 2)).getValue(points);
        // For x, 0 + (10 - 0) * 0.5 + 6 = 11. For y, both ends are 0, so only the offset 2
        // remains.
        assertEquals(11f, point.x, 0f);
        assertEquals(2f, point.y, 0f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void relativeCallbackWithoutOffsetFails() {
        // With no setValue, getValue throws instead of treating the offset as zero.
        new LottieRelativeIntegerValueCallback().getValue(new LottieFrameInfo<Integer>().set(0, 10, 0.5f, 0f));
    }
}
