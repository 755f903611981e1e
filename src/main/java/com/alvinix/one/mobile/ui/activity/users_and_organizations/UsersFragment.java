/*
 * Shows one page of users in a list, optionally narrowed to one organization whose id and name
 * come from the fragment arguments. The search panel and the pagination panel both call doRefresh,
 * which hands a GetUsersTask to the AsyncTaskManager. The task fetches a Page, and onTaskComplete
 * pushes its total into the pagination panel and its items into the adapter. Tapping a user opens
 * UserActivity for a result, and a returning result code of 2 triggers another refresh.
 * onCreateView must run before doRefresh or setUsers, because it creates the adapter, the panels
 * and the task manager.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.AsyncTaskManager;
import com.alvinix.one.mobile.async.OnTaskCompleteListener;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.data.Page;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.adapter.UsersAndOrganizationAdapter;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.OnPaginationListener;
import com.alvinix.one.mobile.ui.widget.OnSearchListener;
import com.alvinix.one.mobile.ui.widget.PaginationData;
import com.alvinix.one.mobile.ui.widget.PaginationPanel;
import com.alvinix.one.mobile.ui.widget.SearchData;
import com.alvinix.one.mobile.ui.widget.SearchPanel;

import java.util.List;

public class UsersFragment extends BaseFragment implements OnTaskCompleteListener {

    /**
     * Argument keys written by newInstance(int, String) and read back in onCreateView.
     */
    public static final String ORGANIZATION_ID = "organizationId";

    public static final String ORGANIZATION_NAME = "organizationName";

    private String TAG = "UsersFragment";
    private UsersAndOrganizationAdapter usersAdapter;
    private SearchPanel searchPanel;
    private PaginationPanel paginationPanel;
    private AsyncTaskManager asyncTaskManager;
    /**
     * Organization filter passed with every users request. It stays 0 when the fragment has no
     * arguments, and Bundle.getInt also returns 0 for a missing key.
     */
    private int orgId;

    public UsersFragment() {
    }

    /**
     * Creates a fragment without arguments, so no organization label is shown and orgId keeps its
     * default of 0.
     */
    public static UsersFragment newInstance() {
        return new UsersFragment();
    }

    public static UsersFragment newInstance(int organizationId, String organizationName) {
        UsersFragment usersFragment = new UsersFragment();
        Bundle args = new Bundle();
        args.putInt(ORGANIZATION_ID, organizationId);
        args.putString(ORGANIZATION_NAME, organizationName);
        usersFragment.setArguments(args);
        return usersFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users, container, false);
        if (getArguments() != null) {
            String organizationName = getArguments().getString(ORGANIZATION_NAME);
            // The organization label stays hidden unless a non-empty name was supplied.
            if (!(organizationName == null || organizationName.isEmpty())) {
                LabelTextField textViewUserOrganizationName = view.findViewById(R.id.textview_organization_name);
                textViewUserOrganizationName.setVisibility(View.VISIBLE);
                textViewUserOrganizationName.setValue(organizationName);
                textViewUserOrganizationName.setLabel(getString(R.string.customer));
            }
            orgId = getArguments().getInt(ORGANIZATION_ID);
        }

        usersAdapter = new UsersAndOrganizationAdapter(getActivity(), UsersAndOrganizationAdapter.AdapterType.USERS);
        ListView listViewUsers = view.findViewById(R.id.listview_users);
        listViewUsers.setAdapter(usersAdapter);
        listViewUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected User travels to UserActivity as an extra under the key "current
                // user"; the activity's result comes back through onActivityResult.
                Intent intent = new Intent(getActivity(), UserActivity.class);
                User currentUser = (User) usersAdapter.getItem(position);
                intent.putExtra("current user", currentUser);
                startActivityForResult(intent, UsersAndOrganizationsActivity.ACTION_DETAILS);

            }
        });
        searchPanel = view.findViewById(R.id.searchPanel);
        searchPanel.setOnSearchListener(new OnSearchListener() {
            @Override
            public void onSearch(SearchData data) {
                // A new search starts from the first page, so an old page number cannot point past
                // the new, possibly shorter, result set.
                paginationPanel.setPageNo(PaginationPanel.FIRST_PAGE_NO);
                doRefresh();
            }
        });
        paginationPanel = view.findViewById(R.id.paginationPanel);
        paginationPanel.setOnPaginationListener(new OnPaginationListener() {
            @Override
            public void onSearch(PaginationData data) {
                doRefresh();
            }
        });
        // Created last; doRefresh depends on it, so refreshes only work once the view has been
        // built.
        asyncTaskManager = new AsyncTaskManager(getActivity(), this);
        return view;
    }

    /**
     * Replaces rather than appends, so each fetched page overwrites the rows of the previous one.
     */
    public void setUsers(List<User> users) {
        usersAdapter.clear();
        usersAdapter.addAll(users);
        usersAdapter.notifyDataSetChanged();
    }

    /**
     * Snapshots the search text and page number into a new task. While a task is still running the
     * call is dropped, not queued, so a quick second search or page change does nothing.
     */
    public void doRefresh() {
        if (!asyncTaskManager.isWorking()) {
            asyncTaskManager.setupTask(new GetUsersTask(searchPanel.getText(), paginationPanel.getPageNo(), PaginationPanel.DEFAULT_PAGE_SIZE));
        }
    }


    @Override
    public boolean onTaskComplete(Task task) {
        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                if (result instanceof Exception) {
                    Utils.alert(getActivity(),
                            getActivity().getString(R.string.title_unable_fetch_users),
                            ((Exception) result).getMessage(),
                            false, true, null, null);
                } else if (result instanceof Page) {
                    paginationPanel.setTotal(((Page) result).getTotal());
                    paginationPanel.setResultTextView();
                    setUsers(((Page) result).getItems());
                }
            } catch (Exception exc) {
                Log.e(TAG, "Unable to fetch users", exc);
            }
        } else {
            Utils.toast(getActivity(), getActivity().getString(R.string.operation_canceled));
        }
        return true;
    }

    /**
     * Inner class: its constructor uses the fragment's activity for the progress message, so it
     * must be built while the fragment is attached, and it reads orgId when doIt runs.
     */
    public class GetUsersTask extends Task {

        int pageNo;
        int pageSize;
        String constraint;

        public GetUsersTask(String constraint, int pageNo, int pageSize) {
            super(getActivity().getString(R.string.progress_search_users));
            this.constraint = constraint;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
        }

        @Override
        public Object doIt(Void... args) {
            try {
                // The staff id from Settings.fetchUserDetails() is sent with the search text, page
                // number, page size and organization id.
                int staffId = Settings.fetchUserDetails().staffId;
                return ServiceDeskClientFactory.getClient().getUsers(staffId, constraint, pageNo, pageSize, null, orgId);
            } catch (NetworkServiceException nse) {
                // Returned, not thrown, so onTaskComplete can tell a failure from a Page by the
                // result's type.
                return nse;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            doRefresh();
        }
    }
}
