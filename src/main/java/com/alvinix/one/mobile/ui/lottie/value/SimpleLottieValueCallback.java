/*
 * A one-method contract that maps a frame's info to the value to use.
 */
package com.alvinix.one.mobile.ui.lottie.value;

public interface SimpleLottieValueCallback<T> {
    T getValue(LottieFrameInfo<T> frameInfo);
}
