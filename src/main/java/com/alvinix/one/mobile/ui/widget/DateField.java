/*
 * A form input that holds a Date and shows it as text, where tapping the input opens a dialog with
 * a date picker. initView wires the tap and caches the text view. setValue stores the date,
 * refreshes the text through formatValue and reports a VALUE change. The dialog's OK button feeds
 * the chosen day back through setValue. Subclasses change the look and the dialog by overriding
 * getLayoutId, formatValue and showDatePickerDialog.
 */
package com.alvinix.one.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class DateField extends InputField<Date> {

    protected TextView inputField;
    /**
     * Null means no date, and the text then shows empty.
     */
    protected Date value;

    public DateField(Context context) {
        super(context);
    }

    public DateField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.date_field;
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        View view = super.initView(context, attrs);
        view.findViewById(R.id.f_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // setValue writes into this view, so it can only work after initView has run.
        inputField = (TextView) getInputView();

        return view;
    }

    @Override
    public Date getValue() {
        return value;
    }

    /**
     * Integer division drops the milliseconds, e.g. 1500 ms gives 1; with no date the result is 0.
     */
    public long getTimeInSeconds() {
        if ( value != null ) {
            return value.getTime() / 1000;
        }

        return 0;
    }

    @Override
    public void setValue(Date value) {
        this.value = value;
        inputField.setText(formatValue(value));
        fieldChanged(OnFieldChangeListener.What.VALUE);
    }

    protected String formatValue(Date date) {
        if ( date == null ) {
            return "";
        }

        return Utils.formatShortestDate(date);
    }

    protected void showDatePickerDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);

        final DatePicker datePicker = ((DatePicker) dialog.findViewById(R.id.datepicker));

        // Joda treats a null instant as now, so an empty field opens on today. Joda months run 1
        // to 12 and DatePicker months run 0 to 11, hence the minus one: March is 3 here and 2 in
        // the picker.
        DateTime dateTime = new DateTime(value);
        datePicker.updateDate(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());

        View button_ok = dialog.findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                // Only the day is replaced, so the stored Date keeps the hour, minute, second and
                // millisecond of the moment OK is tapped.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                setValue(cal.getTime());
                dialog.cancel();
            }
        });

        View button_cancel = dialog.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
