/*
 * Runs the organization edit screen. onCreate builds three tab fragments and reads the
 * organization from the intent. onResume copies that organization into every tab once, and
 * orgDataSet keeps track of this across recreation. Refresh, save and leave first ask the tab
 * fragments whether the form differs from the model, and may then show a confirm dialog. Refresh
 * and save run as background tasks through asyncTaskManager. onTaskComplete then picks its branch
 * by the type of the returned object: an exception gives an alert, a list opens notes, a page
 * refills the form and an organization closes the screen. Fragments are found by their tab tags,
 * so those tags must match the ones given to the tab listeners.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.NoteType;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.network.c1.NoteOpCode;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.data.Page;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.activity.TicketListActivity;
import com.alvinix.one.mobile.ui.listener.FragmentTabListener;
import com.alvinix.one.mobile.ui.model.Notes;
import com.alvinix.one.mobile.ui.model.NotesList;
import com.alvinix.one.mobile.ui.model.TabInfo;
import com.alvinix.one.mobile.ui.widget.TextField;
import com.alvinix.one.mobile.ui.widget.UserMultiChoiceField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Edit screen for one organization, with its details, settings and asset rates shown as action-bar
 * tabs. A null currentOrganization means a new organization is being added. Save then uses the add
 * wording, and leaving always asks for confirmation.
 */
public class OrganizationActivity extends BackgroundTaskActivity {

    private static final String TAG = "OrganizationActivity";
    private static final String ORGANIZATION_DETAILS_TAG = "DETAILS";
    private static final String ORGANIZATION_SETTINGS_TAG = "SETTINGS";
    private static final String ORGANIZATION_ASSETS_TAG = "ASSETS";

    /**
     * True once setOrganizationData has run, even with a null organization. onResume then leaves
     * the on-screen fields alone. It is saved and restored with the instance state, so a recreated
     * screen does not refill the form over restored input.
     */
    private boolean orgDataSet = false;
    /**
     * Organization from the intent extra; null means a new one is being added. After a refresh it
     * is replaced by the fetched copy.
     */
    private Organization currentOrganization;

    /**
     * Tab order and fragment classes. Each tag is also the fragment-manager tag that every
     * findFragmentByTag call below uses. Loops over this array visit details, settings and assets
     * in that order.
     */
    private TabInfo[] builtInTabs = {
            new TabInfo(ORGANIZATION_DETAILS_TAG, R.string.tab_details, OrganizationDetailsFragment.class, true),
            new TabInfo(ORGANIZATION_SETTINGS_TAG, R.string.tab_settings, OrganizationSettingsFragment.class, false),
            new TabInfo(ORGANIZATION_ASSETS_TAG, R.string.tab_assets, OrganizationAssetsFragment.class, false),
    };

    /**
     * One value per confirm dialog. It chooses both the dialog text and what the OK button runs.
     */
    public enum OrganizationAction implements Serializable {
        SAVE,
        REFRESH,
        CANCEL
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Each tab gets a FragmentTabListener that shows its fragment in the shared container
            // under the tab's tag.
            for (TabInfo info : builtInTabs) {
                actionBar.addTab(actionBar.newTab().setText(info.labelId)
                        .setTabListener(
                                new FragmentTabListener<BaseFragment>(
                                        this, info.tag, info.fragmentClazz,
                                        R.id.organization_fragment_container)));
            }

            // Restores the selected tab and the filled flag, so onResume does not refill a
            // recreated screen.
            if (savedInstanceState != null) {
                actionBar.setSelectedNavigationItem(savedInstanceState.getInt("active_tab", 0));
                orgDataSet = savedInstanceState.getBoolean("orgDataSet", false);
            }

        } else {
            // Returning here skips the intent read below, so currentOrganization stays null.
            Log.e(TAG, "Action bar is not supported");
            return;
        }

