/*
 * Shows either users or organizations in three-line rows from item_user_organization, the choice
 * fixed by the AdapterType given at construction. Items are stored as Object and cast in getView
 * to User or Organization according to that type, so every item added must match it. Row views are
 * found once when inflated and kept in a ViewHolder set as the row tag.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.AccountStatus;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.User;

public class UsersAndOrganizationAdapter extends ArrayAdapter<Object> {

    public enum AdapterType {
        USERS,
        ORGANIZATIONS
    }

    private Context context;
    private AdapterType adapterType;

    public UsersAndOrganizationAdapter(Context context, AdapterType adapterType) {
        super(context, R.layout.item_user_organization);
        this.context = context;
        this.adapterType = adapterType;
    }

    static class ViewHolder {
        TextView textViewRow1;
        TextView textViewRow2;
        TextView textViewRow3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_user_organization, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewRow1 = convertView.findViewById(R.id.textview_first_row);
            viewHolder.textViewRow2 = convertView.findViewById(R.id.textview_second_row);
            viewHolder.textViewRow3 = convertView.findViewById(R.id.textview_third_row);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        switch (adapterType) {
            case USERS:
                // An item of the other class at this point throws ClassCastException.
                User user = (User) getItem(position);
                viewHolder.textViewRow1.setText(user.fullName);
                // Users without an account are shown with the GUEST status.
                String status = user.account != null ? user.account.status.toString() : AccountStatus.GUEST.toString();
                // The status and the ticket count are inserted into formatted string resources
                // through getString's format arguments.
                viewHolder.textViewRow2.setText(context.getString(R.string.status, status));
                viewHolder.textViewRow3.setText(context.getString(R.string.tickets, user.tickets));
                break;
            case ORGANIZATIONS:
                Organization organization = (Organization) getItem(position);
                viewHolder.textViewRow1.setText(organization.name);
                // The second row reads as managed or unmanaged according to isManaged, and the
                // third formats the organization's user count.
                String orgType = organization.isManaged() ? context.getString(R.string.org_type_managed) : context.getString(R.string.org_type_unmanaged);
                viewHolder.textViewRow2.setText(context.getString(R.string.org_type, orgType));
                viewHolder.textViewRow3.setText(context.getString(R.string.users, organization.users));
                break;
        }


        return convertView;
    }

}
