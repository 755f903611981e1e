/*
 * Autocomplete adapter for users, staff or organizations. The AutoCompleteType given at
 * construction decides how each item is cast, which fields a row shows and which fields a search
 * matches. Data loaded through addAll is kept as the unfiltered set. The cached EntityFilter
 * searches that set and replaces the adapter's rows with the matches, or restores the whole set
 * when the text is empty. Items must match the chosen type because every branch casts without a
 * check, and addAll must be called before filtering with any text.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.DictionaryEntryModel;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NewAutoCompleteAdapter extends ArrayAdapter<DictionaryEntryModel> {

    private Context context;
    private Filter filter;
    /**
     * The collection last passed to addAll, kept as given. Filtering always starts from it, never
     * from the rows currently shown.
     */
    private Collection<? extends DictionaryEntryModel> unfilteredData;

    private AutoCompleteType autoCompleteType;

    public NewAutoCompleteAdapter(Context context, AutoCompleteType type) {
        super(context, R.layout.item_autocomplete);
        this.context = context;
        autoCompleteType = type;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_autocomplete, parent, false);
            vh = new ViewHolder();
            vh.textviewFirstRow = convertView.findViewById(R.id.textview_first_row);
            vh.textviewSecondRow = convertView.findViewById(R.id.textview_second_row);
            convertView.setTag(vh);
        }

        // User and staff rows show the full name over the email; organization rows show the name
        // over a managed or unmanaged label.
        switch (autoCompleteType) {
            case USER:
                User user = (User) getItem(position);
                vh.textviewFirstRow.setText(user.fullName);
                vh.textviewSecondRow.setText(user.email);
                break;
            case STAFF:
                Staff staff = (Staff) getItem(position);
                vh.textviewFirstRow.setText(staff.fullName);
                vh.textviewSecondRow.setText(staff.email);
                break;
            case ORGANIZATION:
                Organization organization = (Organization) getItem(position);
                vh.textviewFirstRow.setText(organization.name);
                String organizationType = organization.isManaged() ? context.getString(R.string.org_type_managed) : context.getString(R.string.org_type_unmanaged);
                vh.textviewSecondRow.setText(organizationType);
                break;
        }
        return convertView;
    }

    @Override
    public void addAll(Collection<? extends DictionaryEntryModel> collection) {
        super.addAll(collection);
        unfilteredData = collection;
    }

    private void superAddAll(Collection<? extends DictionaryEntryModel> collection) {
        super.addAll(collection);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every call returns the same filter.
        if (filter == null){
            filter = new EntityFilter();
        }

        return filter;
    }

    class EntityFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Empty or null text returns results whose values are null, which publishResults
            // treats as a request to show everything.
            if (TextUtils.isEmpty(constraint)) {
                return filterResults;
            } else {
                // The text and each field are lower-cased and compared as substrings, so both
                // "acme" and "ACME" match an organization named "Acme Corp". Null or empty fields
                // are skipped.
                constraint = constraint.toString().toLowerCase();
                ArrayList<DictionaryEntryModel> foundData = new ArrayList<>();
                for (DictionaryEntryModel model : unfilteredData) {
                    switch (autoCompleteType) {
                        case USER:
                            User user = (User) model;
                            // A user matches on full name, email, phone, organization name or
                            // organization address.
                            if ((!TextUtils.isEmpty(user.fullName) && user.fullName.toLowerCase().contains(constraint)) ||
                                    (!TextUtils.isEmpty(user.email) && user.email.toLowerCase().contains(constraint)) ||
                                    (!TextUtils.isEmpty(user.phone) && user.phone.toLowerCase().contains(constraint)) ||
                                    (!TextUtils.isEmpty(user.orgName) && user.orgName.toLowerCase().contains(constraint)) ||
                                    (!TextUtils.isEmpty(user.orgAddress) && user.orgAddress.toLowerCase().contains(constraint))) {
                                foundData.add(user);
                            }
                            break;

                        case STAFF:
                            Staff staff = (Staff) model;
                            // Staff match on full name or email only.
                            if ((!TextUtils.isEmpty(staff.fullName) && staff.fullName.toLowerCase().contains(constraint)) ||
                                    (!TextUtils.isEmpty(staff.email) && staff.email.toLowerCase().contains(constraint))) {
                                foundData.add(staff);
                            }
                            break;

                        case ORGANIZATION:
                            Organization organization = (Organization) model;
                            // Organizations match on name, address or phone.
                            if ((!TextUtils.isEmpty(organization.name) && organization.name.toLowerCase().contains(constraint)) ||
                                    (!TextUtils.isEmpty(organization.address) && organization.address.toLowerCase().contains(constraint)) ||
                                    (!TextUtils.isEmpty(organization.phone) && organization.phone.toLowerCase().contains(constraint))) {
                                foundData.add(organization);
                            }
                            break;

                        default:
                            // Only reached for a type that has no branch above.
                            throw new IllegalArgumentException("Filter is not implemented for " + autoCompleteType.name());
                    }
                }
                filterResults.values = foundData;
                filterResults.count = foundData.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            final List<DictionaryEntryModel> resultModels = (List<DictionaryEntryModel>) results.values;
            // Notifications are held back so that clear and the re-add fire one change at the end
            // instead of one each.
            setNotifyOnChange(false);
            clear();
            if (resultModels != null) {
                // superAddAll keeps unfilteredData pointing at the full set. An empty match list
                // shows no rows, while null values restore every item.
                superAddAll(resultModels);
            } else {
                superAddAll(unfilteredData);
            }
            notifyDataSetChanged();
        }

    }

    static class ViewHolder {
        TextView textviewFirstRow;
        TextView textviewSecondRow;
    }


    public enum AutoCompleteType {
        ORGANIZATION,
        USER,
        STAFF
    }

}
