/*
 * Holds a dictionary value and shows it in two modes: a read-only value panel with the formatted
 * value and a clear button, and a DelayAutoCompleteTextView used for searching. Tapping the value
 * switches to the search input and raises the keyboard. Picking a suggestion stores it and
 * switches back, and losing focus or the IME Done action also switch back. Every setValue,
 * including clearing to null, reformats the panel through the subclass's formatValue and notifies
 * listeners of a VALUE change. XML attributes set the search delay and a show-all-values mode that
 * is also pushed into any adapter set later.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.ui.adapter.BaseAutoCompleteAdapter;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;

/**
 * Base class for field that support auto-complete values. Implements basic function for rendering value in 2 modes:
 * view mode and edit mode
 * Use {@link DelayAutoCompleteTextView} as embedded text field
 * By default, use layout {@link R.layout#autocomplete_input_field}, if you want to use another layout define
 * it with {@link R.id#f_value} as view for showing value in view mode
 *
 */
public abstract class AutoCompleteField<T extends DictionaryEntry> extends InputField<T> implements Hintable {

    private static final int DEF_AUTOCOMPLETE_DELAY = DelayAutoCompleteTextView.DEFAULT_AUTOCOMPLETE_DELAY; // 0.75 sec delay
    private ImageButton clearButton;
    /**
     * Read from XML in the constructor and copied into each adapter passed to setAdapter.
     */
    private boolean showAllValues = false;

    private T value;
    private View valuePanel;
    private EditText valueView;
    /**
     * Kept here as well as in the input view so getAutoCompleteDelay can report it.
     */
    private int autoCompleteDelay = DEF_AUTOCOMPLETE_DELAY;

    public AutoCompleteField(Context context) {
        super(context);
    }

    public AutoCompleteField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public AutoCompleteField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.autocomplete_input_field;
    }

    @Override
    protected void onInputFocusChange(View v, boolean hasFocus) {
        super.onInputFocusChange(v, hasFocus);
        // Leaving the search input returns to the value panel and discards any half-typed text.
        if (!hasFocus) {
            hideInput();
        }
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        View v = super.initView(context, attrs);
        // Every later cast of getInputView in this class depends on this check, so a layout with
        // another input type fails here with a clear message instead of a ClassCastException
        // later.
        if (!(getInputView() instanceof DelayAutoCompleteTextView)) {
            throw new IllegalStateException("Input view for AutoCompleteField must be instance of " +
                    DelayAutoCompleteTextView.class.getSimpleName());
        }
        DelayAutoCompleteTextView delayField = (DelayAutoCompleteTextView) getInputView();
        delayField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                // The mask keeps only the action bits of the id, so Done combined with extra flags
                // still counts as Done.
                if ((action & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    hideInput();
                }
                // Return false since this event is still pending and needs to be handled by the default handler
                return false;
            }
        });
        // progress loading indicator
        ProgressBar loadingIndicator = v.findViewById(R.id.f_progress);
        if (loadingIndicator != null) {
            delayField.setLoadingIndicator(loadingIndicator);
        }
        // A chosen suggestion becomes the value and the view returns to the panel; the cast
        // assumes the adapter holds T items.
        delayField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //noinspection unchecked
                setValue((T) parent.getItemAtPosition(position));
                hideInput();
            }
        });

        // The value panel, value view and clear button are all required; each missing one fails
        // fast with an IllegalStateException naming the id to add.
        valuePanel = v.findViewById(R.id.f_value_panel);
        if (valuePanel == null) {
            throw new IllegalStateException("No value panel found in layout. " +
                    "Define LinearLayout with id=" + "id=\"@+id/f_value_panel\" in layout xml file");
        }
        // value view for panel
        valueView = valuePanel.findViewById(R.id.f_value);
        if (valueView == null) {
            throw new IllegalStateException("No view for value found in layout. " +
                    "Define EditText with id=" + "id=\"@+id/f_value\" in layout xml file");
        }
        valueView.setSaveEnabled(true);
        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput();
            }
        });

        clearButton = valuePanel.findViewById(R.id.f_clear);
        if (clearButton == null) {
            throw new IllegalStateException("No clear button found in layout. " +
                    "Define ImageButton with id=" + "id=\"@+id/f_clear\" in layout xml file");
        }

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setValue, so the panel text comes from formatValue(null)
                // and listeners still get a VALUE change.
                setValue(null);
            }
        });
        return v;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Without attrs, including the one-argument constructor path, the field keeps the
            // default delay with show-all off.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sd, 0, 0);
            try {
                setAutoCompleteDelay(a.getInteger(R.styleable.sd_autoCompleteDelay, DEF_AUTOCOMPLETE_DELAY));
                showAllValues = a.getBoolean(R.styleable.sd_showAllValues, false);
                // Threshold 1 makes suggestions start after a single typed character.
                if (showAllValues) {
                    ((DelayAutoCompleteTextView)getInputView()).setThreshold(1);
                    ((DelayAutoCompleteTextView)getInputView()).setShowAllValues(true);
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                a.recycle();
            }
        }
    }

    @Override
    public void setHint(CharSequence pHint) {
        // The hint goes to both views so it shows in whichever mode is visible.
        valueView.setHint(pHint);
        ((DelayAutoCompleteTextView) getInputView()).setHint(pHint);
    }

    public void setAdapter(BaseAutoCompleteAdapter<T> adapter) {
        if (showAllValues) {
            adapter.setShowAllValues(true);
        }
        ((DelayAutoCompleteTextView) getInputView()).setAdapter(adapter);
    }

    public int getAutoCompleteDelay() {
        return autoCompleteDelay;
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        this.autoCompleteDelay = autoCompleteDelay;
        ((DelayAutoCompleteTextView) getInputView()).setAutoCompleteDelay(autoCompleteDelay);
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
        // For example, selecting an entry sets the panel text to formatValue(entry) and tells
        // listeners the VALUE changed. Null takes the same path, so formatValue must accept null.
        valueView.setText(formatValue(value));
        fieldChanged(OnFieldChangeListener.What.VALUE);
    }

    @SuppressWarnings("unused")
    public TextView getValueView() {
        return valueView;
    }

    private void showInput() {
        ((TextView) getInputView()).setText(""); // clear old value
        // Edit mode: the panel is hidden and the emptied input is shown and focused, so the user
        // starts a fresh search instead of editing old text.
        valuePanel.setVisibility(View.GONE);
        getInputView().setVisibility(View.VISIBLE);
        getInputView().requestFocus();

        Utils.showSoftKeyboard(getContext());
    }

    public void hideInput() {
        ((TextView) getInputView()).setText(""); // clear old value
        // View mode again; the query text is dropped while the stored value stays untouched.
        valuePanel.setVisibility(View.VISIBLE);
        getInputView().setVisibility(View.GONE);
    }

    /**
     * Turns a value into panel text; it also receives null after the value is cleared.
     */
    protected abstract String formatValue(T value);
}
