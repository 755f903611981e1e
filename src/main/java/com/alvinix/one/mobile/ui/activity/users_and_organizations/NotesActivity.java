/*
 * Lists the notes of one user or organization, received as a serialized Notes object in the intent
 * under NOTES, and lets staff create, update or delete them through one shared dialog. A list tap
 * opens the update dialog, the add menu item opens the create dialog, and the adapter's onDelete
 * callback opens the delete dialog. Confirming builds a note map and queues a NoteOpTask on the
 * asyncTaskManager inherited from BackgroundTaskActivity. onTaskComplete then replaces the list
 * with a returned note list or alerts with the error message.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Note;
import com.alvinix.one.mobile.network.c1.NoteOpCode;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.adapter.NoteAdapter;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.model.Notes;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows user/organization notes
 */
public class NotesActivity extends BackgroundTaskActivity implements NoteAdapter.DeleteNote {
    private String TAG = "NotesActivity";
    /**
     * Extras key for the Notes object; without extras, onCreate fails with a NullPointerException
     * when reading it.
     */
    public static final String NOTES = "notes"; //bundle identifier
    private NoteAdapter noteAdapter;
    private Notes notes;

    /**
     * Selects the dialog title, which widgets it shows and which NoteOpCode the task sends.
     */
    enum NoteActionType {
        CREATE,
        UPDATE,
        DELETE,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        notes = (Notes) getIntent().getExtras().getSerializable(NOTES);

        ActionBar actionBar = getActionBar();
        // Without an action bar onCreate stops here, so the adapter, list and name field are never
        // set up.
        if (actionBar == null) {
            Log.e(TAG, "Action bar is not supported");
            return;
        }
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        noteAdapter = new NoteAdapter(this, this);
        ListView listViewNotes = findViewById(R.id.listview_notes);
        listViewNotes.setAdapter(noteAdapter);

        listViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped note's id and body so the update dialog opens prefilled and
                // targets that note.
                showNoteDialog(NoteActionType.UPDATE, noteAdapter.getItem(position).getId(), noteAdapter.getItem(position).getBody());
            }
        });

        LabelTextField textViewName = findViewById(R.id.name_field);
        noteAdapter.addAll(notes.getNotes());
        textViewName.setValue(notes.getName());
        // The extId prefix picks the label: O for customer, U for user; any other prefix keeps the
        // layout's label.
        if (notes.getExtId().startsWith("O")) {
            textViewName.setLabel(getString(R.string.customer));
        } else if (notes.getExtId().startsWith("U")) {
            textViewName.setLabel(getString(R.string.user));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity and consumes the event; add opens the create dialog with note
        // id 0 and no body, then still falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add:
                showNoteDialog(NoteActionType.CREATE, 0, null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNoteDialog(final NoteActionType noteActionType, final int noteId, String body) {
        final Dialog dialog = new Dialog(this);
        switch (noteActionType) {
            case CREATE:
                dialog.setTitle(R.string.create_note);
                break;
            case UPDATE:
                dialog.setTitle(R.string.update_note);
                break;
            case DELETE:
                dialog.setTitle(R.string.delete_note);
                break;
        }
        dialog.setContentView(R.layout.dialog_note);
        final Button buttonOk = dialog.findViewById(R.id.button_ok);
        final TextView textViewQuestion = dialog.findViewById(R.id.textview_question);
        final TextField textFieldNote = dialog.findViewById(R.id.confirm_note);
        // On each value change the OK button is enabled only while the note text is non-empty.
        textFieldNote.setOnFieldChangeListener(new OnFieldChangeListener() {
            @Override
            public void onFieldChange(InputField field, What what) {
                if (what.equals(What.VALUE)) {
                    buttonOk.setEnabled(!TextUtils.isEmpty(((TextField) field).getValue()));
                }
            }
        });
        if (body != null) {
            textFieldNote.setValue(body);
        }
        // Create starts with OK disabled until text is typed; update shows the field with the
        // existing body; delete shows only the question, leaving the field in its layout state.
        switch (noteActionType) {
            case CREATE:
                buttonOk.setEnabled(false);
                textFieldNote.setVisibility(View.VISIBLE);
                break;
            case UPDATE:
                textFieldNote.setVisibility(View.VISIBLE);
                break;
            case DELETE:
                textViewQuestion.setVisibility(View.VISIBLE);
                break;
        }

        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every op sends id and extId; create and update add the current text as body. A
                // create sends id 0 from the add menu.
                Map<String, Object> note = new HashMap<>();
                note.put("id", noteId);
                note.put("extId", notes.getExtId());
                switch (noteActionType) {
                    case CREATE:
                        note.put("body", textFieldNote.getValue());
                        asyncTaskManager.setupTask(new NoteOpTask(
                                getString(R.string.creating_note), NoteOpCode.createUpdate, note));
                        break;
                    case UPDATE:
                        note.put("body", textFieldNote.getValue());
                        asyncTaskManager.setupTask(new NoteOpTask(
                                getString(R.string.updating_note), NoteOpCode.createUpdate, note));
                        break;
                    case DELETE:
                        asyncTaskManager.setupTask(new NoteOpTask(
                                getString(R.string.deleting_note), NoteOpCode.delete, note));
                        break;
                }
                // The dialog closes as soon as the task is queued; the outcome arrives later in
                // onTaskComplete.
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Any ArrayList result replaces the whole list and is assumed to hold Note objects; other
     * non-exception results are ignored. Always returns true, also after a cancel, which shows a
     * toast.
     */
    @Override
    public boolean onTaskComplete(Task task) {
        if (task.isCancelled()) {
            Utils.toast(this, getString(R.string.operation_canceled));
            return true;
        }

        try {
            Object result = task.getResult();
            if (result instanceof Exception) {
                Utils.alert(this, getString(R.string.title_ticket_op_failed),
                        ((Exception) result).getMessage(), false, true, null, null);
            } else if (result instanceof ArrayList) {
                noteAdapter.clear();
                noteAdapter.addAll((List<Note>) result);
            }
        } catch (Exception e) {
            // Failures while reading the result or refilling the list are only logged.
            Log.e(TAG, "Unable to create note", e);
        }

        return true;
    }

    /**
     * Called through NoteAdapter.DeleteNote; opens the delete confirmation for the note with this
     * id.
     */
    @Override
    public void onDelete(int id) {
        showNoteDialog(NoteActionType.DELETE, id, null);
    }
}
