// Stand-in for QMUI Android 1.x (com.qmuiteam.qmui): widget.popup.QMUIPopup, a PopupWindow with an arrow pointing at its anchor.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * A popup showing a content view on a white rounded card, above or below an anchor view, with a
 * small arrow pointing at the anchor's centre. It goes on the preferred side when it fits there
 * and on the other side otherwise. Touching outside closes it.
 */
public class QMUIPopup {

    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;
    public static final int DIRECTION_NONE = 2;

    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_AUTO = 4;

    protected Context mContext;
    protected PopupWindow mWindow;
    protected ImageView mArrowUp;
    protected ImageView mArrowDown;

    private final LinearLayout mRootView;
    private final FrameLayout mContentBox;
    private int mPreferredDirection;
    private int mAnimStyle = ANIM_AUTO;
    private final int mArrowSize;
    private final int mScreenMargin;

    public QMUIPopup(Context context, int preferredDirection) {
        mContext = context;
        mPreferredDirection = preferredDirection;
        mArrowSize = QMUIDisplayHelper.dp2px(context, 8);
        mScreenMargin = QMUIDisplayHelper.dp2px(context, 10);

        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mArrowUp = new ImageView(context);
        mArrowUp.setImageDrawable(arrow(true));
        mArrowDown = new ImageView(context);
        mArrowDown.setImageDrawable(arrow(false));
        mContentBox = new FrameLayout(context);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(QMUIDisplayHelper.dp2px(context, 8));
        card.setStroke(1, Color.parseColor("#DDDDDD"));
        mContentBox.setBackground(card);
        mRootView.addView(mArrowUp, new LinearLayout.LayoutParams(mArrowSize * 2, mArrowSize));
        mRootView.addView(mContentBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.addView(mArrowDown, new LinearLayout.LayoutParams(mArrowSize * 2, mArrowSize));

        mWindow = new PopupWindow(context);
        mWindow.setContentView(mRootView);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
    }

    private ShapeDrawable arrow(boolean up) {
        float w = mArrowSize * 2;
        float h = mArrowSize;
        Path path = new Path();
        if (up) {
            path.moveTo(0, h);
            path.lineTo(w / 2, 0);
            path.lineTo(w, h);
        } else {
            path.moveTo(0, 0);
            path.lineTo(w / 2, h);
            path.lineTo(w, 0);
        }
        path.close();
        ShapeDrawable d = new ShapeDrawable(new PathShape(path, w, h));
        d.getPaint().setColor(Color.WHITE);
        d.setIntrinsicWidth((int) w);
        d.setIntrinsicHeight((int) h);
        return d;
    }

    /** How the popup appears: {@link #ANIM_GROW_FROM_LEFT}, _RIGHT, _CENTER or {@link #ANIM_AUTO}. */
    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    /** {@link #DIRECTION_TOP}, {@link #DIRECTION_BOTTOM} or {@link #DIRECTION_NONE} (centred on the anchor). */
    public void setPreferredDirection(int preferredDirection) {
        mPreferredDirection = preferredDirection;
    }

    /** Layout params for a content view of the given size. */
    public ViewGroup.LayoutParams generateLayoutParam(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    /** The view shown on the card. */
    public void setContentView(View contentView) {
        mContentBox.removeAllViews();
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mContentBox.addView(contentView, lp);
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    /**
     * Measures the popup and works out where it goes for this anchor: returns its top-left
     * corner on the screen, and shows the arrow on the side facing the anchor.
     */
    protected Point onShowBegin(View anchor, View root) {
        int screenWidth = QMUIDisplayHelper.getScreenWidth(mContext);
        int screenHeight = QMUIDisplayHelper.getScreenHeight(mContext);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        mArrowUp.setVisibility(View.VISIBLE);
        mArrowDown.setVisibility(View.GONE);
        root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * mScreenMargin, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int width = root.getMeasuredWidth();
        int contentHeight = root.getMeasuredHeight() - mArrowSize;
        int height = contentHeight + mArrowSize;

        int x = anchorRect.centerX() - width / 2;
        x = Math.max(mScreenMargin, Math.min(x, screenWidth - mScreenMargin - width));

        int y;
        boolean above;
        if (mPreferredDirection == DIRECTION_NONE) {
            mArrowUp.setVisibility(View.GONE);
            mArrowDown.setVisibility(View.GONE);
            y = anchorRect.centerY() - contentHeight / 2;
        } else {
            boolean fitsAbove = anchorRect.top - height >= 0;
            boolean fitsBelow = anchorRect.bottom + height <= screenHeight;
            above = mPreferredDirection == DIRECTION_TOP ? (fitsAbove || !fitsBelow) : (!fitsBelow && fitsAbove);
            mArrowUp.setVisibility(above ? View.GONE : View.VISIBLE);
            mArrowDown.setVisibility(above ? View.VISIBLE : View.GONE);
            y = above ? anchorRect.top - height : anchorRect.bottom;
            ImageView arrow = above ? mArrowDown : mArrowUp;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            lp.leftMargin = Math.max(0, Math.min(anchorRect.centerX() - x - mArrowSize, width - 2 * mArrowSize));
            arrow.setLayoutParams(lp);
        }
        y = Math.max(0, Math.min(y, screenHeight - height));

        // Every animation style grows the popup in with the platform's dialog animation.
        mWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        return new Point(x, y);
    }

    /** Shows the popup next to the anchor. */
    public void show(View anchor) {
        if (anchor.getWindowToken() == null) {
            return;
        }
        Point p = onShowBegin(anchor, mRootView);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, p.x, p.y);
    }
}