        currentOrganization = (Organization) getIntent().getSerializableExtra("current_organization");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_organization, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Refresh, tickets, users and notes all read currentOrganization. They are made visible
        // only when an existing organization is being edited; otherwise they keep the visibility
        // the menu resource gives them.
        if (currentOrganization != null) {
            menu.findItem(R.id.action_refresh).setVisible(true);
            menu.findItem(R.id.action_tickets).setVisible(true);
            menu.findItem(R.id.action_users).setVisible(true);
            menu.findItem(R.id.action_notes).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Used only by the users item.
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The confirm dialog appears only when unsaved edits would be lost; otherwise the
                // refresh starts at once.
                if (isOrganizationEdited()) {
                    showOrganizationActionDialog(OrganizationAction.REFRESH);
                } else {
                    doActionRefresh();
                }
                break;
            case R.id.action_save:
                // Because of short-circuiting, an unchanged form does nothing and shows no
                // message. A new organization always counts as edited, so for it only the
                // required-field check decides. That check shows its own error alert.
                if (isOrganizationEdited() && isRequiredFieldsFilled()) {
                    showOrganizationActionDialog(OrganizationAction.SAVE);
                }
                break;
            case R.id.action_notes:
                Map<String, Object> notesParams = new HashMap<>();
                // The note key is the organization note-type value joined with the organization
                // id. onTaskComplete builds the same key again for the notes screen.
                notesParams.put(
                        "extId", NoteType.ORGANIZATION.getValue() + currentOrganization.orgId
                );
                asyncTaskManager.setupTask(
                        new NoteOpTask(getString(R.string.fetching_notes), NoteOpCode.get, notesParams)
                );
                break;
            case R.id.action_tickets:
                Intent ticketIntent = new Intent(this, TicketListActivity.class);
                ticketIntent.putExtra("range", ServiceDeskApi.TicketRange.organization);
                ticketIntent.putExtra("rangeRefId", currentOrganization.orgId);
                ticketIntent.putExtra("ticketsOrgName", currentOrganization.name);
                startActivity(ticketIntent);
                break;
            case R.id.action_users:
                intent.setClass(this, UserListActivity.class);
                intent.putExtra("organizationName", currentOrganization.name);
                intent.putExtra("organizationId", currentOrganization.orgId);
                startActivity(intent);
                break;
            // Up is handled like Back: both go through cancelEditOrganization and consume the
            // event.
            case android.R.id.home:
                cancelEditOrganization();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that the unsaved-change check runs before the screen can close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelEditOrganization();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fills the form only on the first resume, so later resumes keep what the user typed.
        if (!orgDataSet) {
            setOrganizationData(currentOrganization);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }

        // These keys must match the ones read back in onCreate.
        outState.putInt("active_tab", actionBar.getSelectedNavigationIndex());
        outState.putBoolean("orgDataSet", orgDataSet);
    }

    @Override
    public boolean onTaskComplete(Task task) {
        // Handles results from the notes task, GetOrganizationTask and CreateUpdateOrgTask. The
        // branch is chosen by the result's type, not by which task ran.
        if (!task.isCancelled()) {

            try {
                Object data = task.get();

                // Both tasks in this file return their NetworkServiceException instead of throwing
                // it, so network failures arrive here as data.
                if (data instanceof Exception) {
                    Utils.alert(this,
                            getString(R.string.title_ticket_op_failed),
                            ((Exception) data).getMessage(),
                            false, true,
                            null, null);
                } else if (data instanceof List) {
                    // Any List result is taken as the fetched notes and opened in NotesActivity
                    // for this organization.
                    Intent intent = new Intent(this, NotesActivity.class);
                    Notes notes = new Notes(
                            currentOrganization.name,
                            new NotesList((List) data),
                            NoteType.ORGANIZATION.getValue() + currentOrganization.orgId);
                    intent.putExtra("notes", notes);
                    startActivity(intent);
                } else if (data instanceof Page) {
                    // The refresh asked for one organization id, so the first page item is taken
                    // as the fresh copy. It replaces the model and refills every tab, dropping any
                    // edits.
                    currentOrganization = (Organization) ((Page) data).getItems().get(0);
                    setOrganizationData(currentOrganization);
                } else if (data instanceof Organization) {
                    // An Organization result is the save reply. Result code 2 goes back to the
                    // starting activity and the screen closes.
                    setResult(2);
                    finish();
                }

            } catch (Exception e) {
                // task.get() or the handling above can throw; such failures are only logged, and
                // no message is shown.
                Log.e(TAG, "Unable to fetch notes", e);
            }

        } else {
            // A cancelled task of any kind only shows a toast.
            Utils.toast(this, getString(R.string.operation_canceled));
        }

        return true;
    }

