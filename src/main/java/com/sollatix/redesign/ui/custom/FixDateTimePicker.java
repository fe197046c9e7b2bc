/*
 * Keeps the selection in five int fields and treats them as the source of truth. The wheels are
 * built on the first show() and synced from those fields by applyRanges on each show and after
 * each wheel change. Each wheel change first copies all five wheel values back into the fields and
 * then recomputes bounds from year down to minute, because each wheel's limits depend on the
 * values to its left. Range and wrap setters take effect at the next sync, but weighting and text
 * size are read only while the wheels are built, so they work only if set before the first show().
 */
package com.sollatix.redesign.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog with five wheels (year, month, day, hour, minute) inside the
 * configured range. The day wheel follows the month (28 to 31 days) and all wheels are clamped to
 * the range ends. Confirm reports the picked values as zero-padded strings ("2024", "03", "07",
 * "09", "05") to the listener and closes; cancel only closes.
 * <p>
 * The dialog's window exists from construction, so callers may size it (getWindow()) before
 * show().
 */
public class FixDateTimePicker extends Dialog {

    /**
     * Listener for the picked date and time.
     */
    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    /**
     * getMode returns this value; it is not used to decide which wheels are built.
     */
    private final int mMode;

    /**
     * Months here are 1-based, unlike Calendar's; the defaults span 1 Jan 2010 to 31 Dec 2050.
     */
    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2050, endMonth = 12, endDay = 31;
    /**
     * The time range is one hour span applied to every day, not tied to the date: startMinute
     * limits only the lowest hour and endMinute only the highest.
     */
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;

    /**
     * Current selection with a 1-based month, set to now in the constructor; applyRanges may
     * change it to keep it inside the range.
     */
    private int selYear, selMonth, selDay, selHour, selMinute;

    private boolean weightEnable = true;
    private boolean wheelModeEnable = true;
    /**
     * 0 keeps the NumberPicker's own text size.
     */
    private int textSizePx = 0;

    private OnYearMonthDayTimePickListener mListener;

    /**
     * Null until the first show(); a null yearPicker is how the class tells that the content is
     * not built yet.
     */
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;

    /**
     * @param mode kept for the caller's mode code; the picker always shows year, month, day, hour
     *             and minute
     */
    public FixDateTimePicker(Activity activity, int mode) {
        super(activity, R.style.dialogStyle);
        mMode = mode;
        Calendar now = Calendar.getInstance();
        selYear = now.get(Calendar.YEAR);
        // Calendar months are 0-based and this picker's are 1-based, so March gives 2 + 1 = 3.
        selMonth = now.get(Calendar.MONTH) + 1;
        selDay = now.get(Calendar.DAY_OF_MONTH);
        selHour = now.get(Calendar.HOUR_OF_DAY);
        selMinute = now.get(Calendar.MINUTE);
        setCanceledOnTouchOutside(true);
    }

