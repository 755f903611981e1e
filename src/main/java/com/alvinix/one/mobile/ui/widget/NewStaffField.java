/*
 * Staff picker. Tapping the field starts a task that fetches staff from the service desk client.
 * On completion the list is filtered, prefixed with special entries chosen by StaffFieldType, and
 * shown in a searchable dialog. Picking a row sets the value and closes the dialog, a failure
 * shows an alert, and a cancel shows a toast.
 */
package com.alvinix.one.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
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
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.adapter.NewAutoCompleteAdapter;
import com.alvinix.one.mobile.ui.model.StaffFieldType;

import java.util.List;

import org.springframework.util.Assert;

public class NewStaffField extends NewAutoCompleteField<Staff> implements OnTaskCompleteListener{

    private static final String TAG = "NewStaffField";

    /**
     * Sentinel entries placed at the top of the list: -1 stands for anyone and 0 for unassigned.
     */
    public static final Staff ANYONE = new Staff(-1, "--Anyone--");
    public static final Staff UNASSIGNED = new Staff(0, "--Unassigned--");
    /**
     * staffId is read when this class is first loaded, and again from the signed-in user each time
     * the dialog offers it.
     */
    public static final Staff ME = new Staff(Settings.fetchUserDetails().staffId, "Me");

    /**
     * Reports back through onTaskComplete, because this field is passed in as the listener.
     */
    private AsyncTaskManager asyncTaskManager;
    /**
     * Null when the attribute is absent; in that case no special entries are added.
     */
    private StaffFieldType staffFieldType;
    /**
     * Staff id that filterItems removes from fetched lists; it defaults to 0.
     */
    private int itemForDeleteId;

    public NewStaffField(Context context) {
        super(context);
        asyncTaskManager = new AsyncTaskManager(getContext(), this);
    }

    public NewStaffField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        asyncTaskManager = new AsyncTaskManager(getContext(), this);
    }

    public NewStaffField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        asyncTaskManager = new AsyncTaskManager(getContext(), this);
    }

    @Override
    protected String formatValue(Staff value) {
        return (value != null ? value.fullName : "");
    }

    @Override
    protected void fetchAutoCompleteItems() {
        // Called on every tap of the input, so each tap fetches a fresh list.
        asyncTaskManager.setupTask(new GetStaffsTask());
    }

    @Override
    public void showAutoCompleteDialog(List<Staff> items) {
        // Mutates the given list, so that list must be modifiable. Example for ASSIGNEDTO: fetched
        // [A, B] becomes [Anyone, Unassigned, Me, A, B], while CLOSEDBY gives [Anyone, Me, A, B].
        if (staffFieldType != null) {
            ME.staffId = Settings.fetchUserDetails().staffId;
            switch (staffFieldType) {
                case ASSIGNEDTO:
                    items.add(0, ANYONE);
                    items.add(1, UNASSIGNED);
                    items.add(2, ME);
                    break;
                case CLOSEDBY:
                    items.add(0, ANYONE);
                    items.add(1, ME);
                    break;
                case ALL: break;
            }
        }

        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle(R.string.title_dlg_staff);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.dialog_autocomplete);


        final NewAutoCompleteAdapter adapter = new NewAutoCompleteAdapter(getContext(),
                                                NewAutoCompleteAdapter.AutoCompleteType.STAFF);
        ListView lv = dialog.findViewById(R.id.list_view_items);

        lv.setAdapter(adapter);
        // The adapter is bound and then filled, so it starts with exactly the given items.
        adapter.clear();
        adapter.addAll(items);


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, which reflects the current filter, so the
                // position matches the visible row.
                setValue((Staff) adapter.getItem(position));
                dialog.cancel();
            }
        });

        final EditText searchClause = dialog.findViewById(R.id.search_clause);
        searchClause.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // The no-results text appears only when the search is non-empty and
                        // nothing matched, for example typing "zz" with 0 matches.
                        dialog.findViewById(R.id.resultTextView)
                                .setVisibility((TextUtils.isEmpty(s) || count > 0) ? View.GONE : View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();

    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sd, 0, 0);

            try {
                if (attrsArray.hasValue(R.styleable.sd_staffFieldType)) {
                    // The attribute's integer is used as an index into the enum, so the enum order
                    // must match the attribute's values.
                    staffFieldType = StaffFieldType.values()[attrsArray.getInt(R.styleable.sd_staffFieldType, StaffFieldType.ALL.ordinal())];
                }
            } finally {
                attrsArray.recycle();
            }
        }
    }

    @Override
    public boolean onTaskComplete(Task task) {
        // Always returns true. An empty list, or one whose first item is not a Staff, shows
        // nothing. Any other result type trips the assertion, and its exception is caught and
        // logged like other failures.
        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                if (result instanceof Exception) {
                    Utils.alert(
                        getContext(),
                        getContext().getString(R.string.title_unable_fetch_staffs),
                        ((Exception)result).getMessage(),
                        false, true, null, null
                    );
                }  else if (result instanceof List<?>) {
                    if (((List<?>) result).size() > 0 && ((List<?>) result).get(0) instanceof Staff) {
                        showAutoCompleteDialog(filterItems((List<Staff>) result));
                    }
                } else {
                    Assert.isTrue(false, "should never be here");
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to fetch staffs", e);
            }

        } else {
            Utils.toast(getContext(), getContext().getString(R.string.operation_canceled));
        }
        return true;
    }

    public void setItemForDelete(int itemId) {
        this.itemForDeleteId = itemId;
    }

    /**
     * Removes at most the first match. The loop exits right after the remove, so iteration never
     * continues over the changed list. Example: with id 7, [5, 7, 9] becomes [5, 9].
     */
    private List<Staff> filterItems(List<Staff> items) {
        for (Staff staff : items) {
            if(staff.staffId == itemForDeleteId){
                items.remove(staff);
                break;
            }
        }
        return items;
    }

    /**
     * Inner task that uses the field's context for its progress message.
     */
    public class GetStaffsTask extends Task {

        public GetStaffsTask() {
            super(NewStaffField.this.getContext().getString(R.string.fetching_staffs));
        }

        @Override
        public Object doIt(Void... params) {
            // A network failure is returned as the result instead of thrown, so onTaskComplete can
            // show its message in an alert.
            try {
                return ServiceDeskClientFactory.getClient().getStaffs(null,null);
            } catch (NetworkServiceException e) {
                return e;
            }
        }
    }
}
