// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.OptionsPickerView): a bottom dialog with one to three
// linked option wheels (the second and third follow the choice on the first and second); on submit the listener
// gets the chosen positions.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Uses up to three NumberPicker wheels in a PickerDialog in place of the library's own wheel
 * widget. The second and third wheels are hidden when no linked lists are given. Each change on a
 * wheel refills the wheels after it from position 0.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final PickerDialog.Style style = new PickerDialog.Style();

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            style.title = title;
            return this;
        }

        /**
         * In this stub the divider colour only tints the line under the cancel / title / submit
         * bar, while the library applies it to the wheels' divider lines.
         */
        public Builder setDividerColor(int dividerColor) {
            style.dividerColor = dividerColor;
            return this;
        }

        /**
         * The centre text colour and content size reach the wheels here only on API 29 and later,
         * through addWheel; the library's wheel applies them on every Android level.
         */
        public Builder setTextColorCenter(int textColorCenter) {
            style.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int textSizeSp) {
            style.contentSizeSp = textSizeSp;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            style.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final PickerDialog dialog;
    private final OnOptionsSelectListener listener;
    private NumberPicker wheel1, wheel2, wheel3;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    private OptionsPickerView(Builder builder) {
        listener = builder.listener;
        dialog = new PickerDialog(builder.context, builder.style, () -> {
            if (listener != null) {
                // The view argument is always null in this stub, while the library passes the view
                // that was clicked.
                listener.onOptionsSelect(position(wheel1), position(wheel2), position(wheel3), null);
            }
        });
        wheel1 = dialog.addWheel();
        wheel2 = dialog.addWheel();
        wheel3 = dialog.addWheel();
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fillSecond(0);
            fillThird(0);
        });
        wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> fillThird(0));
        wheel2.setVisibility(View.GONE);
        wheel3.setVisibility(View.GONE);
    }

    /** One wheel of options. */
    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /** Up to three linked wheels: options2Items.get(i) belongs to the i-th first option, and so on. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        PickerDialog.setItems(wheel1, texts(items1), 0);
        wheel2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(items2 == null || items3 == null ? View.GONE : View.VISIBLE);
        fillSecond(0);
        fillThird(0);
    }

    /** Preselects the first wheel. */
    public void setSelectOptions(int option1) {
        if (items1 == null) {
            return;
        }
        wheel1.setValue(Math.max(wheel1.getMinValue(), Math.min(option1, wheel1.getMaxValue())));
        fillSecond(0);
        fillThird(0);
    }

    public void show() {
        dialog.show();
    }

    private void fillSecond(int selected) {
        if (items2 == null) {
            return;
        }
        int i1 = wheel1.getValue();
        PickerDialog.setItems(wheel2, texts(i1 < items2.size() ? items2.get(i1) : null), selected);
    }

    private void fillThird(int selected) {
        if (items2 == null || items3 == null) {
            return;
        }
        int i1 = wheel1.getValue();
        int i2 = wheel2.getValue();
        List<T> list = null;
        if (i1 < items3.size() && items3.get(i1) != null && i2 < items3.get(i1).size()) {
            list = items3.get(i1).get(i2);
        }
        PickerDialog.setItems(wheel3, texts(list), selected);
    }

    private static int position(NumberPicker wheel) {
        return wheel.getVisibility() == View.VISIBLE ? wheel.getValue() : 0;
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = PickerDialog.textOf(items.get(i));
        }
        return texts;
    }
}
