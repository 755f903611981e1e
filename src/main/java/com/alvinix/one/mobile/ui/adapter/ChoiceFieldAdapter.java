/*
 * Spinner adapter that is the base of the dictionary and enum adapters. The closed spinner uses
 * the app's simple_spinner_item layout, the open list uses the platform dropdown layout, and
 * disabled rows are drawn in gray.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvinix.one.mobile.R;

import java.util.List;

public class ChoiceFieldAdapter<T> extends ArrayAdapter<T> {

    public ChoiceFieldAdapter(Context context) {
        super(context, R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public ChoiceFieldAdapter(Context context, T[] objects) {
        super(context, R.layout.simple_spinner_item, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public ChoiceFieldAdapter(Context context, List<T> objects) {
        super(context, R.layout.simple_spinner_item, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Colors each row by isEnabled, which subclasses override: enabled rows get sd_black and
        // disabled rows sd_gray. A view that is not a TextView is returned untouched.
        if (view instanceof TextView) {
            int colorId = isEnabled(position) ? R.color.sd_black : R.color.sd_gray;
            ((TextView) view).setTextColor(getContext().getResources().getColor(colorId));
        }
        return view;
    }
}