    /**
     * Builds a new confirm dialog on each call. The action sets the title, the question and an
     * optional explanation. REFRESH and CANCEL warn that changes will be lost. SAVE has no
     * explanation, so that view gets null text. The add or update wording follows whether
     * currentOrganization is null.
     */
    private void showOrganizationActionDialog(final OrganizationAction action) {

        final Dialog dialog = new Dialog(this);
        final Map<String, Object> data = new HashMap<String, Object>();
        dialog.setContentView(R.layout.action_confirm_dialog);

        Button btnOK = dialog.findViewById(R.id.button_ok);
        Button btnCancel = dialog.findViewById(R.id.button_cancel);
        String title = null;
        String question = null;
        String explanation = null;

        switch (action) {
            case SAVE:
                if (currentOrganization != null) {
                    title = getString(R.string.update_org_title);
                    question = getString(R.string.update_org_message);
                } else {
                    title = getString(R.string.add_org_title);
                    question = getString(R.string.add_org_message);
                }
                break;
            case REFRESH:
                title = getString(R.string.refresh_org_title);
                question = getString(R.string.refresh_org_message);
                explanation = getString(R.string.explonation_changes_data_lost);
                break;
            case CANCEL:
                title = getString(R.string.cancel_org_title);
                question = getString(R.string.cancel_org_message);
                explanation = getString(R.string.explonation_changes_data_lost);
                // Only the CANCEL dialog relabels its dismiss button.
                btnCancel.setText(R.string.negative_button_text);
                break;
        }

        dialog.setTitle(title);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (action) {
                    case SAVE:
                        // The add-or-update choice is made again at click time from
                        // currentOrganization.
                        if (currentOrganization != null) {
                            doActionCreateUpdate(true);
                        } else {
                            doActionCreateUpdate(false);
                        }
                        break;
                    case REFRESH:
                        doActionRefresh();
                        break;
                    case CANCEL:
                        finish();

                }
                // The dialog is closed after every action, including after finish() for CANCEL.
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        final TextView questionView = dialog.findViewById(R.id.confirm_question);
        final TextView explanationView = dialog.findViewById(R.id.confirm_explanation);

        questionView.setText(question);
        explanationView.setText(explanation);

        dialog.show();
    }

    /**
     * Pushes the model into every tab. The toMap values go through Utils.setData into each
     * fragment's view. Then the settings tab gets its primary-contacts field shown and tied to
     * this organization, and the assets tab gets its rates. With null data nothing is filled, but
     * the flag is still set, so a new organization starts with the form as laid out.
     */
    private void setOrganizationData(Organization data) {
        if (data != null) {
            ((TextField) findViewById(R.id.o_details_name)).setReadOnly(data.isManaged());

            Map<String, Object> map = data.toMap();
            for (TabInfo info : builtInTabs) {
                // The fragment for each tag and its view are expected to exist here; they are used
                // without a null check.
                BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(info.tag);
                Utils.setData(map, fragment.getView(), false);
                if (fragment instanceof OrganizationSettingsFragment) {
                    UserMultiChoiceField multi = (UserMultiChoiceField) fragment.findFieldById(R.id.o_settings_primary_contacts);
                    multi.setVisibility(View.VISIBLE);
                    multi.setOrganization(data.orgId, data.name);
                }
                if (fragment instanceof OrganizationAssetsFragment) {
                    ((OrganizationAssetsFragment) fragment).updateRates(data.rates);
                }
            }
        }
        orgDataSet = true;
    }

    private boolean isOrganizationEdited() {
        // A new organization always counts as edited, so save and leave always go through the
        // confirm dialog.
        if (currentOrganization == null) {
            return true;
        }

        OrganizationDetailsFragment detailsFragment = (OrganizationDetailsFragment) getFragmentManager().findFragmentByTag(ORGANIZATION_DETAILS_TAG);
        OrganizationSettingsFragment settingsFragment = (OrganizationSettingsFragment) getFragmentManager().findFragmentByTag(ORGANIZATION_SETTINGS_TAG);
        OrganizationAssetsFragment assetsFragment = (OrganizationAssetsFragment) getFragmentManager().findFragmentByTag(ORGANIZATION_ASSETS_TAG);

        // Later checks are skipped when an earlier tab already differs.
        return detailsFragment.isOrganizationEdited(currentOrganization) || settingsFragment.isOrganizationEdited(currentOrganization)
                || assetsFragment.isOrganizationEdited(currentOrganization);
    }

