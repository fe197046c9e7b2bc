// Part of the stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): the bottom dialog shared by
// OptionsPickerView and TimePickerView, with a cancel / title / submit bar above a row of NumberPicker wheels.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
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

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * Builds the shared bottom Dialog: a bar with cancel, title and submit, a divider line, and a
 * horizontal row that the pickers fill with NumberPicker wheels and labels. Submit calls the given
 * callback before it dismisses the dialog. Cancel and a touch outside only dismiss it.
 */
class PickerDialog {

    /** Settings common to both builders. */
    static class Style {
        String title = "";
        String cancelText;
        String submitText;
        int titleSizeSp = 18;
        int contentSizeSp = 18;
        int textColorCenter = 0xFF2A2A2A;
        int dividerColor = 0xFFD5D5D5;
        float lineSpacingMultiplier = 1.6f;
    }

    interface OnSubmit {
        void onSubmit();
    }

    final Context context;
    final Style style;
    final LinearLayout wheels;
    private final Dialog dialog;

    PickerDialog(Context context, Style style, final OnSubmit onSubmit) {
        this.context = context;
        this.style = style;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        FrameLayout bar = new FrameLayout(context);
        bar.setBackgroundColor(0xFFF5F5F5);
        int pad = dp(15);
        TextView cancel = barButton(TextUtils.isEmpty(style.cancelText)
                ? context.getString(android.R.string.cancel) : style.cancelText, pad);
        cancel.setOnClickListener(v -> dialog.dismiss());
        bar.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        TextView title = new TextView(context);
        title.setText(style.title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.titleSizeSp);
        title.setSingleLine(true);
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView submit = barButton(TextUtils.isEmpty(style.submitText)
                ? context.getString(android.R.string.ok) : style.submitText, pad);
        submit.setOnClickListener(v -> {
            onSubmit.onSubmit();
            dialog.dismiss();
        });
        bar.addView(submit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        View line = new View(context);
        line.setBackgroundColor(style.dividerColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
    }

    private TextView barButton(String text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xFF057DFF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    /** Adds a wheel; the items' spacing follows the line-spacing multiplier (kept within 1.0 to 2.0). */
    NumberPicker addWheel() {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // NumberPicker has text colour and size setters only from API 29, so on older devices the
        // wheels keep the platform's default look. The library's own wheel applies these settings
        // on every level.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(style.textColorCenter);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.contentSizeSp,
                    context.getResources().getDisplayMetrics()));
        }
        float spacing = Math.max(1.0f, Math.min(2.0f, style.lineSpacingMultiplier));
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.contentSizeSp,
                context.getResources().getDisplayMetrics());
        int height = (int) (3 * textPx * (1 + spacing));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
        wheels.addView(picker, lp);
        return picker;
    }

    /** Shows a fixed label to the right of the last wheel added. */
    void addLabel(String label) {
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(style.textColorCenter);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.contentSizeSp);
        wheels.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Replaces a wheel's items, keeping the selection within range; an empty list shows one blank item. */
    static void setItems(NumberPicker picker, String[] items, int selected) {
        if (items.length == 0) {
            items = new String[]{""};
        }
        // Shrink the range before swapping values, as NumberPicker checks both against each other.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.length - 1);
        picker.setDisplayedValues(items);
        picker.setValue(Math.max(0, Math.min(selected, items.length - 1)));
        picker.setWrapSelectorWheel(false);
    }

    static String textOf(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
