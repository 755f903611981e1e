/*
 * Screen for posting an internal note on the ticket from the "current ticket" extra, with optional
 * attachments, a service type, a billable switch and a ticket status field. onCreate wires the
 * file picker to the base class's pick and photo handlers. The note is sent through the base
 * confirmation flow, which for this class also adds the stopwatch times. The status field's paused
 * flag follows the stopwatch through onStopwatchAvailable, onTicketPaused and onTicketResumed, and
 * temporary local attachments are deleted from disk when the activity finishes.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Switch;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.model.DictionaryType;
import com.alvinix.one.mobile.ui.model.FileItem;
import com.alvinix.one.mobile.ui.model.LocalFile;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.FilePickerField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.TicketDictionaryStatusField;

import java.io.File;

public class PostInternalNoteActivity extends BaseTicketOpActivity {
    private static final String TAG = "postInternalNote";

    private DictionaryField serviceTypeField = null;
    private Switch isBillable = null;
    TicketDictionaryStatusField dictionaryField;
    FilePickerField filePickerField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_internal_note);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ticketInfo = (TicketInfo) getIntent().getExtras().getSerializable("current ticket");
        setView(ticketInfo);
        dictionaryField = findViewById(R.id.ticket_status_field);
        // Uses the live stopwatch's paused state when there is one, otherwise the ticket's stored
        // flag; onStopwatchAvailable updates it once a stopwatch arrives.
        dictionaryField.setTicket(ticketInfo, (stopwatch != null) ? stopwatch.isPaused() : ticketInfo.paused);
        filePickerField = findViewById(R.id.post_note_file_picker_field);
        filePickerField.setOnPickFileListener(this);
        filePickerField.setOnTakePhotoListener(this);
        // Both the field's visibility and setSaveResult follow the same attachments setting.
        filePickerField.setVisible(Settings.isAllowAttachments());
        filePickerField.setSaveResult(Settings.isAllowAttachments());
        serviceTypeField = findViewById(R.id.post_internal_service_type);

        // The switch is the f_input child inside the post_internal_is_billable view, and it starts
        // checked.
        isBillable = findViewById(
                R.id.post_internal_is_billable).findViewById(R.id.f_input);
        isBillable.setChecked(true);


        // Looks up the service type with id 0. If the lookup returns null, a bare entry with id 0
        // is set instead, so the field always holds a value.
        DictionaryEntry entry = Utils.lookupDictById(DictionaryType.SERVICE_TYPE, 0);
        serviceTypeField.setValue(entry != null ? entry : new DictionaryEntryItem(0));

        Utils.setMultiline(findViewById(R.id.post_note_note_field));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Utils.exitWithConfirm(this, R.string.title_dlg_cancel_post_internal_note,
                    R.string.ask_cancel_post_internal_note);
            return true;
        } else if (id == R.id.action_post) {
            // A view id of 0 skips the single-field length check in the base class.
            startTicketOperationWithConfirmation(TicketOpCode.postInternalNote,
                    getString(R.string.progress_post_internal_note), 0,
                    getString(R.string.ask_post_note));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.exitWithConfirm(this, R.string.title_dlg_cancel_post_internal_note, R.string.ask_cancel_post_internal_note);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void setView(TicketInfo ticket) {
        ((LabelTextField) findViewById(R.id.post_note_ticket_no)).setValue(ticket.ticketNo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is only being recreated for a configuration
        // change, so temporary files are kept then and deleted only on a real exit.
        if (isFinishing() && filePickerField != null && filePickerField.getValue() != null) {
            for (FileItem item : filePickerField.getValue()) {
                // Only temporary LocalFile items are removed; a failed delete is logged and the
                // loop moves on to the next item.
                if (item.isTemporary() && item instanceof LocalFile) {
                    final File file = new File(((LocalFile) item).getFilePath());
                    boolean result = file.delete();
                    if (!result) {
                        Log.e(TAG, "Can't delete file with path: " + ((LocalFile) item).getFilePath());
                    }
                }
            }
        }
    }

    @Override
    public void onStopwatchAvailable() {
        super.onStopwatchAvailable();
        // onStopwatchAvailable can run while stopwatch is still null, so the field is updated only
        // when one exists.
        if (stopwatch != null) {
            dictionaryField.setTicketPaused(stopwatch.isPaused());
        }
    }

    @Override
    public void onTicketPaused() {
        super.onTicketPaused();
        // Keeps the status field in step when the ticket is paused elsewhere while this screen is
        // open.
        dictionaryField.setTicketPaused(true);
    }

    @Override
    public void onTicketResumed() {
        super.onTicketResumed();
        dictionaryField.setTicketPaused(false);
    }
}
