// Stand-in for the app's patched fork of CompactCalendarView (com.github.sundeepk.compactcalendarview): a month
// calendar view that draws the weekday header, the days of the shown month, the selected day's disc and the
// events of each day (dots, day backgrounds, or the fork's progress rings). A tap on a day selects it and tells
// the listener; a horizontal swipe shows the next or previous month and tells the listener.
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps events in a map from a yyyymmdd integer to a time-sorted list, and draws the shown month
 * as a seven-column grid. The top seventh of the view holds the weekday names, and the other six
 * rows hold the days, shifted right by the blank cells before the 1st. While a horizontal drag is
 * under way, onDraw also paints the neighbouring month, offset by the view width, beside the
 * current one. On release, a drag past a third of the width or faster than four times the minimum
 * fling velocity changes the month. A tap maps its cell back to a day using the same blank-cell
 * count as drawing, and dayKey, leadingBlanks and onDraw all reuse one scratch Calendar.
 */
public class CompactCalendarView extends View {

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    private static final Comparator<Event> BY_TIME = (a, b) -> Long.compare(a.getTimeInMillis(), b.getTimeInMillis());

    /** Events by day (key yyyy*10000 + month*100 + day), each list kept in time order. */
    private final Map<Integer, List<Event>> eventsByDay = new HashMap<>();
    private final Calendar shownMonth = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final Calendar work = Calendar.getInstance();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private CompactCalendarViewListener listener;
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private boolean useThreeLetterAbbreviation;
    private boolean drawIndicatorsBelowSelectedDays;
    private boolean shouldDrawSelectedDayBg = true;
    private int selectedDayBackgroundColor = 0xFFE57373;
    private int todayColor = 0xFF2196F3;
    private int textColor = 0xFF333333;
    private int weekdayColor = 0xFF999999;

    // Swipe state.
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private float dragOffset;
    private boolean dragging;

