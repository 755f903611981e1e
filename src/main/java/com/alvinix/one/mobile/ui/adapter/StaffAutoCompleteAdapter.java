/*
 * Supplies Staff suggestions for an autocomplete field: search asks the service desk client for
 * staff matching the typed constraint, and getView renders each result as a two-line dropdown row
 * of full name and email. Rows inflated from dropdown_2lines_item are reused when the list passes
 * one back.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;

import java.util.List;

public class StaffAutoCompleteAdapter extends BaseAutoCompleteAdapter<Staff> {

    private static final String TAG = "StaffAdapter";

    private boolean isDeleteItem = false;

    public StaffAutoCompleteAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No ViewHolder is kept, so both text views are looked up again on every bind, recycled or
        // not.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.dropdown_2lines_item, parent, false);
        }

        Staff staff = getItem(position);

        TextView title = convertView.findViewById(R.id.text1);
        title.setText(staff.fullName);

        TextView subtitle = convertView.findViewById(R.id.text2);

        subtitle.setText(staff.email);

        return convertView;
    }

    /**
     * constraint is cast to String and params is ignored. On a network failure the error is only logged
     * and null is returned, not an empty list.
     */
    @Override
    public List<Staff> search(Object constraint, Object params) {
        try {
            // The constraint must be a String or null; anything else makes the cast throw
            // ClassCastException, which the catch below does not handle.
            return ServiceDeskClientFactory.getClient().getStaffs((String) constraint, null);
        } catch (NetworkServiceException exception) {
            Log.e(TAG, "Unable get staff: constraint=" + constraint + ", reason=" + exception.getMessage());
        }

        return null;
    }


}
