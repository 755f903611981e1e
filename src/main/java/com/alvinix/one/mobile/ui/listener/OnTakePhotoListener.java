package com.alvinix.one.mobile.ui.listener;

import com.alvinix.one.mobile.ui.widget.FilePickerField;

/**
 * Called when the camera button of a FilePickerField is tapped; the listener takes a photo and
 * adds it to the field.
 */
public interface OnTakePhotoListener {
    void onTakePhoto(FilePickerField field);
}
