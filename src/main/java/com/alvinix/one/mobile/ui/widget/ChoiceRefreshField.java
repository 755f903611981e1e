package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ui.adapter.ChoiceFieldAdapter;

/**
 * Base class for compound input field consisted from spinner and reload button.
 * Field's layout looks like: [ spinner ] [ refresh button ]
 *
 */
public abstract class ChoiceRefreshField<T> extends ChoiceField<T> {

    private static final String TAG = "ChoiceRefreshField";

    private ImageButton refreshButton;

    /**
     * A simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public ChoiceRefreshField(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses the default style
     * for the View.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public ChoiceRefreshField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may either
     *                 be an attribute resource, whose value will be retrieved from the current
     *                 theme, or an explicit style resource.
     */
    public ChoiceRefreshField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Integer getLayoutId() {
        // This layout must provide the spinner input view required by ChoiceField and the
        // f_refresh_btn button.
        return R.layout.choice_refresh_field;
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        // The parent setup runs first, so the spinner check and its listeners are in place before
        // the button lookup. A missing button throws during construction.
        View v = super.initView(context, attrs);
        refreshButton = v.findViewById(R.id.f_refresh_btn);
        if (refreshButton == null) {
            throw new IllegalStateException("ChoiceRefreshField: define Button with id=" +
                    "id=\"@+id/f_refresh_btn\" in layout xml file");
        }
        return v;
    }

    /**
     * Attaches the refresh action after construction. Each call replaces any earlier listener, and
     * the call does nothing if no button was found.
     */
    public void setOnClickRefreshListener(OnClickListener listener) {
        if (refreshButton == null) {
            return;
        }
        refreshButton.setOnClickListener(listener);
    }

    /**
     * These overrides only delegate to ChoiceField, so value, adapter and spinner behaviour stay
     * the same as in the parent.
     */
    @Override
    public T getValue() {
        return super.getValue();
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    public void setAdapter(ChoiceFieldAdapter<T> adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public ChoiceFieldAdapter<T> getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected Spinner getSpinner() {
        return super.getSpinner();
    }
}
