package com.alvinix.one.mobile.ui.listener;

import com.alvinix.one.mobile.model.Attachment;

/**
 * Called when the name of an attachment in a ticket thread is tapped.
 */
public interface OnFileClickListener {
    void onFileClick(Attachment attachment);
}
