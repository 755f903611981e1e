/*
 * Boolean input field backed by a Switch from the switch_field layout. The checked state is the
 * value, and the hint becomes the switch's own label. Every change in checked state is reported to
 * the field's listeners as a VALUE change.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;

/**
 * Field for input Boolean values.
 */
public class SwitchField extends InputField<Boolean> implements Hintable {

	public SwitchField(final Context context) {
		super(context);
	}
	
	public SwitchField(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SwitchField(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected Integer getLayoutId() {
		return R.layout.switch_field;
	}
	
	@Override
	protected View initView(Context context, AttributeSet attrs) {
		View view = super.initView(context, attrs);
		View innerView = getInputView();
		// The casts in the other methods rely on this check, so a layout whose input view is not a
		// Switch fails here at construction.
		if(!(innerView instanceof Switch)){
			throw new IllegalStateException("Input view for ToggleField must be instance of Switch");
		}
		
		((Switch)getInputView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// CompoundButton also calls this when setValue actually changes the state, not
				// only on taps.
				fieldChanged(OnFieldChangeListener.What.VALUE);
			}
		});
		return view;
	}
	
	@Override
	public Boolean getValue() {
		return ((Switch) getInputView()).isChecked();
	}
	
	@Override
	public void setValue(Boolean value) {
		((Switch) getInputView()).setChecked(value);
	}
	
	@Override
	public void setHint(CharSequence hint) {
		((Switch) getInputView()).setText(hint);
	}
	
}
