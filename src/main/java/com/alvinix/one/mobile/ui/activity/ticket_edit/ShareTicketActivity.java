/*
 * Collects share recipients for a ticket from three sources: selected users of the ticket's
 * organization, selected staff, and typed addresses. It then sends them, with a note, through the
 * inherited ticket operation with the share code. All three recipient fields report to one
 * listener that rebuilds the options menu, so the send item is visible only while at least one
 * source is non-empty. On send, typed addresses are checked first, and any invalid one stops the
 * send with an alert that lists them. Otherwise typed addresses, then user emails, then staff
 * emails are merged into one list without duplicates and passed under "recipients", with the
 * trimmed note under "note".
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.StaffMultiChoiceField;
import com.alvinix.one.mobile.ui.widget.TextField;
import com.alvinix.one.mobile.ui.widget.UserMultiChoiceField;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ShareTicketActivity extends BaseTicketOpActivity {
    private UserMultiChoiceField users;
    private StaffMultiChoiceField staffs;
    private TextField others;
    private TextField notes;
    private MenuItem miSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ticket);

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle args = getIntent().getExtras();
        ticketInfo = (TicketInfo) args.getSerializable("current ticket");

        users = findViewById(R.id.share_ticket_users);
        staffs = findViewById(R.id.share_ticket_staffs);

        others = findViewById(R.id.share_others);
        notes = findViewById(R.id.share_notes);

        // This must run after users, staffs and others are looked up, since setView attaches the
        // change listener to them.
        setView(ticketInfo);

        Utils.setMultiline(notes);
    }
    /**
     * A field initializer runs before onCreate, so this listener already exists when setView
     * registers it.
     */
    private OnFieldChangeListener recipientsChanged = new OnFieldChangeListener() {
        @Override
        public void onFieldChange(InputField field, What what) {
            if (what.equals(What.VALUE)) {
                // Rebuilding the menu calls onCreateOptionsMenu again, which recomputes whether
                // send is visible.
                invalidateOptionsMenu();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_ticket, menu);

        miSend = menu.findItem(R.id.action_send);
        // The typed text is trimmed first, so whitespace alone does not reveal send; validity is
        // only checked when send is pressed.
        miSend.setVisible(!users.getValue().isEmpty() || !staffs.getValue().isEmpty() || !others.getValue().trim().isEmpty());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // leave this activity
                finish();
                return true;
            case R.id.action_send:
                Map<String, Object> args = new HashMap<String, Object>();
                List<String> recipients = new LinkedList<String>();
                List<String> wrong = new LinkedList<String>();
                List<Integer> receiverIds = users.getValue();

                Utils.hideSoftKeyboard(this);

                for (String other : others.getValue().trim().split("[,; ]")) {
                    other = other.trim();
                    // The else pairs with the validity check, so empty pieces and addresses
                    // already added are skipped silently.
                    if (!other.isEmpty() && !recipients.contains(other))
                        if (Utils.isValidEmail(other))
                            recipients.add(other);
                        else
                            wrong.add(other);
                }

                if (!wrong.isEmpty()) {
                    // The error text is followed by each bad address on its own line; trim then
                    // removes the final newline.
                    StringBuilder sb = new StringBuilder(getString(R.string.error_emails_invalid));
                    for (String err : wrong) {
                        sb.append(err);
                        sb.append("\n");
                    }
                    Utils.alert(this, getString(R.string.title_input_errors), sb.toString().trim(),
                            false, true, null, null);
                    // Returning here sends nothing and leaves every field as it was, so the user
                    // can correct the list.
                    return true;
                }

                if (!receiverIds.isEmpty() && users.getContacts() != null)
                    for (Integer uid : receiverIds) {
                        // Each selected id is located with indexOf, passing a User built from that
                        // id; ids not found are skipped.
                        int idx = users.getContacts().indexOf(new User(uid));
                        if (idx != -1) {
                            User u = users.getContacts().get(idx);
                            // Users with no email are skipped, and an email already typed by hand
                            // is not added twice.
                            if (!TextUtils.isEmpty(u.email) && !recipients.contains(u.email))
                            {
                                recipients.add(u.email);
                            }
                        }
                    }
                List<Integer> staffsIds = staffs.getValue();
                // Staff are resolved the same way as users, and their emails are appended last.
                if (!staffsIds.isEmpty() && staffs.getContacts() != null)
                    for (Integer sid : staffsIds)
                    {
                        int idx = staffs.getContacts().indexOf(new Staff(sid));
                        if (idx != -1)
                        {
                            Staff s = staffs.getContacts().get(idx);
                            if (!TextUtils.isEmpty(s.email) && !recipients.contains(s.email))
                                recipients.add(s.email);
                        }
                    }


                args.put("note", notes.getValue().trim());
                args.put("recipients", recipients);
                startTicketOperation(TicketOpCode.share, getString(R.string.progress_sharing_ticket), args);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back, like the up button, leaves at once without confirmation and discards the
                // entered recipients.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setView(TicketInfo info) {
        LabelTextField ticketNo = findViewById(R.id.share_ticket_no);
        ticketNo.setValue(info.ticketNo);

        // The user picker is limited to the ticket's organization.
        users.setOrganization(info.orgId, info.orgName);
        users.setOnFieldChangeListener(recipientsChanged);
        staffs.setOnFieldChangeListener(recipientsChanged);
        others.setOnFieldChangeListener(recipientsChanged);
    }
}
