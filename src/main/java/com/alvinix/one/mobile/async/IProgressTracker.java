package com.alvinix.one.mobile.async;

public interface IProgressTracker
{
    /**
     * @param message progress message to be displayed or null
     */
    void onProgress(String message);

    /**
     * Call when task execution is completed
     */
    void onComplete();
}
