/*
 * A DateField with the same value handling and date dialog, shown with its own layout; only the
 * layout id differs.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvinix.one.mobile.R;

public class DateField2 extends DateField {
    private Context _context;

    public DateField2(Context context) {
        super(context);
        _context=context;
    }

    public DateField2(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context=context;
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.date_field2;
    }
}
