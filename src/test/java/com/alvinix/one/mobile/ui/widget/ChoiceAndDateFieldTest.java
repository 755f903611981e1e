/*
 * Drives several custom form fields inside a Robolectric activity and checks what setValue or a
 * user click gives back through getValue. DictionaryField reads its entries from Settings by the
 * dictionary name given as a layout attribute, so that data is saved before the field is built.
 * The staff field's "Me" choice resolves through Settings to whichever user is signed in when it
 * is picked. State restore is tested by saving one field's hierarchy and restoring it into a fresh
 * field that has the same view id.
 */
package com.alvinix.one.mobile.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Priority;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketSource;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.ui.adapter.DictionaryAdapter;
import com.alvinix.one.mobile.ui.model.AdvSearchStatus;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.model.DictionaryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Value round trips of the choice and date fields, and fields made in code.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceAndDateFieldTest {

    /**
     * Each test gets a freshly created and resumed activity to host its fields.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dictionaryFieldDefaultsSelectsAndDeletesById() {
        Settings.saveDictionary(DictionaryType.PRIORITIES, Arrays.asList(
                new Priority(3, "high", "High"), new Priority(1, "low", "Low"), new Priority(2, "normal", "Normal")));
        DictionaryField field = new DictionaryField(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dictionary, "priorities").build());

        // With no value set, the field picks id 2. The adapter does not keep the saved order: its
        // first item is Low, which was saved second.
        assertEquals(2, field.getValue().getEntryId());
        assertEquals("Low", field.getAdapter().getItem(0).getEntryName());

        // An item that carries only an id is enough, because the field looks up the full entry and
        // so getValue also has its name.
        field.setValue(new DictionaryEntryItem(3));
        assertEquals("High", field.getValue().getEntryName());

        // deleteItem takes an entry id (1, Low), not a position. Had position 1 been removed
        // instead, id 1 would still be found and the -1 check would fail.
        field.deleteItem(1);
        assertEquals(2, field.getAdapter().getCount());
        assertEquals(-1, ((DictionaryAdapter) field.getAdapter()).getPositionById(1));
    }

    @Test
    public void enumFieldsRoundTripEveryValue() {
        StatusField field = new StatusField(activity);
        // Loops over every AdvSearchStatus constant, so adding a constant the field cannot show
        // makes this test fail.
        for (AdvSearchStatus status : AdvSearchStatus.values()) {
            field.setValue(status);
            assertSame(status, field.getValue());
        }
    }

    @Test
    public void ticketStatusFieldKeepsItsCodeAcrossStateRestore() {
        TicketInfo closed = new TicketInfo();
        closed.status = TicketStatus.CLOSED;
        TicketDictionaryStatusField field = new TicketDictionaryStatusField(activity);
        // Android saves and restores view state by view id, so both fields share
        // android.R.id.custom. A view without an id saves nothing.
        field.setId(android.R.id.custom);
        field.setTicket(closed, false);
        field.setValue("open");
        SparseArray<Parcelable> state = new SparseArray<>();
        field.saveHierarchyState(state);

        TicketDictionaryStatusField recreated = new TicketDictionaryStatusField(activity);
        recreated.setId(android.R.id.custom);
        recreated.setTicket(closed, false);
        // The fresh field has no value of its own, so the "open" read later can only come from the
        // restored state.
        assertNull(recreated.getValue());
        recreated.restoreHierarchyState(state);

        assertEquals("open", recreated.getValue());
    }

    @Test
    public void staffFieldsMeIsTheUserSignedInNow() {
        Settings.saveUserDetails(new Staff(1, "Alex Morgan"));
        // ME is first touched while user 1 is signed in, and its name is the fixed label Me.
        assertEquals("Me", NewStaffField.ME.fullName);
        Settings.saveUserDetails(new Staff(77, "Sam Patel"));
        NewStaffField field = new NewStaffField(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.staffFieldType, "assignedto").build());

        field.showAutoCompleteDialog(new ArrayList<Staff>());
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_items);
        // No staff are passed in, so position 2 is the entry for the signed-in user. Getting 77
        // rather than 1 shows the choice is bound to the user signed in at pick time.
        choices.performItemClick(null, 2, 2);

        assertEquals(77, field.getValue().staffId);
    }

    @Test
    public void fieldsMadeInCodeWithoutAttributesWork() {
        // Each field here uses the one-argument constructor, as code would, so no attribute set
        // reaches it and setTicketPaused must cope without one.
        new TicketDictionaryStatusField(activity).setTicketPaused(true);
        // The source field offers one row for each TicketSource constant.
        assertEquals(TicketSource.values().length, new TicketSourceField(activity).getAdapter().getCount());
        SearchPanel search = new SearchPanel(activity);
        search.setText("printer");
        assertEquals("printer", search.getText());
    }

    @Test
    public void dateField2ShowsAndReturnsTheDate() {
        DateField2 field = new DateField2(activity);
        Date date = new Date(1700000000000L);

        field.setValue(date);
        assertEquals(date, field.getValue());
        // 1700000000000 ms divided by 1000 gives 1700000000 s.
        assertEquals(1700000000L, field.getTimeInSeconds());
        assertEquals(Utils.formatShortestDate(date), field.inputField.getText().toString());

        // Null clears the text and reads back as 0 seconds instead of failing.
        field.setValue(null);
        assertEquals("", field.inputField.getText().toString());
        assertEquals(0, field.getTimeInSeconds());
    }
}
