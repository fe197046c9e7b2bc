/*
 * Builds a vertical calendar from a weekday header row stacked above a month list, and passes
 * pluggable controllers into both. The three-argument constructor creates each controller from a
 * class name given as an XML attribute, and falls back to a default implementation when the
 * created instance is null. The week row gets the weekday controller, and the month list gets the
 * drawing, selection and show controllers. Callers register a state callback, read the selection
 * and event controllers, and call notifyDataChanged to redraw after changing data. A size change
 * schedules the same refresh.
 */
package com.albetra.smartcalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.albetra.smartcalendar.controller.DefaultDrawerController;
import com.albetra.smartcalendar.controller.DefaultShowController;
import com.albetra.smartcalendar.controller.DefaultSilentSelectedController;
import com.albetra.smartcalendar.controller.DefaultWeekDayController;
import com.albetra.smartcalendar.controller.DrawerController;
import com.albetra.smartcalendar.controller.EventController;
import com.albetra.smartcalendar.controller.SelectedController;
import com.albetra.smartcalendar.controller.ShowController;
import com.albetra.smartcalendar.controller.WeekDayController;
import com.albetra.smartcalendar.utils.Clazz;
import com.albetra.smartcalendar.utils.LocalHelper;

public class FuckCalendarView extends LinearLayout {
    private Context mContext;
    private WeekDayView weekView;
    private SmartCalendarView calendarView;

    /**
     * Chosen once in the constructor and handed to the child views; the getters below return these
     * same instances.
     */
    private DrawerController drawerController;
    private SelectedController selectedController;
    private ShowController showController;
    private WeekDayController weekController;

    public FuckCalendarView(Context context) {
        this(context, null);
    }

    public FuckCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FuckCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Set here, before the child views are constructed below.
        LocalHelper.isZh = LocalHelper.isZh(mContext);
        setOrientation(VERTICAL);

        // Controller attributes are not read in the layout editor preview.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FuckCalendarView);

            // Each controller attribute holds a class name; whenever the created instance is null,
            // the default implementation on the next line is used instead.
            drawerController = (DrawerController) Clazz.newInstance(a.getString(R.styleable.FuckCalendarView_drawerController));
            if (drawerController == null)
                drawerController = new DefaultDrawerController<>();

            selectedController = (SelectedController) Clazz.newInstance(a.getString(R.styleable.FuckCalendarView_selectedController));
            if (selectedController == null)
                selectedController = new DefaultSilentSelectedController();

            showController = (ShowController) Clazz.newInstance(a.getString(R.styleable.FuckCalendarView_showController));
            if (showController == null)
                showController = new DefaultShowController();

            weekController = (WeekDayController) Clazz.newInstance(a.getString(R.styleable.FuckCalendarView_weekDayController));
            if (weekController == null)
                weekController = new DefaultWeekDayController();
            // Recycled only after all four attributes are read; the TypedArray must not be used
            // after this.
            a.recycle();
        }
        // Added in this order so that the weekday row sits above the month list in the vertical
        // layout.
        addWeekView();
        addSmartCalendarView();
    }

    private void addWeekView() {
        weekView = new WeekDayView(mContext);
        weekView.initController(weekController);
        addView(weekView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addSmartCalendarView() {
        calendarView = new SmartCalendarView(mContext);
        calendarView.initController(drawerController, selectedController, showController);
        addView(calendarView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCalendarStateCallback(CalendarStateCallback callback){
        calendarView.setCalendarStateCallback(callback);
    }

    public SelectedController getSelectedController() {
        return selectedController;
    }

    /**
     * Taken from the drawing controller rather than held here, so it is always whatever event
     * controller that drawer currently supplies.
     */
    public EventController getEventController() {
        return drawerController.getCustomEventController();
    }

    public void notifyDataChanged() {
        if (calendarView != null){
            calendarView.notifyDataChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than called directly, so the refresh runs after the current layout pass,
        // once the children have their new sizes.
        post(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        });
    }

    public void setWeekViewBg(Drawable bg){
        if (weekView != null)
          weekView.setBackground(bg);
    }
}
