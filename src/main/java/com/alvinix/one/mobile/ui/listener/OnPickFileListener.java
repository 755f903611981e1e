package com.alvinix.one.mobile.ui.listener;

import com.alvinix.one.mobile.ui.widget.FilePickerField;

/**
 * Called when the browse button of a FilePickerField is tapped; the listener picks a file and
 * adds it to the field.
 */
public interface OnPickFileListener {
    void onPickFile(FilePickerField field);
}
