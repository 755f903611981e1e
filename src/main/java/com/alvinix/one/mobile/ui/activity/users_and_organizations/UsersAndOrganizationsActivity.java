/*
 * Shows users and organizations as two action-bar tabs, each attached by a FragmentTabListener
 * under a fixed tag in a shared container. The selected tab index is saved and restored across
 * recreation. In onPostCreate the fragments are looked up by those tags and both lists are
 * refreshed. Later refreshes, from the menu or after a child returns result 2, reload only the
 * visible tab. Add opens UserActivity or OrganizationActivity without extras, so a new user's
 * organization stays editable.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.listener.FragmentTabListener;
import com.alvinix.one.mobile.ui.model.TabInfo;

public class UsersAndOrganizationsActivity extends BackgroundTaskActivity {

	private static final String TAG = "UsersAndOrganizations";

	public static final int ACTION_DETAILS = 1;

	private final static String USERS_TAG = "users";
	private final static String ORGANIZATIONS_TAG = "organizations";

	/**
	 * These tags must match the ones used with findFragmentByTag in onPostCreate.
	 */
	private TabInfo[] builtInTabs = new TabInfo[] {
			new TabInfo(USERS_TAG, R.string.tab_users, UsersFragment.class, true),
			new TabInfo(ORGANIZATIONS_TAG, R.string.tab_customers, OrganizationsFragment.class, true),
	};

	private UsersFragment usersFragment;
	private OrganizationsFragment organizationsFragment;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users_and_organizations);

		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			Log.e(TAG, "Action bar is not supported");
			return;
		}

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (TabInfo tab : builtInTabs) {
			actionBar.addTab(actionBar.newTab().setText(tab.labelId).setTabListener(
					new FragmentTabListener<>(this, tab.tag, tab.fragmentClazz,
							R.id.users_and_organizations_container)));
		}

		if (savedInstanceState != null) {
			// Restores the index written by onSaveInstanceState; the default 0 selects the first
			// tab, users.
			actionBar.setSelectedNavigationItem(savedInstanceState.getInt("active_tab", 0));
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		ActionBar actionBar = getActionBar();
		if (actionBar == null) return;

		outState.putInt("active_tab", actionBar.getSelectedNavigationIndex());
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Both lookups rely on the tab listeners having added the fragments under these tags.
		usersFragment = (UsersFragment) getFragmentManager().findFragmentByTag(USERS_TAG);
		organizationsFragment = (OrganizationsFragment) getFragmentManager().findFragmentByTag(ORGANIZATIONS_TAG);

		// Passes true so both lists load at startup, whichever tab is shown.
		doRefresh(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_users_organizations, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				break;
			}
			case R.id.action_refresh:
				doRefresh(false);
				break;
			case R.id.action_add_new: {
				Intent intent = new Intent();
				// The visible tab decides which editor opens: the users tab opens UserActivity,
				// any other opens OrganizationActivity.
				if (usersFragment.isVisible()) {
					intent.setClass(this, UserActivity.class);
				} else {
					intent.setClass(this, OrganizationActivity.class);
				}
				startActivityForResult(intent, ACTION_DETAILS);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Result 2 comes from the editor screens after a change.
		if (resultCode == 2) {
			doRefresh(false);
		}
	}

	/**
	 * With forceRefresh both lists reload; otherwise only the visible one does. For example,
	 * refreshing on the organizations tab reloads only organizations.
	 */
	private void doRefresh(final boolean forceRefresh) {
		// noinspection ConstantConditions
		if (forceRefresh || usersFragment.isVisible()) {
			usersFragment.doRefresh();
		}
		// noinspection ConstantConditions
		if (forceRefresh || organizationsFragment.isVisible()) {
			organizationsFragment.doRefresh();
		}
	}

	@Override
	public boolean onTaskComplete(Task task) {
		// This screen starts no background tasks of its own and just returns true.
		return true;
	}
}
