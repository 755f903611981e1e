/*
 * A row showing a text with a remove button beside it. Pressing the button passes the row itself
 * to the OnRemoveItemListener. getPosition reports the row's index among its parent's children, so
 * the listener can tell which row to drop.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ui.listener.OnRemoveItemListener;

public class RemovableTextItem extends LinearLayout implements Positionable {

    private TextView text;
    private ImageButton button;
    private OnRemoveItemListener onRemoveItemListener;

    public RemovableTextItem(Context context) {
        super(context);
        initView(context);
    }

    public RemovableTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RemovableTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnRemoveItemListener(OnRemoveItemListener onRemoveItemListener) {
        this.onRemoveItemListener = onRemoveItemListener;
    }

    private void initView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.removable_text_item, this, true);
        // With attachToRoot true, inflate returns this view, so the 5-pixel top and bottom padding
        // applies to the row itself.
        layout.setPadding(0, 5, 0, 5);

        text = layout.findViewById(R.id.f_text);
        button = layout.findViewById(R.id.f_remove);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the button does nothing.
                if (onRemoveItemListener != null) {
                    onRemoveItemListener.onRemoveItem(RemovableTextItem.this);
                }
            }
        });
    }

    public String getText() {
        return text.getText().toString();
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    @Override
    public int getPosition() {
        ViewParent parent = getParent();
        // Returns the row's index among its parent's children, for example 2 for the third child,
        // and -1 when it is not attached to a ViewGroup.
        if (parent instanceof ViewGroup) {
            return ((ViewGroup) parent).indexOfChild(this);
        }
        return -1;
    }
}
