/*
 * Choice field for picking a TicketSource, whose list depends on a sourceType attribute read from
 * layout XML. The two XML constructors read that attribute before building the adapter, because
 * initAdapter picks the variant from sourceType; the code-only constructor never sets it. The
 * create variant lists only PHONE, EMAIL and OTHER. The edit variant lists every constant but
 * enables only those three, so any others appear but cannot be chosen.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.TicketSource;
import com.alvinix.one.mobile.ui.adapter.EnumAdapter;

/**
 * Widget that helps selects Source Type
 */
public class TicketSourceField extends ChoiceField<TicketSource> {

    /**
     * Set only by initAttrs; stays null when the view is built without an AttributeSet.
     */
    private SourceType sourceType;

    public enum SourceType {
        TICKET_EDIT, TICKET_CREATE
    }

    public TicketSourceField(Context context) {
        super(context);
        initAdapter(context);
    }

    public TicketSourceField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initAdapter(context);
    }

    public TicketSourceField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initAdapter(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Resolves the attributes of the sd styleable against the current theme; the
            // TypedArray is recycled once the value has been read.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sd, 0, 0);
            // index of the sourceType attribute in the sd styleable
            String sourceTypeString = a.getString(R.styleable.sd_sourceType);
            // A layout without sourceType fails inflation with this exception instead of silently
            // getting a default variant.
            if (sourceTypeString == null)
                throw new IllegalStateException("TicketSourceField: define sourceType (TICKET_EDIT or TICKET_CREATE) in layout xml file");

            // valueOf needs the exact constant name, case included, and throws
            // IllegalArgumentException for any other text.
            sourceType = SourceType.valueOf(sourceTypeString);
            a.recycle();
        }
    }

    private void initAdapter(Context context) {
        // Any value other than TICKET_CREATE, null included, builds the edit variant.
        if (SourceType.TICKET_CREATE.equals(sourceType)) {
            initForCreateTicket(context);
        } else {
            initForEditTicket(context);
        }
    }

    private void initForCreateTicket(Context context) {
        // Fixed order, so the selection of position 0 below picks PHONE.
        TicketSource[] sourceValues = new TicketSource[]{TicketSource.PHONE, TicketSource.EMAIL, TicketSource.OTHER};

        setAdapter(new EnumAdapter<>(context, sourceValues));
        getSpinner().setSelection(0, false);
    }

    private void initForEditTicket(Context context) {
        EnumAdapter<TicketSource> ticketSourceEnumAdapter = new EnumAdapter<>(context, TicketSource.values());
        // Items for which isEnabled returns false stay in the list but are disabled.
        ticketSourceEnumAdapter.setCheckEnabledListener(new EnumAdapter.CheckEnabledListener() {
            @Override
            public boolean isEnabled(BaseAdapter adapter, int position) {
                TicketSource ts = (TicketSource) adapter.getItem(position);
                return TicketSource.EMAIL == ts || TicketSource.PHONE == ts
                        || TicketSource.OTHER == ts;
            }
        });

        setAdapter(ticketSourceEnumAdapter);
        // Preselects position 1, the second constant of TicketSource in declaration order.
        getSpinner().setSelection(1, false);
    }
}
