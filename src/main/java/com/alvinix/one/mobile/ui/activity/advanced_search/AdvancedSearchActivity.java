/*
 * Android screen that edits a ticket search filter and hands it back to the activity that launched
 * it. On a fresh launch it takes an AdvTicketSearchOptions from the intent extra
 * "ADVANCED_SEARCH_OPTIONS", or starts a blank one, and pushes it into the form widgets through
 * initView. On recreation it restores that object from the saved bundle and does not call
 * initView. The search action copies widget values back with initModel and returns the object as a
 * RESULT_OK extra, while the remove action returns that extra as null. A shared change listener
 * keeps the assigned-to and closed-by pickers consistent with the chosen status.
 */
package com.alvinix.one.mobile.ui.activity.advanced_search;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.AdvTicketSearchOptions;
import com.alvinix.one.mobile.model.Asset;
import com.alvinix.one.mobile.model.Category;
import com.alvinix.one.mobile.model.Department;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.HelpTopic;
import com.alvinix.one.mobile.model.Priority;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.model.AdvSearchStatus;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.model.DictionaryType;
import com.alvinix.one.mobile.ui.model.OrganizationType;
import com.alvinix.one.mobile.ui.widget.DateField2;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.NewStaffField;
import com.alvinix.one.mobile.ui.widget.OrganizationTypeField;
import com.alvinix.one.mobile.ui.widget.StatusField;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.io.Serializable;
import java.util.Date;

public class AdvancedSearchActivity extends BackgroundTaskActivity {

    private static final String TAG = AdvancedSearchActivity.class.getSimpleName();
    /**
     * Bundle key for the flag below; the options object itself is saved under the same key the
     * intent extra uses.
     */
    private static final String ADV_TICKET_SEARCH_OPTIONS_PRESENT = "advTicketSearchOptionsPresent";

    /**
     * initModel edits this object in place, reset replaces it, and search returns it;
     * onSaveInstanceState persists it across recreation.
     */
    private AdvTicketSearchOptions advTicketSearchOptions;

    /**
     * True only when the launching intent carried options; it is restored from the bundle so the
     * remove menu item stays visible after recreation.
     */
    private boolean advTicketSearchOptionsPresent = false;

    private TextField keywordField;
    private StatusField statusField;
    private NewStaffField assignedToField;
    private DictionaryField departmentField;
    private DictionaryField categoryField;
    private NewStaffField closedByField;
    private OrganizationTypeField organizationTypeField;
    private DictionaryField assetTypeField;
    private DictionaryField helpTopicField;
    private DictionaryField priorityLevelField;
    private DateField2 dateRangeFromField;
    private DateField2 dateRangeToField;

