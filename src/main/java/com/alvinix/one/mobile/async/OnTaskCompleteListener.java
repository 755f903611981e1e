/*
 * Receives a Task once it finishes or is cancelled from its progress dialog.
 */
package com.alvinix.one.mobile.async;

public interface OnTaskCompleteListener
{
    boolean onTaskComplete(final Task task);
}
