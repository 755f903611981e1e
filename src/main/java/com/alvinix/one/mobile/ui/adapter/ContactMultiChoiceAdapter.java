/*
 * Lists contacts with name, email and a checkbox whose state comes from a list of selected contact
 * ids. getView recycles rows through a ViewHolder kept in the row tag and ticks the box when the
 * contact's id is in selectedIds. setSelectedIds replaces that list before the rows are drawn.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.Contact;

import java.util.LinkedList;
import java.util.List;

public class ContactMultiChoiceAdapter extends ArrayAdapter<Contact> {
    private Context context;
    /**
     * Created once in the constructor and never reassigned, so the list returned by getSelectedIds
     * stays the live one.
     */
    private List<Integer> selectedIds;

    public ContactMultiChoiceAdapter(Context context) {
        super(context, R.layout.item_autocomplete_multi_choice);
        selectedIds = new LinkedList<>();
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ContactMultiChoiceAdapter.ViewHolder vh;
        if (convertView != null) {
            vh = (ContactMultiChoiceAdapter.ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_autocomplete_multi_choice, parent, false);
            vh = new ContactMultiChoiceAdapter.ViewHolder();
            vh.textviewFirstRow = convertView.findViewById(R.id.text_view_first_row);
            vh.textviewSecondRow = convertView.findViewById(R.id.text_view_second_row);
            vh.checkBox = convertView.findViewById(R.id.check_box);
            convertView.setTag(vh);
        }
        Contact contact = getItem(position);
        vh.textviewFirstRow.setText(contact.getContactName());
        vh.textviewSecondRow.setText(contact.getContactEmail());
        // Example: with selectedIds [3, 7], a contact with id 7 is shown checked and one with id 5
        // unchecked. The box is set on every bind, so recycled rows never keep an earlier
        // contact's state.
        vh.checkBox.setChecked(selectedIds.contains(contact.getContactId()));
        return convertView;
    }

    /**
     * Copies the ids into the adapter's own list, and null clears every selection. Rows are not
     * redrawn here, so callers must notify the adapter themselves.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds.clear();
        if (selectedIds != null)
            this.selectedIds.addAll(selectedIds);
    }

    /**
     * Returns the internal list itself; changes made through it show up on the next bind.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    static class ViewHolder {
        TextView textviewFirstRow;
        TextView textviewSecondRow;
        CheckBox checkBox;
    }

}
