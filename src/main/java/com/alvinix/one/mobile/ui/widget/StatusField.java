/*
 * Choice field whose options are every AdvSearchStatus constant, in declaration order. Every
 * constructor builds the same EnumAdapter, so the options never depend on XML attributes.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvinix.one.mobile.ui.adapter.EnumAdapter;
import com.alvinix.one.mobile.ui.model.AdvSearchStatus;

/**
 * Simple choice field for the advanced search ticket status.
 */
public class StatusField extends ChoiceField<AdvSearchStatus> {

    public StatusField(final Context context) {
        super(context);
        initAdapter(context);
    }

    public StatusField(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    public StatusField(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initAdapter(context);
    }

    private void initAdapter(Context context){
        // values() returns a fresh array on each call, so this adapter does not share its array
        // with other fields.
        EnumAdapter<AdvSearchStatus> adapter = new EnumAdapter<AdvSearchStatus>(context, AdvSearchStatus.values());
        setAdapter(adapter);
    }
}
