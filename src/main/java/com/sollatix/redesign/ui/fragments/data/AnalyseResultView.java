/*
 * Draws a 3-row, 8-column grid of 24 numbered points on a white background, then places one status
 * icon per cell from the table passed to setData, where row index i maps to cell i. Each onDraw
 * paints the grid first and then the icons. While drawing the icons it rebuilds the map of
 * tappable icon rectangles and tells the BottomSubIconShow listener which of levels 4, 5 and 6
 * appeared. A tap released inside a stored rectangle shows a popup naming the date, the two points
 * either side of the cell and the level label. setData only stores the table, so the caller must
 * invalidate afterwards.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;

import java.util.Date;

public class AnalyseResultView extends View {

    private static final String TAG = "AnalyseResultView";
    /**
     * Sizes are in dp and are converted to pixels once, in the constructor, through dp2px.
     */
    private static final int ROW_SPACE = 20;
    private static final int MARGIN_TEXT = 5;
    private static final int LINE_COLOR = 0xFFB1B1B1;

    private final int rows = 3;
    private final int columns = 8;
    /**
     * Hit targets from the latest draw, keyed by data row index, which is also the cell index;
     * drawLevel clears them at the start of each draw.
     */
    private final SparseArray<DrawInfo> drawInfos = new SparseArray<>();
    /**
     * Labels are indexed directly by level, so the array needs an entry for every level that can
     * reach the touch handler, up to 6.
     */
    private final String[] abnormalLevel;
    private final float rowSpace;
    private final float textMargin;
    private final float strokeWidth;
    private final Paint paint;
    private final float textHeight;
    private final Paint.FontMetricsInt fontMetrics;
    private final float adjustSize;
    private final Rect tempRect = new Rect();

    private float rowHeight;
    private float columnWidth;

    private Object[][] data;
    private Drawable normal;
    private Drawable abnormal;
    private Drawable signal_interfered;
    private Drawable no_completed;
    private Date curDate;
    private AbnormalPopup popup;
    private BottomSubIconShow bottomSubIconShow;

    public AnalyseResultView(Context context) {
        this(context, null);
    }

    public AnalyseResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalyseResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusableInTouchMode(true);
        setFocusable(true);

        abnormalLevel = context.getResources().getStringArray(R.array.abnormal_level);

        rowSpace = dp2px(ROW_SPACE);
        textMargin = dp2px(MARGIN_TEXT);
        strokeWidth = dp2px(0.4f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(dp2px(8));
        // Only the first character is measured (end index 1); its height is the height of the
        // label band below each row's horizontal line.
        paint.getTextBounds("24", 0, 1, tempRect);
        textHeight = tempRect.height();
        fontMetrics = paint.getFontMetricsInt();
        adjustSize = dp2px(0.5f);

        normal = ContextCompat.getDrawable(context, R.drawable.analyse_result_normal);
        abnormal = ContextCompat.getDrawable(context, R.drawable.analyse_result_abnormal);
        signal_interfered = ContextCompat.getDrawable(context, R.drawable.analyse_result_signal_interfered);
        no_completed = ContextCompat.getDrawable(context, R.mipmap.data_analysing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Splits the height into three rows with two gaps between them; e.g. 300 px tall with a 60
        // px gap gives (300 - 120) / 3 = 60 px rows.
        rowHeight = (getMeasuredHeight() - rowSpace * (rows - 1)) * 1.0f / rows;
        // This is integer division before the float assignment, so 1003 px wide gives 125 px
        // columns and the leftover pixels lie past the last grid line.
        columnWidth = getMeasuredWidth() / columns;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        // The grid is drawn first so the icons paint over its lines and labels.
        drawBackGrid(canvas);
        drawLevel(canvas);
    }

    private void drawBackGrid(Canvas canvas) {
        paint.setColor(LINE_COLOR);
        String text_point = StringUtils.getString(R.string.point);

        for (int i = 0; i < rows; i++) {
            float top = rowSpace * i + rowHeight * i;
            float bottom = rowSpace * i + rowHeight * (i + 1);
            // The horizontal line sits one label band (text height plus margin) above the row
            // bottom; the vertical lines stop at it and the labels go beneath it.
            float lineY = bottom - (textHeight + textMargin);
            {
                canvas.drawLine(0, lineY, getMeasuredWidth(), lineY, paint);
                tempRect.top = (int) (lineY + textMargin);
                tempRect.bottom = (int) (tempRect.top + textHeight);
            }
            // Centres the label vertically in tempRect using the font metrics, then lifts it by
            // 0.5 dp.
            float textBaseline = ((tempRect.top + tempRect.bottom) - fontMetrics.bottom - fontMetrics.top) / 2f - adjustSize;
            for (int j = 0; j <= columns; j++) {
                float x = j * columnWidth;
                // Labels run on across rows, so row 1 starts at 8 and each row's last label equals
                // the next row's first.
                String point = i * columns + j + text_point;
                float textWidth = paint.measureText(point);
                float textX;
                // Edge lines move inward by half a stroke so they are not clipped; the first label
                // aligns left, the last aligns right, and the others centre on their line.
                if (j == 0) {
                    x += strokeWidth * 0.5f;
                    textX = 0;
                } else if (j == columns) {
                    x -= strokeWidth * 0.5f;
                    textX = -textWidth;
                } else {
                    textX = -textWidth / 2f;
                }
                canvas.drawLine(x, top, x, lineY, paint);
                canvas.drawText(point, x + textX, textBaseline, paint);
            }
        }
    }

    private void drawLevel(Canvas canvas) {
        // Without data the view draws no icons and makes no listener callback, whereas an empty
        // table still triggers the callback with all flags false.
        if (data == null) {
            return;
        }
        drawInfos.clear();
        final int length = data.length;
        boolean show_l4 = false;
        boolean show_l5 = false;
        boolean show_l6 = false;
        for (int i = 0; i < length; i++) {
            // Each row is read as: [0] the level and [2] a value that must be positive, both boxed
            // Double or the cast throws ClassCastException; [4] a comma-separated String, read
            // only for level 0.
            Object[] os = data[i];
            if ((double) os[2] <= 0) {
                continue;
            }
            int level = (int) ((double) os[0]);
            int index4 = -1;
            if (level == 0) {
                index4 = getIndex4(os[4]);
            }
            // A level 0 row whose first field is 1 draws nothing and does not count.
            if (level == 0 && index4 == 1) {
                continue;
            }
            switch (level) {
                case 4:
                    show_l4 = true;
                    break;
                case 5:
                    show_l5 = true;
                    break;
                case 6:
                    show_l6 = true;
                    break;
            }
            // Levels outside 0–6 get null and are skipped, with no icon and no hit target.
            Drawable drawable = getLevelDrawable(level, index4);
            if (drawable != null) {
                float scale = 1.5f;
                float textRatioX = 0.5f;
                float textRatioY = 0.85f;
                // The ratios choose which point of the icon lands on the cell centre; e.g. the
                // default 0.5/0.85 centres it horizontally with 85% of its height above the row's
                // middle.
                if (level == 4 || level == 5 || level == 6) {
                    textRatioX = 0.4f;
                    textRatioY = 0.7f;
                    scale = 1.3f;
                } else if (level == 0 && index4 == 4) {
                    scale = 1.6f;
                }
                int dWidth = (int) (drawable.getIntrinsicWidth() * scale);
                int dHeight = (int) (drawable.getIntrinsicHeight() * scale);

                // Cell i is row i / 8, column i % 8; e.g. i = 10 gives row 1, column 2, so top
                // starts from rowHeight + rowSpace.
                float top = i / columns * (rowHeight + rowSpace) + (rowHeight / 2f - dHeight * textRatioY);
                float left = i % columns * columnWidth + columnWidth / 2f - dWidth * textRatioX;
                canvas.save();
                canvas.translate(left, top);
                drawable.setBounds(0, 0, dWidth, dHeight);
                drawable.draw(canvas);
                canvas.restore();

                // Only levels 2–6 become tappable; level 0 and 1 icons are drawn but ignore taps.
                if (level == 0 || level == 1) continue;
                drawInfos.put(i, new DrawInfo(new Rect((int) left, (int) top, (int) left + dWidth, (int) top + dHeight), os));
            }
        }
        // This fires on every draw that has data, so the listener can be called repeatedly with
        // the same flags.
        if (bottomSubIconShow != null) {
            bottomSubIconShow.onShow(show_l4, show_l5, show_l6);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including ACTION_DOWN, keeps the gesture so that
        // ACTION_UP arrives here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                final int size = drawInfos.size();
                for (int i = 0; i < size; i++) {
                    int keyAt = drawInfos.keyAt(i);
                    // The first matching rectangle in key order wins, so overlapping icons resolve
                    // to the lower cell index.
                    DrawInfo drawInfo = drawInfos.get(keyAt);
                    if (drawInfo != null && drawInfo.target.contains((int) x, (int) y)) {
                        int level = (int) ((double) drawInfo.data[0]);
                        // keyAt and keyAt + 1 are the grid labels on either side of the cell; e.g.
                        // cell 5 spans points 5 and 6.
                        String tip = StringUtils.getString(R.string.abnormal_show_tip,
                                FFDateUtils.getMonthDay(curDate),
                                keyAt,
                                keyAt + 1,
                                abnormalLevel[level]);
                        // One popup is created on first use and then reused with new text.
                        if (popup == null) {
                            popup = new AbnormalPopup(getContext());
                        }
                        popup.setText(tip);
                        popup.show(AnalyseResultView.this);
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Parses the first comma-separated field; a string of only commas such as ",," splits to an
     * empty array and gives -1, while a non-numeric first field throws NumberFormatException.
     */
    private int getIndex4(Object o) {
        String[] split = ((String) o).split(",");
        if (split.length <= 0) {
            return -1;
        }
        int index = Integer.parseInt(split[0]);
        return index;
    }

    /**
     * Maps level 0 with index4 4 to the analysing icon, any other level 0 to the interference
     * icon, 1 to normal, 2–6 to abnormal and anything else to null; each icon is reloaded if the
     * constructor's lookup left it null.
     */
    private Drawable getLevelDrawable(int level, int index4) {
        switch (level) {
            case 0:
                if (index4 == 4) {
                    if (no_completed == null) {
                        no_completed = ContextCompat.getDrawable(getContext(), R.mipmap.data_analysing);
                    }
                    return no_completed;
                }

                if (signal_interfered == null) {
                    signal_interfered = ContextCompat.getDrawable(getContext(), R.drawable.analyse_result_signal_interfered);
                }
                return signal_interfered;
            case 1:
                if (normal == null) {
                    normal = ContextCompat.getDrawable(getContext(), R.drawable.analyse_result_normal);
                }
                return normal;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (abnormal == null) {
                    abnormal = ContextCompat.getDrawable(getContext(), R.drawable.analyse_result_abnormal);
                }
                return abnormal;
        }
        return null;
    }

    /**
     * Stores the table and date without redrawing; the date is read only when a tap builds the
     * tip.
     */
    public void setData(Object[][] data, Date date) {
        this.data = data;
        this.curDate = date;
    }

    private float dp2px(float dp) {
        // Uses the system display metrics rather than this view's context resources.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Holds the screen rectangle of a drawn icon, in view coordinates, plus the row it came from,
     * for building the touch tip.
     */
    private class DrawInfo {
        Rect target;
        Object[] data;

        public DrawInfo(Rect target, Object[] data) {
            this.target = target;
            this.data = data;
        }
    }

    /**
     * Reports whether any drawn cell had level 4, 5 or 6.
     */
    public interface BottomSubIconShow {
        void onShow(boolean l4_show, boolean l5_show, boolean l6_show);
    }

    public void setBottomSubIconShow(BottomSubIconShow bottomSubIconShow) {
        this.bottomSubIconShow = bottomSubIconShow;
    }
}
