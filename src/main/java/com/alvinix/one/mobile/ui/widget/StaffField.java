/*
 * Auto-complete field for choosing a Staff member. Each constructor installs a new
 * StaffAutoCompleteAdapter, and a chosen item is shown as its full name.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.ui.adapter.StaffAutoCompleteAdapter;

/**
 * @see com.alvinix.one.mobile.ui.widget.AutoCompleteField
 */
public class StaffField extends AutoCompleteField<Staff> {

	private static final String TAG = StaffField.class.getSimpleName();

	private StaffAutoCompleteAdapter adapter;

	public StaffField(final Context context) {
		super(context);
		initAdapter(context);
	}

	public StaffField(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initAdapter(context);
	}

	public StaffField(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initAdapter(context);
	}

	private void initAdapter(Context context){
		adapter = new StaffAutoCompleteAdapter(context);
		setAdapter(adapter);
	}

	@Override
	protected String formatValue(final Staff item) {
		// A null item is shown as an empty string instead of failing.
		return item != null ? item.fullName : "";
	}

	@SuppressWarnings("unchecked")
	public StaffAutoCompleteAdapter getAdapter(){
		return adapter;
	}
}
