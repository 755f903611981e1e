/*
 * Builds three NumberPicker wheels side by side: hours 0-23, and minutes and seconds 0-59, each
 * shown with two digits. A change on any wheel and each setter call end in timeChanged.
 * timeChanged hands the listener all three values read back from the wheels, so the listener
 * always sees a whole time.
 */
package com.alvinix.one.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Time of day picker with hours, minutes and seconds, one spinner wheel each. Every change, by
 * the user or through a setter, is reported to the OnTimeChangedListener.
 */
public class TimePickerHms extends LinearLayout {

    public interface OnTimeChangedListener {

        void onTimeChanged(TimePickerHms view, int hour, int minute, int seconds);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private OnTimeChangedListener onTimeChangedListener;

    public TimePickerHms(Context context) {
        this(context, null);
    }

    public TimePickerHms(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Each wheel is appended in call order, which puts hours, minutes and seconds from left to
        // right.
        hourPicker = addPicker(context, 23);
        minutePicker = addPicker(context, 59);
        secondPicker = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int maxValue) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Locale.US keeps Latin digits whatever the device locale; 5 shows as 05.
                return String.format(Locale.US, "%02d", value);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                timeChanged();
            }
        });
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /**
     * In 12-hour view the hour wheel shows "12 AM" to "11 PM"; the value stays 0-23 either way.
     */
    public void setIs24HourView(boolean is24HourView) {
        // null hands the wheel back to the formatter's two-digit numbers.
        String[] labels = null;
        if (!is24HourView) {
            labels = new String[24];
            for (int hour = 0; hour < 24; hour++) {
                // Hour 0 becomes 12 AM, 12 becomes 12 PM, 13 becomes 1 PM.
                labels[hour] = (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? " AM" : " PM");
            }
        }
        // The 24 labels match the wheel's 24 values, 0 to 23, as setDisplayedValues needs.
        hourPicker.setDisplayedValues(labels);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public int getCurrentSeconds() {
        return secondPicker.getValue();
    }

    public void setCurrentHour(int hour) {
        // NumberPicker.setValue does not call its value listener, so the change is reported by
        // hand below.
        hourPicker.setValue(hour);
        timeChanged();
    }

    public void setCurrentMinute(int minute) {
        minutePicker.setValue(minute);
        timeChanged();
    }

    public void setCurrentSecond(int second) {
        secondPicker.setValue(second);
        timeChanged();
    }

    private void timeChanged() {
        // With no listener set, changes are not reported at all.
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute(), getCurrentSeconds());
        }
    }
}
