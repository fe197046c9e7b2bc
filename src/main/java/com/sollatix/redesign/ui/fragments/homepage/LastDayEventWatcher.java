/*
 * Horizontal banner view that fetches the latest previous-day event from the server and shows it
 * only for levels 2 and 3. refresh hides the banner and allows one request at a time. The result
 * is stored, and setNoticeText either fills the text with the confirmed event name or hides the
 * banner for levels 0 and 1. Tapping the banner, when a stored event has a level other than 0 or 1
 * and a LastEventDateLocation listener is set, passes the event's report date to the listener and
 * hides the banner.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.LastEventInfo;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.RequestExceptionHandler;

public class LastDayEventWatcher extends LinearLayout {
    private static final String TAG = "LastDayEventWatcher";

    private Context mContext;

    private TextView noticeText;
    private ImageView nextLook;

    private LastEventDateLocation lastEventDateLocation;

    private LastEventInfo lastEventInfo; // 最新的上一天事件

    private boolean isRefresh = false;

    public LastDayEventWatcher(Context context) {
        this(context, null);
    }

    public LastDayEventWatcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LastDayEventWatcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passing true for attachToRoot inflates the layout's children straight into this
        // LinearLayout, so the findViewById calls below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.design_homepager_lastdayevent_warn_layout, this, true);
        noticeText = (TextView) findViewById(R.id.home_notice_text);
        nextLook = (ImageView) findViewById(R.id.go_next_look);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a refresh has stored a result, tapping does nothing.
                if (lastEventInfo != null) {
                    if (lastEventDateLocation != null) {
                        // levels 0 and 1 carry no event to jump to
                        if (lastEventInfo.getLevel() != 0
                                && lastEventInfo.getLevel() != 1) {
                            lastEventDateLocation.onEventDate(lastEventInfo.getRepDate());
                            setVisibility(GONE);
                        }
                    }
                }
            }
        });
    }

    public void refresh() {
        // Repeat calls while a request is pending return at once. Both callbacks clear the flag,
        // so a failed request does not block later refreshes.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        // The banner stays hidden for the whole fetch. On error it stays hidden, and the
        // previously stored event is kept.
        setVisibility(GONE);
        RetrofitManger.loadLastEventInfo(new HttpResObserver<LastEventInfo>() {
            @Override
            public void onRequestResult(LastEventInfo result) {
                Logger.v(TAG, "[AI_EVENT]loadLastEventInfo()called result:" + result);
                // A null result leaves the banner hidden, because setNoticeText returns early.
                lastEventInfo = result;
                setNoticeText();
                isRefresh = false;
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable errorWrapper) {
                Logger.v(TAG, "[AI_EVENT]loadLastEventInfo()called result:" + errorWrapper.message);
                isRefresh = false;
                return true;
            }
        });
    }

    private void setNoticeText() {
        if (lastEventInfo == null) {
            return;
        }
        Logger.v(TAG, "[AI_EVENT]setNoticeText() called:" + lastEventInfo.toString());
        // The banner is made visible before the level check, so a level outside 0 to 3 leaves it
        // showing the text it already held.
        setVisibility(VISIBLE);
        switch (lastEventInfo.getLevel()) {
            case 2:
            case 3:
                noticeText.setText(StringUtils.getString(R.string.home_data_watching_exp, lastEventInfo.getConfirmEventName()));
                setVisibility(VISIBLE);
                break;
            case 0:
            case 1:
                noticeText.setText(R.string.home_data_watching_normal);
                // The normal text is still set so that the view holds it, even though the banner
                // is hidden.
                setVisibility(GONE);
                break;
        }
    }

    public void setLastEventDateLocation(LastEventDateLocation lastEventDateLocation) {
        this.lastEventDateLocation = lastEventDateLocation;
    }

    /**
     * Receives the report date string of the stored event when the banner is tapped.
     */
    public interface LastEventDateLocation {
        void onEventDate(String date);
    }
}
