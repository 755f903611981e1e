/*
 * Multi-choice contact field for users, optionally narrowed to one organisation. setOrganization
 * stores the organisation id and name. The name is appended to the picker dialog title, and the id
 * goes into the user-list request made by the fetch task the base class gets from
 * getContactsFetchTask. The task asks the service desk client for users on behalf of the current
 * staff member and returns either the list or the NetworkServiceException it caught.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;

public class UserMultiChoiceField extends ContactMultiChoiceField<User> {
    /**
     * Passed unchanged to getUserList when setOrganization has not been called.
     */
    private int orgId = 0;
    private String orgName;

    public UserMultiChoiceField(Context context) {
        super(context);
    }

    public UserMultiChoiceField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserMultiChoiceField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect only for titles and fetches made afterwards, since both values are read when
     * the title is built and when the task runs.
     */
    public void setOrganization(int orgId, String orgName) {
        this.orgId = orgId;
        this.orgName = orgName;
    }

    @Override
    protected String getDialogTitle() {
        String title = super.getDialogTitle();
        // An empty or null name leaves the base title unchanged; otherwise it becomes, for
        // example, "Title (Org)".
        if (!TextUtils.isEmpty(orgName)) title += " (" + orgName + ")";
        return title;
    }

    @Override
    protected ContactMultiChoiceField<User>.ContactsFetchTask getContactsFetchTask() {
        return new UsersFetchTask();
    }


    protected class UsersFetchTask extends ContactMultiChoiceField<User>.ContactsFetchTask {
        @Override
        public Object doIt(Void... params) {
            try {
                int staffId = Settings.fetchUserDetails().staffId;
                // The staff id comes from the stored user details; the two null arguments are
                // passed through as they are.
                return ServiceDeskClientFactory.getClient().getUserList(staffId, null, null, orgId);
            } catch (NetworkServiceException e) {
                Log.e("Task", "Unable to fetch users", e);
                // The exception is returned rather than thrown, so whatever consumes doIt's result
                // must check for it.
                return e;
            }
        }
    }
}
