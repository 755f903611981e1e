/*
 * Spinner-backed input field whose value is the selected adapter item. A touch on the spinner
 * marks the next selection as made by the user, and only such a selection notifies listeners of a
 * VALUE change. Selections made through setValue without a preceding touch do not notify.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ui.adapter.ChoiceFieldAdapter;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;

/**
 * Input field of choice type
 *
 * @param <T> Interface whichever needs to choice type
 */
public abstract class ChoiceField<T> extends InputField<T> {

    /**
     * Set by any touch on the spinner and reset after the one change it reports.
     */
    private boolean userSelect = false;

    public ChoiceField(Context context) {
        super(context);
    }

    public ChoiceField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.choice_field;
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        View v = super.initView(context, attrs);
        if (!(getInputView() instanceof Spinner)) {
            throw new IllegalStateException("Input view for ChoiceField must be " +
                    "instance of " + Spinner.class.getSimpleName());
        }
        final Spinner spinner = (Spinner) getInputView();
        spinner.setSelection(-1);
        // The selection listener is attached in a posted Runnable, so it is in place only after
        // the current message; selection callbacks fired before then are not seen.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // A null view, or a selection not preceded by a touch, is ignored.
                        if (view != null && userSelect) {
                            fieldChanged(OnFieldChangeListener.What.VALUE);
                            userSelect = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
        getInputView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the finger's release requests focus, but every touch event sets userSelect;
                // returning false lets the spinner handle the touch normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    requestFocus();
                }
                userSelect = true;
                return false;
            }
        });
        return v;
    }

    @Override
    public T getValue() {
        return (T) getSpinner().getSelectedItem();
    }

    @Override
    public void setValue(T value) {
        ChoiceFieldAdapter<T> adapter = getAdapter();
        // The position comes from the adapter's getPosition, and false selects without animation.
        getSpinner().setSelection(adapter.getPosition(value), false);
    }

    public void setAdapter(ChoiceFieldAdapter<T> adapter) {
        getSpinner().setAdapter(adapter);
    }

    public ChoiceFieldAdapter<T> getAdapter() {
        return (ChoiceFieldAdapter<T>) getSpinner().getAdapter();
    }

    protected Spinner getSpinner() {
        return (Spinner) getInputView();
    }
}
