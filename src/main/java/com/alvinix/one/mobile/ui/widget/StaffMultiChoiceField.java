/*
 * Multi-choice contact field for staff. The base class asks getContactsFetchTask for its loader,
 * and this one returns a task that requests staff from the service desk client.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;

public class StaffMultiChoiceField extends ContactMultiChoiceField<Staff> {
	
	public StaffMultiChoiceField(final Context context) {
		super(context);
	}
	
	public StaffMultiChoiceField(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StaffMultiChoiceField(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ContactMultiChoiceField<Staff>.ContactsFetchTask getContactsFetchTask() {
		return new StaffsFetchTask();
	}

	protected class StaffsFetchTask extends ContactMultiChoiceField<Staff>.ContactsFetchTask {
		
		protected StaffsFetchTask() {
			super();
		}
		
		@Override
		public Object doIt(Void... params) {
			try {
				// Both arguments are passed as null. On a network failure the exception is logged
				// and returned, not thrown, so the task's result object is either what getStaffs
				// returns or the exception.
				return ServiceDeskClientFactory.getClient().getStaffs(null, null);
			} catch (NetworkServiceException e) {
				Log.e("Task","Unable to fetch staffs", e);
				return e;
			}
		}
	}
}
