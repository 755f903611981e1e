package com.alvinix.one.mobile.ui.lottie.value;

/**
 * Gives the value of an animated property for a frame: the static value given in the constructor
 * or with setValue, unless a subclass overrides getValue.
 */
public class LottieValueCallback<T> {
    protected T value = null;

    public LottieValueCallback() {
    }

    public LottieValueCallback(T staticValue) {
        value = staticValue;
    }

    public T getValue(LottieFrameInfo<T> frameInfo) {
        return value;
    }

    public final void setValue(T value) {
        this.value = value;
    }
}
