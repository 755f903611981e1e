/*
 * Exercises the materials tab of the ticket screen. setUp opens ticket 1, switches to the tab and
 * keeps its list. Each save or delete goes to the server in the background, so the tests wait for
 * the shown cost total before checking. One test adds, edits and deletes a material while
 * following the total; the other sends a save that fails and checks the alert title and the
 * unchanged list.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import static com.alvinix.one.mobile.ui.activity.ticket_edit.TimeScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketMaterial;
import com.alvinix.one.mobile.ui.model.DictionaryType;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The MATERIALS tab: add, update and remove through EditTicketMaterialDialog, and the cost total.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    private TicketEditActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSession.signIn();
        // Opening a ticket starts its stopwatch, so the service is set up to be bound before the
        // screen opens.
        TimeScreens.bindableStopwatch();
        screen = TimeScreens.openTicket(1); // one SSD at 89.9
        // Navigation item 4 is the tab whose fragment is tagged MATERIALS; idling the main looper
        // runs the fragment transaction before its views are looked up.
        screen.getActionBar().setSelectedNavigationItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        list = screen.findViewById(R.id.material_container);
    }

    private boolean totalIs(String value) {
        // The total is compared as shown text, so the format matters: 89.9 + 10.1 shows as "100",
        // not "100.0".
        return ((LabelTextField) screen.findViewById(R.id.material_total)).getValue().equals(value);
    }

    private void saveLatestDialog(String cost) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextField) dialog.findViewById(R.id.text_field_cost)).setValue(cost);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void materialIsAddedUpdatedAndRemovedWithTheCostTotal() throws Exception {
        // The add button opens the editing dialog, and the material is picked by its dictionary id
        // 1.
        screen.findViewById(R.id.material_add_material).performClick();
        ((DictionaryField) ShadowDialog.getLatestDialog().findViewById(R.id.dictionary_material))
                .setValue(Utils.lookupDictById(DictionaryType.MATERIALS, 1));
        saveLatestDialog("10.1");
        waitUntil(() -> totalIs("100"));
        // The new entry comes after the seeded one, at position 1.
        assertEquals("Network cable", ((TicketMaterial) list.getAdapter().getItem(1)).name);

        // Editing the new row to 20.1 gives 89.9 + 20.1 = 110.
        list.getAdapter().getView(1, null, list).findViewById(R.id.material_edit).performClick();
        saveLatestDialog("20.1");
        waitUntil(() -> totalIs("110"));

        // Deleting row 0, the seeded material, asks for confirmation first. Afterwards the total
        // is 20.1 alone and the server keeps one material.
        list.getAdapter().getView(0, null, list).findViewById(R.id.material_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> totalIs("20.1"));
        assertEquals(1, TimeScreens.getTicket(1).materials.size());
    }

    @Test
    public void failedSaveIsTitledAsASave() throws Exception {
        TicketMaterialsFragment fragment = (TicketMaterialsFragment) screen.getFragmentManager().findFragmentByTag("MATERIALS");
        // This differs from the material StopwatchTest saves only in its third argument, 99
        // instead of 1, and its save fails.
        TicketMaterial unknown = new TicketMaterial(0, 1, 99, null, 5, true);
        // Calling the fragment's callback directly skips the dialog and starts the save.
        fragment.onFinishEditingTicketMaterial(unknown);
        // the progress dialog has no title; the failure alert that follows it has
        waitUntil(() -> !TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.unable_save_material), shadowOf(alert).getTitle().toString());
        // The failed material is not added, so the list still holds only the seeded one.
        assertEquals(1, list.getAdapter().getCount());
    }
}
