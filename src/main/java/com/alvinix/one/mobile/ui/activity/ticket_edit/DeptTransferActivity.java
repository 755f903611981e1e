/*
 * Screen that moves the ticket from the "current ticket" extra to another department. onCreate
 * reads the ticket, finds the department field and calls setView. setView shows the ticket number
 * and current department, then calls deleteItem on the field with the current department's id. The
 * transfer action runs through the base class's confirmation flow, and the up button and back key
 * both ask before leaving.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;

public class DeptTransferActivity extends BaseTicketOpActivity {
    private DictionaryField departmentField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_transfer);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ticketInfo = (TicketInfo) getIntent().getExtras().getSerializable("current ticket");
        // Must be set before setView, which calls deleteItem on it.
        departmentField = findViewById(R.id.dept_transfer_department);

        setView(ticketInfo);
        Utils.setMultiline(findViewById(R.id.dept_transfer_comment));
    }

    /**
     * Relies on departmentField already being looked up in onCreate.
     */
    protected void setView(TicketInfo ticket) {
        ((LabelTextField) findViewById(R.id.dept_transfer_ticket_no)).setValue(ticket.ticketNo);
        ((LabelTextField) findViewById(R.id.dept_transfer_current_dept)).setValue(ticket.deptName);
        departmentField.deleteItem(ticket.deptId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dept_transfer, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Utils.exitWithConfirm(this, R.string.title_dlg_cancel_dept_transfer,
                    R.string.ask_cancel_dept_transfer);
            return true;
        } else if (id == R.id.action_transfer) {
            // An entry id of 0 counts as no department chosen and appears as "N/A" in the
            // question. Passing the comment field's id makes the base class run that field's
            // length validation before asking.
            DictionaryEntry entry = departmentField.getValue();
            startTicketOperationWithConfirmation(TicketOpCode.deptTransfer,
                    getString(R.string.progress_dept_transfer),
                    R.id.dept_transfer_comment,
                    getString(R.string.ask_transfer_ticket,
                        entry.getEntryId() != 0 ? departmentField.getValue().getEntryName() : "N/A"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back gets the same cancel confirmation as the up button, so a press cannot drop the form
     * silently.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.exitWithConfirm(this, R.string.title_dlg_cancel_dept_transfer, R.string.ask_cancel_dept_transfer);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
