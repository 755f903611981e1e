/*
 * Builds the status-change choices for one ticket from its TicketInfo and paused state. setTicket
 * must be called first; until then initAdapter returns early and the field has no options. The
 * items are TicketStatusType values, and getValue and setValue translate through their codes, so
 * the field's String value is the selected code.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.ui.adapter.ChoiceFieldAdapter;
import com.alvinix.one.mobile.ui.adapter.EnumAdapter;
import com.alvinix.one.mobile.ui.model.TicketStatusType;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Dictionary status field for tickets
 */
public class TicketDictionaryStatusField extends ChoiceField<String> {

    private TicketInfo ticketInfo;
    /**
     * null means the paused state has never been set, a case both setTicketPaused and initAdapter
     * check.
     */
    private Boolean ticketPaused = null;

    private Context context;

    public TicketDictionaryStatusField(final Context context) {
        super(context);
        this.context = context;
    }

    public TicketDictionaryStatusField(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TicketDictionaryStatusField(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setTicket(final TicketInfo ticketInfo, final boolean paused){
        this.ticketInfo = ticketInfo;
        this.ticketPaused = paused;
        initAdapter(context);
    }

    /**
     * The choices are rebuilt only when the flag is first set or actually changes.
     */
    public void setTicketPaused(boolean paused){
        if(ticketPaused == null || ticketPaused != paused){
            ticketPaused = paused;
            initAdapter(context);
        }
    }

    private void initAdapter(Context context){
        if(ticketInfo == null){
            return;
        }
        List<TicketStatusType> list = new ArrayList<>();
        // NULL is always the first choice.
        list.add(TicketStatusType.NULL);
        // Each flag is offered as its opposite. For example, an open, unpaused, not overdue ticket
        // assigned to staff 5 and unanswered, viewed by its department manager, gets NULL, CLOSED,
        // OVERDUE, UNASSIGNED, ANSWERED. A ticket that is not open gets NULL and OPEN.
        if(ticketInfo.status.equals(TicketStatus.OPEN)){
            // The explicitly set paused flag takes precedence over the ticket's own.
            boolean paused = ticketPaused != null ? ticketPaused : ticketInfo.paused;
            if(!paused){
                list.add(TicketStatusType.CLOSED);
            }
            if(Utils.currentStaffIsDeptManager(ticketInfo.deptId)){
                if(ticketInfo.overdue){
                    list.add(TicketStatusType.NOTDUE);
                }
                else{
                    list.add(TicketStatusType.OVERDUE);
                }
                if(ticketInfo.staffId != 0){
                    if(!paused){
                        list.add(TicketStatusType.UNASSIGNED);
                    }
                }
            }
            if(ticketInfo.answered){
                list.add(TicketStatusType.UNANSWERED);
            }
            else{
                list.add(TicketStatusType.ANSWERED);
            }
        }
        else{
            list.add(TicketStatusType.OPEN);
        }
        EnumAdapter<TicketStatusType> adapter = new EnumAdapter<>(context, list);
        // The raw cast lets an adapter of TicketStatusType items into a field whose type argument
        // is String.
        setAdapter((ChoiceFieldAdapter) adapter);
    }

    @Override
    public String getValue() {
        // The value is the code of the selected status, not the item itself.
        return ((TicketStatusType)getSpinner().getSelectedItem()).getCode();
    }

    /**
     * Selects the status type whose code is value (null selects NULL), since the adapter holds
     * TicketStatusType items, not code strings.
     */
    @Override
    public void setValue(String value) {
        for (int i = 0; i < getSpinner().getCount(); i++) {
            if (TextUtils.equals(((TicketStatusType) getSpinner().getItemAtPosition(i)).getCode(), value)) {
                // false skips the selection animation. A value that matches no code leaves the
                // current selection unchanged.
                getSpinner().setSelection(i, false);
                return;
            }
        }
    }
}
