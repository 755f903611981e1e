/*
 * Fragment base that finds InputField views by id or value name and runs file picking for
 * FilePickerField widgets. onPickFile remembers the field, then either starts PickFileHandler
 * straight away or asks for storage-read permission and resumes from onRequestPermissionsResult.
 * Activity results and saved state go to the same PickFileHandler, and the staff record is cached
 * on first use.
 */
package com.alvinix.one.mobile.ui.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.ui.listener.OnPickFileListener;
import com.alvinix.one.mobile.ui.widget.FilePickerField;
import com.alvinix.one.mobile.ui.widget.InputField;

public class BaseFragment extends Fragment implements OnPickFileListener {

    private static final String TAG = "BaseFragment";

    /**
     * Request code for the storage-read permission request; onRequestPermissionsResult acts only
     * on this code.
     */
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;

    protected PickFileHandler pickFileHandler = new PickFileHandler();

    /**
     * Kept so picking can resume on the same field once the permission answer arrives.
     */
    private FilePickerField lastFilePickerField;

    private Staff currentStaff = null;

    /**
     * Returns null both when the view isn't created yet and when the id matches a view that is not
     * an InputField.
     */
    public InputField findFieldById(int resId) {
        View v = getView();
        if (v != null) {
            v = v.findViewById(resId);
        }
        if (v instanceof InputField) {
            return (InputField) v;
        } else {
            return null;
        }
    }

    public InputField findFieldByName(@NonNull String name) {
        return findFieldByNameTraversal(getView(), name);
    }

    /**
     * Depth-first search in child order that returns the first field whose value name equals name.
     * An InputField is never searched inside, and a null view returns null because it matches
     * neither instanceof check.
     */
    private InputField findFieldByNameTraversal(View view, @NonNull String name) {
        InputField field = null;
        if (view instanceof InputField) {
            InputField inputField = (InputField) view;
            if (name.equals(inputField.getValueName())) {
                field = inputField;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                field = findFieldByNameTraversal(
                        ((ViewGroup) view).getChildAt(i),
                        name);
                if (field != null) {
                    break;
                }
            }
        }

        return field;
    }

    @Override
    public void onPickFile(FilePickerField filePickerField) {
        lastFilePickerField = filePickerField;
        // Storage-read access is checked on every pick, since the user may revoke it between
        // picks.
        int hasPermission =
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            pickFileHandler.onPickFile(getActivity(), this, lastFilePickerField);
        } else {
            requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                    READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PickFileHandler returns true when the result is its own; only other results reach the
        // superclass.
        if (pickFileHandler.onActivityResult(getActivity(), requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        pickFileHandler.saveState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first creation too, when the bundle is null, so restoreState must handle a
        // missing bundle.
        pickFileHandler.restoreState(savedInstanceState);
    }

    public Staff getCurrentStaff() {
        if (currentStaff == null) {
            currentStaff = Settings.fetchUserDetails();
        }
        return currentStaff;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // Re-checks the real permission state instead of reading grantResults, which also
            // covers an empty result array from a cancelled request.
            int hasPermission =
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, do the file picking
                pickFileHandler.onPickFile(getActivity(), this, lastFilePickerField);
            } else {
                Toast.makeText(getActivity(),
                        R.string.read_storage_permission_denied,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
