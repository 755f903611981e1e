/*
 * Lists users with a checkbox each, where the box shows whether the user's id is in the adapter's
 * selected-id list, which is replaced through setSelectedIds and read through getSelectedIds. Row
 * views are cached in a ViewHolder stored as the row tag.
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
import com.alvinix.one.mobile.model.User;

import java.util.LinkedList;
import java.util.List;

public class UserMultiChoiceAdapter extends ArrayAdapter<User> {

    private Context context;

    /**
     * This is a LinkedList, so the contains check made for every row is linear in the number of
     * selected ids.
     */
    private List<Integer> selectedIds = new LinkedList<>();

    public UserMultiChoiceAdapter(Context context) {
        super(context, R.layout.item_autocomplete_multi_choice);
        this.context = context;
    }

    static class ViewHolder {
        TextView textviewFirstRow;
        TextView textviewSecondRow;
        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_autocomplete_multi_choice, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textviewFirstRow = convertView.findViewById(R.id.text_view_first_row);
            viewHolder.textviewSecondRow = convertView.findViewById(R.id.text_view_second_row);
            viewHolder.checkBox = convertView.findViewById(R.id.check_box);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User user = getItem(position);

        viewHolder.textviewFirstRow.setText(user.fullName);
        viewHolder.textviewSecondRow.setText(user.email);
        // The box is set from the list on every bind, which also clears a check left by the row's
        // previous user; toggling the box does not update the list.
        viewHolder.checkBox.setChecked(selectedIds.contains(user.userId));

        return convertView;
    }

    /**
     * Copies the given ids, so later changes to the caller's list have no effect, and null just
     * clears the selection. Rows already on screen refresh only on their next bind.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds.clear();
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }
    }

    /**
     * Returns the internal list, so a caller's edits change the checked state seen on later binds.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }
}
