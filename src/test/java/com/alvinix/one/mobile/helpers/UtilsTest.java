/*
 * Tests how model data moves into and out of form widgets, and two date helpers. The form tests
 * place TextField and FilePickerField views, each tagged with a value name, inside a LinearLayout
 * on a Robolectric activity. Utils.setData fills the fields from a map whose keys match those
 * names, and Utils.getData walks the same layout back into a map, adding messages to an error
 * list. The date tests compare against dates built by the local date helper, so both sides use the
 * same default calendar and time zone.
 */
package com.alvinix.one.mobile.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.LinearLayout;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketPriority;
import com.alvinix.one.mobile.ui.model.LocalFile;
import com.alvinix.one.mobile.ui.widget.FilePickerField;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Form data in and out of the screens (BaseModel.toMap, Utils.setData/getData) and the date
 * ranges the searches and reports send.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Built and set up once per test instance; it is the context for every widget and the source
     * of string resources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Adds a TextField under the given value name; that name is the key setData reads and getData
     * writes.
     */
    private TextField field(LinearLayout root, String valueName) {
        TextField field = new TextField(activity);
        field.setValueName(valueName);
        root.addView(field);
        return field;
    }

    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, which would otherwise come from the current
        // time and break the equality checks.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void toMapFillsTheFormAndGetDataSendsTheSameNames() {
        TicketInfo ticket = new TicketInfo();
        ticket.ticketId = 42;
        ticket.subject = "Printer down";
        ticket.priority = TicketPriority.HIGH;
        LinearLayout root = new LinearLayout(activity);
        TextField subject = field(root, "subject");
        TextField priority = field(root, "priorityId");
        TextField id = field(root, "ticketId");

        Map<String, Object> map = ticket.toMap();
        // toMap keeps the priority as the enum itself under "priorityId"; setData then shows it as
        // the text "High".
        assertSame(TicketPriority.HIGH, map.get("priorityId"));
        Utils.setData(map, root, false);
        assertEquals("Printer down", subject.getValue());
        assertEquals("High", priority.getValue());
        // The int ticketId becomes the string "42" in the field, and getData also returns it as a
        // string.
        assertEquals("42", id.getValue());

        subject.setValue("Printer fixed");
        Map<String, Object> data = new HashMap<>();
        Utils.getData(data, new ArrayList<String>(), root);
        assertEquals("Printer fixed", data.get("subject"));
        assertEquals("42", data.get("ticketId"));
    }

    @Test
    public void getDataReportsMoreLocalFilesThanAllowed() {
        LinearLayout root = new LinearLayout(activity);
        FilePickerField files = new FilePickerField(activity);
        files.setValueName("attachments");
        root.addView(files);
        // No server limit stored: the limit is 0, so one picked file is too many.
        files.addFile(new LocalFile("/tmp/a.txt"));

        Map<String, Object> data = new HashMap<>();
        List<String> errors = new ArrayList<>();
        Utils.getData(data, errors, root);

        // With a limit of 0, the one picked file yields exactly one error, formatted with 0. The
        // field's value is still put into data under "attachments".
        assertEquals(Arrays.asList(activity.getString(R.string.error_exceeded_attachment_limit, 0)), errors);
        assertSame(files.getValue(), data.get("attachments"));
    }

    @Test
    public void midnightOfAndNextDayBuildTheSearchRange() {
        Date afternoon = date(2024, Calendar.FEBRUARY, 28, 15, 30);

        // Worked example: 28 Feb 15:30 with offset 0 gives 28 Feb 00:00, and offset 1 gives 29 Feb
        // 00:00 because 2024 is a leap year. A null date returns null. nextDay by 2 keeps 15:30
        // and crosses into 1 March.
        assertEquals(date(2024, Calendar.FEBRUARY, 28, 0, 0), Utils.midnightOf(afternoon, 0));
        assertEquals(date(2024, Calendar.FEBRUARY, 29, 0, 0), Utils.midnightOf(afternoon, 1));
        assertNull(Utils.midnightOf(null, 1));
        assertEquals(date(2024, Calendar.MARCH, 1, 15, 30), Utils.nextDay(afternoon, 2));
    }
}
