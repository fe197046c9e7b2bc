/*
 * A QMUI popup whose content is a single text view 300dp wide, with 20dp padding and dark text. It
 * grows from the centre, is placed above its anchor, and hides both arrows when it is shown.
 * setText changes the message.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

public class AbnormalPopup extends QMUIPopup {
    private TextView textView;
    public AbnormalPopup(Context context) {
        this(context, DIRECTION_NONE);
    }

    /**
     * Whatever direction is passed to the superclass, DIRECTION_TOP is set afterwards and used
     * instead.
     */
    public AbnormalPopup(Context context, int preferredDirection) {
        super(context, preferredDirection);
        init(context);
        setAnimStyle(ANIM_GROW_FROM_CENTER);
        setPreferredDirection(DIRECTION_TOP);
    }

    private void init(Context context){
        textView = new TextView(context);
        // The width is fixed at 300dp and the height wraps the text, so long messages wrap onto
        // more lines.
        ViewGroup.LayoutParams lp = generateLayoutParam(
                QMUIDisplayHelper.dp2px(context, 300),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(lp);
        textView.setLineSpacing(QMUIDisplayHelper.dp2px(context, 4), 1f);
        int padding = QMUIDisplayHelper.dp2px(context, 20);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(0xff333333);
        setContentView(textView);
    }

    public void setText(String content) {
        textView.setText(content);
    }

    @Override
    protected Point onShowBegin(View anchor, View root) {
        // The arrows are hidden after the superclass has worked out the position. The returned
        // point is not changed.
        Point point = super.onShowBegin(anchor, root);
        //隐藏箭头
        mArrowDown.setVisibility(View.GONE);
        mArrowUp.setVisibility(View.GONE);
        return point;
    }
}
