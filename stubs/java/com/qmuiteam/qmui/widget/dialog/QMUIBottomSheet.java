// Stand-in for QMUI Android 1.x (com.qmuiteam.qmui): widget.dialog.QMUIBottomSheet and its BottomListSheetBuilder.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog across the full width at the bottom of the screen; its content slides up when shown.
 * Tapping outside closes it.
 */
public class QMUIBottomSheet extends Dialog {

    private View mContentView;

    public QMUIBottomSheet(Context context) {
        super(context, R.style.QMUI_Dialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentView = view;
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        super.setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The sheet slides its content up when it opens but closes at once with no animation,
        // unlike QMUI, whose bottom sheet also slides its content back down before it dismisses.
        if (mContentView != null) {
            TranslateAnimation slideUp = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            slideUp.setDuration(200);
            mContentView.startAnimation(slideUp);
        }
    }

    /**
     * A bottom sheet listing text items under an optional title. A tap reports the sheet, the
     * item's view, its position and its tag; closing the sheet is up to the listener.
     */
    public static class BottomListSheetBuilder {

        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag);
        }

        private final Context mContext;
        private final List<String> mTexts = new ArrayList<>();
        private final List<String> mTags = new ArrayList<>();
        private String mTitle;
        private OnSheetItemClickListener mListener;

        public BottomListSheetBuilder(Context context) {
            mContext = context;
        }

        public BottomListSheetBuilder addItem(String text, String tag) {
            mTexts.add(text);
            mTags.add(tag);
            return this;
        }

        public BottomListSheetBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public BottomListSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public QMUIBottomSheet build() {
            final QMUIBottomSheet sheet = new QMUIBottomSheet(mContext);
            int rowHeight = QMUIDisplayHelper.dp2px(mContext, 56);
            int padding = QMUIDisplayHelper.dp2px(mContext, 16);

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            if (mTitle != null && mTitle.length() > 0) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                title.setTextColor(Color.parseColor("#999999"));
                title.setPadding(padding, 0, padding, 0);
                root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                root.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < mTexts.size(); i++) {
                final int position = i;
                final TextView item = new TextView(mContext);
                item.setText(mTexts.get(i));
                item.setGravity(Gravity.CENTER);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                item.setTextColor(Color.parseColor("#333333"));
                item.setPadding(padding, 0, padding, 0);
                TypedValue outValue = new TypedValue();
                if (mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
                    item.setBackgroundResource(outValue.resourceId);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(sheet, item, position, mTags.get(position));
                        }
                    }
                });
                if (i > 0) {
                    list.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            }
            ScrollView scroll = new ScrollView(mContext);
            scroll.addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // At most about two thirds of the screen; longer lists scroll.
            int maxHeight = QMUIDisplayHelper.getScreenHeight(mContext) * 2 / 3;
            int listHeight = mTexts.size() * (rowHeight + 1);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    listHeight > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT));

            sheet.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return sheet;
        }

        private View divider() {
            View line = new View(mContext);
            line.setBackgroundColor(Color.parseColor("#EEEEEE"));
            return line;
        }
    }
}
