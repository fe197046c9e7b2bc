// Stand-in for QMUI Android 1.x (com.qmuiteam.qmui): widget.dialog.QMUIDialog and its CheckableDialogBuilder.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A floating dialog on a white rounded card, about 85% of the screen wide.
 */
public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context) {
        this(context, R.style.QMUI_Dialog);
    }

    public QMUIDialog(Context context, int styleRes) {
        super(context, styleRes);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            int width = (int) (QMUIDisplayHelper.getScreenWidth(getContext()) * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * A dialog listing items of which one is checked (marked on the right). A tap checks the
     * tapped item and reports its index to the listener; closing the dialog is up to the listener.
     */
    public static class CheckableDialogBuilder {

        private final Context mContext;
        private final List<CharSequence> mItems = new ArrayList<>();
        private DialogInterface.OnClickListener mListener;
        private int mCheckedIndex = -1;

        public CheckableDialogBuilder(Context context) {
            mContext = context;
        }

        /** The item shown checked when the dialog opens (-1 for none). */
        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) {
            mCheckedIndex = checkedIndex;
            return this;
        }

        public int getCheckedIndex() {
            return mCheckedIndex;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            if (items != null) {
                for (CharSequence item : items) {
                    mItems.add(item);
                }
            }
            mListener = listener;
            return this;
        }

        public QMUIDialog create() {
            return create(R.style.QMUI_Dialog);
        }

        public QMUIDialog create(int style) {
            final QMUIDialog dialog = new QMUIDialog(mContext, style);
            int radius = QMUIDisplayHelper.dp2px(mContext, 8);
            int padding = QMUIDisplayHelper.dp2px(mContext, 24);
            int rowHeight = QMUIDisplayHelper.dp2px(mContext, 56);

            LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            int vertical = QMUIDisplayHelper.dp2px(mContext, 8);
            list.setPadding(0, vertical, 0, vertical);
            final List<TextView> marks = new ArrayList<>();
            for (int i = 0; i < mItems.size(); i++) {
                final int index = i;
                LinearLayout row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, 0, padding, 0);
                row.setClickable(true);
                TypedValue outValue = new TypedValue();
                if (mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
                    row.setBackgroundResource(outValue.resourceId);
                }
                TextView text = new TextView(mContext);
                text.setText(mItems.get(i));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                text.setTextColor(Color.parseColor("#333333"));
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                TextView mark = new TextView(mContext);
                mark.setText("\u2713");
                mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mark.setTextColor(Color.parseColor("#3FA4FF"));
                mark.setVisibility(i == mCheckedIndex ? View.VISIBLE : View.INVISIBLE);
                row.addView(mark, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                marks.add(mark);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckedIndex = index;
                        for (int k = 0; k < marks.size(); k++) {
                            marks.get(k).setVisibility(k == index ? View.VISIBLE : View.INVISIBLE);
                        }
                        if (mListener != null) {
                            mListener.onClick(dialog, index);
                        }
                    }
                });
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            }

            ScrollView scroll = new ScrollView(mContext);
            GradientDrawable card = new GradientDrawable();
            card.setColor(Color.WHITE);
            card.setCornerRadius(radius);
            scroll.setBackground(card);
            scroll.addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