    public int getMode() {
        return mMode;
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    /**
     * True gives every wheel the same width; false lets each wheel take its own width.
     */
    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /**
     * True lets the wheels wrap around (after the last value comes the first).
     */
    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    /**
     * Enter and exit animation of the dialog window.
     */
    public void setAnimationStyle(int styleRes) {
        // Dialog.getWindow() may return null; the call is then skipped.
        if (getWindow() != null) {
            getWindow().setWindowAnimations(styleRes);
        }
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selYear = year;
        selMonth = month;
        selDay = day;
        selHour = hour;
        selMinute = minute;
        // Before the first show() only the fields change and show() clamps them later; after it,
        // the wheels are updated at once and the values may be clamped.
        if (yearPicker != null) {
            applyRanges();
        }
    }

    /**
     * Text size of the wheels in pixels (applied from Android 10 on; older wheels keep theirs).
     */
    public void setTextSize(int textSizePx) {
        this.textSizePx = textSizePx;
    }

    public FixDateTimePicker setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void show() {
        if (yearPicker == null) {
            // Built once; later shows reuse the same wheels and their listeners.
            setContentView(buildContent());
        }
        // Runs on every show, so range or selection changes made while the dialog was hidden reach
        // the wheels.
        applyRanges();
        super.show();
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = barButton(StringUtils.getString(R.string.cancel), Gravity.START | Gravity.CENTER_VERTICAL);
        TextView confirm = barButton(StringUtils.getString(R.string.makeSure), Gravity.END | Gravity.CENTER_VERTICAL);
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            // Copies the wheel values into the fields that the listener then receives; the dialog
            // is dismissed before the callback runs.
            readWheels();
            dismiss();
            if (mListener != null) {
                // Only the year is left unpadded; month 3 is passed as "03".
                mListener.onDateTimePicked(String.valueOf(selYear), two(selMonth), two(selDay), two(selHour), two(selMinute));
            }
        });
        // Equal weights split the bar in half, so the cancel text sits at the left edge and
        // confirm at the right.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(getContext());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = wheel(wheels);
        monthPicker = wheel(wheels);
        dayPicker = wheel(wheels);
        hourPicker = wheel(wheels);
        minutePicker = wheel(wheels);
        // One listener serves all five wheels: moving the year to the end year can shrink the
        // month wheel and then the day wheel, and the clamped values are written back to the
        // wheels.
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> {
            readWheels();
            applyRanges();
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);
        hourPicker.setOnValueChangedListener(listener);
        minutePicker.setOnValueChangedListener(listener);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView barButton(String text, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(gravity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getContext().getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(getContext());
        // Keeps focus off the wheel's inner text field, so values are chosen by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Shows 5 as "05"; the wheel values themselves stay plain ints.
        picker.setFormatter(value -> two(value));
        // NumberPicker.setTextSize is available only from API 29 (Q).
        if (textSizePx > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextSize(textSizePx);
        }
        // Width 0 with weight 1 shares the row width equally among the five wheels.
        LinearLayout.LayoutParams lp = weightEnable
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(picker, lp);
        return picker;
    }

    private void readWheels() {
        selYear = yearPicker.getValue();
        selMonth = monthPicker.getValue();
        selDay = dayPicker.getValue();
        selHour = hourPicker.getValue();
        selMinute = minutePicker.getValue();
    }

    /**
     * Sets every wheel's bounds from the range and the wheels to its left, and clamps the
     * selection into them.
     */
    private void applyRanges() {
        // Example with range 2010-03-15 to 2050-12-31 and selection 2010-01-20: the year stays
        // 2010, the months become 3..12 so the month clamps to 3, and because year and month now
        // equal the start, the days become 15..31 and 20 stays.
        selYear = clamp(selYear, startYear, endYear);
        set(yearPicker, startYear, endYear, selYear);

        int minMonth = selYear == startYear ? startMonth : 1;
        int maxMonth = selYear == endYear ? endMonth : 12;
        selMonth = clamp(selMonth, minMonth, maxMonth);
        set(monthPicker, minMonth, maxMonth, selMonth);

        int minDay = selYear == startYear && selMonth == startMonth ? startDay : 1;
        // The month length caps the end day, so an end of February 2024 with day 31 gives min(29,
        // 31) = 29.
        int maxDay = Math.min(daysInMonth(selYear, selMonth),
                selYear == endYear && selMonth == endMonth ? endDay : 31);
        // Keeps the wheel valid when startDay exceeds the month length: start day 31 in a 30-day
        // month gives the single value 30.
        minDay = Math.min(minDay, maxDay);
        selDay = clamp(selDay, minDay, maxDay);
        set(dayPicker, minDay, maxDay, selDay);

        // Ordering the two hours keeps min <= max for the hour wheel even when startHour is later
        // than endHour.
        int minHour = Math.min(startHour, endHour);
        int maxHour = Math.max(startHour, endHour);
        selHour = clamp(selHour, minHour, maxHour);
        set(hourPicker, minHour, maxHour, selHour);

        // Example with 08:30 to 17:15: hour 8 gives minutes 30..59, hour 17 gives 0..15, any other
        // hour 0..59. If both ends are the same hour and startMinute > endMinute, the wheel
        // collapses to the single value endMinute.
        int minMinute = selHour == minHour ? startMinute : 0;
        int maxMinute = selHour == maxHour ? endMinute : 59;
        if (minMinute > maxMinute) {
            minMinute = maxMinute;
        }
        selMinute = clamp(selMinute, minMinute, maxMinute);
        set(minutePicker, minMinute, maxMinute, selMinute);
    }

    private void set(NumberPicker picker, int min, int max, int value) {
        if (picker == null) {
            return;
        }
        // Bounds are widened first so the old value never falls outside during the change.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        // The value is set while both the old and the new bounds are allowed, so it is never
        // outside the range when the next two lines narrow it.
        picker.setValue(value);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // A wheel with one value (max == min) never wraps, even in wheel mode.
        picker.setWrapSelectorWheel(wheelModeEnable && max > min);
        // Set again because changing the bounds or the wrap mode can move the shown value.
        picker.setValue(value);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time and all other fields so only year and month decide the
        // result, and the month is turned back into Calendar's 0-based form; year 2024, month 2
        // gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String two(int v) {
        // Locale.US keeps ASCII digits whatever the device locale is.
        return String.format(Locale.US, "%02d", v);
    }
}
