/*
 * Tests the organization form: creating an organization, editing its address, settings and asset
 * rates, and opening its users list. Every save follows one sequence. The test clicks the save
 * item, confirms the dialog the form shows and waits for the form to finish. It then re-reads the
 * organization through the service-desk client to check what was stored. open builds the form from
 * an organization fetched by id, and find returns the first organization matched by name.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import static com.alvinix.one.mobile.ui.activity.TicketScreens.waitFor;
import static com.alvinix.one.mobile.ui.activity.users_and_organizations.Screens.confirm;
import static com.alvinix.one.mobile.ui.activity.users_and_organizations.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.widget.NewStaffField;
import com.alvinix.one.mobile.ui.widget.SwitchField;
import com.alvinix.one.mobile.ui.widget.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OrganizationScreensTest {

    private int staffId;

    @Before
    public void signIn() {
        staffId = TestSession.signIn().staffId;
    }

    @Test
    public void organizationIsCreatedThenEdited() throws Exception {
        OrganizationActivity form = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        ((TextField) form.findViewById(R.id.o_details_name)).setValue("Umbrella Inc");
        ((TextField) form.findViewById(R.id.o_details_address)).setValue("1 Raccoon Road");
        // Save shows a dialog that confirm answers; only then does the test wait for the form to
        // finish.
        shadowOf(form).clickMenuItem(R.id.action_save);
        confirm();
        waitFor(form::isFinishing);
        // The create path is expected to end with result code 2.
        assertEquals(2, shadowOf(form).getResultCode());

        // The new organization is fetched back by part of its name and reopened by its id.
        form = open(find("Umbrella").orgId);
        assertEquals("1 Raccoon Road", ((TextField) form.findViewById(R.id.o_details_address)).getValue());
        ((TextField) form.findViewById(R.id.o_details_address)).setValue("2 Raccoon Road");
        ((SwitchField) form.findViewById(R.id.o_settings_to_organization_members)).setValue(true);
        shadowOf(form).clickMenuItem(R.id.action_save);
        confirm();
        waitFor(form::isFinishing);

        Organization saved = find("Umbrella");
        assertEquals("2 Raccoon Road", saved.address);
        // collabAll reflects the organization-members switch turned on above.
        assertTrue(saved.collabAll);
    }

    @Test
    public void rateEditIsSavedAndKeepsManagerAndPrimaryContacts() throws Exception {
        // Organization 1 is the seeded one with a manager, primary contacts and three asset rate
        // rows.
        OrganizationActivity form = open(1);
        assertEquals("Alex Morgan", ((NewStaffField) form.findViewById(R.id.o_settings_manager)).getValue().fullName);
        // The asset rows come sorted by name: Network, Server, Workstation.
        ViewGroup assets = form.findViewById(R.id.assets_container);
        // The first row already holds the rate 45.
        assertEquals("45", ((TextField) assets.getChildAt(0)).getValue());
        ((TextField) assets.getChildAt(1)).setValue("");
        ((TextField) assets.getChildAt(2)).setValue("65.5");
        // Before saving, the second row was cleared and the third set to 65.5.
        shadowOf(form).clickMenuItem(R.id.action_save);
        confirm();
        waitFor(form::isFinishing);

        Organization saved = find("Acme");
        // The cleared row leaves no rate, so two remain: asset 3 at 45.0 from the first row and
        // asset 1 at 65.5 from the third, in that order.
        assertEquals("[3=45.0, 1=65.5]", saved.rates.stream().map(r -> r.assetId + "=" + r.fee).collect(Collectors.toList()).toString());
        // Saving the rates keeps the manager id "1" and the primary contacts list [1001].
        assertEquals("1", saved.manager);
        assertEquals(Arrays.asList(1001), saved.primaryContacts);
    }

    @Test
    public void organizationUsersAreListed() throws Exception {
        OrganizationActivity form = open(1);
        // The users item starts UserListActivity, whose list fills only after loading, hence the
        // wait for two users.
        shadowOf(form).clickMenuItem(R.id.action_users);
        UserListActivity list = next(UserListActivity.class);
        ListView users = list.findViewById(R.id.listview_users);
        waitFor(() -> users.getCount() == 2);
    }

    /**
     * Here the third getOrganizations argument selects by organization id; the first match is
     * passed under "current_organization".
     */
    private OrganizationActivity open(int orgId) throws Exception {
        Organization org = ServiceDeskClientFactory.getClient().getOrganizations(staffId, null, orgId, null, 0).getItems().get(0);
        return Robolectric.buildActivity(OrganizationActivity.class, new Intent().putExtra("current_organization", org))
                .setup().get();
    }

    private Organization find(String name) throws Exception {
        // Searches with the given name text and returns the first item; get(0) throws if nothing
        // matches.
        return ServiceDeskClientFactory.getClient().getOrganizations(staffId, name, null, 1, 10).getItems().get(0);
    }
}
