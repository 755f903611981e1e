/*
 * A choice field that offers every OrganizationType constant. Each constructor installs an
 * EnumAdapter built from OrganizationType.values(), so the options follow the enum's declaration
 * order.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvinix.one.mobile.ui.adapter.EnumAdapter;
import com.alvinix.one.mobile.ui.model.OrganizationType;

public class OrganizationTypeField extends ChoiceField<OrganizationType> {

    public OrganizationTypeField(Context context) {
        super(context);
        initAdapter(context);
    }

    public OrganizationTypeField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    public OrganizationTypeField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter(context);
    }

    /**
     * Called after the superclass constructor in all three constructors, so the adapter is set
     * however the view is created.
     */
    private void initAdapter(Context context) {
        setAdapter(new EnumAdapter<>(context, OrganizationType.values()));
    }
}
