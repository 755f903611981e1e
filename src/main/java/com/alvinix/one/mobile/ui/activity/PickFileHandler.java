package com.alvinix.one.mobile.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.ui.model.LocalFile;
import com.alvinix.one.mobile.ui.widget.FilePickerField;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Browse and pick file handler
 */
public class PickFileHandler {
    /**
     * Starts a file picker or the camera for a FilePickerField, then adds the returned file to
     * that field. Only the field's view id, and for the camera the photo's Uri, is kept between the
     * two steps. The field is found again with findViewById, so it needs a non-zero id.
     */
    private static final String TAG = "PickFileHandler";
    // Request codes
    static final int FILE_PICK_REQUEST = 1;
    /**
     * onActivityResult claims results by request code alone, so these must differ from other codes
     * used by the host.
     */
    static final int FILE_CAMERA_REQUEST = 8;

    /**
     * 0 means no pending request.
     */
    private int tmpFieldId = 0;
    private Uri tmpPhotoUri = null;

    public PickFileHandler() {

    }

    public void saveState(@NonNull Bundle outState) {
        // Keeps the target field id and the photo Uri across recreation while the picker or
        // camera is open.
        outState.putInt(TAG + ".tmpFieldId", tmpFieldId);
        outState.putParcelable(TAG + ".tmpPhotoUri", tmpPhotoUri);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tmpFieldId = savedInstanceState.getInt(TAG + ".tmpFieldId", 0);
            tmpPhotoUri = savedInstanceState.getParcelable(TAG + ".tmpPhotoUri");
        }
    }

    /**
     * Runs intent to browse and pick file to attach
     *
     * @param activity
     * @param fragment optional Fragment instance if activity's embedded in Fragment
     * @param field    target file field to be filled with browsed and picked file
     */
    public void onPickFile(@NonNull Activity activity, @Nullable Fragment fragment,
                           @NonNull FilePickerField field) {
        // Remember id of target field
        tmpFieldId = field.getId();

        // Define an intent to choose file
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is offered. The type is checked after picking through
        // Utils.isAllowFileType.
        getContent.setType("*/*");

        // Define an intent to pick file using Myfiles (Samsung)
        Intent myFiles = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        myFiles.putExtra("CONTENT_TYPE", "*/*");
        myFiles.addCategory(Intent.CATEGORY_DEFAULT);

        // Present app selection chooser
        Intent chooser;
        // When the vendor picker intent above resolves, it leads the chooser and the GET_CONTENT
        // handlers are added as extra choices. Otherwise only GET_CONTENT handlers are offered.
        if (null != activity.getPackageManager().resolveActivity(myFiles, 0)) {
            chooser = Intent.createChooser(myFiles,
                    activity.getString(R.string.title_dlg_file_picker));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ getContent });
        } else {
            // Intent picker: each app in the list will be able to choose a file.
            chooser = Intent.createChooser(getContent,
                    activity.getString(R.string.title_dlg_file_picker));
        }

        try {
            // With a fragment, its own onActivityResult receives the result.
            if (fragment != null) {
                fragment.startActivityForResult(chooser, FILE_PICK_REQUEST);
            } else {
                activity.startActivityForResult(chooser, FILE_PICK_REQUEST);
            }
        } catch (ActivityNotFoundException ignore) {
            // Notify user
            Utils.alert(activity, R.string.title_dlg_error, R.string.error_no_file_manager,
                    false, true, null, null);
        }
    }

    /**
     * The method provides functionality to run camera which saves a photo into app External Files directory.
     *
     * @param activity
     * @param fragment optional Fragment instance if activity's embedded in Fragment
     * @param field    target file field to be filled with file
     */
    public void onTakePhoto(@NonNull Activity activity, @Nullable Fragment fragment,
                            @NonNull FilePickerField field) {
        // Remember id of target field
        tmpFieldId = field.getId();

        // An empty VmPolicy turns off all VM checks, including the one on file Uris passed to
        // other apps, which EXTRA_OUTPUT below uses.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        File photoFile;
        // Named by the current time in milliseconds, for example 1700000000000.jpg, so repeated
        // shots get distinct names.
        String photoFileName = System.currentTimeMillis() + ".jpg";
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File storageDir = activity.getApplicationContext().getExternalFilesDir(Environment
                .DIRECTORY_PICTURES);
        photoFile = new File(storageDir, photoFileName);
        // Kept in a field because the camera writes to EXTRA_OUTPUT and onActivityResult reads the
        // Uri back from here.
        tmpPhotoUri = Uri.fromFile(photoFile);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPhotoUri);

        // With a fragment, its own onActivityResult receives the result.
        if (fragment != null) {
            fragment.startActivityForResult(takePhotoIntent, FILE_CAMERA_REQUEST);
        } else {
            activity.startActivityForResult(takePhotoIntent, FILE_CAMERA_REQUEST);
        }
    }

    /**
     * To handle result from browse and pick activity or take photo
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     * @return True if result is handled by this handler.
     */
    public boolean onActivityResult(@NonNull Activity activity, int requestCode, int resultCode,
                                    Intent data) {
        // Returns false for other request codes so the caller can handle them elsewhere.
        if (FILE_PICK_REQUEST != requestCode && FILE_CAMERA_REQUEST != requestCode) {
            return false;
        }

        // Retrieve and reset id of target field
        int fieldId = tmpFieldId;
        // Cleared before the result check so a cancelled pick leaves no stale target for the next
        // result.
        tmpFieldId = 0;

        if (resultCode == Activity.RESULT_OK) {
            FilePickerField filePickerField = null;
            // With fieldId 0 or a view no longer found, the result is consumed, returning true,
            // but ignored.
            if (fieldId != 0) {
                filePickerField = activity.findViewById(fieldId);
            }

            if (filePickerField != null) {
                Uri uri = null;
                if (FILE_CAMERA_REQUEST == requestCode) {
                    uri = tmpPhotoUri;
                } else if (FILE_PICK_REQUEST == requestCode) {
                    uri = data.getData();
                }

                if (uri == null) {
                    Log.e(TAG, "Uri for picked file is null");

                    Utils.alert(activity, activity.getString(R.string.title_dlg_error),
                            activity.getString(R.string.not_allowed_file_type_msg),
                            false, true, null, null);
                    return true;
                }

                String pathToPickedFile = Utils.getPath(activity, uri);
                // The photo Uri is used once, so a later pick cannot reuse it.
                tmpPhotoUri = null;

                if (pathToPickedFile == null) {
                    Log.e(TAG, "Path to picked file is null");

                    Utils.alert(activity, activity.getString(R.string.title_dlg_error),
                            activity.getString(R.string.not_allowed_file_type_msg),
                            false, true, null, null);
                    return true;
                }

                double maxFileSize = Settings.getMaxFileSizeMb();
                LocalFile pickedFile = new LocalFile(pathToPickedFile);
                if (FILE_CAMERA_REQUEST == requestCode) {
                    // Only camera shots are marked temporary. Picked files are referenced where
                    // they are.
                    pickedFile.setTemporary(true);
                }

                // Checks run in order: type, then field capacity, then size. Only the first
                // failure is reported.
                if (Utils.isAllowFileType(pickedFile)) {
                    if (!filePickerField.isFull()) {
                        if (pickedFile.getUploadSize(true) <= maxFileSize) {
                            filePickerField.addFile(pickedFile);
                        } else {
                            // "##.#" prints at most one decimal: 10.0 becomes "10" and 1.25
                            // becomes "1.2".
                            Utils.alert(activity, activity.getString(R.string.title_dlg_attachment),
                                    activity.getString(R.string.error_file_to_big,
                                            new DecimalFormat("##.#").format(maxFileSize)),
                                    false, true, null, null);
                        }
                    } else {
                        Utils.alert(activity, activity.getString(R.string.title_dlg_error),
                                activity.getString(R.string.error_exceeded_attachment_limit,
                                        filePickerField.getAttachmentLimit()),
                                false, true, null, null);
                    }
                } else {
                    Utils.alert(activity, activity.getString(R.string.title_dlg_error),
                            activity.getString(R.string.not_allowed_file_type_msg),
                            false, true, null, null);
                }
            }
        }

        return true;
    }
}
