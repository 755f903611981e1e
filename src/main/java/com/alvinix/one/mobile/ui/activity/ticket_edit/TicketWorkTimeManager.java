package com.alvinix.one.mobile.ui.activity.ticket_edit;

import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketTimeEntry;

/**
 * Interface for manipulating ticket worktimes
 */
public interface TicketWorkTimeManager {
    /**
     * Return reference to ticket currently being edited
     */
    TicketInfo currentTicket();

    /**
     * Check if user can add manual worktime
     *
     * @return true if user can add manual worktime
     */
    boolean addPermitted();

    /**
     * Check if user can edit given worktime entry
     *
     * @param entry worktime entry
     * @return true if user can edit the entry
     */
    boolean editPermitted(TicketTimeEntry entry);

    /**
     * Check if user can delete worktime time entry
     *
     * @param entry worktime entry
     * @return true if user can delete the given entry
     */
    boolean deletePermitted(TicketTimeEntry entry);

    /**
     * Add time entry
     */
    void add();

    /**
     * Edit time entry
     *
     * @param entry time entry
     */
    void edit(TicketTimeEntry entry);

    /**
     * Delete time entry
     *
     * @param entry time entry
     */
    void delete(TicketTimeEntry entry);
}