    /**
     * One instance is attached to every field, but it checks the source id and reacts only to
     * changes from the status field.
     */
    private OnFieldChangeListener onFieldChangeListener = new OnFieldChangeListener() {
        @Override
        public void onFieldChange(InputField source, What what) {
            if (source.getId() == R.id.status_field) {
                initStatusState();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setViews, because findViewById looks views up in it.
        setContentView(R.layout.activity_advanced_search);

        setViews();
        // Runs before initView, so the placeholder entries with id 0 are already in the dictionary
        // fields when initView selects entries for unset options; listeners are attached only
        // after modifyView's setValue calls.
        modifyView();
        setOnFieldChangeListeners();

        // A null bundle means a fresh launch rather than recreation.
        if (savedInstanceState == null) {
            advTicketSearchOptions = (AdvTicketSearchOptions) getIntent().getSerializableExtra("ADVANCED_SEARCH_OPTIONS");

            if (advTicketSearchOptions == null) {
                advTicketSearchOptions = new AdvTicketSearchOptions();
            } else {
                // Marks that a filter already exists, which makes onCreateOptionsMenu show the
                // remove item.
                advTicketSearchOptionsPresent = true;
            }

            initView(advTicketSearchOptions);
        } else {
            // On recreation the bundle, not the intent, is the source of the options.
            advTicketSearchOptions = (AdvTicketSearchOptions) savedInstanceState.getSerializable("ADVANCED_SEARCH_OPTIONS");
            advTicketSearchOptionsPresent = savedInstanceState.getBoolean(ADV_TICKET_SEARCH_OPTIONS_PRESENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("ADVANCED_SEARCH_OPTIONS", advTicketSearchOptions);
        outState.putBoolean(ADV_TICKET_SEARCH_OPTIONS_PRESENT, advTicketSearchOptionsPresent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_advanced_search, menu);
        MenuItem removeFilterMenuItem = menu.findItem(R.id.action_advanced_search_remove);
        // Visibility is only ever set to true here; otherwise the item keeps whatever the menu
        // resource declares.
        if (advTicketSearchOptionsPresent) {
            removeFilterMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Search returns the edited filter, remove returns a null filter, reset clears the
            // form but stays open, and home closes without setting a result.
            case R.id.action_advanced_search_search:
                search();
                return true;
            case R.id.action_advanced_search_remove:
                deleteAdvTicketSearchOptions();
                return true;
            case R.id.action_advanced_search_reset:
                resetAdvTicketSearchOptions();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also finishes without calling setResult, so the caller gets the default
        // canceled result, not an edited filter.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends RESULT_OK with an explicit null extra so the caller can tell "filter removed" apart
     * from a plain cancel.
     */
    private void deleteAdvTicketSearchOptions() {
        Utils.hideSoftKeyboard(this);
        Intent resultIntent = new Intent();
        // The cast picks the Serializable overload of putExtra; a bare null would be ambiguous
        // among the overloads and would not compile.
        resultIntent.putExtra("ADVANCED_SEARCH_OPTIONS", (Serializable) null);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Replaces the object and reloads the form; nothing is returned to the caller until search or
     * remove is chosen.
     */
    private void resetAdvTicketSearchOptions() {
        advTicketSearchOptions = new AdvTicketSearchOptions();
        initView(advTicketSearchOptions);
    }

    /**
     * Derives which staff pickers are enabled from the status. For example, CLOSED disables
     * assigned-to and forces it to ANYONE, so initModel later stores a null assignee. OPEN,
     * ANSWERED and OVERDUE do the same to closed-by. ANY_STATUS enables both pickers, and any
     * other value leaves both untouched.
     */
    private void initStatusState() {
        AdvSearchStatus status = statusField.getValue();
        switch (status) {
            case ANY_STATUS:
                assignedToField.setEnabled(true);
                closedByField.setEnabled(true);
                break;
            case OPEN:
            case ANSWERED:
            case OVERDUE:
                closedByField.setEnabled(false);
                closedByField.setValue(NewStaffField.ANYONE);
                assignedToField.setEnabled(true);
                break;
            case CLOSED:
                assignedToField.setEnabled(false);
                assignedToField.setValue(NewStaffField.ANYONE);
                closedByField.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the date range first and copies the form into the model only when the range
     * passes.
     */
    private void search() {
        Utils.hideSoftKeyboard(this);

        if (dateRangeFromField != null && dateRangeToField != null) {
            // Uses the same offsets, 0 for the start and 1 for the end, that initModel applies to
            // startDate and endDate, so the check compares exactly the values that will be stored.
            Date from = Utils.midnightOf(dateRangeFromField.getValue(), 0);
            Date to = Utils.midnightOf(dateRangeToField.getValue(), 1);

            // If either date is unset, the range check is skipped and the search goes ahead.
            if (from != null && to != null) {
                if (from.compareTo(to) >= 0) {
                    String title = getString(R.string.title_input_errors);
                    String msg = getString(R.string.action_advanced_search_date_error_message);
                    Utils.alert(this, title, msg, false, true, null, null);
                    // Returning here leaves the model unchanged and keeps the activity open so the
                    // user can fix the dates.
                    return;
                }
            }

        }

        // This writes into the same object that onSaveInstanceState persists and that is put into
        // the result intent.
        initModel(advTicketSearchOptions);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("ADVANCED_SEARCH_OPTIONS", advTicketSearchOptions);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onTaskComplete(Task task) {
        return false;
    }

    /**
     * Any id missing from the layout leaves its field null, which is why every later method
     * null-checks each field separately.
     */
    private void setViews() {
        departmentField = findViewById(R.id.department_field);
        assetTypeField = findViewById(R.id.assets_type_field);
        helpTopicField = findViewById(R.id.help_topic_field);
        priorityLevelField = findViewById(R.id.priority_level_field);
        dateRangeFromField = findViewById(R.id.data_range_from_field);
        dateRangeToField = findViewById(R.id.data_range_to_field);
        keywordField = findViewById(R.id.keyword_field);
        statusField = findViewById(R.id.status_field);
        assignedToField = findViewById(R.id.assigned_to_field);
        categoryField = findViewById(R.id.category_field);
        closedByField = findViewById(R.id.closed_by_field);
        organizationTypeField = findViewById(R.id.organization_type_field);
    }

    /**
     * Gives three dictionary fields an id-0 entry with "all" or "select" wording at position 0,
     * and adds one to the priority field. initView later selects an id-0 entry whenever the
     * matching option is null.
     */
    private void modifyView() {
        if (departmentField != null) {
            DictionaryEntryItem allDepartmentsEntry = new DictionaryEntryItem(0, getString(R.string.options_all_departments));
            // Removing item 0 and inserting the new entry at 0 swaps the first entry's label and
            // keeps the list length unchanged.
            departmentField.deleteItem(0);
            departmentField.getAdapter().insert(allDepartmentsEntry, 0);
        }

        if (assetTypeField != null) {
            DictionaryEntryItem assetTypeEntry = new DictionaryEntryItem(0, getString(R.string.options_asert_type_select));
            assetTypeField.deleteItem(0);
            assetTypeField.getAdapter().insert(assetTypeEntry, 0);
        }

        if (helpTopicField != null) {
            DictionaryEntryItem helpTopicEntry = new DictionaryEntryItem(0, getString(R.string.options_all_ticket_categories));
            helpTopicField.deleteItem(0);
            helpTopicField.getAdapter().insert(helpTopicEntry, 0);
        }

        if (priorityLevelField != null) {
            DictionaryEntryItem priorityLevelEntry = new DictionaryEntryItem(0, getString(R.string.options_priority_lavel_select));
            // Unlike the other fields, priority inserts without deleting, so its existing entries
            // move down one position; the new entry is then selected.
            priorityLevelField.getAdapter().insert(priorityLevelEntry, 0);
            priorityLevelField.setValue(priorityLevelEntry);
        }

        if (assignedToField != null) {
            // ANYONE is the "no staff filter" value; initModel maps it back to null with ==, so
            // this exact constant instance must be used, not an equal copy.
            assignedToField.setValue(NewStaffField.ANYONE);

            // The clear button restores the ANYONE value instead of leaving the field empty.
            assignedToField.setOnClickClearListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    assignedToField.setValue(NewStaffField.ANYONE);
                }
            });
        }

        if (closedByField != null) {
            closedByField.setValue(NewStaffField.ANYONE);

            closedByField.setOnClickClearListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closedByField.setValue(NewStaffField.ANYONE);
                }
            });
        }
    }

    /**
     * Pushes the model into the widgets; null options map to defaults, ANYONE for staff and a
     * DictionaryEntryItem with id 0 for dictionary fields.
     */
    private void initView(AdvTicketSearchOptions advTicketSearchOptions) {
        if (advTicketSearchOptions == null) {
            return;
        }

        if (keywordField != null) {
            keywordField.setValue(advTicketSearchOptions.constraint);
        }

        if (statusField != null) {
            // The model stores status as a code; creator turns it into the enum, and initModel
            // stores it back through code().
            statusField.setValue(AdvSearchStatus.creator(advTicketSearchOptions.status));
        }

        if (assignedToField != null) {
            Staff staff = advTicketSearchOptions.assignee == null ? NewStaffField.ANYONE : advTicketSearchOptions.assignee;
            assignedToField.setValue(staff);
        }

        if (categoryField != null) {
            DictionaryEntry category = advTicketSearchOptions.category == null ? new DictionaryEntryItem(0) : advTicketSearchOptions.category;
            categoryField.setValue(category);
        }

        if (closedByField != null) {
            Staff staff = advTicketSearchOptions.closeBy == null ? NewStaffField.ANYONE : advTicketSearchOptions.closeBy;
            closedByField.setValue(staff);
        }

        if (organizationTypeField != null) {
            // Organization type uses the same code round trip as status: creator here, code() in
            // initModel.
            OrganizationType value = OrganizationType.creator(advTicketSearchOptions.orgType);
            organizationTypeField.setValue(value);
        }

        if (departmentField != null) {
            DictionaryEntry dept = advTicketSearchOptions.dept == null ? new DictionaryEntryItem(0) : advTicketSearchOptions.dept;
            departmentField.setValue(dept);
        }

        if (assetTypeField != null) {
            DictionaryEntry assetType = advTicketSearchOptions.assetType == null ? new DictionaryEntryItem(0) : advTicketSearchOptions.assetType;
            assetTypeField.setValue(assetType);
        }

        if (helpTopicField != null) {
            DictionaryEntry helpTopic = advTicketSearchOptions.topic == null ? new DictionaryEntryItem(0) : advTicketSearchOptions.topic;
            helpTopicField.setValue(helpTopic);
        }

        if (priorityLevelField != null) {
            DictionaryEntry priority = advTicketSearchOptions.priorityLevel == null ? new DictionaryEntryItem(0) : advTicketSearchOptions.priorityLevel;
            priorityLevelField.setValue(priority);
        }

        if (dateRangeFromField != null) {
            dateRangeFromField.setValue(advTicketSearchOptions.startDate);
        }

        if (dateRangeToField != null) {
            dateRangeToField.setValue(advTicketSearchOptions.endDate);
        }

        // Called last so the status rules override the staff values just loaded. For example,
        // options saved with CLOSED and an assignee reopen with assigned-to reset to ANYONE and
        // disabled.
        initStatusState();
    }

    /**
     * Reverse of initView: reads each widget and writes it into the given object in place,
     * skipping fields the layout lacks.
     */
    private void initModel(AdvTicketSearchOptions advTicketSearchOptions) {

        if (advTicketSearchOptions == null) {
            return;
        }

        if (keywordField != null) {
            advTicketSearchOptions.constraint = keywordField.getValue();
        }

        if (statusField != null) {
            advTicketSearchOptions.status = statusField.getValue().code();
        }

        if (assignedToField != null) {
            // Reference comparison with the ANYONE value turns the "anyone" choice into a null
            // assignee.
            advTicketSearchOptions.assignee = assignedToField.getValue() == NewStaffField.ANYONE ? null : assignedToField.getValue();
        }

        if (categoryField != null) {
            int categoryId = categoryField.getValue().getEntryId();
            // The model holds the typed dictionary entry looked up by id, not the widget's item;
            // what the id-0 placeholder resolves to depends on that lookup.
            advTicketSearchOptions.category = (Category) Utils.lookupDictById(DictionaryType.CATEGORIES, categoryId);
        }

        if (closedByField != null) {
            advTicketSearchOptions.closeBy = closedByField.getValue() == NewStaffField.ANYONE ? null : closedByField.getValue();
        }

        if (organizationTypeField != null) {
            // A null value from the organization type field would throw here, because code() is
            // called on it without a check.
            advTicketSearchOptions.orgType = organizationTypeField.getValue().code();
        }

        if (departmentField != null) {
            int departmentId = departmentField.getValue().getEntryId();
            advTicketSearchOptions.dept = (Department) Utils.lookupDictById(DictionaryType.DEPARTMENTS, departmentId);
        }

        if (assetTypeField != null) {
            int assetTypeId = assetTypeField.getValue().getEntryId();
            advTicketSearchOptions.assetType = (Asset) Utils.lookupDictById(DictionaryType.ASSETS, assetTypeId);
        }

        if (helpTopicField != null) {
            int helpTopicId = helpTopicField.getValue().getEntryId();
            advTicketSearchOptions.topic = (HelpTopic) Utils.lookupDictById(DictionaryType.HELP_TOPICS, helpTopicId);
        }

        if (priorityLevelField != null) {
            int priorityLevelId = priorityLevelField.getValue().getEntryId();
            // The priority field's inserted placeholder also has id 0, so it goes through the same
            // lookup as the other placeholders.
            advTicketSearchOptions.priorityLevel = (Priority) Utils.lookupDictById(DictionaryType.PRIORITIES, priorityLevelId);
        }

        if (dateRangeFromField != null) {
            // These offsets match the ones search used for validation, so the stored range is the
            // one that passed the from-before-to check.
            advTicketSearchOptions.startDate = Utils.midnightOf(dateRangeFromField.getValue(), 0);
        }

        if (dateRangeToField != null) {
            advTicketSearchOptions.endDate = Utils.midnightOf(dateRangeToField.getValue(), 1);
        }
    }

    /**
     * All twelve fields get the shared listener, but only status changes have any effect in it.
     */
    private void setOnFieldChangeListeners() {
        if(keywordField != null){
            keywordField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(statusField != null){
            statusField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(assignedToField != null){
            assignedToField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(categoryField != null){
            categoryField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(closedByField != null){
            closedByField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(organizationTypeField != null){
            organizationTypeField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(departmentField != null){
            departmentField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(assetTypeField != null){
            assetTypeField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(helpTopicField != null){
            helpTopicField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(priorityLevelField != null){
            priorityLevelField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(dateRangeFromField != null){
            dateRangeFromField.setOnFieldChangeListener(onFieldChangeListener);
        }
        if(dateRangeToField != null){
            dateRangeToField.setOnFieldChangeListener(onFieldChangeListener);
        }
    }
}
