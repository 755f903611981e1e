/*
 * A form field that holds a list of files, each shown as a removable text row. Files can come from
 * server attachments, from a browse button, or from a camera button, and those buttons only call
 * listeners that the host screen sets. The files list and the container's child views are kept in
 * the same order, so a row's position is also its index in the list. Adding or removing a file
 * fires a VALUE change event. The attachment limit counts only local files.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Attachment;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.listener.OnPickFileListener;
import com.alvinix.one.mobile.ui.listener.OnRemoveItemListener;
import com.alvinix.one.mobile.ui.listener.OnTakePhotoListener;
import com.alvinix.one.mobile.ui.model.FileItem;
import com.alvinix.one.mobile.ui.model.Files;
import com.alvinix.one.mobile.ui.model.LocalFile;
import com.alvinix.one.mobile.ui.model.ServerFile;

import java.io.File;
import java.util.List;

public class FilePickerField extends InputField<Files> implements OnRemoveItemListener {

    private static final String TAG = "FilePickerField";

    /**
     * Index i here always matches child view i in the container; removeFile relies on this.
     */
    private Files files = new Files();

    private LinearLayout container;
    private OnPickFileListener onPickFileListener;
    private OnTakePhotoListener onTakePhotoListener;
    private ImageButton cameraButton;

    public FilePickerField(Context context) {
        super(context);
    }

    public FilePickerField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public FilePickerField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
    }

    /**
     * A null list is ignored. Each attachment goes through addFile, so a duplicate raises an alert
     * and each added file fires its own change event.
     */
    public void addAttachments(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        for (Attachment attachment : attachments) {
            addFile(new ServerFile(attachment));
        }
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.file_picker_field;
    }

    @Override
    public Files getValue() {
        return files;
    }

    @Override
    public void setValue(Files value) {
        // Both the list and the rows are rebuilt without per-file events, then a single VALUE
        // event follows; a null value leaves the field empty.
        files.clear();
        container.removeAllViews();
        if (value != null) {
            for (FileItem file : value) {
                addFileInternal(file, false);
            }
        }
        fieldChanged(OnFieldChangeListener.What.VALUE);
    }

    public void setOnPickFileListener(OnPickFileListener onPickFileListener) {
        this.onPickFileListener = onPickFileListener;
    }

    public void setOnTakePhotoListener(OnTakePhotoListener onTakePhotoListener) {
        this.onTakePhotoListener = onTakePhotoListener;
        // A null listener hides the camera button, so photo capture appears only when a host
        // handles it.
        cameraButton.setVisibility(onTakePhotoListener == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        View v = super.initView(context, attrs);
        container = v.findViewById(R.id.f_container);

        Button btn = v.findViewById(R.id.f_browse);

        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPickFileListener != null) {
                        onPickFileListener.onPickFile(FilePickerField.this);
                    }
                }
            });
        } else {
            // The layout must contain both the browse and camera buttons, or initialising the view
            // fails.
            throw new IllegalStateException("FilePickerField: define Button with id=id=\"@+id/f_browse\" in layout xml file");
        }

        cameraButton = v.findViewById(R.id.f_camera);

        if (cameraButton != null) {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTakePhotoListener != null) {
                        onTakePhotoListener.onTakePhoto(FilePickerField.this);
                    }
                }
            });
        } else {
            throw new IllegalStateException("FilePickerField: define Button with id=id=\"@+id/f_camera\" in layout xml file");
        }
        return v;
    }

    /**
     * The view is added before the file so that the two collections grow together and their
     * positions stay aligned.
     */
    private void addFileInternal(FileItem file, boolean generateChangesEvent) {
        RemovableTextItem item = new RemovableTextItem(getContext());
        item.setText(file.getFileName());
        item.setOnRemoveItemListener(this);
        container.addView(item);
        files.add(file);
        if (generateChangesEvent) {
            fieldChanged(OnFieldChangeListener.What.VALUE);
        }
    }

    public void addFile(FileItem item) {
        // A duplicate, as judged by Files.fileExists, is never added twice; the user is shown an
        // alert and no event fires.
        if (files.fileExists(item)) {
            Utils.alert(getContext(), R.string.title_dlg_attachment, R.string.error_file_already_exists, false, true, null, null);
        } else {
            addFileInternal(item, true);
        }
    }

    public void removeFile(int pos) {
        // An out-of-range position is silently ignored.
        if (pos >= 0 && pos < files.size()) {
            FileItem fi = files.get(pos);
            // Temporary local files are deleted from disk when removed. If deletion fails, this is
            // only logged and the entry is still removed.
            if (fi.isTemporary() && fi instanceof LocalFile) {
                LocalFile localFile = (LocalFile) fi;
                File f = new File(localFile.getFilePath());
                if (!f.delete()) {
                    Log.e(TAG, "Can't delete file with path: " + localFile.getFilePath());
                }
            }
            files.remove(pos);
            container.removeViewAt(pos);
            fieldChanged(OnFieldChangeListener.What.VALUE);
        }
    }

    public int getAttachmentLimit() {
        return Settings.fetchMaxStaffFileUploads();
    }

    /**
     * With a limit of 3, three local files make the field full but not over the limit, while four
     * make both methods true; server files never count.
     */
    public boolean isFull() {
        return files.localFilesCount() >= getAttachmentLimit();
    }

    public boolean isLocalFilesCountExceedLimit() {
        return files.localFilesCount() > getAttachmentLimit();
    }

    @Override
    public void onRemoveItem(Positionable item) {
        // The row's position is used as the index into the files list, which works because rows
        // and files share order.
        removeFile(item.getPosition());
    }

}
