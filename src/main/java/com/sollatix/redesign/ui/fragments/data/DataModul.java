/*
 * Base class for the data screen's card views. Each constructor calls firstInit, inflates
 * getLayoutResId into this vertical LinearLayout and then calls findView, so subclasses set up
 * their state in that order during construction. It implements both DataObserver and
 * DataObservable with empty defaults, so a subclass overrides only the side it needs: the calendar
 * acts as the source and the statistics card as a receiver.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.redesign.base.AbsFragment;

import java.util.Date;

public abstract class DataModul extends LinearLayout implements DataObserver,DataObservable {

    // ================= abstract method start ================= //

    public abstract void firstInit(Context context);

    public abstract int getLayoutResId();

    public abstract void findView();

    // ================= abstract method end ================= //

    // ================= DataObservable start ================= //
    @Override
    public void registerObserver(DataObserver observer) {}

    @Override
    public void unRegisterObserver(DataObserver observer) {}

    @Override
    public void notifyObserver(Date date, ReportEntity report) {}

    @Override
    public void feedback(DataObserver observer, boolean isSuccess, String msg) {}

    // ================= DataObserver start ================= //
    @Override
    public void update(Date date, ReportEntity report) {}

    @Override
    public void setObservable(DataObservable dataObservable) {
        this.dataObservable = dataObservable;
    }

    // ================= DataObserver end ================= //

    public DataModul(Context context) {
        this(context, null);
    }

    public DataModul(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // firstInit runs before the subclass's own field initializers, so any field it sets is
        // overwritten if that field also has an initializer.
        firstInit(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        findView();
    }

    public DataModul(Context context, AttributeSet attrs, int styleAttr, int def) {
        super(context, attrs, styleAttr, def);
        firstInit(context);
        setOrientation(VERTICAL);
        // Only this four-argument constructor sets a white background.
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        findView();
    }

    /**
     * Set through setObservable and null until then, so a subclass must check it before sending
     * feedback.
     */
    public DataObservable dataObservable;

    public Activity  attachedActivity;

    public AbsFragment attachedFragment;

    public void setAttachedFragment(AbsFragment attachedFragment, Activity attachedActivity){
        this.attachedFragment=attachedFragment;
        this.attachedActivity=attachedActivity;
    }
}