    public CompactCalendarView(Context context) {
        this(context, null);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompactCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(14));
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(dp(2.5f));
        toDayStart(selected);
        shownMonth.setTimeInMillis(selected.getTimeInMillis());
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
    }

    // ------------------------------------------------------------------ configuration

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    /** Calendar.SUNDAY ... Calendar.SATURDAY: the weekday of the first column. */
    public void setFirstDayOfWeek(int dayOfWeek) {
        // A value outside Calendar.SUNDAY to Calendar.SATURDAY is silently ignored here, whereas
        // the library's setFirstDayOfWeek throws an IllegalArgumentException for it.
        if (dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY) {
            firstDayOfWeek = dayOfWeek;
            invalidate();
        }
    }

    /** true: weekday names in their short form ("Mon"); false: a single letter. */
    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    /** Whether the selected day still shows its event indicators. */
    public void shouldDrawIndicatorsBelowSelectedDays(boolean shouldDraw) {
        drawIndicatorsBelowSelectedDays = shouldDraw;
        invalidate();
    }

    public void setShouldDrawSelectedDayBg(boolean shouldDraw) {
        shouldDrawSelectedDayBg = shouldDraw;
        invalidate();
    }

    public void setCurrentSelectedDayBackgroundColor(int color) {
        selectedDayBackgroundColor = color;
        invalidate();
    }

    // ------------------------------------------------------------------ current date and month

    /** Selects the date and shows its month (the listener is not called). */
    public void setCurrentDate(Date dateTimeMonth) {
        if (dateTimeMonth == null) {
            return;
        }
        selected.setTime(dateTimeMonth);
        toDayStart(selected);
        shownMonth.setTimeInMillis(selected.getTimeInMillis());
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    /** Selects the date, shows its month, and says whether the selected day's disc is drawn. */
    public void setCurrentDate(Date dateTimeMonth, boolean shouldDrawSelectedDayBg) {
        this.shouldDrawSelectedDayBg = shouldDrawSelectedDayBg;
        setCurrentDate(dateTimeMonth);
    }

    public Date getFirstDayOfCurrentMonth() {
        return new Date(shownMonth.getTimeInMillis());
    }

    // ------------------------------------------------------------------ events

    public void addEvent(Event event, boolean shouldInvalidate) {
        if (event == null) {
            return;
        }
        int key = dayKey(event.getTimeInMillis());
        List<Event> list = eventsByDay.get(key);
        if (list == null) {
            list = new ArrayList<>();
            eventsByDay.put(key, list);
        }
        list.add(event);
        Collections.sort(list, BY_TIME);
        if (shouldInvalidate) {
            invalidate();
        }
    }

    /** The events on the day of the given date, in time order (empty if none). */
    public List<Event> getEvents(Date date) {
        List<Event> list = date == null ? null : eventsByDay.get(dayKey(date.getTime()));
        return list == null ? new ArrayList<Event>() : new ArrayList<>(list);
    }

    /** The events in the month of the given date, in time order. */
    public List<Event> getEventsForMonth(Date date) {
        List<Event> result = new ArrayList<>();
        if (date == null) {
            return result;
        }
        int monthKey = dayKey(date.getTime()) / 100;
        for (Map.Entry<Integer, List<Event>> entry : eventsByDay.entrySet()) {
            if (entry.getKey() / 100 == monthKey) {
                result.addAll(entry.getValue());
            }
        }
        Collections.sort(result, BY_TIME);
        return result;
    }

    /** Removes every event on the day of the given time. */
    public void removeEvents(long epochMillis) {
        eventsByDay.remove(dayKey(epochMillis));
        invalidate();
    }

    public void removeAllEvents() {
        eventsByDay.clear();
        invalidate();
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = getHeight() / 7f;
        float cellWidth = getWidth() / 7f;
        drawWeekdays(canvas, cellWidth, rowHeight);
        canvas.save();
        canvas.clipRect(0, rowHeight, getWidth(), getHeight());
        drawMonth(canvas, shownMonth, dragOffset, cellWidth, rowHeight);
        if (dragOffset != 0) {
            work.setTimeInMillis(shownMonth.getTimeInMillis());
            work.add(Calendar.MONTH, dragOffset < 0 ? 1 : -1);
            Calendar neighbour = (Calendar) work.clone();
            drawMonth(canvas, neighbour, dragOffset + (dragOffset < 0 ? getWidth() : -getWidth()), cellWidth, rowHeight);
        }
        canvas.restore();
    }

    private void drawWeekdays(Canvas canvas, float cellWidth, float rowHeight) {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        textPaint.setColor(weekdayColor);
        textPaint.setFakeBoldText(false);
        float baseline = rowHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int col = 0; col < 7; col++) {
            int dayOfWeek = (firstDayOfWeek - 1 + col) % 7 + 1;
            String name = names[dayOfWeek];
            if (!useThreeLetterAbbreviation && name.length() > 1) {
                name = name.substring(0, 1);
            }
            canvas.drawText(name, cellWidth * col + cellWidth / 2, baseline, textPaint);
        }
    }

    private void drawMonth(Canvas canvas, Calendar month, float offsetX, float cellWidth, float rowHeight) {
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int leading = leadingBlanks(month);
        int todayKey = dayKey(System.currentTimeMillis());
        int selectedKey = dayKey(selected.getTimeInMillis());
        int monthKey = month.get(Calendar.YEAR) * 100 + month.get(Calendar.MONTH) + 1;
        float radius = Math.min(cellWidth, rowHeight) * 0.38f;
        for (int day = 1; day <= days; day++) {
            int index = leading + day - 1;
            float cx = offsetX + cellWidth * (index % 7) + cellWidth / 2;
            float cy = rowHeight * (1 + index / 7) + rowHeight / 2;
            int key = monthKey * 100 + day;
            List<Event> events = eventsByDay.get(key);
            boolean isSelected = key == selectedKey && shouldDrawSelectedDayBg;
            Event first = events == null || events.isEmpty() ? null : events.get(0);

            if (first != null && first.hasRings()) {
                drawRingedDay(canvas, first, cx, cy, radius);
            } else if (first != null && first.getBackgroundColor() != 0) {
                fillPaint.setColor(first.getBackgroundColor());
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            if (isSelected) {
                fillPaint.setColor(selectedDayBackgroundColor);
                canvas.drawCircle(cx, cy, first != null && first.hasRings() ? radius * 0.8f : radius, fillPaint);
            }

            textPaint.setFakeBoldText(key == todayKey);
            textPaint.setColor(isSelected ? Color.WHITE : (key == todayKey ? todayColor : textColor));
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(day), cx, baseline, textPaint);

            if (events != null && !events.isEmpty() && (!isSelected || drawIndicatorsBelowSelectedDays)
                    && !first.hasRings()) {
                drawIndicators(canvas, events, cx, cy + radius + dp(4), rowHeight);
            }
        }
    }

    /** The fork's ring style: a disc in the event (or level) colour with up to two arcs around it. */
    private void drawRingedDay(Canvas canvas, Event event, float cx, float cy, float radius) {
        fillPaint.setColor(event.hasSecondColor() ? event.getSecondColor() : event.getColor());
        canvas.drawCircle(cx, cy, radius * 0.8f, fillPaint);
        float ringRadius = radius * 0.8f + ringPaint.getStrokeWidth();
        arcRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        if (event.getFirstRingAngle() > 0) {
            ringPaint.setColor(event.getFirstRingColor());
            canvas.drawArc(arcRect, -90, Math.min(360, event.getFirstRingAngle()), false, ringPaint);
        }
        if (event.getSecondRingAngle() > 0) {
            ringPaint.setColor(event.getSecondRingColor());
            canvas.drawArc(arcRect, -90, Math.min(360, event.getSecondRingAngle()), false, ringPaint);
        }
    }

    /** Up to three dots under the day, one per event; a fourth and more show as a plus. */
    private void drawIndicators(Canvas canvas, List<Event> events, float cx, float y, float rowHeight) {
        float dotRadius = dp(2.5f);
        int count = Math.min(events.size(), 3);
        float spacing = dotRadius * 3;
        float startX = cx - spacing * (count - 1) / 2f;
        for (int i = 0; i < count; i++) {
            fillPaint.setColor(events.get(i).getColor());
            if (i == 2 && events.size() > 3) {
                float arm = dotRadius * 1.4f;
                fillPaint.setStrokeWidth(dp(1.5f));
                canvas.drawLine(startX + spacing * i - arm, y, startX + spacing * i + arm, y, fillPaint);
                canvas.drawLine(startX + spacing * i, y - arm, startX + spacing * i, y + arm, fillPaint);
            } else {
                canvas.drawCircle(startX + spacing * i, y, dotRadius, fillPaint);
            }
        }
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    dragOffset = dx;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                if (dragging) {
                    float dx = event.getX() - downX;
                    dragOffset = 0;
                    if (Math.abs(dx) > getWidth() / 3f || Math.abs(vx) > minFlingVelocity) {
                        scrollMonth(dx < 0 ? 1 : -1);
                    }
                    invalidate();
                } else if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                recycleTracker();
                dragging = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                dragging = false;
                recycleTracker();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Shows the month delta months away; the new month's first day becomes the selected date. */
    private void scrollMonth(int delta) {
        shownMonth.add(Calendar.MONTH, delta);
        selected.setTimeInMillis(shownMonth.getTimeInMillis());
        if (listener != null) {
            listener.onMonthScroll(getFirstDayOfCurrentMonth());
        }
    }

    private void onTap(float x, float y) {
        float rowHeight = getHeight() / 7f;
        float cellWidth = getWidth() / 7f;
        if (y < rowHeight || cellWidth <= 0) {
            return;
        }
        int col = (int) (x / cellWidth);
        int row = (int) (y / rowHeight) - 1;
        int day = row * 7 + col - leadingBlanks(shownMonth) + 1;
        if (col < 0 || col > 6 || day < 1 || day > shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        selected.setTimeInMillis(shownMonth.getTimeInMillis());
        selected.set(Calendar.DAY_OF_MONTH, day);
        invalidate();
        if (listener != null) {
            listener.onDayClick(new Date(selected.getTimeInMillis()));
        }
    }

    // ------------------------------------------------------------------ helpers

    private int leadingBlanks(Calendar month) {
        work.setTimeInMillis(month.getTimeInMillis());
        work.set(Calendar.DAY_OF_MONTH, 1);
        return (work.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    }

    private int dayKey(long millis) {
        work.setTimeInMillis(millis);
        return work.get(Calendar.YEAR) * 10000 + (work.get(Calendar.MONTH) + 1) * 100 + work.get(Calendar.DAY_OF_MONTH);
    }

    private static void toDayStart(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
