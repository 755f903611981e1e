/*
 * Shows a ticket's details form and reports whether the user has changed it. onCreateView inflates
 * the layout and keeps its five field widgets, and isTicketEdited compares their current values
 * with a TicketInfo snapshot. The widgets are assigned only in onCreateView, so isTicketEdited
 * must not run before the view exists.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.TextField;

public class TicketEditDetailsFragment extends BaseFragment {

    private DictionaryField detailsAsset;
    private DictionaryField detailsCategory;
    private TextField       detailsIssueSummary;
    private DictionaryField detailsPriority;
    private TextField       detailsSubcategory;

    public static TicketEditDetailsFragment newInstance() {
        return new TicketEditDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ticket_edit_details, container, false);
        detailsIssueSummary = rootView.findViewById(R.id.t_details_issue_summary);
        detailsPriority = rootView.findViewById(R.id.t_details_priority);
        detailsAsset = rootView.findViewById(R.id.t_details_asset);
        detailsCategory = rootView.findViewById(R.id.t_details_category);
        detailsSubcategory = rootView.findViewById(R.id.t_details_subcategory);
        return rootView;
    }

    /**
     * Checks the fields in a fixed order and returns true at the first difference, or false if all
     * match. Priority and category compare entry ids with the snapshot's codes. Summary and
     * subcategory use equals, so a null snapshot value counts as a change.
     */
    public boolean isTicketEdited(final TicketInfo ticketInfoSnapshot) {
        if (!detailsIssueSummary.getValue().equals(ticketInfoSnapshot.subject)) {
            return true;
        } else if (detailsPriority.getValue().getEntryId() != ticketInfoSnapshot.priority.getCode()) {
            return true;
        } else if ((detailsAsset.getValue() != null) && (detailsAsset.getValue()
                .getEntryId() != ticketInfoSnapshot.asset)) {
            // Reached only when the asset field holds a value. An empty asset field counts as
            // unchanged, whatever asset the snapshot holds.
            return true;
        } else if (detailsCategory.getValue().getEntryId() != ticketInfoSnapshot.category) {
            return true;
        } else if (!detailsSubcategory.getValue().equals(ticketInfoSnapshot.subcategory)) {
            return true;
        }
        return false;
    }
}
