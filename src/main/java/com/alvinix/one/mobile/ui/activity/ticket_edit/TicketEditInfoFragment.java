/*
 * Holds the ticket's user, source, topic and SLA plan input widgets and reports whether any of
 * them differs from a given TicketInfo. onCreateView must run before isTicketEdited, because the
 * widgets are looked up there and the comparison reads them.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.NewUserField;
import com.alvinix.one.mobile.ui.widget.TicketSourceField;

public class TicketEditInfoFragment extends BaseFragment {

    private NewUserField infoUser;
    private TicketSourceField infoSource;
    private DictionaryField infoTopic;
    private DictionaryField infoSlaPlan;

    public static TicketEditInfoFragment newInstance() {

        return new TicketEditInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ticket_edit_info, container, false);
        infoUser = v.findViewById(R.id.t_info_user);
        infoSource = v.findViewById(R.id.t_info_source);
        infoTopic = v.findViewById(R.id.t_info_topic);
        infoSlaPlan = v.findViewById(R.id.t_info_sla_plan);
        return v;
    }

    /**
     * Returns true at the first difference, checking user, then source, then topic id, then SLA
     * id, and a null user counts as edited. The user is compared through User.equals against a
     * User rebuilt from the ticket's id, name and organisation. Topic and SLA are compared by
     * entry id with !=, so a topic entry id of 4 against a ticketInfo.topicId of 5 gives true.
     */
    public boolean isTicketEdited(TicketInfo ticketInfo) {
        User userDetails = infoUser.getValue();
        User originalUser = new User(ticketInfo.userId, ticketInfo.userName, ticketInfo.orgName);
        if (userDetails == null
                || !userDetails.equals(originalUser)) {
            return true;
        }
        if (!infoSource.getValue().equals(ticketInfo.source)) {
            return true;
        }
        if (infoTopic.getValue().getEntryId() != ticketInfo.topicId) {
            return true;
        }
        if (infoSlaPlan.getValue().getEntryId() != ticketInfo.slaId) {
            return true;
        }
        return false;
    }
}
