/*
 * Displays a String value in a TextView, with attributes for bold value text, label alignment,
 * label width and label right padding. The base constructor inflates the layout and applies the
 * common attributes, and only then does this class's initAttrs run, so the label view already
 * exists.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;

public class LabelTextField extends InputField<String> {

    public LabelTextField(Context context) {
        super(context);
    }

    public LabelTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public LabelTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.label_text;
    }

    /**
     * Reads the sd attributes a second time for the styling extras. A width of 0 or less leaves
     * the label width unchanged, while gravity is always set and defaults to left.
     */
    private void initAttrs(Context context, AttributeSet attrs) {

        if (attrs != null) {
            final TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sd, 0, 0);
            try {
                if (attrsArray.getBoolean(R.styleable.sd_isValueBold, false)) {
                    setValueBoldStyle();
                }
                setLabelGravityRight(attrsArray.getBoolean(R.styleable.sd_labelGravityRight, false));
                int labelWidthEms = attrsArray.getInt(R.styleable.sd_labelWidthEms, 0);
                if (labelWidthEms > 0) {
                    setLabelWidthEms(labelWidthEms);
                }
                setLabelPaddingRight(attrsArray.getInt(R.styleable.sd_labelPaddingRight, 0));
            } finally {
                attrsArray.recycle();
            }
        }
    }

    @Override
    public String getValue() {
        return ((TextView) getInputView()).getText().toString();
    }

    /**
     * Reports only when the text differs. A null argument never equals the current text, so it is
     * always set, which shows empty text, and reported.
     */
    @Override
    public void setValue(String value) {
        if (!getValue().equals(value)) {
            ((TextView) getInputView()).setText(value);
            fieldChanged(OnFieldChangeListener.What.VALUE);
        }
    }

    public void setValueBoldStyle() {
        TextView textView = (TextView) getInputView();
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    /**
     * Clears one horizontal flag and sets the other while keeping the vertical bits; for example,
     * LEFT|CENTER_VERTICAL becomes RIGHT|CENTER_VERTICAL.
     */
    public void setLabelGravityRight(boolean labelGravityRight) {
        TextView labelView = getLabelView();
        int labelViewGravity = labelView.getGravity();
        labelView.setGravity((labelGravityRight ? (labelViewGravity & ~Gravity.LEFT) | Gravity.RIGHT :
                (labelViewGravity & ~Gravity.RIGHT) | Gravity.LEFT));
    }

    public void setLabelWidthEms(int count) {
        TextView labelView = getLabelView();
        labelView.setEms(count);
    }

    public void setLabelPaddingRight(int right) {
        TextView labelView = getLabelView();
        // Left, top and bottom come from this field's own padding, not the label's; only the right
        // side uses the argument, in pixels.
        labelView.setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
    }
}