    private void doActionRefresh() {
        // Sends the signed-in staff id from Settings along with the organization's entry id. The
        // reply reaches onTaskComplete as a Page.
        final int staffId = Settings.fetchUserDetails().staffId;

        asyncTaskManager.setupTask(
                new GetOrganizationTask(
                        getString(R.string.progress_getting_customer),
                        currentOrganization.getEntryId(),
                        staffId));
    }

    /**
     * Builds the request map: orgId only for an update, then the rates from the assets tab, then
     * every tab's fields through Utils.getData. The errors list is not read here; required fields
     * were checked by isRequiredFieldsFilled before the save dialog opened.
     */
    private void doActionCreateUpdate(boolean toUpdate) {
        Map<String, Object> data = new HashMap<>();
        List<String> errors = new LinkedList<>();
        if (toUpdate) {
            data.put("orgId", currentOrganization.getEntryId());
        }

        ((OrganizationAssetsFragment) getFragmentManager().findFragmentByTag(ORGANIZATION_ASSETS_TAG)).getData(data);

        for (TabInfo info : builtInTabs) {
            BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(info.tag);
            Utils.getData(data, errors, fragment.getView());
        }

        final int staffId = Settings.fetchUserDetails().staffId;

        asyncTaskManager.setupTask(
                new CreateUpdateOrgTask(
                        getString(R.string.progress_saving_customer),
                        staffId,
                        data));
    }

    /**
     * Runs the same Utils.getData pass into a throwaway map only to collect error messages. All
     * messages are shown in one alert, one per line, with the last newline trimmed. For example,
     * errors A and B give "A\nB". Returns false whenever any error was reported.
     */
    private boolean isRequiredFieldsFilled() {
        List<String> errors = new LinkedList<>();
        Map<String, Object> data = new HashMap<>();
        for (TabInfo info : builtInTabs) {
            BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(info.tag);
            Utils.getData(data, errors, fragment.getView());
        }

        if (!errors.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String error : errors) {
                builder.append(error);
                builder.append("\n");
            }
            Utils.alert(this,
                    getString(R.string.title_input_errors),
                    builder.toString().trim(),
                    false, true, null, null);
            return false;
        }
        return true;
    }

    private void cancelEditOrganization() {
        // An unchanged existing organization closes at once; otherwise leaving must be confirmed.
        if (isOrganizationEdited()) {
            showOrganizationActionDialog(OrganizationAction.CANCEL);
        } else {
            finish();
        }
    }

    /**
     * Fetches one organization by id for the refresh. A NetworkServiceException is logged and
     * returned as the result, so onTaskComplete shows it as an alert.
     */
    public class GetOrganizationTask extends Task {

        private int staffId;
        private int orgId;

        public GetOrganizationTask(String message, int orgId, int staffId) {
            super(message);
            this.orgId = orgId;
            this.staffId = staffId;
        }

        @Override
        public Object doIt(Void... voids) {
            try {
                return ServiceDeskClientFactory.getClient().getOrganizations(staffId, null, orgId, null, 0);
            } catch (NetworkServiceException e) {
                Log.e("Task", "Unable to get organization:", e);
                return e;
            }
        }
    }

    /**
     * Sends the form map to orgOp; the map carries orgId only for an update. A
     * NetworkServiceException is logged and returned as the result rather than thrown.
     */
    class CreateUpdateOrgTask extends Task {

        private Map<String, Object> data;
        private int staffId;

        public CreateUpdateOrgTask(String message, int staffId, Map<String, Object> data) {
            super(message);
            this.staffId = staffId;
            this.data = data;
        }

        @Override
        public Object doIt(Void... voids) {
            try {
                return ServiceDeskClientFactory.getClient().orgOp(staffId, data);
            } catch (NetworkServiceException e) {
                Log.e("Task", "Unable to save organization:", e);
                return e;
            }
        }
    }

}
