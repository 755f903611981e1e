/*
 * Builds the ticket-details tab, pre-filling the priority and asset dictionary fields with the
 * default ids stored in Settings and making the issue-details field multi-line.
 */
package com.alvinix.one.mobile.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.widget.DictionaryField;

public class TicketDetailsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_ticket_details, container, false);

        DictionaryField priority = fragmentView.findViewById(R.id.t_details_priority);
        // Each new view starts from the stored default, whatever was chosen in an earlier view.
        priority.setValue(new DictionaryEntryItem(Settings.fetchDefaultPriorityId()));

        DictionaryField asset = fragmentView.findViewById(R.id.t_details_asset);
        asset.setValue(new DictionaryEntryItem(Settings.fetchDefaultAssetId()));

        Utils.setMultiline(fragmentView.findViewById(R.id.t_details_issue_details));

        return fragmentView;
    }
}
