/*
 * Lets the user pick a User for a form field. A fetch request hands a GetUsersTask to an
 * AsyncTaskManager, and onTaskComplete receives its result. A non-empty user list then opens a
 * searchable dialog, and the row the user taps becomes the field value. The field is map
 * navigable: through MapAware, getAddress and getMarkerTitle give the chosen user's organization
 * address and organization name. Network failures come back as the task's result rather than being
 * thrown, so onTaskComplete can show them in an alert.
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
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.adapter.NewAutoCompleteAdapter;

import java.util.List;

public class NewUserField extends NewAutoCompleteField<User> implements OnTaskCompleteListener,
        MapAware {

    private static final String TAG = "NewUserField";
    /**
     * Field initializers run after the superclass constructor returns, so getContext() already
     * holds the constructor's context here. The manager reports finished tasks back to this field
     * as its OnTaskCompleteListener.
     */
    private AsyncTaskManager asyncTaskManager = new AsyncTaskManager(getContext(), this);

    public NewUserField(Context context) {
        super(context);
        // Every constructor enables map navigation, so it is on whether the view is built in code
        // or inflated from XML through the two-argument constructor.
        setMapNavigable(true);
    }

    public NewUserField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMapNavigable(true);
    }

    public NewUserField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMapNavigable(true);
    }

    @Override
    public String getAddress() {
        User value = getValue();
        // Both map getters return null while no user is chosen.
        return value == null ? null : value.orgAddress;
    }

    @Override
    public String getMarkerTitle() {
        User value = getValue();
        return value == null ? null : value.orgName;
    }

    @Override
    protected String formatValue(User value) {
        if (value == null) {
            return "";
        }
        // Builds up to three lines: the full name, then the organization name and the phone
        // number, each added only when it is not empty.
        StringBuilder displayText = new StringBuilder(value.fullName);
        if (!TextUtils.isEmpty(value.orgName)) {
            displayText.append("\n");
            displayText.append(value.orgName);
        }
        if (!TextUtils.isEmpty(value.phone)) {
            displayText.append("\n");
            // Keeps only the text before the first "X": "555-0100X12" is shown as "555-0100", and
            // a number with no "X" is shown whole.
            displayText.append(value.phone.split("X")[0]);
        }
        return displayText.toString();
    }

    @Override
    protected void fetchAutoCompleteItems() {
        // Only starts the task; the fetched users arrive later in onTaskComplete, not here.
        asyncTaskManager.setupTask(new GetUsersTask());
    }

    @Override
    public void showAutoCompleteDialog(List<User> items) {
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle(R.string.title_dlg_users);
        // ADJUST_RESIZE lets the dialog window shrink when the soft keyboard opens for the search
        // box.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.dialog_autocomplete);
        final NewAutoCompleteAdapter adapter = new NewAutoCompleteAdapter(getContext(), NewAutoCompleteAdapter.AutoCompleteType.USER);
        ListView lv = dialog.findViewById(R.id.list_view_items);
        lv.setAdapter(adapter);
        // Fills the new adapter with exactly the fetched items; the search filter below narrows
        // this set.
        adapter.clear();
        adapter.addAll(items);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                setValue((User) adapter.getItem(position));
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
                // Filtering runs asynchronously; the listener is called once the adapter holds the
                // filtered rows, with their count.
                adapter.getFilter().filter(charSequence, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        View resultTv = dialog.findViewById(R.id.resultTextView);
                        // The "no results" view shows only when the query is not empty and nothing
                        // matched; an empty query always hides it.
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
        // A cancelled task only produces a toast, and its result is never read.
        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                // Errors arrive as the result object because GetUsersTask returns a
                // NetworkServiceException instead of throwing it.
                if (result instanceof Exception) {
                    Utils.alert(getContext(), getContext().getString(R.string.title_unable_fetch_users),
                            ((Exception) result).getMessage(), false, true, null, null);
                } else if (result instanceof List && ((List) result).size() > 0 && ((List) result).get(0) instanceof User) {
                    showAutoCompleteDialog((List<User>) result);
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to fetch users", e);
            }
        } else {
            Utils.toast(getContext(), getContext().getString(R.string.operation_canceled));
        }
        // Returns true on every path, whether the task was cancelled or not.
        return true;
    }

    public class GetUsersTask extends Task {
        public GetUsersTask() {
            super(NewUserField.this.getContext().getString(R.string.fetching_users));
        }

        @Override
        public Object doIt(Void... params) {
            try {
                // Sends the stored user's staff id, with the other three arguments null.
                int staffId = Settings.fetchUserDetails().staffId;
                return ServiceDeskClientFactory.getClient().getUserList(staffId, null, null, null);
            } catch (NetworkServiceException e) {
                return e;
            }
        }
    }
}
