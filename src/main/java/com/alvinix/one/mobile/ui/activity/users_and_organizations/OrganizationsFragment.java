/*
 * Shows a searchable, paged list of organizations and opens a detail screen for a tapped entry.
 * onCreateView wires the list, search panel and pagination panel, and both panels funnel into
 * doRefresh. doRefresh starts a GetOrganizationsTask through the AsyncTaskManager unless one is
 * already running. The task asks the service desk client for one page using the current search
 * text and page number, and onTaskComplete either alerts with the error or pushes the page's total
 * and items into the panels and the adapter. Coming back from the detail screen with result code 2
 * triggers another refresh.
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
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.data.Page;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.adapter.UsersAndOrganizationAdapter;
import com.alvinix.one.mobile.ui.widget.OnPaginationListener;
import com.alvinix.one.mobile.ui.widget.OnSearchListener;
import com.alvinix.one.mobile.ui.widget.PaginationData;
import com.alvinix.one.mobile.ui.widget.PaginationPanel;
import com.alvinix.one.mobile.ui.widget.SearchData;
import com.alvinix.one.mobile.ui.widget.SearchPanel;

import java.util.List;

public class OrganizationsFragment extends BaseFragment implements OnTaskCompleteListener {

    private String TAG = OrganizationsFragment.class.getSimpleName();

    private UsersAndOrganizationAdapter organizationAdapter;
    private SearchPanel searchPanel;
    private PaginationPanel paginationPanel;

    private AsyncTaskManager asyncTaskManager;

    public static OrganizationsFragment newInstance() {
        return new OrganizationsFragment();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organizations, container, false);

        ListView listView = view.findViewById(R.id.list_view_items);
        // Kept in a field because the click listener and setOrganizations both read it after the
        // view is built.
        organizationAdapter = new UsersAndOrganizationAdapter(getActivity(), UsersAndOrganizationAdapter.AdapterType.ORGANIZATIONS);
        listView.setAdapter(organizationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(getActivity(), OrganizationActivity.class);
                // The cast holds because setOrganizations is the only code here that fills the
                // adapter, and it adds Organization items only.
                intent.putExtra("current_organization", (Organization) organizationAdapter.getItem(pos));
                // The outcome comes back through onActivityResult, which refreshes only for result
                // code 2.
                startActivityForResult(intent, UsersAndOrganizationsActivity.ACTION_DETAILS);
            }
        });


        searchPanel = view.findViewById(R.id.searchPanel);
        searchPanel.setOnSearchListener(new OnSearchListener() {
            @Override
            public void onSearch(SearchData sd) {
                // A new search restarts at the first page, so a page number left over from earlier
                // results is not reused; for example, searching while on page 3 fetches page
                // FIRST_PAGE_NO. paginationPanel is assigned a few lines below, but this listener
                // only runs on a later user search, by which time it is set.
                paginationPanel.setPageNo(PaginationPanel.FIRST_PAGE_NO);
                doRefresh();
            }
        });

        paginationPanel = view.findViewById(R.id.paginationPanel);
        paginationPanel.setOnPaginationListener(new OnPaginationListener() {
            @Override
            public void onSearch(PaginationData paginationData) {
                // Paging keeps the current search text and only uses the page number the panel now
                // holds.
                doRefresh();
            }
        });

        // Created last, so calling doRefresh before onCreateView has run would find no manager.
        asyncTaskManager = new AsyncTaskManager(getActivity(), this);

        return view;
    }

    /**
     * Replaces the whole list rather than appending, so each fetched page shows on its own.
     */
    public void setOrganizations(List<Organization> organizations) {
        organizationAdapter.clear();
        organizationAdapter.addAll(organizations);
        organizationAdapter.notifyDataSetChanged();
    }



    public void doRefresh() {
        // A request made while a fetch is running is dropped, not queued; a search typed during a
        // fetch is ignored until the user searches or pages again.
        if (!asyncTaskManager.isWorking()) {
            asyncTaskManager.setupTask(new GetOrganizationsTask(searchPanel.getText(),paginationPanel.getPageNo(), PaginationPanel.DEFAULT_PAGE_SIZE));
        }
    }


    /**
     * Always returns true, whether the task failed, succeeded or was cancelled.
     */
    public boolean onTaskComplete(Task task) {
        if (!task.isCancelled()) {
            try {

                Object result = task.getResult();
                // doIt returns a NetworkServiceException as the result instead of throwing, so
                // failures arrive here as a value.
                if (result instanceof Exception) {
                    Utils.alert(getActivity(), getActivity().getString(R.string.title_unable_fetch_customers),
                            ((Exception) result).getMessage(), false, true, null, null);
                } else if (result instanceof Page) {
                    // The total is set before setResultTextView so the result text reflects the
                    // new page.
                    paginationPanel.setTotal(((Page)result).getTotal());
                    paginationPanel.setResultTextView();
                    setOrganizations(((Page<Organization>) result).getItems());
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to fetch organizations", e);
            }

        } else {
            Utils.toast(getActivity(), getActivity().getString(R.string.operation_canceled));
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            doRefresh();
        }
    }

    /**
     * Inner rather than static so the constructor can reach getActivity for the progress message.
     */
    public class GetOrganizationsTask extends Task {
        String constraint;
        int pageNo;
        int pageSize;

        public GetOrganizationsTask(String constraint, int pageNo, int pageSize) {
            super(getActivity().getString(R.string.progress_search_customers));
            this.constraint = constraint;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
        }

        @Override
        public Object doIt(Void... args) {
            // The staff id comes from the stored user details on every run.
            int staffId = Settings.fetchUserDetails().staffId;
            Object result;
            try {
                result = ServiceDeskClientFactory.getClient().getOrganizations(staffId, constraint,
                        null, pageNo, pageSize);
            } catch (NetworkServiceException e) {
                result = e;
            }
            return result;
        }
    }
}
