/*
 * A dialog that edits one Date to the second. It has a date spinner and a 24-hour
 * hour-minute-second picker, shown one at a time and switched by two selector buttons that also
 * display the current date and time. Each picker's change listener merges its own fields with the
 * other picker's current values into value through updateDate, with milliseconds cleared. tmpCal
 * is a scratch calendar shared by setDate, setMinDate, setMaxDate and updateDate. OK hands value
 * to the listener and dismisses, while Cancel only cancels.
 */
package com.alvinix.one.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends Dialog {

    /**
     * Starts at construction time; after the constructor, every write keeps the milliseconds at
     * zero.
     */
    private Date     value                  = new Date();
    /**
     * Scratch calendar reused across methods. updateDate sets every field from year to
     * millisecond, so whatever setMinDate or setMaxDate left in it does not leak into value.
     */
    private Calendar tmpCal                 = Calendar.getInstance();

    public interface OnDateSelectListener {

        public void onDateSelect(Date date);
    }

    private DatePicker 				datePicker;
    private TimePickerHms 			timePicker;
    private Button     				dateViewSelector;
    private Button     				timeViewSelector;

    private OnDateSelectListener   	onDateSelectListener = null;
    /**
     * True while setDate moves the pickers, so their change listeners do not rewrite value.
     */
    private boolean 				disableUpdateDate = false;

    private Date 					minDate = null;
    private Date 					maxDate = null;

    public DateTimePickerDialog(Context context) {
        super(context);

        // The content view must be set before the findViewById calls below.
        setContentView(R.layout.dialog_datetime_picker);

        // -----------------------------------------------------------
        datePicker = findViewById(R.id.datepicker);
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);

        timePicker = findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true);

        dateViewSelector = findViewById(R.id.date_view_selector);
        dateViewSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectView(true);
            }
        });

        timeViewSelector = findViewById(R.id.time_view_selector);
        timeViewSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectView(false);
            }
        });

        // -----------------------------------------------------------
        tmpCal.setTime(value);
        // The starting value is the construction time to the second; call setDate to open
        // elsewhere.
        tmpCal.set(Calendar.MILLISECOND, 0);
        value = tmpCal.getTime();

        // Picker months are 0-based like Calendar.MONTH, so they pass through unchanged.
        datePicker.init(tmpCal.get(Calendar.YEAR),
                tmpCal.get(Calendar.MONTH),
                tmpCal.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        updateDate(year, month, day, timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(),
                                timePicker.getCurrentSeconds());
                    }
                });

        timePicker.setOnTimeChangedListener(new TimePickerHms.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePickerHms timePicker, int hour, int minute, int seconds) {
                updateDate(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth(),
                        hour, minute, seconds);
            }
        });

        // -----------------------------------------------------------
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // With no listener, OK just closes the dialog, and the chosen date can then only
                // be read through getDate.
                if (onDateSelectListener != null) {
                    onDateSelectListener.onDateSelect(value);
                }

                DateTimePickerDialog.this.dismiss();
            }
        });

        // -----------------------------------------------------------
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the OK path, cancel notifies any cancel listener and reports no date.
                DateTimePickerDialog.this.cancel();
            }
        });

        // -----------------------------------------------------------
        selectView(false);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.onDateSelectListener = listener;
    }

    public void setDate(Date date) {
        // Milliseconds are cleared first so that value matches what the pickers can express.
        tmpCal.setTime(date);
        tmpCal.set(Calendar.MILLISECOND, 0);
        this.value = tmpCal.getTime();

        // -----------------------------------------------------------
        disableUpdateDate = true;
        // Without the flag, each call below could fire a listener that mixes new and old fields,
        // e.g. the new day with the previous hour, and overwrite value partway through.
        datePicker.updateDate(tmpCal.get(Calendar.YEAR),
                tmpCal.get(Calendar.MONTH),
                tmpCal.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(tmpCal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(tmpCal.get(Calendar.MINUTE));
        timePicker.setCurrentSecond(tmpCal.get(Calendar.SECOND));
        disableUpdateDate = false;

        // -----------------------------------------------------------
        updateSelectors();
    }

    public Date getDate() {
        return value;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;

        // The limit is moved to midnight so the whole first day stays selectable, e.g. 14:30
        // becomes 00:00 of that day. A null limit is stored but leaves the picker's current limit
        // in place.
        if (minDate != null) {
            tmpCal.setTime(minDate);
            tmpCal.set(Calendar.HOUR_OF_DAY, 0);
            tmpCal.set(Calendar.MINUTE, 0);
            tmpCal.set(Calendar.SECOND, 0);
            tmpCal.set(Calendar.MILLISECOND, 0);

            datePicker.setMinDate(tmpCal.getTimeInMillis());
        }
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;

        // Also cut to midnight of that day; null leaves the picker's limit unchanged.
        if (maxDate != null) {
            tmpCal.setTime(maxDate);
            tmpCal.set(Calendar.HOUR_OF_DAY, 0);
            tmpCal.set(Calendar.MINUTE, 0);
            tmpCal.set(Calendar.SECOND, 0);
            tmpCal.set(Calendar.MILLISECOND, 0);

            datePicker.setMaxDate(tmpCal.getTimeInMillis());
        }
    }

    private void updateDate(int year, int month, int day, int hour, int minute, int seconds) {

        // Skipped while setDate is driving the pickers.
        if (disableUpdateDate) {
            return;
        }

        tmpCal.set(Calendar.YEAR, year);
        tmpCal.set(Calendar.MONTH, month);
        tmpCal.set(Calendar.DAY_OF_MONTH, day);

        tmpCal.set(Calendar.HOUR_OF_DAY, hour);
        tmpCal.set(Calendar.MINUTE, minute);
        tmpCal.set(Calendar.SECOND, seconds);
        tmpCal.set(Calendar.MILLISECOND, 0);

        value = tmpCal.getTime();

        updateSelectors();
    }

    /**
     * Called after setDate and updateDate change value, so both buttons show the merged date and
     * time.
     */
    private void updateSelectors() {
        dateViewSelector.setText(Utils.formatShortestDate(value));
        timeViewSelector.setText(Utils.formatTime(value));
    }

    private void selectView(boolean showDateView) {

        // Exactly one picker is visible; its selector is drawn blue and bold, and the other black
        // and normal.
        datePicker.setVisibility(showDateView ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(showDateView ? View.GONE : View.VISIBLE);

        dateViewSelector.setTextColor(getContext().getResources().getColor(showDateView ? R.color.sd_blue : R.color.sd_black));
        dateViewSelector.setTypeface(null, showDateView ? Typeface.BOLD : Typeface.NORMAL);

        timeViewSelector.setTextColor(getContext().getResources().getColor(showDateView ? R.color.sd_black : R.color.sd_blue));
        timeViewSelector.setTypeface(null, showDateView ? Typeface.NORMAL : Typeface.BOLD);
    }
}
