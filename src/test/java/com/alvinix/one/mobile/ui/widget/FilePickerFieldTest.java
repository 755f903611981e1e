/*
 * Adds, removes and replaces files in a FilePickerField, then compares its Files value with the
 * row views under f_container, index by index. Each row is a RemovableTextItem whose f_remove
 * button must remove the file at its own index. Adding an attachment that is already held brings
 * up an alert dialog and leaves the list unchanged. The test idles the main looper before it looks
 * for that dialog.
 */
package com.alvinix.one.mobile.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.Attachment;
import com.alvinix.one.mobile.ui.model.Files;
import com.alvinix.one.mobile.ui.model.ServerFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The file rows and the Files value stay aligned, so a row's remove button removes its own file.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickerFieldTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty field.
     */
    private final FilePickerField field = new FilePickerField(activity);
    private final LinearLayout rows = (LinearLayout) field.findViewById(R.id.f_container);

    private static Attachment attachment(int id, String name) {
        Attachment attachment = new Attachment();
        attachment.fileId = id;
        attachment.fileName = name;
        return attachment;
    }

    /**
     * Reads the names from the value and checks that each row shows the same name at the same
     * index and that there are no extra rows. Both checks matter because a remove button acts by
     * its row's position.
     */
    private List<String> fileNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < field.getValue().size(); i++) {
            names.add(field.getValue().get(i).getFileName());
            assertEquals(names.get(i), ((RemovableTextItem) rows.getChildAt(i)).getText());
        }
        assertEquals(names.size(), rows.getChildCount());
        return names;
    }

    @Test
    public void removingARowRemovesItsFileAndDuplicatesAreRefused() {
        field.addAttachments(Arrays.asList(attachment(1, "a.txt"), attachment(2, "b.txt"), attachment(3, "c.txt")));

        // Removes the middle row, so b.txt must go and neither of its neighbours.
        rows.getChildAt(1).findViewById(R.id.f_remove).performClick();
        assertEquals(Arrays.asList("a.txt", "c.txt"), fileNames());

        field.addFile(new ServerFile(attachment(3, "c.txt")));
        // Runs pending main-thread work so the refusal dialog has been shown before it is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("a.txt", "c.txt"), fileNames());
    }

    @Test
    public void setValueReplacesTheRows() {
        field.addAttachments(Arrays.asList(attachment(1, "a.txt"), attachment(2, "b.txt")));
        Files files = new Files();
        files.add(new ServerFile(attachment(7, "new.txt")));
        files.add(new ServerFile(attachment(8, "next.txt")));

        // setValue drops the two attachments added earlier rather than appending to them.
        field.setValue(files);
        assertEquals(Arrays.asList("new.txt", "next.txt"), fileNames());

        // After the replacement the remove buttons match the new rows, so index 1 drops next.txt.
        rows.getChildAt(1).findViewById(R.id.f_remove).performClick();
        assertEquals(Arrays.asList("new.txt"), fileNames());
    }
}
