/*
 * Lists the ticket's thread entries and lets staff open their attachments. A click first checks
 * that some app can view the attachment's MIME type, then queues a DownloadFileTask.
 * onTaskComplete decodes the content into a temp file in the external cache dir and starts a
 * chooser with request code 7, and onActivityResult deletes that file when code 7 returns.
 * tempFile is the state shared by these steps, so one opened download is tracked at a time. The
 * host must be TicketEditActivity.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.AsyncTaskManager;
import com.alvinix.one.mobile.async.OnTaskCompleteListener;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Attachment;
import com.alvinix.one.mobile.model.DownloadedFile;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.adapter.TicketThreadAdapter;
import com.alvinix.one.mobile.ui.listener.OnFileClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class TicketThreadFragment extends BaseFragment implements OnTaskCompleteListener, OnFileClickListener {

    private static final String TAG = "ticketThreadFragment";
    private TicketThreadAdapter adapter;
    private AsyncTaskManager asyncTaskManager;
    /**
     * Set when a download is written out. It is deleted and cleared when request code 7 returns or
     * when handling the result fails.
     */
    private File tempFile;

    public static TicketThreadFragment newInstance() {

        return new TicketThreadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ticket_thread, container, false);
        ListView threadList = v.findViewById(R.id.container_thread);
        adapter = new TicketThreadAdapter(getActivity(), this);
        threadList.setAdapter(adapter);
        // The thread is filled from the activity's ticket info only when state is being restored;
        // on first creation the list stays empty here.
        if (savedInstanceState != null) {
            updateThreads(((TicketEditActivity) getActivity()).getTicketInfo().thread);
        }
        asyncTaskManager = new AsyncTaskManager(getActivity(), this, true);
        return v;
    }

    /**
     * Change notification is turned off while clearing and re-adding, so the list redraws once, on
     * the explicit notifyDataSetChanged.
     */
    public void updateThreads(List<com.alvinix.one.mobile.model.Thread> threadList) {
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(threadList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileClick(Attachment attachment) {

        // The probe intent uses the attachment's file name only to ask the package manager for a
        // viewer of that MIME type. Nothing is downloaded when no activity matches; an error alert
        // is shown instead.
        PackageManager packageManager = getActivity().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setDataAndType(Uri.fromFile(new File(attachment.fileName)), attachment.mimeType);
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, 0);
        if (list.size() > 0) {
            asyncTaskManager.setupTask(new DownloadFileTask(getString(R.string.downloading_file), Settings.fetchUserDetails().staffId, attachment));
        } else {
            Utils.alert(getActivity(),
                    R.string.title_dlg_error,
                    R.string.error_no_file_viewer,
                    false,
                    true,
                    null,
                    null);
        }
    }

    /**
     * A Throwable result, including an OutOfMemoryError caught during the download, is shown in an
     * alert with its message. For out-of-memory the message is replaced by fixed text. Empty
     * content opens nothing. Every path returns true.
     */
    @Override
    public boolean onTaskComplete(Task task) {

        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                if (result instanceof Throwable) {
                    String errorMsg = ((Throwable) result).getMessage();
                    if (result instanceof OutOfMemoryError)
                        errorMsg = "Out of memory";
                    Utils.alert(getActivity(),
                            getString(R.string.title_unable_download_file),
                            errorMsg,
                            false,
                            true,
                            null,
                            null);
                    return true;
                }
                if (result instanceof DownloadedFile) {
                    DownloadFileTask fileTask = (DownloadFileTask) task;
                    String fileContent = ((DownloadedFile) result).content;


                    File outputDir = getActivity().getExternalCacheDir();

                    // Only non-empty content gets a temp file, which is written and opened.
                    if (!TextUtils.isEmpty(fileContent)) {
                        // The temp name is "tmp", a generated part, then "-" and the attachment's
                        // base name. For example, "docs/report.pdf" gives a name like
                        // tmp123-report.pdf, which keeps the extension for the viewer.
                        tempFile = File.createTempFile("tmp", "-" + new File(fileTask.attachment.fileName).getName(), outputDir);
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(tempFile);
                            // The content arrives as Base64 text.
                            fileOutputStream.write(Base64.decode(fileContent, Base64.DEFAULT));
                            fileOutputStream.flush();

                        } finally {
                            // The stream is closed even if the write fails; that failure then
                            // reaches the outer catch, which deletes the temp file.
                            Utils.closeQuietly(fileOutputStream);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        // API24 requires new approach to communicate the file's location to a foreign application
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            // The authority must match a provider declared as the package name
                            // plus ".provider". The read grant lets the chosen app open the
                            // content URI.
                            intent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", tempFile), fileTask.attachment.mimeType);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            intent.setDataAndType(Uri.fromFile(tempFile), fileTask.attachment.mimeType);

                        }


                        Intent i = Intent.createChooser(intent, getActivity().getString(R.string.open_file));


                        try {
                            // request code 7: opening the downloaded file
                            startActivityForResult(i, 7);
                        } catch (ActivityNotFoundException e) {
                            Utils.alert(getActivity(),
                                    R.string.title_dlg_error,
                                    R.string.error_no_file_viewer,
                                    false,
                                    true,
                                    null,
                                    null);
                            // Rethrowing sends control to the outer catch, which deletes the temp
                            // file and logs the error.
                            throw e;
                        }
                    }
                }
            } catch (Exception e) {
                if (tempFile != null) {
                    tempFile.delete();
                    tempFile = null;
                }
                Log.e(TAG, "Unable to view file", e);
            }
        } else
            Utils.toast(getActivity(), getString(R.string.operation_canceled));
        return true;
    }

    /**
     * Only request code 7 is handled. It deletes the temp file whatever the resultCode is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 7:
                if (tempFile != null) {
                    tempFile.delete();
                    tempFile = null;
                }
        }
    }


    /**
     * Downloads one attachment with the staff id given at creation. It catches Throwable, so
     * errors such as OutOfMemoryError become the task result instead of propagating.
     */
    class DownloadFileTask extends Task {

        private int staffId;
        private Attachment attachment;

        public DownloadFileTask(String progressMsg, int staffId, Attachment attachment) {
            super(progressMsg);
            this.staffId = staffId;
            this.attachment = attachment;
        }

        @Override
        public Object doIt(Void... params) {

            try {
                return ServiceDeskClientFactory.getClient().downloadFile(attachment.fileId, staffId);
            } catch (Throwable e) {
                Log.e("Task", "Unable download file", e);
                return e;
            }

        }


    }
}
