/*
 * Lets the user pick an Organization for a form field. A fetch request hands a
 * GetOrganizationsTask to an AsyncTaskManager, and onTaskComplete receives a Page result. The
 * page's items fill a searchable dialog, and the row the user taps becomes the field value. An
 * optional OrganizationListener is told about each selection. Through MapAware, the field exposes
 * the chosen organization's address and name for map navigation. Network failures come back as the
 * task's result and are shown in an alert.
 */
package com.alvinix.one.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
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
import com.alvinix.one.mobile.ui.adapter.NewAutoCompleteAdapter;

import java.util.List;

public class OrganizationField extends NewAutoCompleteField<Organization> implements OnTaskCompleteListener,
        MapAware {

    private static final String TAG = "OrganizationField";
    /**
     * Initialized after the superclass constructor, so getContext() is already set; this field
     * receives the finished task in onTaskComplete.
     */
    private AsyncTaskManager asyncTaskManager = new AsyncTaskManager(getContext(), this);
    /**
     * Optional: stays null until setOrganizationListener is called, and while it is null a click
     * only sets the value.
     */
    private OrganizationListener organizationListener;

    public OrganizationField(Context context) {
        super(context);
        setMapNavigable(true);
    }

    public OrganizationField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMapNavigable(true);
    }

    public OrganizationField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMapNavigable(true);
    }

    @Override
    public String getAddress() {
        Organization value = getValue();
        // Both map getters return null while no organization is chosen.
        return value == null ? null : value.address;
    }

    @Override
    public String getMarkerTitle() {
        Organization value = getValue();
        return value == null ? null : value.name;
    }

    @Override
    protected String formatValue(Organization value) {
        if (value == null) {
            return "";
        }
        // The display text comes from getEntryName; a null value shows as an empty string.
        return value.getEntryName();
    }

    @Override
    protected void fetchAutoCompleteItems() {
        // Only starts the task; the fetched page is handled later in onTaskComplete.
        asyncTaskManager.setupTask(new GetOrganizationsTask());
    }

    public void setOrganizationListener(OrganizationListener organizationListener)
    {
        // Replaces any earlier listener; passing null stops the notifications.
        this.organizationListener = organizationListener;
    }

    @Override
    public void showAutoCompleteDialog(List<Organization> items) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle(R.string.title_dlg_customers);
        // Lets the dialog window resize when the soft keyboard opens for the search box.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.dialog_autocomplete);
        final NewAutoCompleteAdapter adapter = new NewAutoCompleteAdapter(getContext(), NewAutoCompleteAdapter.AutoCompleteType.ORGANIZATION);
        ListView lv = dialog.findViewById(R.id.list_view_items);
        lv.setAdapter(adapter);
        adapter.clear();
        adapter.addAll(items);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The value is set before the listener is called, so a listener that reads
                // getValue() already sees the new organization.
                setValue((Organization) adapter.getItem(position));
                if(organizationListener != null)
                {
                    organizationListener.onSelected((Organization) adapter.getItem(position));
                }
                dialog.cancel();
            }
        });
        EditText searchClause = dialog.findViewById(R.id.search_clause);
        searchClause.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // Asynchronous filter; the callback gets the number of rows left after filtering.
                adapter.getFilter().filter(charSequence, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                View resultTv = dialog.findViewById(R.id.resultTextView);
                                // The "no results" view shows only when the query is not empty and
                                // nothing matched.
                                resultTv.setVisibility(!TextUtils.isEmpty(charSequence) && count <= 0 ? View.VISIBLE : View.GONE);
                            }}
                );
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        dialog.show();
    }

    @Override
    public boolean onTaskComplete(Task task) {
        // A cancelled task only produces a toast.
        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                // A NetworkServiceException returned by GetOrganizationsTask lands here and is
                // shown with its message.
                if (result instanceof Exception) {
                    Utils.alert(getContext(), getContext().getString(R.string.title_unable_fetch_customers),
                            ((Exception) result).getMessage(), false, true, null, null);
                } else if (result instanceof Page) {
                    // The unchecked cast relies on getOrganizations returning a page of
                    // Organization objects.
                    showAutoCompleteDialog(((Page<Organization>) result).getItems());
                }
            } catch (Exception e) {
                // Anything thrown while reading the result or building the dialog is only logged.
                Log.e(TAG, "Unable to fetch organizations", e);
            }
        } else {
            Utils.toast(getContext(), getContext().getString(R.string.operation_canceled));
        }
        // Returns true on every path.
        return true;
    }

    public class GetOrganizationsTask extends Task {
        public GetOrganizationsTask() {
            super(OrganizationField.this.getContext().getString(R.string.fetching_customers));
        }

        @Override
        public Object doIt(Void... params) {
            // This lookup sits outside the try, so only a NetworkServiceException from
            // getOrganizations is turned into a result.
            int staffId = Settings.fetchUserDetails().staffId;
            try {
                // Sends the staff id with an empty string, two nulls and 0 as the remaining
                // arguments.
                return ServiceDeskClientFactory.getClient().getOrganizations(staffId, "", null, null, 0);
            } catch (NetworkServiceException e) {
                return e;
            }
        }
    }

    /**
     * Called with the tapped organization right after the field value has been set to it, and
     * before the dialog closes.
     */
    public interface OrganizationListener {
        public void onSelected(Organization organization);
    }
}
