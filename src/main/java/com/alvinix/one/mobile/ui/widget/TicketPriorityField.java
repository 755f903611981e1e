/*
 * Choice field that offers every TicketPriority constant in a spinner. Each of the three
 * constructors calls initAdapter after the superclass constructor, so the adapter and the
 * first-item selection are set however the view is created.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvinix.one.mobile.model.TicketPriority;
import com.alvinix.one.mobile.ui.adapter.EnumAdapter;

/**
 * Widget that helps selects ticket priority
 */
public class TicketPriorityField extends ChoiceField<TicketPriority> {

    public TicketPriorityField(Context context) {
        super(context);
        initAdapter(context);
    }

    public TicketPriorityField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    public TicketPriorityField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter(context);
    }

    private void initAdapter(Context context) {
        setAdapter(new EnumAdapter<>(context, TicketPriority.values()));
        // Position 0 is the first constant in declaration order; false skips animating the change.
        getSpinner().setSelection(0, false);
    }
}
