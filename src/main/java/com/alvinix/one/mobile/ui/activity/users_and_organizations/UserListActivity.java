/*
 * Shows the users of one organization, whose id and name come from intent extras, inside a
 * UsersFragment. The fragment is created on first launch and found again by container id after the
 * activity is recreated. The list reloads after creation, on the refresh action, and when a child
 * screen returns result 2. Add opens UserActivity with the same organization extras, which locks
 * the new user to this organization.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alvinix.one.mobile.R;

/**
 * Class is designed to show a list of users that belongs to particular
 * organization
 */
public class UserListActivity extends Activity {

	/**
	 * Request code for the add screen; onActivityResult checks only the result code.
	 */
	private final static int ACTION_ADD_NEW = 1;
	private int orgId;
	private String organizationName;
	private UsersFragment usersFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);

		FragmentManager fragmentManager = getFragmentManager();

		orgId = getIntent().getIntExtra("organizationId", 0);
		organizationName = getIntent().getStringExtra("organizationName");

		// After recreation the fragment manager restores the fragment, so adding another would
		// duplicate it.
		if (savedInstanceState == null) {
			usersFragment = UsersFragment.newInstance(orgId, organizationName);
			fragmentManager.beginTransaction().add(R.id.user_list_container, usersFragment).commit();
		} else {
			usersFragment = (UsersFragment) fragmentManager.findFragmentById(R.id.user_list_container);
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, so usersFragment is set in either branch.
		usersFragment.doRefresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_user_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				usersFragment.doRefresh();
				break;
			case R.id.action_add_new:
				Intent intent = new Intent(this, UserActivity.class);
				intent.putExtra("organizationId", orgId);
				intent.putExtra("organizationName", organizationName);
				startActivityForResult(intent, ACTION_ADD_NEW);
				break;
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 is what UserActivity sets after a save, delete or registration.
		if (resultCode == 2) {
			usersFragment.doRefresh();
		}
	}
}
