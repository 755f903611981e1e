/*
 * Supplies User suggestions for an autocomplete field: search asks the service desk client for the
 * user list under the signed-in staff id and the typed constraint, and getView shows each result
 * as a two-line dropdown row of full name and email. Inflated rows are reused when passed back,
 * but their text views are looked up again on every bind.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;

import java.util.List;

public class UserAutoCompleteAdapter extends BaseAutoCompleteAdapter<User> {

    private static final String TAG = "UserAdapter";

    public UserAutoCompleteAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.dropdown_2lines_item, parent, false);
        }

        User user = getItem(position);

        TextView title = convertView.findViewById(R.id.text1);
        title.setText(user.fullName);

        TextView subtitle = convertView.findViewById(R.id.text2);

        subtitle.setText(user.email);

        return convertView;
    }

    /**
     * The search is scoped by the staffId from the stored user details. constraint is cast to String
     * and params is ignored. On a network failure the error is only logged and null is returned.
     */
    @Override
    public List<User> search(Object constraint, Object params) {
        try {
            // The staff id is read from stored settings on every search rather than held by the
            // adapter.
            int staffId = Settings.fetchUserDetails().staffId;
            // A constraint that is not a String makes this cast throw ClassCastException, which
            // the catch below does not handle.
            return ServiceDeskClientFactory.getClient().getUserList(staffId, (String) constraint, null, null);
        } catch (NetworkServiceException exception) {
            Log.e(TAG, "Unable get users: constraint=" + constraint + ", reason=" + exception.getMessage());
        }

        return null;
    }
}
