/*
 * Draws calendar day cells by letting the default drawer paint each cell and then adding a small
 * filled dot in the event's color near the bottom of any day that has an event. The paints are
 * created in the constructor and configured in setInit, which has to run before drawing.
 * getCustomEventController creates a single CustomEventController on first use and returns that
 * same instance afterwards.
 */
package com.sollatix.redesign.ui.custom;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.albetra.smartcalendar.CalendarDay;
import com.albetra.smartcalendar.controller.DefaultDrawerController;
import com.albetra.smartcalendar.controller.EventController;

public class CustomDrawerController extends DefaultDrawerController<Event> {
    private static final int dayNoEventColor = 0xffeaeaea;

    private Paint arcPaint, pointPaint;

    public CustomDrawerController() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void setInit(Resources res) {
        super.setInit(res);

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is in raw pixels, not scaled by screen density.
        arcPaint.setStrokeWidth(5);

        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void drawDayCell(Canvas canvas, CalendarDay date, RectF target, boolean mark, int markType, Event event) {
        // The base cell is drawn first so that the event dot lands on top of it.
        super.drawDayCell(canvas, date, target, mark, markType, event);
        drawEvent(canvas, target, event);
    }

    @Override
    public EventController<Event> getCustomEventController() {
        // eventController is a field of the base class, filled on the first call.
        if(eventController == null){
            eventController = new CustomEventController();
        }
        return eventController;
    }

    private void drawEvent(Canvas canvas, RectF target, Event event) {
        if(event != null){
            drawPointStyle(canvas, target, event);
        }
    }

    private void drawArcStyle(Canvas canvas, RectF target, Event event){
        if(event != null){
            float width = target.width() / 2;
            float radius = width;
            if (target.width() >= target.height()) {
                radius = target.height() / 2;
            }
            arcPaint.setColor(event.getColor());
            canvas.drawCircle(target.centerX(), target.centerY(), radius * 0.8f, arcPaint);
        }
    }

    private void drawPointStyle(Canvas canvas, RectF target, Event event){
        pointPaint.setColor(event.getColor());
        // Radius 6 with the centre 6 above the bottom makes the dot's lowest point touch the
        // cell's bottom edge; for a bottom of 100, the centre sits at 94 and the dot spans 88 to
        // 100.
        canvas.drawCircle(target.centerX(), target.bottom - 6, 6, pointPaint);
    }

}
