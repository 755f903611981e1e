/*
 * Shared base for ticket-editing screens. It collects form input, confirms with the user, starts a
 * TicketOpTask through the inherited asyncTaskManager, and, when the task completes, returns the
 * updated ticket to the caller as the activity result. Subclasses set ticketInfo in their onCreate
 * and implement setView; both ways of starting an operation read ticketInfo, so it must be set
 * first. It also handles attachments: picker fields call onPickFile or onTakePhoto, which check
 * the storage or camera permission and either open the picker at once or resume in
 * onRequestPermissionsResult. The PickFileHandler's state is saved and restored with the
 * activity's instance state.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.stopwatch.Stopwatch;
import com.alvinix.one.mobile.ui.activity.PickFileHandler;
import com.alvinix.one.mobile.ui.listener.OnPickFileListener;
import com.alvinix.one.mobile.ui.listener.OnTakePhotoListener;
import com.alvinix.one.mobile.ui.widget.FilePickerField;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseTicketOpActivity extends StopwatchActivity
        implements OnPickFileListener, OnTakePhotoListener {
    protected TicketInfo ticketInfo;
    private static final String TAG = "BaseActivity";
    /**
     * These request codes tell the two permission prompts apart in onRequestPermissionsResult.
     */
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 2;
    protected PickFileHandler pickFileHandler = new PickFileHandler();
    /**
     * Remembers which field asked for a file, so the picker can be opened for that same field
     * after a permission prompt returns.
     */
    private FilePickerField lastFilePickerField;

    @Override
    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    @Override
    public boolean onTaskComplete(Task task) {
        // Runs only when the superclass did not handle the task, and always reports the task as
        // handled. A share operation just closes the screen. Any other operation must yield a
        // TicketInfo; otherwise the exception is logged and the activity stays open.
        if (!super.onTaskComplete(task)) {
            try {
                Object result = task.getResult();
                if (((TicketOpTask) task).getOpCode().equals(TicketOpCode.share)) {
                    finish();
                } else {
                    if (!(result instanceof TicketInfo)) {
                        throw new IllegalArgumentException("Expected TicketInfo but " + result.getClass()
                                + " returned");
                    }

                    TicketInfo oldTicketInfo = ticketInfo;

                    ticketInfo = (TicketInfo) result;

                    // Result code 2 carries the updated ticket back unless this operation changed
                    // the status to CLOSED. For example, a status other than CLOSED becoming
                    // CLOSED gives code 3 with no data, while CLOSED staying CLOSED still gives 2.
                    if (ticketInfo.status.equals(oldTicketInfo.status)
                            || !ticketInfo.status.equals(TicketStatus.CLOSED)) {
                        Intent intent = new Intent();
                        intent.putExtra("current ticket", ticketInfo);

                        setResult(2, intent);
                    } else {
                        setResult(3);
                    }

                    finish();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Unable to update ticket:", ex);
            }
        }
        return true;
    }

    @Override
    public void onPickFile(FilePickerField pickerField) {
        // Stored before the permission check so onRequestPermissionsResult can open the picker for
        // the same field.
        lastFilePickerField = pickerField;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            pickFileHandler.onPickFile(this, null, lastFilePickerField);
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onTakePhoto(FilePickerField pickerField) {
        lastFilePickerField = pickerField;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            pickFileHandler.onTakePhoto(this, null, lastFilePickerField);
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                CAMERA_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // The pick handler gets the result first; if it consumes it, the superclass never sees it.
        if (pickFileHandler.onActivityResult(this, reqCode, resCode, data)) {
            return;
        }
        super.onActivityResult(reqCode, resCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        pickFileHandler.saveState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with saveState in onSaveInstanceState.
        pickFileHandler.restoreState(savedInstanceState);
    }

    protected abstract void setView(TicketInfo ticket);

    /**
     * Validates the form and then asks the question; the operation starts only when the user
     * confirms. Utils.getData fills the map and error list from the whole content view. A viewId
     * of 0 skips the single-field length check. Validation failures return without showing the
     * confirmation question.
     */
    protected void startTicketOperationWithConfirmation(final TicketOpCode opCode,
                                                        final String progressString,
                                                        int viewId,
                                                        final String question) {
        List<String> erroredFields = new LinkedList<>();
        final Map<String, Object> map = new HashMap<>();

        Utils.getData(map, erroredFields, findViewById(android.R.id.content));

        // A missing comment is replaced with a placeholder, so every request carries a "comments"
        // entry.
        if (map.get("comments") == null) {
            map.put("comments", "-----");
        }

        if (!erroredFields.isEmpty()) {
            StringBuilder str = new StringBuilder();

            // Each error message becomes one line of the alert; trim drops the final newline.
            for (String msg : erroredFields) {
                str.append(msg);
                str.append("\n");
            }

            Utils.alert(this, getString(R.string.title_input_errors),
                    str.toString().trim(), false, true, null, null);
            return;
        }
        // A non-zero viewId that names a TextField must pass its stringLengthValidation; a failure
        // returns here and this method shows no dialog.
        if (viewId != 0) {
            View field = findViewById(viewId);
            if (field instanceof TextField) {
                if (!((TextField) field).stringLengthValidation()) {
                    return;
                }
            }
        }
        // Captured for the click listener below, where the runtime class name decides whether
        // stopwatch times are added.
        final String className = getClass().getSimpleName();

        Utils.alert(this, getString(R.string.ticket_number, ticketInfo.ticketNo),
                question, true, true, null, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The ids are added only after confirmation, using the ticket and current
                        // staff at that moment.
                        map.put("ticketId", ticketInfo.ticketId);
                        map.put("staffId", getCurrentStaff().staffId);

                        Utils.hideSoftKeyboard(BaseTicketOpActivity.this);

                        // Replies and internal notes carry the tracked work time
                        if (className.equals("PostReplyActivity") || className.equals("PostInternalNoteActivity")) {
                            // With a stopwatch, its snapshot is sent and then the stopwatch is
                            // reset. Without one, zero seconds are sent, with start and end both
                            // set to now.
                            if (stopwatch != null) {
                                Stopwatch.StopwatchSnapshot stopwatchSnapshot = stopwatch.getSnapshot();
                                map.put("seconds", stopwatchSnapshot.seconds);
                                map.put("start", stopwatchSnapshot.start);
                                map.put("end", stopwatchSnapshot.end);
                                stopwatch.reset(true);
                            } else {
                                // Integer division truncates milliseconds to whole seconds; for
                                // example, 12,345 ms becomes 12.
                                long timestamp = System.currentTimeMillis() / 1000;
                                map.put("seconds", 0);
                                map.put("start", timestamp);
                                map.put("end", timestamp);
                            }
                        }

                        asyncTaskManager.setupTask(new TicketOpTask(opCode, map, progressString));
                    }
                });
    }

    /**
     * Starts an operation without validation or confirmation. The caller's map is changed in place
     * by adding ticketId and staffId.
     */
    protected void startTicketOperation(final TicketOpCode opCode,
                                        final String progressString,
                                        @NonNull Map<String, Object> map) {
        Utils.hideSoftKeyboard(BaseTicketOpActivity.this);

        map.put("ticketId", ticketInfo.ticketId);
        map.put("staffId", getCurrentStaff().staffId);

        asyncTaskManager.setupTask(new TicketOpTask(opCode, map, progressString));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as a denial; on a grant, the picker opens for the
            // field saved before the prompt.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFileHandler.onPickFile(this, null, lastFilePickerField);
            } else {
                Toast.makeText(this, R.string.read_storage_permission_denied, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFileHandler.onTakePhoto(this, null, lastFilePickerField);
            } else {
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
            }
        }

    }
}
