/*
 * Draws one row of weekday labels whose height, texts and drawing come from a WeekDayController.
 * Before initController is called, the view measures zero height and draws nothing.
 */
package com.albetra.smartcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.albetra.smartcalendar.controller.WeekDayController;

/**
 * The weekday header: seven equal columns, each drawn by the controller.
 */
public class WeekDayView extends View {
    private WeekDayController controller;
    private final RectF cell = new RectF();

    public WeekDayView(Context context) {
        super(context);
    }

    public void initController(WeekDayController controller) {
        this.controller = controller;
        // The controller sizes itself from the resources before the layout and draw requested next
        // ask it for weekHeight and labels.
        controller.setInit(getResources());
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = controller == null ? 0 : controller.weekHeight();
        // Takes whatever width the parent offers; the height comes only from the controller,
        // whatever the height spec says.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller == null) {
            return;
        }
        String[] weeks = controller.weeks();
        if (weeks == null || weeks.length == 0) {
            return;
        }
        // Columns split the width evenly by label count, so 7 labels on 700 px give 100 px each.
        // The one cell rect is reused for every label.
        float width = (float) getWidth() / weeks.length;
        for (int i = 0; i < weeks.length; i++) {
            cell.set(i * width, 0, (i + 1) * width, getHeight());
            controller.drawWeekDay(canvas, weeks[i], cell);
        }
    }
}
