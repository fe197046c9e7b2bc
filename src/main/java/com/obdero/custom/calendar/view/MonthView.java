/*
 * Draws one month as a header row of weekday names above a 7-by-6 grid that starts on Sunday, and
 * maps taps back to days. It keeps no event or selection state of its own. onDraw asks the
 * DayProvider for the selected day and whether each day has an event, and a tap passes through the
 * GestureDetector to dayAt and then to the provider's onDayClicked. Layout is worked out again
 * from the current size and padding on each draw and each tap. dayAt and onDraw must use the same
 * cell geometry and firstColumn, or taps would land on the wrong day.
 */
package com.obdero.custom.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.text.DateFormatSymbols;

/**
 * 一个月的日期网格：首行为星期（周日开始），其下最多 6 行日期。
 * 有事件的日期下方画圆点，今天的日期用主题色，选中的日期画实心圆底。
 */
public class MonthView extends View {

    /**
     * What the grid asks its owner: whether a day has an event, which day is selected, and
     * where taps go.
     */
    public interface DayProvider {
        /**
         * Called once for each day of the month on every draw.
         */
        boolean hasEvent(LocalDate day);

        /**
         * Null means no day is highlighted, since equals with null is false.
         */
        LocalDate getSelectedDay();

        /**
         * Receives only days of this month; taps on the header or on empty cells are dropped.
         */
        void onDayClicked(LocalDate day);
    }

    private static final int COLUMNS = 7;
    private static final int ROWS = 6;
    private static final int ACCENT_COLOR = 0xFF4886FF;

    /**
     * Keeps the zone of the DateTime passed in.
     */
    private final DateTime mInitialDateTime;
    /**
     * All day arithmetic starts from this date.
     */
    private final LocalDate mFirstDay;
    private final DayProvider mProvider;
    private final String[] mWeekNames = new String[COLUMNS];

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final float mDensity;

    /**
     * @param monthFirstDay any time in the month to show; the view keeps the month's first day
     */
    public MonthView(Context context, DateTime monthFirstDay, DayProvider provider) {
        super(context);
        mInitialDateTime = monthFirstDay.withDayOfMonth(1).withTimeAtStartOfDay();
        mFirstDay = mInitialDateTime.toLocalDate();
        mProvider = provider;
        mDensity = getResources().getDisplayMetrics().density;

        // Uses the default locale, so the header follows the device language.
        String[] shortWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        // java.util.Calendar numbering: SUNDAY = 1 .. SATURDAY = 7.
        for (int i = 0; i < COLUMNS; i++) {
            // Index 0 of that array is unused, hence the +1, which puts Sunday in column 0.
            mWeekNames[i] = shortWeekdays[i + 1];
        }

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Scaled by scaledDensity, so the text follows the user's font size setting.
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        mWeekPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mWeekPaint.setColor(0xFF999999);
        mSelectedPaint.setColor(ACCENT_COLOR);
        mEventPaint.setColor(0xFFFF8028);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here lets the detector keep receiving the gesture, so it can
                // report the tap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LocalDate day = dayAt(e.getX(), e.getY());
                if (day != null && mProvider != null) {
                    mProvider.onDayClicked(day);
                }
                return true;
            }
        });
    }

    /**
     * @return the start of the first day of the month shown
     */
    public DateTime getInitialDateTime() {
        return mInitialDateTime;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector goes first; the default handling runs only when the detector did not
        // consume the event.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Column of the month's first day, Sunday = 0.
     */
    private int firstColumn() {
        // Joda: MONDAY = 1 .. SUNDAY = 7.
        return mFirstDay.getDayOfWeek() % 7;
    }

    private float headerHeight() {
        // A header band of 24 dp above the day grid.
        return 24 * mDensity;
    }

    private float cellWidth() {
        // Seven equal columns across the width inside the padding.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
    }

    private float cellHeight() {
        // Always six rows, so months that need only four or five still have the same cell height.
        return (getHeight() - getPaddingTop() - getPaddingBottom() - headerHeight()) / ROWS;
    }

    private LocalDate dayAt(float x, float y) {
        float top = getPaddingTop() + headerHeight();
        // Points above the grid or left of the padding belong to no day.
        if (y < top || x < getPaddingLeft()) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - top) / cellHeight());
        // Touches in the right or bottom padding give column 7 or row 6 and are rejected here.
        if (column >= COLUMNS || row >= ROWS) {
            return null;
        }
        // Example: with the 1st on a Wednesday, firstColumn is 3, so a tap in row 0, column 5
        // gives 5 - 3 = 2, which is the 3rd.
        int dayIndex = row * COLUMNS + column - firstColumn();
        // The maximum day of month is this month's own length, including 29 in leap-year
        // Februaries.
        int daysInMonth = mFirstDay.dayOfMonth().getMaximumValue();
        if (dayIndex < 0 || dayIndex >= daysInMonth) {
            return null;
        }
        return mFirstDay.plusDays(dayIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = cellWidth();
        float cellH = cellHeight();
        // Before layout the size can be zero or less, leaving nothing to draw and no usable
        // radius.
        if (cellW <= 0 || cellH <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();

        Paint.FontMetrics wfm = mWeekPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically in the header.
        float weekBaseline = top + headerHeight() / 2f - (wfm.ascent + wfm.descent) / 2f;
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(mWeekNames[i], left + cellW * (i + 0.5f), weekBaseline, mWeekPaint);
        }

        // Read on every draw, so after midnight the today colour moves with the next redraw.
        LocalDate today = LocalDate.now();
        LocalDate selected = mProvider == null ? null : mProvider.getSelectedDay();
        int daysInMonth = mFirstDay.dayOfMonth().getMaximumValue();
        int first = firstColumn();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The selection circle spans 80% of the smaller side of the cell.
        float radius = Math.min(cellW, cellH) * 0.4f;
        for (int d = 0; d < daysInMonth; d++) {
            // Cells are counted left to right from the top; with the 1st in column 6, the 2nd is
            // position 7, which is row 1, column 0.
            int position = first + d;
            int row = position / COLUMNS;
            int column = position % COLUMNS;
            float cx = left + cellW * (column + 0.5f);
            float cy = top + headerHeight() + cellH * (row + 0.5f);
            LocalDate day = mFirstDay.plusDays(d);

            // Selection wins over the today colour, and the colour is set for every day because
            // all days share one paint.
            boolean isSelected = day.equals(selected);
            if (isSelected) {
                canvas.drawCircle(cx, cy, radius, mSelectedPaint);
                mTextPaint.setColor(0xFFFFFFFF);
            } else if (day.equals(today)) {
                mTextPaint.setColor(ACCENT_COLOR);
            } else {
                mTextPaint.setColor(0xFF333333);
            }
            canvas.drawText(String.valueOf(d + 1), cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);

            if (mProvider != null && mProvider.hasEvent(day)) {
                float dotRadius = 2 * mDensity;
                // On a selected day the dot goes below the filled circle; on other days it sits
                // just inside the circle's lower edge.
                float dotY = isSelected ? cy + radius + dotRadius * 1.5f : cy + radius - dotRadius;
                // Capped so that the dot stays inside its own cell and does not spill into the
                // next row.
                canvas.drawCircle(cx, Math.min(dotY, cy + cellH / 2f - dotRadius), dotRadius, mEventPaint);
            }
        }
    }
}
