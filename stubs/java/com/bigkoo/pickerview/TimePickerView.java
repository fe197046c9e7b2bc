// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.TimePickerView): a bottom dialog with year / month /
// day / hour / minute / second wheels (as chosen by setType), kept within the given date range; on submit the
// listener gets the chosen date.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Lays out one NumberPicker wheel per field enabled by the type flags, with optional side labels,
 * in a PickerDialog in place of the library's own wheel widget. Every wheel change writes the
 * field into the edited Calendar, clamps it to the range and rebuilds all wheel ranges, so later
 * fields narrow to the bounds when the earlier fields match the start or end date.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private final PickerDialog.Style style = new PickerDialog.Style();
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private boolean centerLabel = true;
        private Calendar start;
        private Calendar end;
        private Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second get a wheel. */
        public Builder setType(boolean[] type) {
            if (type != null && type.length == 6) {
                this.type = type;
            }
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** true: the label stands once beside each wheel; false: every item carries its label. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setTitleText(String title) {
            style.title = title;
            return this;
        }

        public Builder setTitleSize(int titleSizeSp) {
            style.titleSizeSp = titleSizeSp;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            style.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            style.submitText = submitText;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            style.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerDialog dialog;
    private final boolean[] type;
    private final String[] labels;
    private final boolean centerLabel;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] wheels = new NumberPicker[6];
    /** The value shown at position 0 of each wheel. */
    private final int[] firstValue = new int[6];
    /** The date being edited; fields without a wheel keep the initial value. */
    private final Calendar current = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        type = builder.type;
        labels = builder.labels;
        centerLabel = builder.centerLabel;
        start = builder.start != null ? (Calendar) builder.start.clone() : defaultBound(1900, 0, 1, 0, 0, 0);
        end = builder.end != null ? (Calendar) builder.end.clone() : defaultBound(2100, 11, 31, 23, 59, 59);
        if (builder.date != null) {
            current.setTimeInMillis(builder.date.getTimeInMillis());
        }
        clampToRange();
        final OnTimeSelectListener listener = builder.listener;
        dialog = new PickerDialog(builder.context, builder.style, () -> {
            if (listener != null) {
                // The view argument is always null in this stub, while the library passes the view
                // that was clicked.
                listener.onTimeSelect(current.getTime(), null);
            }
        });
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            final int index = i;
            wheels[i] = dialog.addWheel();
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                setField(index, firstValue[index] + newVal);
                refreshWheels();
            });
            if (centerLabel && labels[i] != null && !labels[i].isEmpty()) {
                dialog.addLabel(labels[i]);
            }
        }
        refreshWheels();
    }

    public void show() {
        refreshWheels();
        dialog.show();
    }

    private static Calendar defaultBound(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo, d, h, mi, s);
        return c;
    }

    /** Sets one field; a day beyond the end of the month falls back to the month's last day. */
    private void setField(int index, int value) {
        if (index == 0 || index == 1) {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[index], value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(FIELDS[index], value);
        }
        clampToRange();
    }

    private void clampToRange() {
        current.set(Calendar.MILLISECOND, 0);
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** Recomputes each wheel's range from the range bounds and the larger fields already chosen. */
    private void refreshWheels() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int min = i == 0 ? start.get(Calendar.YEAR) : (i == 2 ? 1 : 0);
            int max;
            switch (i) {
                case 0: max = end.get(Calendar.YEAR); break;
                case 1: max = 11; break;
                case 2: max = current.getActualMaximum(Calendar.DAY_OF_MONTH); break;
                case 3: max = 23; break;
                default: max = 59; break;
            }
            if (i > 0) {
                if (atStart) {
                    min = Math.max(min, start.get(FIELDS[i]));
                }
                if (atEnd) {
                    max = Math.min(max, end.get(FIELDS[i]));
                }
            }
            int value = current.get(FIELDS[i]);
            atStart = atStart && value == start.get(FIELDS[i]);
            atEnd = atEnd && value == end.get(FIELDS[i]);
            if (wheels[i] == null) {
                continue;
            }
            String[] items = new String[Math.max(0, max - min + 1)];
            for (int k = 0; k < items.length; k++) {
                int shown = min + k + (i == 1 ? 1 : 0); // months are shown from 1
                String text = i == 0 ? String.valueOf(shown) : String.format("%02d", shown);
                if (!centerLabel && labels[i] != null) {
                    text += labels[i];
                }
                items[k] = text;
            }
            firstValue[i] = min;
            PickerDialog.setItems(wheels[i], items, value - min);
        }
    }
}
