/*
 * Base for picker fields whose value is a DictionaryEntry. Tapping the input asks the subclass to
 * fetch items, and the chosen item is stored and shown as formatted text. A clear button is
 * required, and it is turned on after construction.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;

import java.util.List;

public abstract class NewAutoCompleteField<T extends DictionaryEntry> extends InputField<T> implements Hintable {
    private EditText inputField;
    /**
     * Held separately from the displayed text; formatValue derives that text from it.
     */
    private T value;

    public NewAutoCompleteField(Context context) {
        super(context);
        setClear(true);
    }

    public NewAutoCompleteField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClear(true);
    }

    public NewAutoCompleteField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClear(true);
    }

    @Override
    public void setHint(CharSequence hint) {
        inputField.setHint(hint);
    }

    /**
     * Runs inside the base constructor, before this class's constructor body, which is why the
     * setClear(true) there takes effect after the attributes have been read.
     */
    @Override
    protected View initView(Context context, AttributeSet attrs) {

        View rootView = super.initView(context, attrs);

        inputField = rootView.findViewById(R.id.f_input);
        inputField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAutoCompleteItems();
            }
        });

        // Same lookup as the base class, but here a missing clear button fails construction.
        clearButton = rootView.findViewById(R.id.f_clear);

        if (clearButton != null) {
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(null);
                }
            });
        } else {
            throw new IllegalStateException("No clear button found in layout. " +
                    "Define ImageButton with id=id=\"@+id/f_clear\" in layout xml file");
        }

        return rootView;

    };

    @Override
    protected Integer getLayoutId() {
        return R.layout.new_autocomplete_input_field;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        // Always reports VALUE, even when the value has not changed.
        inputField.setText(formatValue(value));
        this.value = value;
        fieldChanged(OnFieldChangeListener.What.VALUE);
    }

    @Override
    protected void onReadOnlyChange(boolean readOnly) {
        if (clearButton != null) {
            clearButton.setVisibility(!readOnly ? VISIBLE : GONE);
        }
    }

    protected abstract String formatValue(T value);

    protected abstract void fetchAutoCompleteItems();

    public abstract void showAutoCompleteDialog(List<T> items);

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner EditText is changed; the call is skipped if that input has not been found
        // yet.
        if (inputField != null) {
            inputField.setEnabled(enabled);
        }
    }

}
