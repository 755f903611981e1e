/*
 * String input field over an EditTextEx from the text_field layout, configured from the sd
 * styleable: length limits, input type, multiline, HTML mode, Enter handling and max lines. Every
 * text change is reported as a VALUE change. In HTML mode, setValue renders markup and getValue
 * turns line breaks back into <br/>, so "a<br/>b" shows as two lines and reads back as "a<br/>b".
 * minLength is checked only by stringLengthValidation, while maxLength limits typing through an
 * input filter.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;

/**
 * Field for input String value.
 */
public class TextField extends InputField<String> implements Hintable, MapAware {

	private static final boolean DEF_MULTILINE = true;
	private static final int DEF_MAX_LENGTH = 0;
	private static final int DEF_MIN_LENGTH = 0;
	private static final boolean DEF_HTML = false;
	private static final boolean DEF_ENABLE_ENTER = false;
	/**
	 * -1 means no limit, because setMaxLines applies only positive counts.
	 */
	private static final int DEF_MAX_LINES = -1;

	private boolean multiline = DEF_MULTILINE;
	private int maxLength = DEF_MAX_LENGTH;
	private int minLength = DEF_MIN_LENGTH;
	private boolean html = DEF_HTML;
	private int maxLines = DEF_MAX_LINES;

	public TextField(final Context context) {
		super(context);
	}
	
	public TextField(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Only the constructors with an AttributeSet read attributes. The context-only constructor
		// keeps the defaults in the fields without applying them to the input view.
		initAttrs(context, attrs);
	}
	
	public TextField(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	@Override
	protected Integer getLayoutId() {
		return R.layout.text_field;
	}
	
	@Override
	protected View initView(Context context, AttributeSet attrs) {
		View view = super.initView(context, attrs);
		View innerView = getInputView();
		// Every EditTextEx and EditText cast in this class depends on this check, so a layout with
		// a different input view fails at construction.
		if(!(innerView instanceof EditTextEx)){
			throw new IllegalStateException("Input view for TextField must be instance of EditTextEx");
		}
		((EditTextEx)getInputView()).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				fieldChanged(OnFieldChangeListener.What.VALUE);
			}
		});
		return view;
	}
	
	@Override
	public String getMarkerTitle() {
		return null;
	}

	@Override
	public String getAddress() {
		// The trimmed text serves as the map address. getMarkerTitle gives no title.
		return getValue().trim();
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// The array is recycled in the finally block even if one of the setters throws.
			TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sd, 0, 0);
			try {
				setMaxLength(array.getInteger(R.styleable.sd_maxLength, DEF_MAX_LENGTH));
				setMinLength(array.getInteger(R.styleable.sd_minLength, DEF_MIN_LENGTH));
				setInputType(array.getInt(R.styleable.sd_inputType, InputType.TYPE_NULL));
				// After setInputType, which would otherwise make the input single-line again.
				setMultiline(array.getBoolean(R.styleable.sd_multiline, DEF_MULTILINE));
				setHtml(array.getBoolean(R.styleable.sd_html, DEF_HTML));
				setEnableEnter(array.getBoolean(R.styleable.sd_enableEnter, DEF_ENABLE_ENTER));
				setMaxLines(array.getInteger(R.styleable.sd_maxLines, DEF_MAX_LINES));
			} finally {
				array.recycle();
			}
		}
	}

	public boolean isHtml() {
		return html;
	}

	public void setHtml(final boolean html) {
		this.html = html;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public void setMultiline(final boolean multiline) {
		this.multiline = multiline;
		((EditTextEx)getInputView()).setSingleLine(!multiline);
	}

	public boolean isEnableEnter() {
		// Enter handling is stored in EditTextEx; this class keeps no copy of the flag.
		return ((EditTextEx)getInputView()).isEnableEnter();
	}
	
	public void setEnableEnter(final boolean enableEnter) {
		((EditTextEx)getInputView()).setEnableEnter(enableEnter);
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(final Integer maxLines) {
		this.maxLines = maxLines;
		// A count of zero or less is stored but leaves the view's line limit, including any set
		// through setMultiline, unchanged.
		if (this.maxLines > 0) {
			((EditTextEx)getInputView()).setMaxLines(maxLines);
		}
	}

	public void setInputType(int inputType) {
		// TYPE_NULL, the value read when sd_inputType is absent, maps to plain text.
		if (inputType != InputType.TYPE_NULL) {
			((EditText) getInputView()).setInputType(inputType);
			// The decimal flag alone names no input class, so it is combined with
			// TYPE_CLASS_NUMBER: 8192 becomes 2 | 8192 = 8194.
			if (inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
				((EditText) getInputView()).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
		} else {
			((EditText) getInputView()).setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	public void setMinLength(final int minLength) {
		this.minLength = minLength;
	}

	public boolean stringLengthValidation() {
		// \W removes every character that is not a letter, digit or underscore before counting.
		// With minLength 3, "a-b " strips to "ab", length 2, and sets the error. A minLength of 0
		// or less skips the check.
		String strippedValue = getValue().replaceAll("\\W", "");
		boolean result = true;
		if (minLength > 0 && strippedValue.length() < minLength) {
			setError(getContext().getString(R.string.error_min_characters_required));
			result = false;
		}
		return result;
	}

	public void setMaxLength(final int maxLength) {
		// Filters are rebuilt only on change. The field starts at 0, so a 0 from XML installs no
		// filter, and a later 0 or a negative value removes any length limit.
		if (this.maxLength != maxLength) {
			this.maxLength = maxLength;
			InputFilter[] filters;
			if (this.maxLength > 0) {
				filters = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
			} else {
				filters = new InputFilter[0];
			}
			((EditText) getInputView()).setFilters(filters);
		}
	}

	@Override
	public void setHint(CharSequence hint) {
		((EditText) getInputView()).setHint(hint);
	}

	@Override
	public String getValue() {
		String text = ((EditText) getInputView()).getText().toString();
		return html ? text.replace("\n", "<br/>") : text;
	}

	@Override
	public void setValue(String value) {
		((EditText) getInputView()).setText(html && value != null ? Html.fromHtml(value) : value);
	}
	
	public void setError(String value) {
		((EditText) getInputView()).setError(value);
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		((TextView)getInputView()).setTextColor(readOnly ? getResources().getColor(R.color.sd_gray) : getResources().getColor(R.color.sd_black));
	}
	
}
