/*
 * Shows one Attachment's file name in an inflated row and reports taps on that name to a listener.
 * The item inflates item_attachment into itself when constructed; bindAttachment later supplies
 * the attachment and listener, sets the text and attaches one shared click handler that forwards
 * the bound attachment.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.Attachment;
import com.alvinix.one.mobile.ui.listener.OnFileClickListener;

/**
 * View for holding {@link Attachment}.
 */
public class AttachmentItem extends LinearLayout {

    private TextView text;

    private Attachment attachment;

    private OnFileClickListener onFileClickListener;

    /**
     * One handler is reused for every bind and reads the fields at click time, so after a rebind a
     * tap reports the new attachment. A null listener makes taps do nothing.
     */
    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != onFileClickListener) {
                onFileClickListener.onFileClick(attachment);
            }
        }
    };

    public AttachmentItem(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AttachmentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Bind attachment
     *
     * @param attachment       Attachment instance, never null.
     * @param onFileClickListener Field listener
     */
    public void bindAttachment(@NonNull Attachment attachment, OnFileClickListener onFileClickListener) {
        this.attachment = attachment;
        this.onFileClickListener = onFileClickListener;
        text.setText(attachment.fileName);
        text.setOnClickListener(onClickListener);
    }

    private void initView(Context context) {
        // With attachToRoot true the layout's views become children of this LinearLayout, and the
        // returned view is this item itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_attachment, this, true);
        text = v.findViewById(R.id.textview_file_name);
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
