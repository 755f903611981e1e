/*
 * A DateField that edits a date together with a time of day. It shows the full value through
 * Utils.formatDate and replaces the plain date dialog with a DateTimePickerDialog bounded by
 * optional minimum and maximum dates. The label's alignment, width in ems and right padding come
 * from XML attributes in the attrs constructor or from the public setters.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;

import java.util.Date;

public class DateTimeField extends DateField {

	private Date minDate = null;
	private Date maxDate = null;

	public DateTimeField(Context context) {
		super(context);
	}

	public DateTimeField(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	/**
	 * Only the attrs constructor calls this. A width of 0 or less leaves the label's width alone,
	 * and the TypedArray is recycled even if reading throws.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.sd, 0, 0);
			try {
				boolean labelGravityRight = a.getBoolean(R.styleable.sd_labelGravityRight, false);
				setLabelGravityRight(labelGravityRight);

				int labelWidthEms = a.getInt(R.styleable.sd_labelWidthEms, 0);
				if (labelWidthEms > 0) {
					setLabelWidthEms(labelWidthEms);
				}

				int labelPaddingRight = a.getInt(R.styleable.sd_labelPaddingRight, 0);
				setLabelPaddingRight(labelPaddingRight);

			} finally {
				a.recycle();
			}
		}

	}

	public void setLabelGravityRight(boolean gravityRight) {
		TextView label = getLabelView();

		// Only the horizontal bits change, e.g. LEFT|CENTER_VERTICAL (0x13) becomes
		// RIGHT|CENTER_VERTICAL (0x15) while the vertical part stays.
		int lyGravity = label.getGravity();
		if (gravityRight) {
			lyGravity = (lyGravity & ~Gravity.LEFT) | Gravity.RIGHT;
		} else {
			lyGravity = (lyGravity & ~Gravity.RIGHT) | Gravity.LEFT;
		}
		label.setGravity(lyGravity);
	}

	public void setLabelWidthEms(int width) {
		getLabelView().setEms(width);
	}

	public void setLabelPaddingRight(int padding) {
		// Left, top and bottom come from this field's own padding, not the label's.
		getLabelView().setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
	}

	public Date getMinDate() {
		return minDate;
	}

	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	public Date getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	@Override
	protected Integer getLayoutId() {
		return R.layout.datetime_field;
	}

	@Override
	protected String formatValue(Date date) {
		if (date == null) {
			return "";
		}
		return Utils.formatDate(date);
	}

	@Override
	protected void showDatePickerDialog() {

		DateTimePickerDialog dialog = new DateTimePickerDialog(getContext());
		dialog.setTitle(getLabel());
		// An empty field opens the dialog at the current time.
		dialog.setDate(value != null ? value : new Date());
		dialog.setMinDate(minDate);
		dialog.setMaxDate(maxDate);
		dialog.setOnDateSelectListener(new DateTimePickerDialog.OnDateSelectListener() {
			public void onDateSelect(Date date) {
				setValue(date);
			}
		});
		dialog.show();
	}
}
