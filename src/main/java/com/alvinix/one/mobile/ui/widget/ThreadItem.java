/*
 * Row view for one ticket thread. Its child views are looked up in onFinishInflate, so it must be
 * inflated from a layout holding those ids before bindThread is called. bindThread fills the date,
 * poster, optional summary, HTML body and attachments, and colors the date/poster strip by thread
 * type. The three type colors are static and are read once from the app's resources when the class
 * loads.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Attachment;
import com.alvinix.one.mobile.ui.listener.OnFileClickListener;

/**
 * View to display a ticket thread: date, poster, summary, details and attachments.
 */
public class ThreadItem extends LinearLayout {

    private static int colorMessage;
    private static int colorNote;
    private static int colorReply;

    private TextView textViewDate;
    private TextView textViewSummary;
    private TextView labelSummaryView;
    private TextView textViewPoster;
    private TextView textViewDetails;
    private LinearLayout containerAttachment;
    private LinearLayout containerDatePoster;

    static {
        // If there is no app instance at class load, the colors stay 0, which Android draws as
        // fully transparent, and they are not reloaded later.
        if (ServiceDeskApp.instance() != null) {
            Resources resources = ServiceDeskApp.instance().getResources();
            colorMessage = resources.getColor(R.color.thread_type_m);
            colorNote = resources.getColor(R.color.thread_type_n);
            colorReply = resources.getColor(R.color.thread_type_r);
        }
    }

    public ThreadItem(final Context context) {
        super(context);
    }

    public ThreadItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textViewDate = findViewById(R.id.textview_date);
        labelSummaryView = findViewById(R.id.label_summary);
        textViewSummary = findViewById(R.id.textview_summary);
        textViewPoster = findViewById(R.id.textview_poster);
        textViewDetails = findViewById(R.id.textview_details);
        containerAttachment = findViewById(R.id.container_attachment);
        containerDatePoster = findViewById(R.id.container_date_poster);
    }

    public void bindThread(@NonNull final com.alvinix.one.mobile.model.Thread thread, final OnFileClickListener onFileClickListener) {
        textViewDate.setText(Utils.formatShortDate(thread.getCreated()));

        // Types other than M, N and R leave the strip's background untouched, so a reused view
        // keeps its previous color.
        switch (thread.getThreadType()) {
            case M:
                containerDatePoster.setBackgroundColor(colorMessage);
                break;
            case N:
                containerDatePoster.setBackgroundColor(colorNote);
                break;
            case R:
                containerDatePoster.setBackgroundColor(colorReply);
                break;
            default:
                break;
        }

        // The label is hidden together with the summary, so an empty or null title leaves no label
        // without a value.
        if (TextUtils.isEmpty(thread.getTitle())) {
            labelSummaryView.setVisibility(GONE);
            textViewSummary.setVisibility(GONE);
        } else {
            labelSummaryView.setVisibility(VISIBLE);
            textViewSummary.setVisibility(VISIBLE);
            textViewSummary.setText(thread.getTitle());
        }
        textViewPoster.setText(thread.getPoster());

        String threadBody = thread.getBody();
        // Only a non-empty body goes through Html.fromHtml. An empty or null body is set directly
        // and shows nothing.
        CharSequence threadBodyText = !TextUtils.isEmpty(threadBody) ? Html.fromHtml(threadBody) : threadBody;
        textViewDetails.setText(threadBodyText);
        if (thread.getAttachments() != null && !thread.getAttachments().isEmpty()) {
            // Old attachment rows are removed before new ones are added, so rebinding a reused
            // view does not duplicate them. Each attachment gets a new AttachmentItem wired to the
            // same click listener.
            containerAttachment.removeAllViews();

            for (Attachment attachment : thread.getAttachments()) {
                AttachmentItem attachmentItem = new AttachmentItem(getContext());
                attachmentItem.bindAttachment(attachment, onFileClickListener);
                containerAttachment.addView(attachmentItem);
            }
            containerAttachment.setVisibility(VISIBLE);
        } else {
            // Without attachments the container is only hidden, and rows from an earlier bind stay
            // inside it.
            containerAttachment.setVisibility(GONE);
        }
    }
}
