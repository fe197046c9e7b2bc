/*
 * Supplies the default look of a month: sizes and paints built once in setInit, the month title,
 * and each day cell. setInit must run before any drawing, since every paint and size comes from
 * it. drawDayCell draws in layers: first the range shape, then the selection circle, then the
 * number, so the text stays on top. A day's text colour comes from the first rule that holds:
 * selected, today, outside the span allowed by enableAfterDays and enablePreviousDay, otherwise
 * normal.
 */
package com.albetra.smartcalendar.controller;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.albetra.smartcalendar.CalendarDay;
import com.albetra.smartcalendar.utils.CalendarUtils;
import com.albetra.smartcalendar.utils.LocalHelper;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Default month drawing: the month title over the column of the first day, day numbers centred in
 * their cells, a filled circle on the selected start and end, a light band over the days between,
 * today in the accent colour, and days that cannot be picked (after today) in grey.
 */
public class DefaultDrawerController<Event> implements DrawerController<Event> {
    protected static final int ACCENT_COLOR = 0xFF4A90E2;
    /**
     * The accent blue at a low alpha (0x33 instead of 0xFF), so the band stays light under the day
     * numbers.
     */
    protected static final int RANGE_COLOR = 0x334A90E2;
    protected static final int TEXT_COLOR = 0xFF333333;
    protected static final int DISABLED_TEXT_COLOR = 0xFFBBBBBB;

    protected EventController<Event> eventController;
    protected Paint dayPaint;
    protected Paint headerPaint;
    protected Paint markPaint;
    protected Paint rangePaint;
    /**
     * Display density factor; it stays 1 until setInit reads it from the display metrics.
     */
    protected float density = 1f;
    private int rowHeight;
    private int headerLabelHeight;

    @Override
    public void setInit(Resources res) {
        density = res.getDisplayMetrics().density;
        // dp converted to pixels for this display and truncated: 48 dp is 96 px at density 2.
        rowHeight = (int) dp(res, 48);
        headerLabelHeight = (int) dp(res, 40);

        dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        // sp follows the user's font scale as well as the density.
        dayPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, res.getDisplayMetrics()));

        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(TEXT_COLOR);
        headerPaint.setFakeBoldText(true);
        headerPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, res.getDisplayMetrics()));

        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(ACCENT_COLOR);
        markPaint.setStyle(Paint.Style.FILL);

        rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rangePaint.setColor(RANGE_COLOR);
        rangePaint.setStyle(Paint.Style.FILL);
    }

    private static float dp(Resources res, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, res.getDisplayMetrics());
    }

    @Override
    public int rowHeight() {
        return rowHeight;
    }

    @Override
    public int headerLabelHeight() {
        return headerLabelHeight;
    }

    @Override
    public void drawMonthHeader(Canvas canvas, int year, int month, int width, int firstDayLeft, int firstDayRight) {
        String title;
        if (LocalHelper.isZh) {
            title = year + "年" + (month + 1) + "月";
        } else {
            title = new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month] + " " + year;
        }
        float textWidth = headerPaint.measureText(title);
        // Centred over the first day's column, but kept inside the view.
        float x = (firstDayLeft + firstDayRight) / 2f - textWidth / 2f;
        // Example: a column from 0 to 100 and a 160 px title give x = 50 − 80 = −30, clamped to 0.
        // The min keeps a title over the last column from running past the right edge.
        x = Math.max(0, Math.min(x, width - textWidth));
        Paint.FontMetrics fm = headerPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically in the header strip.
        float baseline = headerLabelHeight / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(title, x, baseline, headerPaint);
    }

    @Override
    public void drawDayCell(Canvas canvas, CalendarDay day, RectF target, boolean mark, int markType, Event event) {
        // The circle fills 80% of the smaller side: a 100 by 96 cell gives a radius of 38.4. The
        // band uses the same height, so circles and band line up.
        float radius = Math.min(target.width(), target.height()) / 2f * 0.8f;
        float cx = target.centerX();
        float cy = target.centerY();
        // Half bands reach only towards the neighbouring cell, so the pieces of adjacent cells
        // join into one strip. A value of −1, or any value not listed, draws no band.
        switch (markType) {
            case 0:
                canvas.drawRect(cx, cy - radius, target.right, cy + radius, rangePaint);
                break;
            case 4:
                canvas.drawRect(target.left, cy - radius, cx, cy + radius, rangePaint);
                break;
            case 1:
                canvas.drawCircle(cx, cy, radius, rangePaint);
                canvas.drawRect(cx, cy - radius, target.right, cy + radius, rangePaint);
                break;
            case 3:
                canvas.drawCircle(cx, cy, radius, rangePaint);
                canvas.drawRect(target.left, cy - radius, cx, cy + radius, rangePaint);
                break;
            case 5:
                canvas.drawCircle(cx, cy, radius, rangePaint);
                break;
            case 2:
                canvas.drawRect(target.left, cy - radius, target.right, cy + radius, rangePaint);
                break;
            default:
                break;
        }
        // Today is read from the clock for every cell drawn.
        CalendarDay today = CalendarUtils.getToday();
        int textColor;
        if (mark) {
            // The selection circle lies over the band, and white text keeps the number readable on
            // it.
            canvas.drawCircle(cx, cy, radius, markPaint);
            textColor = Color.WHITE;
        } else if (day.isSameDay(today)) {
            textColor = ACCENT_COLOR;
        } else if ((day.isAfter(today) && !enableAfterDays()) || (day.isBefore(today) && !enablePreviousDay())) {
            textColor = DISABLED_TEXT_COLOR;
        } else {
            textColor = TEXT_COLOR;
        }
        dayPaint.setColor(textColor);
        Paint.FontMetrics fm = dayPaint.getFontMetrics();
        // x is the cell centre because dayPaint aligns text at its centre; the y shift centres the
        // glyphs as in the header.
        canvas.drawText(String.valueOf(day.day), cx, cy - (fm.ascent + fm.descent) / 2f, dayPaint);
    }

    @Override
    public EventController<Event> getCustomEventController() {
        // Built on the first request and reused afterwards; a subclass may assign eventController
        // itself before then.
        if (eventController == null) {
            eventController = new DefaultEventController<>();
        }
        return eventController;
    }

    @Override
    public boolean enableAfterDays() {
        // A subclass can return true here to draw days after today in the normal colour.
        return false;
    }

    @Override
    public boolean enablePreviousDay() {
        return true;
    }
}
