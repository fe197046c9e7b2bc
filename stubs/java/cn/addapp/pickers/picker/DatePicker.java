// Stand-in for android-pickers (cn.addapp.pickers.picker.DatePicker): a popup dialog with year and month wheels
// (the year-month mode the app uses), kept within the given range; on confirm the listener gets the chosen year
// and the two-digit month as strings.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

public class DatePicker {

    /** Marker for the pick listeners; the one that fits the mode is called. */
    public interface OnDatePickListener {
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    private final Activity activity;
    private final int mode;
    private OnDatePickListener listener;
    private int startYear = 2010, startMonth = 1;
    private int endYear = 2030, endMonth = 12;
    private int selectedYear = -1, selectedMonth = -1;
    private boolean weightEnable;
    private boolean wheelModeEnable = true;
    private int gravity = Gravity.BOTTOM;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int animationStyle;

    /** mode 1 is year-month, the only mode the app uses; the wheels shown are year and month. */
    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        // The mode is stored but never read again. Whatever mode is passed, this stub always
        // builds the same year and month wheels and always reports through the year-month
        // listener, while the library chooses its wheels by mode.
        this.mode = mode;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void setDateRangeStart(int startYear, int startMonth) {
        this.startYear = startYear;
        this.startMonth = clampMonth(startMonth);
    }

    public void setDateRangeEnd(int endYear, int endMonth) {
        this.endYear = endYear;
        this.endMonth = clampMonth(endMonth);
    }

    public void setSelectedItem(int year, int month) {
        selectedYear = year;
        selectedMonth = month;
    }

    /** true: the wheels share the width equally; false: each takes its own width. */
    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /** Kept for the API; NumberPicker wheels always show the neighbouring values. */
    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getScreenWidthPixels() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        final NumberPicker yearWheel = wheel();
        final NumberPicker monthWheel = wheel();

        FrameLayout bar = new FrameLayout(activity);
        TextView cancel = barButton(activity.getString(android.R.string.cancel));
        cancel.setOnClickListener(v -> dialog.dismiss());
        bar.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        TextView ok = barButton(activity.getString(android.R.string.ok));
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener instanceof OnYearMonthPickListener) {
                int year = startYear + yearWheel.getValue();
                int month = firstMonth(year) + monthWheel.getValue();
                ((OnYearMonthPickListener) listener).onDatePicked(String.valueOf(year),
                        String.format(Locale.US, "%02d", month));
            }
        });
        bar.addView(ok, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        View line = new View(activity);
        line.setBackgroundColor(0xFFDDDDDD);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(yearWheel, wheelParams());
        wheels.addView(label("年"));
        wheels.addView(monthWheel, wheelParams());
        wheels.addView(label("月"));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Years in range; months limited at the first and last year of the range.
        int years = Math.max(1, endYear - startYear + 1);
        String[] yearTexts = new String[years];
        for (int i = 0; i < years; i++) {
            yearTexts[i] = String.valueOf(startYear + i);
        }
        setItems(yearWheel, yearTexts, (selectedYear < 0 ? startYear : selectedYear) - startYear);
        fillMonths(yearWheel, monthWheel, selectedMonth < 0 ? startMonth : selectedMonth);
        yearWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int keep = firstMonth(startYear + oldVal) + monthWheel.getValue();
            fillMonths(yearWheel, monthWheel, keep);
        });

        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            if (animationStyle != 0) {
                window.setWindowAnimations(animationStyle);
            }
        }
    }

    private void fillMonths(NumberPicker yearWheel, NumberPicker monthWheel, int month) {
        int year = startYear + yearWheel.getValue();
        int first = firstMonth(year);
        int last = year == endYear ? endMonth : 12;
        String[] texts = new String[Math.max(1, last - first + 1)];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.format(Locale.US, "%02d", first + i);
        }
        setItems(monthWheel, texts, month - first);
    }

    private int firstMonth(int year) {
        return year == startYear ? startMonth : 1;
    }

    private static int clampMonth(int month) {
        return Math.max(1, Math.min(12, month));
    }

    private static void setItems(NumberPicker picker, String[] items, int selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.length - 1);
        picker.setDisplayedValues(items);
        picker.setValue(Math.max(0, Math.min(selected, items.length - 1)));
        picker.setWrapSelectorWheel(false);
    }

    private NumberPicker wheel() {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private LinearLayout.LayoutParams wheelParams() {
        return weightEnable
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView label(String text) {
        TextView t = new TextView(activity);
        t.setText(text);
        t.setTextColor(0xFF333333);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return t;
    }

    private TextView barButton(String text) {
        TextView b = new TextView(activity);
        b.setText(text);
        b.setTextColor(0xFF0288CE);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        b.setGravity(Gravity.CENTER);
        b.setPadding(dp(15), 0, dp(15), 0);
        return b;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
