/*
 * Base for form widgets that inflate a layout with a label, an input view and optional clear and
 * map buttons, and hold a typed value of T. Constructors inflate through initView and then apply
 * the styled attributes. Subclasses supply the layout and the value getter and setter. Property
 * setters and subclasses call fieldChanged, which updates the map button and forwards the change
 * to one listener. Instance state is saved as a Bundle of flags plus the value inside
 * FieldSavedState, and the state bit flags mark those phases so that value changes during a
 * restore are not reported.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.ui.activity.MapsActivity;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.io.Serializable;

import org.springframework.core.GenericTypeResolver;

public abstract class InputField<T> extends BaseCompoundView {

    private static final String TAG = "InputField";
    private static final String ATTR_VISIBLE = "visible";
    private static final String ATTR_SAVE_RESULT = "saveResult";
    private static final String ATTR_READONLY = "readOnly";
    private static final String ATTR_REQUIRED = "required";
    /**
     * Bit flags OR-ed into state while onSaveInstanceState or onRestoreInstanceState runs; they
     * are distinct bits, so each can be tested on its own.
     */
    protected static final int SAVE_INSTANCE_STATE = 1;
    protected static final int RESTORE_INSTANCE_STATE = 2;
    /**
     * Resolved per instance from the concrete subclass's type argument, for example String for
     * LabelTextField. It decides how the value is saved and what type JSON is parsed into.
     */
    private final Class<T> valueType = (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), InputField.class);
    protected ImageButton clearButton;
    private TextView labelView;
    private View inputView;
    private String labelText;
    private boolean required = false;
    private boolean readOnly = false;
    private boolean visible = true;
    private boolean saveResult = true;
    private boolean clear = false;
    private OnFieldChangeListener onFieldChangeListener;
    private String valueName;
    private ImageButton mapButton;
    private boolean mapNavigable = false;
    private static final boolean DEF_REQUIRED = false;
    private static final boolean DEF_READ_ONLY = false;
    private static final boolean DEF_VISIBLE = true;
    /**
     * Bit set of SAVE_INSTANCE_STATE and RESTORE_INSTANCE_STATE; it is 0 outside those two
     * callbacks.
     */
    private int state = 0;

    /**
     * Without attributes only the layout is inflated; initAttrs and its attribute-driven settings
     * are not applied.
     */
    public InputField(Context context) {
        super(context);
        initView(context, null);
    }

    public InputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        initAttrs(context, attrs);
    }

    public InputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        initAttrs(context, attrs);
    }

    protected abstract Integer getLayoutId();

    /**
     * Called from each constructor before any attributes are read, so an override runs before the
     * subclass constructor body. The layout must contain f_input or construction fails; f_label,
     * f_map_button and f_clear are optional.
     */
    protected View initView(Context context, AttributeSet attrs) {

        setSaveEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        // A null layout id is rejected before anything is inflated.
        if (getLayoutId() == null) {
            throw new IllegalStateException("layoutId must not be null");
        }

        // Inflating with attach set to true returns this container, so the lookups below search
        // its children.
        final View view = LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        labelView = view.findViewById(R.id.f_label);
        if (labelView == null) {
            Log.w(TAG, "InputField: define TextView with id=id=\"@+id/f_label\" in layout xml file");
        }

        inputView = view.findViewById(R.id.f_input);
        if (inputView == null) {
            throw new IllegalStateException("InputField: define View with id=\"@+id/f_input\" in layout xml file");
        }

        inputView.setSaveEnabled(true);
        inputView.setFocusable(true);
        inputView.setClickable(true);

        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onInputFocusChange(view, hasFocus);
            }
        });

        // The map button starts hidden and is shown only by fieldChanged, when a value change
        // yields a non-empty address.
        mapButton = view.findViewById(R.id.f_map_button);
        if (mapButton != null) {
            mapButton.setEnabled(true);
            mapButton.setVisibility(GONE);
            mapButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (InputField.this instanceof MapAware) {
                        MapsActivity.startForAddress(getContext(),
                                ((MapAware) InputField.this).getAddress(),
                                ((MapAware) InputField.this).getMarkerTitle()
                        );
                    }
                }
            });
        }

        // The clear button stays hidden and disabled until setClear(true); its default click
        // empties the value through setValue(null).
        clearButton = view.findViewById(R.id.f_clear);
        if (clearButton != null) {
            clearButton.setEnabled(false);
            clearButton.setVisibility(GONE);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(null);
                }
            });
        }

        return view;
    }

    /**
     * Replaces the default clear behaviour. A null listener is ignored and the previous one is
     * kept.
     */
    public void setOnClickClearListener(View.OnClickListener onClickClearListener) {
        if (clearButton != null && onClickClearListener != null) {
            clearButton.setOnClickListener(onClickClearListener);
        }
    }

    /**
     * Hides the soft keyboard when the input loses focus; subclasses may override this to add
     * behaviour.
     */
    protected void onInputFocusChange(View inputView, boolean hasFocus) {
        if (!hasFocus) {
            Utils.hideSoftKeyboard(getContext(), inputView, false);
        }
    }

    /**
     * Read-only is applied before clear, so the clear attribute has the final say over the clear
     * state that setReadOnly sets.
     */
    private void initAttrs(Context context, AttributeSet attrs) {

        if (attrs != null) {
            final TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sd, 0, 0);

            try {
                setRequired(attrsArray.getBoolean(R.styleable.sd_required, DEF_REQUIRED));
                final String label = attrsArray.getString(R.styleable.sd_label);
                // An empty label hides the label view; if there is no label view, setLabel still
                // stores the text.
                if (labelView == null || !TextUtils.isEmpty(label)) {
                    setLabel(label);
                } else {
                    Log.w(TAG, "Label is not provided via attribute \"custom:label\"");
                    labelView.setVisibility(GONE);
                }

                final String valueName = attrsArray.getString(R.styleable.sd_valueName);
                if (TextUtils.isEmpty(valueName)) {
                    Log.w(TAG, "Value name is not provided via attribute \"custom:valueName\"");
                } else {
                    setValueName(valueName);
                }

                setReadOnly(attrsArray.getBoolean(R.styleable.sd_readOnly, DEF_READ_ONLY));
                setVisible(attrsArray.getBoolean(R.styleable.sd_visible, DEF_VISIBLE));

                // The hint attribute is read only for subclasses that implement Hintable.
                if (this instanceof Hintable) {
                    ((Hintable) this).setHint(attrsArray.getString(R.styleable.sd_hint));
                }

                setSaveResult(attrsArray.getBoolean(R.styleable.sd_saveResult, true));
                setMapNavigable(attrsArray.getBoolean(R.styleable.sd_mapNavigable, false));
                setClear(attrsArray.getBoolean(R.styleable.sd_clear, false));
            } finally {
                // Recycling in finally releases the TypedArray even if a setter throws.
                attrsArray.recycle();
            }
        }

    }

    /**
     * Central change notification. The map button update runs first, so it happens even during a
     * restore, and only then is the change forwarded to the listener.
     */
    protected void fieldChanged(OnFieldChangeListener.What what) {

        // Skipped in the layout editor preview.
        if (isInEditMode()) {
            return;
        }

        if (mapNavigable && mapButton != null && this instanceof MapAware) {
            if (what.equals(OnFieldChangeListener.What.VALUE)) {
                // An empty or null address hides the button; any non-empty address shows it.
                boolean isVisible = !TextUtils.isEmpty(((MapAware) this).getAddress());
                mapButton.setVisibility(isVisible ? VISIBLE : GONE);
            }
        }

        if (onFieldChangeListener != null) {
            // value changes caused by state restoration are not reported
            if (OnFieldChangeListener.What.VALUE.equals(what) && ((state & RESTORE_INSTANCE_STATE) != 0)) {
                return;
            }
            onFieldChangeListener.onFieldChange(this, what);
        }
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    protected final TextView getLabelView() {
        return labelView;
    }

    public final View getInputView() {
        return inputView;
    }

    public ImageButton getMapButton() {
        return mapButton;
    }

    /**
     * Fallback serialisation for values that are neither Parcelable nor Serializable. If
     * conversion fails, the error is logged and null is returned.
     */
    protected String valueToJson(T value) {
        try {
            return Utils.obj2Json(value);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Unable convert " + valueType.getSimpleName() + " object to json", e);
        }
        return null;
    }

    /**
     * Inverse of valueToJson, parsing into valueType. A parse failure is logged and yields null,
     * and that null is what restoreState then passes to setValue.
     */
    protected T jsonToValue(String json) {
        try {
            return Utils.json2Obj(json, valueType);
        } catch (IOException e) {
            Log.e(TAG, "Unable convert json to " + valueType.getSimpleName() + " object", e);
        }
        return null;
    }

    /**
     * Trims the text and rebuilds the label view: it is hidden when empty, and required fields get
     * a red asterisk. Example: "Name" becomes "Name *" and the asterisk at index 5 gets a red span
     * over 5..6. lastIndexOf finds the appended asterisk even if the label already contains one.
     */
    public void setLabel(String label) {
        labelText = (label == null ? null : label.trim());
        if (labelView != null) {
            labelView.setVisibility(!TextUtils.isEmpty(labelText) ? VISIBLE : GONE);
            if (isRequired() && !TextUtils.isEmpty(labelText)) {
                String labelWithAsterisk = labelText + " *";
                int indexOfAsterisk = labelWithAsterisk.lastIndexOf("*");
                Spannable spanText = new SpannableString(labelWithAsterisk);
                spanText.setSpan(new ForegroundColorSpan(Color.RED), indexOfAsterisk, indexOfAsterisk + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                labelView.setText(spanText);
            } else {
                labelView.setText(labelText);
            }
            // The typeface is set on every call, so turning required off returns the label to
            // normal weight.
            labelView.setTypeface(null, isRequired() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public String getLabel() {
        return labelText;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Acts only on an actual change. It re-renders the stored label to add or drop the asterisk,
     * then reports REQUIRED.
     */
    public void setRequired(boolean required) {
        if (this.isRequired() != required) {
            this.required = required;
            setLabel(getLabel());
            fieldChanged(OnFieldChangeListener.What.REQUIRED);
        }
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * On a change it disables focus, clicks and the enabled state of the input, hides the clear
     * button for read-only fields and shows it otherwise, lets subclasses react, and then reports
     * the change.
     */
    public void setReadOnly(boolean readOnly) {
        if (this.readOnly != readOnly) {
            this.readOnly = readOnly;
            inputView.setFocusable(!readOnly);
            inputView.setClickable(!readOnly);
            inputView.setEnabled(!readOnly);
            setClear(!readOnly);
            onReadOnlyChange(readOnly);
            fieldChanged(OnFieldChangeListener.What.READ_ONLY);
        }
    }

    /**
     * Hook called after the input and the clear button have been updated and before READ_ONLY is
     * reported.
     */
    protected void onReadOnlyChange(boolean readOnly) {
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden field takes no layout space.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            setVisibility(visible ? VISIBLE : GONE);
            fieldChanged(OnFieldChangeListener.What.VISIBLE);
        }
    }

    public boolean isMapNavigable() {
        return mapNavigable;
    }

    /**
     * Only fieldChanged reads this flag, so the button changes on the next value change rather
     * than immediately.
     */
    public void setMapNavigable(boolean mapNavigable) {
        this.mapNavigable = mapNavigable;
    }

    public boolean isClear() {
        return clear;
    }

    /**
     * Acts only on a change. The button is either shown and enabled, or hidden and disabled.
     */
    public void setClear(boolean clear) {
        if (this.clear != clear) {
            this.clear = clear;
            if (clearButton != null) {
                clearButton.setVisibility(clear ? VISIBLE : GONE);
                clearButton.setEnabled(clear);
            }
        }
    }

    public Class<T> getValueType() {
        return valueType;
    }

    public boolean isSaveResult() {
        return saveResult;
    }

    public void setSaveResult(boolean saveResult) {
        this.saveResult = saveResult;
    }

    public int getState() {
        return state;
    }

    public void setOnFieldChangeListener(OnFieldChangeListener onFieldChangeListener) {
        this.onFieldChangeListener = onFieldChangeListener;
    }

    /**
     * Writes the four flags under fixed keys and the value under "value". The format is chosen by
     * valueType, testing Parcelable, then Serializable, then falling back to a JSON string, and
     * restoreState must test in the same order. A String value, for instance, takes the
     * Serializable branch.
     */
    protected void saveState(Bundle state) {
        state.putBoolean(ATTR_VISIBLE, visible);
        state.putBoolean(ATTR_SAVE_RESULT, saveResult);
        state.putBoolean(ATTR_READONLY, readOnly);
        state.putBoolean(ATTR_REQUIRED, required);

        T value = getValue();
        if (Parcelable.class.isAssignableFrom(valueType)) {
            state.putParcelable("value", (Parcelable) value);
        } else if (Serializable.class.isAssignableFrom(valueType)) {
            state.putSerializable("value", (Serializable) value);
        } else {
            state.putString("value", valueToJson(value));
        }
    }

    /**
     * Applies the flags and then the value. These setters still fire notifications, but
     * fieldChanged drops VALUE notifications while the restore flag is set.
     */
    protected void restoreState(Bundle state) {
        setVisible(state.getBoolean(ATTR_VISIBLE));
        setSaveResult(state.getBoolean(ATTR_SAVE_RESULT));
        setReadOnly(state.getBoolean(ATTR_READONLY));
        setRequired(state.getBoolean(ATTR_REQUIRED));
        if (Parcelable.class.isAssignableFrom(valueType)) {
            setValue((T) state.getParcelable("value"));
        } else if (Serializable.class.isAssignableFrom(valueType)) {
            setValue((T) state.getSerializable("value"));
        } else {
            setValue(jsonToValue(state.getString("value")));
        }


    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The flag is set for the whole save and is cleared in finally even if saving throws.
        state |= SAVE_INSTANCE_STATE;
        try {
            Parcelable superState = super.onSaveInstanceState();
            FieldSavedState ss = new FieldSavedState(superState);
            saveState(ss.fieldState);
            return ss;
        } finally {
            state &= ~SAVE_INSTANCE_STATE;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        this.state |= RESTORE_INSTANCE_STATE;
        try {
            // Expects the object built by onSaveInstanceState. The view's own state is restored
            // first, then the field bundle.
            FieldSavedState ss = (FieldSavedState) state;
            super.onRestoreInstanceState(ss.superState);
            restoreState(ss.fieldState);
        } finally {
            this.state &= ~RESTORE_INSTANCE_STATE;
        }
    }

    /**
     * Pairs the view's saved state with the field's Bundle so both travel in one Parcelable. The
     * write order in writeToParcel must match the read order in the Parcel constructor.
     */
    public static class FieldSavedState implements Parcelable {

        Parcelable superState;
        Bundle fieldState;

        FieldSavedState(Parcelable superState) {
            this.superState = superState;
            this.fieldState = new Bundle();
        }

        private FieldSavedState(Parcel in, ClassLoader loader) {
            this.superState = in.readParcelable(loader);
            this.fieldState = in.readBundle(loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(this.superState, flags);
            out.writeBundle(this.fieldState);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FieldSavedState> CREATOR = new Creator<FieldSavedState>() {

            @Override
            public InputField.FieldSavedState createFromParcel(Parcel in) {
                // Uses this class's loader so the bundle can rebuild app-defined Parcelable or
                // Serializable values.
                return new FieldSavedState(in, FieldSavedState.class.getClassLoader());
            }

            @Override
            public InputField.FieldSavedState[] newArray(int size) {
                return new FieldSavedState[size];
            }
        };
    }
}
