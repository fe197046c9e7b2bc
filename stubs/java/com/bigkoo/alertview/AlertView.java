// Stand-in for AlertView 1.0.x (com.bigkoo.alertview.AlertView): an iOS-like alert, either an action sheet at the
// bottom or a centred alert, with the buttons given; a press dismisses it and reports the button's position.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the alert in a plain Android Dialog built from LinearLayouts and TextViews, with no enter
 * or exit animation, whereas the library's AlertView animates its view in and out. A press on any
 * button first dismisses the dialog and then reports the position to the listener. The dialog is
 * built on the first show() and reused after that.
 */
public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    private static final int CANCEL_POSITION = -1;
    private static final int COLOR_NORMAL = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;

    private final Context context;
    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> buttons = new ArrayList<>();
    private final int destructiveCount;
    private final Style style;
    private final OnItemClickListener listener;
    private Dialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        this.style = style == null ? Style.Alert : style;
        this.listener = onItemClickListener;
        if (destructive != null) {
            for (String s : destructive) {
                buttons.add(s);
            }
        }
        destructiveCount = buttons.size();
        if (others != null) {
            for (String s : others) {
                buttons.add(s);
            }
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = style == Style.ActionSheet ? buildActionSheet() : buildAlert();
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (style == Style.ActionSheet) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
                window.setLayout(dp(270), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private Dialog newDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(style == Style.ActionSheet);
        return d;
    }

    private Dialog buildActionSheet() {
        Dialog d = newDialog();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(10);
        root.setPadding(margin, 0, margin, margin);

        LinearLayout group = card();
        addHeader(group);
        for (int i = 0; i < buttons.size(); i++) {
            if (group.getChildCount() > 0) {
                group.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            group.addView(button(buttons.get(i), i, i < destructiveCount, false), rowParams());
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(group);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(cancel)) {
            LinearLayout cancelCard = card();
            cancelCard.addView(button(cancel, CANCEL_POSITION, false, true), rowParams());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = margin;
            root.addView(cancelCard, lp);
        }
        d.setContentView(root);
        return d;
    }

    private Dialog buildAlert() {
        Dialog d = newDialog();
        LinearLayout root = card();
        addHeader(root);
        List<String> labels = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        if (!TextUtils.isEmpty(cancel)) {
            labels.add(cancel);
            positions.add(CANCEL_POSITION);
        }
        for (int i = 0; i < buttons.size(); i++) {
            labels.add(buttons.get(i));
            positions.add(i);
        }
        boolean horizontal = labels.size() == 2;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (int k = 0; k < labels.size(); k++) {
            int position = positions.get(k);
            TextView b = button(labels.get(k), position, position >= 0 && position < destructiveCount,
                    position == CANCEL_POSITION);
            if (horizontal) {
                if (k > 0) {
                    row.addView(divider(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                row.addView(b, new LinearLayout.LayoutParams(0, dp(44), 1f));
            } else {
                if (k > 0) {
                    row.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                row.addView(b, rowParams());
            }
        }
        if (root.getChildCount() > 0 && labels.size() > 0) {
            root.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setContentView(root);
        return d;
    }

    private void addHeader(LinearLayout parent) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(msg)) {
            return;
        }
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(14);
        header.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(title)) {
            TextView t = new TextView(context);
            t.setText(title);
            t.setTextColor(style == Style.ActionSheet ? 0xFF8F8F8F : Color.BLACK);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, style == Style.ActionSheet ? 14 : 17);
            t.setGravity(Gravity.CENTER);
            header.addView(t);
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView m = new TextView(context);
            m.setText(msg);
            m.setTextColor(0xFF8F8F8F);
            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            m.setGravity(Gravity.CENTER);
            header.addView(m);
        }
        parent.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView button(String text, final int position, boolean destructive, boolean isCancel) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        b.setTextColor(destructive ? COLOR_DESTRUCTIVE : COLOR_NORMAL);
        if (isCancel) {
            b.getPaint().setFakeBoldText(true);
        }
        b.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onItemClick(AlertView.this, position);
            }
        });
        return b;
    }

    private LinearLayout card() {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        card.setBackground(bg);
        return card;
    }

    private View divider() {
        View v = new View(context);
        v.setBackgroundColor(0xFFDADADE);
        return v;
    }

    private LinearLayout.LayoutParams rowParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
