/*
 * TextView that acts as a drop-down picker. attachDataSource copies the entries into mItems and
 * selects the first one. ItemAdapter renders mItems in a ListPopupWindow anchored to this view,
 * and clicking the view toggles that popup. Picking an entry sets the selected index, which
 * redraws the shown text, then closes the popup and notifies the listener. Popup rows and the
 * shown selection use separate formatters, and an mSelectedIndex of -1 means nothing is selected.
 */
package com.obdero.custom.spinner;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本样式的下拉选择框：显示当前选中项（未选中时显示 hint），点击弹出列表。
 * 列表项文字由 {@link #setSpinnerTextFormatter}、选中项显示文字由 {@link #setSelectedTextFormatter} 决定，
 * 未设置时使用 toString()。
 */
public class NiceSpinner extends AppCompatTextView {

    private final List<Object> mItems = new ArrayList<>();
    private final ListPopupWindow mPopup;
    private final ItemAdapter mAdapter = new ItemAdapter();
    @SuppressWarnings("rawtypes")
    private SpinnerTextFormatter mSpinnerTextFormatter;
    @SuppressWarnings("rawtypes")
    private SpinnerTextFormatter mSelectedTextFormatter;
    private OnSpinnerItemSelectedListener mListener;
    private int mSelectedIndex = -1;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setClickable(true);
        setSingleLine(true);
        mPopup = new ListPopupWindow(context);
        mPopup.setAdapter(mAdapter);
        mPopup.setAnchorView(this);
        // Modal, so the popup takes touch and key input while it is shown.
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                mPopup.dismiss();
                if (mListener != null) {
                    // Only user picks reach the listener; attachDataSource and setSelectedIndex
                    // change the selection without notifying it.
                    mListener.onItemSelected(NiceSpinner.this, view, position, id);
                }
            }
        });
        // Installs the toggle as the view's click listener; a later setOnClickListener call
        // replaces it, since a View holds one click listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no entries the click does nothing, so an empty popup is never shown.
                if (!mItems.isEmpty()) {
                    if (mPopup.isShowing()) {
                        mPopup.dismiss();
                    } else {
                        mPopup.show();
                    }
                }
            }
        });
    }

    /**
     * Replaces the entries. The first entry becomes selected when there is one.
     */
    public <T> void attachDataSource(List<T> data) {
        mItems.clear();
        if (data != null) {
            // The entries are copied, so later changes to the caller's list are not shown until
            // attachDataSource is called again.
            mItems.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
        setSelectedIndex(mItems.isEmpty() ? -1 : 0);
    }

    /**
     * Shows the entry at index as selected; -1 or an index out of range clears the selection and
     * shows the hint.
     */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= mItems.size()) {
            mSelectedIndex = -1;
            // Null text lets the TextView show its hint.
            setText(null);
            return;
        }
        mSelectedIndex = index;
        setText(format(mSelectedTextFormatter, mItems.get(index)));
    }

    public void setSpinnerTextFormatter(@SuppressWarnings("rawtypes") SpinnerTextFormatter formatter) {
        mSpinnerTextFormatter = formatter;
        mAdapter.notifyDataSetChanged();
    }

    public void setSelectedTextFormatter(@SuppressWarnings("rawtypes") SpinnerTextFormatter formatter) {
        mSelectedTextFormatter = formatter;
        // Reapplies the new formatter to the current selection; with -1 the hint stays.
        setSelectedIndex(mSelectedIndex);
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    private static CharSequence format(@SuppressWarnings("rawtypes") SpinnerTextFormatter formatter, Object item) {
        if (formatter != null) {
            // This is a raw call, so an entry of a type the formatter does not accept makes it
            // throw ClassCastException.
            return formatter.format(item);
        }
        // A null entry shows as empty text.
        return item == null ? "" : item.toString();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row is reused as it is; only new rows get the 12 dp padding (24 px at
            // density 2) and single-line setup.
            if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            } else {
                textView = new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        parent.getResources().getDisplayMetrics());
                textView.setPadding(padding, padding, padding, padding);
                textView.setSingleLine(true);
            }
            // Color and size are copied from the spinner on every bind, so rows follow its current
            // styling. getTextSize is in px, hence COMPLEX_UNIT_PX.
            textView.setTextColor(getCurrentTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            textView.setText(format(mSpinnerTextFormatter, mItems.get(position)));
            return textView;
        }
    }
}
