/*
 * Tests the screens that act on a ticket other than the edit screen: reply, internal note,
 * department transfer, staff assignment and sharing. Each screen is opened with the server's
 * current copy of a ticket under the "current ticket" extra. pick feeds a file back through the
 * chooser result. post runs the operation through its confirmation, waits for the background task
 * and returns the ticket the screen hands back under the same key. The checks cover the posted
 * body and attachments, status and owner changes, and a camera photo kept across recreation. They
 * also cover address parsing for sharing and a file size limit.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.Attachment;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.Thread;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.ui.activity.TicketScreens;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;
import com.alvinix.one.mobile.ui.model.LocalFile;
import com.alvinix.one.mobile.ui.model.TicketStatusType;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.FilePickerField;
import com.alvinix.one.mobile.ui.widget.NewStaffField;
import com.alvinix.one.mobile.ui.widget.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Reply, internal note, transfer, assign and share screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketOpActivitiesTest {

    @Before
    public void signIn() {
        TestSession.signIn();
        // Opening a ticket can start a stopwatch, so the service is bindable before any screen
        // opens.
        TimeScreens.bindableStopwatch();
        // Reading picked files needs storage permission, granted on the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static <T extends Activity> T open(Class<T> screen, int ticketId) throws Exception {
        // The ticket is fetched fresh each time, so a screen opened after an earlier post sees
        // that post's changes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("current ticket", TimeScreens.getTicket(ticketId));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Writes a zero-filled file of the given size in the app cache directory; only its name and
     * size matter.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Picks the file through the field's browse button and the chooser's answer. */
    private static FilePickerField pick(Activity screen, int fieldId, File file) {
        FilePickerField field = screen.findViewById(fieldId);
        field.findViewById(R.id.f_browse).performClick();
        // The browse button starts a chooser for result, and receiveResult answers that request as
        // if the user had picked the file.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The answer carries the file as a file Uri in the result data.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return field;
    }

    /** Runs the screen's operation after its confirmation and returns the ticket it sends back. */
    private static TicketInfo post(Activity screen, int menuId) {
        shadowOf(screen).clickMenuItem(menuId);
        // Each operation first shows a confirmation alert, and confirm presses its OK button.
        TicketScreens.confirm();
        TicketScreens.settle(screen);
        assertTrue(screen.isFinishing());
        // Every operation here reports success with result code 2 and hands back the updated
        // ticket.
        assertEquals(2, shadowOf(screen).getResultCode());
        return (TicketInfo) shadowOf(screen).getResultIntent().getSerializableExtra("current ticket");
    }

    private static Thread last(TicketInfo ticket) {
        return ticket.thread.get(ticket.thread.size() - 1);
    }

    @Test
    public void replyAndNoteCarryTheirAttachment() throws Exception {
        PostReplyActivity reply = open(PostReplyActivity.class, 3);
        TextField response = reply.findViewById(R.id.post_reply_response_field);
        // Choosing canned response 2 with a touch and a selection fills the response field; its
        // line breaks are removed before comparing.
        TicketScreens.choose((DictionaryField) reply.findViewById(R.id.post_reply_canned_response_field), 2);
        assertEquals("Please find the remote support checklist attached.", response.getValue().replace("<br/>", ""));
        // The typed text replaces the canned one, and the posted body comes back with a line break
        // added at the end.
        response.setValue("We are on it");
        pick(reply, R.id.post_reply_file_picker_field, file("log.txt", 40));
        Thread replied = last(post(reply, R.id.action_post));
        assertEquals("We are on it<br/>", replied.getBody());
        // Two attachments come back although only one file was picked.
        assertEquals(2, replied.getAttachments().size());

        PostInternalNoteActivity note = open(PostInternalNoteActivity.class, 3);
        ((TextField) note.findViewById(R.id.post_note_note_field)).setValue("Checked the cabling");
        pick(note, R.id.post_note_file_picker_field, file("photo.png", 60));
        Thread noted = last(post(note, R.id.action_post));
        assertEquals("Checked the cabling", noted.getBody());
        List<Attachment> files = noted.getAttachments();
        // The 60 zero bytes carry no image header, so the image/png type follows from the .png
        // name.
        assertEquals("image/png", files.get(0).mimeType);
    }

    @Test
    public void noteCanReleaseTheTicket() throws Exception {
        // Opening the own ticket starts its stopwatch; a paused one could not be released.
        TimeScreens.openTicket(2);
        PostInternalNoteActivity note = open(PostInternalNoteActivity.class, 2);
        ((TextField) note.findViewById(R.id.post_note_note_field)).setValue("Handing over");
        Spinner status = note.findViewById(R.id.ticket_status_field).findViewById(R.id.f_input);
        // The loop scans the spinner's items and compares them with ==, so the spinner must hold
        // that very status instance.
        for (int i = 0; i < status.getCount(); i++) {
            if (status.getItemAtPosition(i) == TicketStatusType.UNASSIGNED) {
                status.setSelection(i);
            }
        }

        // Releasing the ticket leaves it with no staff, staff id 0.
        assertEquals(0, post(note, R.id.action_post).staffId);
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsAttached() throws Exception {
        // The camera button needs the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostInternalNoteActivity.class)
                .putExtra("current ticket", TimeScreens.getTicket(3));
        ActivityController<PostInternalNoteActivity> screen = Robolectric.buildActivity(PostInternalNoteActivity.class, intent).setup();
        screen.get().findViewById(R.id.post_note_file_picker_field).findViewById(R.id.f_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The camera intent names the output file, and the test writes 50 bytes there in the
        // camera's place.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            out.write(new byte[50]);
        }

        // recreate() destroys the screen and builds a new one from saved state, as a configuration
        // change does.
        PostInternalNoteActivity recreated = screen.recreate().get();
        // The result comes with null data, so the recreated screen can only know the photo's path
        // from its restored state.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        FilePickerField field = recreated.findViewById(R.id.post_note_file_picker_field);
        // The field's first entry must point at the exact path the camera was given.
        assertEquals(photo.getPath(), ((LocalFile) field.getValue().get(0)).getFilePath());
    }

    @Test
    public void transferAndAssignChangeTheTicket() throws Exception {
        DeptTransferActivity transfer = open(DeptTransferActivity.class, 1);
        ((DictionaryField) transfer.findViewById(R.id.dept_transfer_department)).setValue(new DictionaryEntryItem(2));
        // Transferring to department entry 2 returns a ticket with department id 2.
        assertEquals(2, post(transfer, R.id.action_transfer).deptId);

        AssignTicketActivity assign = open(AssignTicketActivity.class, 1);
        ((NewStaffField) assign.findViewById(R.id.assign_staff)).setValue(new Staff(3, "Sam Patel"));
        // Assigning staff 3 sets both the staff id and the shown name on the returned ticket.
        TicketInfo assigned = post(assign, R.id.action_assign);
        assertEquals(3, assigned.staffId);
        assertEquals("Sam Patel", assigned.staffName);
    }

    @Test
    public void shareSendsToTheRecipientsAndRefusesBadAddresses() throws Exception {
        ShareTicketActivity share = open(ShareTicketActivity.class, 2);
        TextField others = share.findViewById(R.id.share_others);

        // One bad entry in a comma-separated list stops the send: the screen stays open and the
        // alert ends with the rejected text.
        others.setValue("boss@example.com, not-an-address");
        shadowOf(share).clickMenuItem(R.id.action_send);
        assertFalse(share.isFinishing());
        assertTrue(TicketScreens.latestAlertMessage().endsWith("not-an-address"));

        // Semicolons are accepted as separators too, and the stored value joins the addresses with
        // a comma and a space.
        others.setValue("boss@example.com; it@example.com");
        shadowOf(share).clickMenuItem(R.id.action_send);
        // settle waits for the share request before the finish and the stored value are checked.
        TicketScreens.settle(share);
        assertTrue(share.isFinishing());
        assertEquals("boss@example.com, it@example.com", TimeScreens.getTicket(2).shareTicketEmail);
    }

    @Test
    public void fileOverTheSizeLimitIsRejected() throws Exception {
        PostInternalNoteActivity note = open(PostInternalNoteActivity.class, 3);

        // 3 × 1024 × 1024 = 3,145,728 bytes, over the limit the error message shows as 2.1.
        FilePickerField field = pick(note, R.id.post_note_file_picker_field, file("big.pdf", 3 * 1024 * 1024));

        // The rejected file is not added to the field, and the alert states the limit through the
        // formatted error string.
        assertTrue(field.getValue().isEmpty());
        assertEquals(note.getString(R.string.error_file_to_big, "2.1"), TicketScreens.latestAlertMessage());
    }
}
