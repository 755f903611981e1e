/*
 * Tests the user screens: the combined users and organizations lists, the user form for create,
 * edit and delete, account registration, and form validation. Form actions follow one pattern. The
 * test clicks a menu item, answers the confirmation dialog and waits for the activity to finish.
 * It then checks the result code and the stored user through the service-desk client. Because each
 * activity is built separately, results meant for a calling screen are fed back by hand with
 * receiveResult.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import static com.alvinix.one.mobile.ui.activity.TicketScreens.waitFor;
import static com.alvinix.one.mobile.ui.activity.users_and_organizations.Screens.confirm;
import static com.alvinix.one.mobile.ui.activity.users_and_organizations.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.widget.OrganizationField;
import com.alvinix.one.mobile.ui.widget.SearchPanel;
import com.alvinix.one.mobile.ui.widget.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsersScreensTest {

    private int staffId;

    @Before
    public void signIn() {
        staffId = TestSession.signIn().staffId;
    }

    @Test
    public void createdUserAppearsInListAndIsFoundBySearch() throws Exception {
        UsersAndOrganizationsActivity lists = Robolectric.buildActivity(UsersAndOrganizationsActivity.class).setup().get();
        ListView users = lists.findViewById(R.id.listview_users);
        ListView orgs = lists.findViewById(R.id.list_view_items);
        // The lists fill after loading; the seeded data has four users and three organizations.
        waitFor(() -> users.getCount() == 4 && orgs.getCount() == 3);

        shadowOf(lists).clickMenuItem(R.id.action_add_new);
        // next checks that the add item started UserActivity and builds it from that intent.
        UserActivity form = next(UserActivity.class);
        ((TextField) form.findViewById(R.id.user_email)).setValue("dana@umbrella.example");
        ((TextField) form.findViewById(R.id.user_full_name)).setValue("Dana Scully");
        shadowOf(form).clickMenuItem(R.id.action_save);
        confirm();
        waitFor(form::isFinishing);
        // A successful save ends the form with result code 2.
        assertEquals(2, shadowOf(form).getResultCode());

        // Hands result code 2 back to the list screen by hand; the list then reloads and shows
        // five users.
        shadowOf(lists).receiveResult(new Intent(lists, UserActivity.class), 2, null);
        waitFor(() -> users.getCount() == 5);
        // A lowercase part of the new user's surname narrows the list to that one user.
        search(lists.findViewById(R.id.searchPanel), "scully");
        waitFor(() -> users.getCount() == 1);
        assertEquals("Dana Scully", ((User) users.getItemAtPosition(0)).fullName);
    }

    @Test
    public void editIsSaved() throws Exception {
        // User 1002 belongs to an organization, shown in the organization field.
        UserActivity form = open(1002);
        assertEquals("Acme Corp", ((OrganizationField) form.findViewById(R.id.user_organization)).getValue().name);
        ((TextField) form.findViewById(R.id.user_phone)).setValue("+353 1 555 0999");
        shadowOf(form).clickMenuItem(R.id.action_save);
        confirm();
        waitFor(form::isFinishing);

        assertEquals(2, shadowOf(form).getResultCode());
        // The new phone is read back from the server copy, not from the form.
        assertEquals("+353 1 555 0999", find(1002).phone);
    }

    @Test
    public void deleteRemovesUser() throws Exception {
        UserActivity form = open(1003);
        // Delete asks for confirmation; the toast and an empty surname search then show the user
        // is gone.
        shadowOf(form).clickMenuItem(R.id.action_delete);
        confirm();
        waitFor(form::isFinishing);

        assertEquals("User Peter Gibbons deleted", ShadowToast.getTextOfLatestToast());
        // getTotal counts the matches of the surname search, so 0 means no such user remains.
        assertEquals(0, ServiceDeskClientFactory.getClient().getUsers(staffId, "Gibbons", 1, 10, null, null).getTotal());
    }

    @Test
    public void registrationGivesUserAnAccount() throws Exception {
        UserActivity form = open(1003);
        // Register starts RegisterUserActivity, with the user's e-mail prefilled as the user name.
        shadowOf(form).clickMenuItem(R.id.action_register);
        RegisterUserActivity register = next(RegisterUserActivity.class);
        assertEquals("peter@initech.example", ((TextField) register.findViewById(R.id.user_name)).getValue());
        ((Switch) register.findViewById(R.id.send_activation_email_filed).findViewById(R.id.f_input)).setChecked(false);
        ((TextField) register.findViewById(R.id.user_temp_password)).setValue("Secret-123");
        ((TextField) register.findViewById(R.id.user_conf_password)).setValue("Secret-123");
        // The activation e-mail switch is off and a temporary password plus its confirmation are
        // filled before register is clicked.
        shadowOf(register).clickMenuItem(R.id.action_register);
        // Register shows an AlertDialog; its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);

        // Registration finishes with result code 6 and returns the updated user in the "current
        // user" extra.
        assertEquals(6, shadowOf(register).getResultCode());
        User registered = (User) shadowOf(register).getResultIntent().getSerializableExtra("current user");
        assertEquals("peter@initech.example", registered.account.username);
        assertNotNull(find(1003).account);
        // Passing that result to the user form makes it finish at once with code 2, so no wait is
        // needed.
        shadowOf(form).receiveResult(new Intent(form, RegisterUserActivity.class), 6, shadowOf(register).getResultIntent());
        assertTrue(form.isFinishing());
        assertEquals(2, shadowOf(form).getResultCode());
    }

    @Test
    public void invalidEmailOrEmptyRequiredFieldBlocksSave() throws Exception {
        // A new, empty form; neither save below is accepted.
        UserActivity form = Robolectric.buildActivity(UserActivity.class).setup().get();
        TextField email = form.findViewById(R.id.user_email);
        TextField fullName = form.findViewById(R.id.user_full_name);

        email.setValue("not-an-email");
        fullName.setValue("Dana Scully");
        shadowOf(form).clickMenuItem(R.id.action_save);
        // An invalid e-mail is reported in an alert, and the save goes no further.
        assertEquals("E-mail is not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        email.setValue("dana@umbrella.example");
        fullName.setValue("");
        shadowOf(form).clickMenuItem(R.id.action_save);
        // The required-field message is a format string filled with the field label.
        assertEquals(form.getString(R.string.error_field_required, "Full name"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Still the four seeded users, so neither refused save reached the server.
        assertEquals(4, ServiceDeskClientFactory.getClient().getUsers(staffId, null, 1, 10, null, null).getTotal());
    }

    /**
     * Builds the form for an existing user fetched by id.
     */
    private UserActivity open(int userId) throws Exception {
        Intent intent = new Intent().putExtra("current user", find(userId));
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    private User find(int userId) throws Exception {
        // The fifth argument selects the user id; the first item is returned, and an empty result
        // throws.
        List<User> users = ServiceDeskClientFactory.getClient().getUsers(staffId, null, 1, 10, userId, null).getItems();
        return users.get(0);
    }

    /**
     * Types the text, then fires the search editor action on the panel's second child, which the
     * cast expects to be an EditText.
     */
    static void search(SearchPanel panel, String text) {
        panel.setText(text);
        ((EditText) panel.getChildAt(1)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
