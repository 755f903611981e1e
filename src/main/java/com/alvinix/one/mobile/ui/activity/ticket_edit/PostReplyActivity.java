/*
 * Builds the reply form for the ticket that arrives in the launching intent under "current
 * ticket". It fills read-only labels from that ticket, turns the email-reply and billable switches
 * on, and sets the service type to the dictionary entry with id 0. Picking a canned response
 * copies its text into the response field and adds its attachments to the file picker. Posting,
 * the up button and the back key each go through a confirmation dialog first; posting starts the
 * inherited ticket operation with the postReply code. The close/reopen switch is hidden while the
 * stopwatch is paused and shown while it runs.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.model.DictionaryType;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.FilePickerField;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.SwitchField;
import com.alvinix.one.mobile.ui.widget.TextField;

public class PostReplyActivity extends BaseTicketOpActivity {

    private static final String TAG = "postReplyActivity";
    private DictionaryField serviceTypeField = null;
    private Switch isBillable = null;

    private FilePickerField filePickerField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_reply);

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle args = getIntent().getExtras();
        // ticketInfo has to be set before setView and the canned-response department below,
        // because both read fields from it.
        ticketInfo = (TicketInfo) args.getSerializable("current ticket");

        setView(ticketInfo);

        // The switch is the f_input child inside the email-reply row, not the row view itself.
        Switch emailReply = findViewById(R.id.post_reply_email_reply).findViewById(R.id.f_input);
        emailReply.setChecked(true);

        filePickerField = findViewById(R.id.post_reply_file_picker_field);
        filePickerField.setOnPickFileListener(this);

        // Both whether the picker is shown and whether its result is saved follow the same
        // attachments setting.
        filePickerField.setVisible(Settings.isAllowAttachments());
        filePickerField.setSaveResult(Settings.isAllowAttachments());

        DictionaryField canned = findViewById(R.id.post_reply_canned_response_field);
        // The canned-response wiring is skipped entirely when the layout has no such field.
        if (canned != null) {
            canned.setDepartment(ticketInfo.deptId);
            canned.setOnFieldChangeListener(new OnFieldChangeListener() {
                @Override
                public void onFieldChange(InputField field, What what) {
                    // Only value changes act; any other change kind is ignored.
                    if (what == What.VALUE) {
                        DictionaryEntry entry = ((DictionaryField) field).getValue();

                        TextField response = PostReplyActivity.this.findViewById(R.id.post_reply_response_field);
                        // This replaces whatever the user already typed with the entry's extra
                        // text, while its attachments are added to those already picked.
                        response.setValue(entry.getEntryExtraAsString());
                        filePickerField.addAttachments(entry.getEntryAttachments());
                    }
                }
            });
        }

        Utils.setMultiline(findViewById(R.id.post_reply_response_field));

        serviceTypeField = findViewById(R.id.post_reply_service_type);
        isBillable = findViewById(R.id.post_reply_is_billable).findViewById(R.id.f_input);
        isBillable.setChecked(true);

        DictionaryEntry serviceTypeDefault = Utils.lookupDictById(DictionaryType.SERVICE_TYPE, 0);
        // If the lookup finds nothing, a bare item with id 0 is used instead, so the field holds a
        // value with id 0 in both cases.
        serviceTypeField.setValue(serviceTypeDefault != null ? serviceTypeDefault : new DictionaryEntryItem(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up button uses the same confirmation as the back key, so the two exits
                // behave alike.
                Utils.exitWithConfirm(this, R.string.title_dlg_cancel_post_reply, R.string.ask_cancel_post_reply);
                return true;
            case R.id.action_post:
                startTicketOperationWithConfirmation(TicketOpCode.postReply,
                        getString(R.string.progress_post_reply), 0, getString(R.string.ask_post_reply));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Utils.exitWithConfirm(this, R.string.title_dlg_cancel_post_reply, R.string.ask_cancel_post_reply);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setView(TicketInfo info) {
        LabelTextField ticketNo, assignedToWho;
        ticketNo = findViewById(R.id.post_reply_ticket_no);
        ticketNo.setValue(info.ticketNo);

        assignedToWho = findViewById(R.id.post_reply_assign_to);
        assignedToWho.setValue(info.userName);

        SwitchField closeStatus;
        closeStatus = findViewById(R.id.post_reply_ticket_status);
        // An OPEN ticket gets the label_close_on_reply hint; every other status gets
        // label_reopen_on_reply.
        closeStatus.setHint(getString(TicketStatus.OPEN.equals(info.status) ? R.string.label_close_on_reply : R.string.label_reopen_on_reply));
    }

    @Override
    public void onStopwatchAvailable() {
        super.onStopwatchAvailable();

        if (stopwatch != null) {
            // The stopwatch can be null here, and then the switch keeps its current visibility;
            // otherwise a paused stopwatch hides it.
            findViewById(R.id.post_reply_ticket_status).setVisibility(stopwatch.isPaused() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onTicketPaused() {
        super.onTicketPaused();

        findViewById(R.id.post_reply_ticket_status).setVisibility(View.GONE);
    }

    @Override
    public void onTicketResumed() {
        super.onTicketResumed();

        findViewById(R.id.post_reply_ticket_status).setVisibility(View.VISIBLE);
    }
}
