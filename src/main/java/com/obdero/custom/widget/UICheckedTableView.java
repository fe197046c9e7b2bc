package com.obdero.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

/**
 * 单选标签栏：横向排列的 {@link CheckedTextView} 子 View 即为各个标签（在布局中声明），
 * 同一时间只有一个处于选中状态。点击未选中的标签时选中它并回调 {@link OnTabCheckedListener}。
 */
public class UICheckedTableView extends LinearLayout {

    public interface OnTabCheckedListener {
        /**
         * @param checkedIndex index of the tab among the CheckedTextView children
         */
        void onChecked(CheckedTextView checkedTextView, int checkedIndex);
    }

    private OnTabCheckedListener mListener;
    private int mCheckedIndex = -1;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = indexOfTab(v);
            if (index < 0 || index == mCheckedIndex) {
                return;
            }
            setCheckedIndex(index);
            if (mListener != null) {
                mListener.onChecked((CheckedTextView) v, index);
            }
        }
    };

    public UICheckedTableView(Context context) {
        this(context, null);
    }

    public UICheckedTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UICheckedTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(HORIZONTAL);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof CheckedTextView) {
            child.setClickable(true);
            child.setOnClickListener(mTabClickListener);
            if (mCheckedIndex >= 0) {
                applyChecked();
            }
        }
    }

    public void setOnTabCheckedListener(OnTabCheckedListener listener) {
        mListener = listener;
    }

    /**
     * Checks the tab at index and unchecks the others, without calling the listener. An index
     * outside the tabs unchecks all of them.
     */
    public void setCheckedIndex(int index) {
        mCheckedIndex = index;
        applyChecked();
    }

    private void applyChecked() {
        int tab = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CheckedTextView) {
                ((CheckedTextView) child).setChecked(tab == mCheckedIndex);
                tab++;
            }
        }
    }

    private int indexOfTab(View view) {
        int tab = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CheckedTextView) {
                if (child == view) {
                    return tab;
                }
                tab++;
            }
        }
        return -1;
    }
}
