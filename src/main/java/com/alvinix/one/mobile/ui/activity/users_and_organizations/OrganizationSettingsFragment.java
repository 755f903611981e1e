/*
 * Binds the settings tab's widgets and compares their current values with an organization model,
 * returning true at the first difference. The activity fills these widgets through Utils.setData
 * and sets up the primary-contacts field itself.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.widget.NewStaffField;
import com.alvinix.one.mobile.ui.widget.SwitchField;
import com.alvinix.one.mobile.ui.widget.TextField;
import com.alvinix.one.mobile.ui.widget.UserMultiChoiceField;

public class OrganizationSettingsFragment extends BaseFragment {

    private NewStaffField manager;
    private TextField mainDomain;

    private SwitchField assignToManager;
    private SwitchField collabAll;
    private SwitchField collabPrimaryContacts;
    private UserMultiChoiceField primaryContacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization_settings, container, false);
        manager = view.findViewById(R.id.o_settings_manager);
        assignToManager = view.findViewById(R.id.o_settings_auto_assignment);
        mainDomain = view.findViewById(R.id.o_settings_domains);
        collabAll = view.findViewById(R.id.o_settings_to_organization_members);
        collabPrimaryContacts = view.findViewById(R.id.o_settings_to_primary_contacts);
        primaryContacts = view.findViewById(R.id.o_settings_primary_contacts);
        return view;
    }

    public boolean isOrganizationEdited(Organization organization) {
        Staff currentManager = manager.getValue();

        // The model's primary-contacts list is compared with the field's value using equals on the
        // model list.
        if (!organization.primaryContacts.equals(primaryContacts.getValue())) {
            return true;
        }
        // A model without a manager counts as unchanged only when no manager is picked.
        if (TextUtils.isEmpty(organization.manager)) {
            if (currentManager != null) {
                return true;
            }
        } else {
            // The model keeps the manager as a string. Every non-digit is stripped and the rest is
            // parsed as the staff id; for example, "s42" gives 42. A string with no digits makes
            // Integer.valueOf throw. The built Staff is then compared with the picked one using
            // Staff.equals.
            Staff manager = new Staff(
                    Integer.valueOf(organization.manager.replaceAll("[^0-9]", "")),
                    organization.managerName
            );
            if (!manager.equals(currentManager)) {
                return true;
            }
        }
        if (assignToManager.getValue() != organization.assignToManager) {
            return true;
        }
        // Uses the details tab's comparison, which treats a null model value as empty.
        if (OrganizationDetailsFragment.differs(mainDomain, organization.mainDomain)) {
            return true;
        }
        if (collabAll.getValue() != organization.collabAll) {
            return true;
        }
        if (collabPrimaryContacts.getValue() != organization.collabPrimaryContacts) {
            return true;
        }
        return false;
    }

}
