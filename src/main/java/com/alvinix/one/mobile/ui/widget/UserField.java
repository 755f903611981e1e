/*
 * Auto-complete field for picking a User, backed by a UserAutoCompleteAdapter that each
 * constructor sets. formatValue turns a chosen user into display text: the full name, followed by
 * the organisation name in parentheses when that name is non-empty.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.ui.adapter.UserAutoCompleteAdapter;

public class UserField extends AutoCompleteField<User> {

    private static final String TAG = "UserField";

    public UserField(Context context) {
        super(context);
        initAdapter(context);
    }

    public UserField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    public UserField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter(context);
    }

    private void initAdapter(Context context) {
        setAdapter(new UserAutoCompleteAdapter(context));
    }

    @Override
    protected String formatValue(User item) {
        // A null user shows as an empty string.
        if (item == null) return "";

        StringBuilder sb = new StringBuilder(item.fullName);

        // No space goes before the parenthesis, so the result reads like "Full Name(Org)".
        if (!TextUtils.isEmpty(item.orgName)) {
            sb.append("(");
            sb.append(item.orgName);
            sb.append(")");
        }

        return sb.toString();
    }
}
