/*
 * Screen that reassigns the ticket passed in the "current ticket" intent extra to another staff
 * member. onCreate reads that ticket, fills the read-only labels through setView, and then waits
 * for a menu action. The assign action hands the form to the inherited
 * startTicketOperationWithConfirmation, which gathers the field values, asks the user a question
 * and runs the assign operation. The up button and the hardware back key both go through a cancel
 * confirmation instead of closing directly.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.NewStaffField;

public class AssignTicketActivity extends BaseTicketOpActivity {
    private NewStaffField staffField;
    @SuppressWarnings("unused")
    private static final String TAG = "AssignTicketActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_ticket);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The ticket must be present as a Serializable extra under "current ticket"; setView and
        // the base class's confirmation dialog both read ticketInfo.
        ticketInfo = (TicketInfo) getIntent().getExtras().getSerializable("current ticket");

        // Must be looked up before setView runs, because setView calls into staffField.
        staffField = findViewById(R.id.assign_staff);
        setView(ticketInfo);
        Utils.setMultiline(findViewById(R.id.assign_comments));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assign_ticket, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Utils.exitWithConfirm(this, R.string.title_dlg_cancel_assign_ticket,
                    R.string.ask_cancel_assign_ticket);
            return true;
        } else if (id == R.id.action_assign) {
            // A null value means no staff member is chosen, and the question then shows "N/A"
            // instead of a name. A view id of 0 makes the base class skip its extra text-length
            // check.
            Staff entry = staffField.getValue();
            startTicketOperationWithConfirmation(TicketOpCode.assign,
                    getString(R.string.progress_assign_ticket),
                    0,
                    getString(R.string.ask_assign_ticket,
                            entry != null ? staffField.getValue().fullName : "N/A"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Catching the back key keeps it from finishing the activity without the confirmation used for
     * the up button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.exitWithConfirm(this, R.string.title_dlg_cancel_assign_ticket,
                    R.string.ask_cancel_assign_ticket);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the ticket number and current assignee labels, then passes the current assignee's id
     * to the staff field.
     */
    protected void setView(TicketInfo ticket) {
        ((LabelTextField) findViewById(R.id.assign_ticket_no)).setValue(ticket.ticketNo);
        ((LabelTextField)findViewById(R.id.assign_current_assignee)).setValue(ticket.staffName);

        staffField.setItemForDelete(ticket.staffId);
    }
}
