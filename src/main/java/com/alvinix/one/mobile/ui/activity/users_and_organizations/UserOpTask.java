/*
 * Runs one user operation through the service desk client for the given staff id and user data
 * map. A NetworkServiceException is logged and returned as the result instead of thrown, so
 * UserActivity.onTaskComplete receives an Exception and shows an alert.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.util.Log;

import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.UserOpCode;

import java.util.Map;

public class UserOpTask extends Task {

	private UserOpCode opCode;
	private Map<String, Object> userData;
	private int staffId;

	public UserOpTask(final String title, final UserOpCode opCode, int staffId, final Map<String, Object> userData) {
		super(title);
		this.opCode = opCode;
		this.staffId = staffId;
		this.userData = userData;
	}

	@Override
	public Object doIt(final Void... params) {
		try {
			// Any other result is passed back unchanged for the caller to branch on.
			return ServiceDeskClientFactory.getClient().userOp(opCode, staffId, userData);
		} catch (NetworkServiceException e) {
			Log.e("Task", "Unable to " + opCode.name(), e);
			return e;
		}
	}
}
