/*
 * A data module that shows the current report's abnormal warnings. Each update requests the
 * notices for the report. Empty or failed results hide the list, the conclusion box and the expand
 * button. A non-empty result shows the conclusion and passes the items to setData. In both cases
 * dataObservable, when set, is told whether there is content. Lists with more than five items show
 * the first five, and a button switches between those and the full list.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.Date;
import java.util.List;

/**
 * 异常警示模块
 */
public class AbnormalWarnModule extends DataModul {
    private static final String TAG = "AbnormalWarnModule";

    public AbnormalWarnModule(Context context) {
        super(context);
    }

    public AbnormalWarnModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbnormalWarnModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_analysed_abnormal_warn_layout;
    }

    @Override
    public void findView() {
        suggestMsgContainer = (LinearLayout) findViewById(R.id.suggestMsgContainer);
        abnormalWarnListView = findViewById(R.id.abnormalWarnListView);
        suggestMsg = findViewById(R.id.suggestMsg);
        readAllWarnMsgTv = findViewById(R.id.readAllWarnMsgTv);

        // The open icon's size is used for both icons, so they occupy the same bounds when
        // swapped.
        openDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ai_view_open);
        openDrawable.setBounds(0, 0, openDrawable.getMinimumWidth(), openDrawable.getMinimumHeight());
        closeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ai_view_close);
        closeDrawable.setBounds(0, 0, openDrawable.getMinimumWidth(), openDrawable.getMinimumHeight());
        // The close text is fixed. The open text contains the item count, so it is built later in
        // setData.
        closeText = getContext().getString(R.string.close_all_abnormal_warn_msg);

        //查看全部异常警示按钮被点击后 展开，收起（全部数据源与截取数据源切换）
        readAllWarnMsgTv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A tap flips the state and then redraws the button and the list to match it.
                isItemOpened = !isItemOpened;
                readAllWarnMsgTv();
            }
        });
    }

    @Override
    public void update(Date date, ReportEntity mCurrentShowingReport) {
        super.update(date, mCurrentShowingReport);
        // The report is dereferenced with no null check, so update must receive a non-null report.
        RetrofitManger.loadScreenNotices(mCurrentShowingReport.getRepId(), new HttpResObserver<AbnormalWarnListView.ScreenNotice>() {
            @Override
            public void onRequestResult(AbnormalWarnListView.ScreenNotice bean) {
                Logger.v(TAG, "loadScreenNotices()called: \n " + bean);
                // A null notice, null info or an empty list all count as no content. The three
                // views are hidden and false is reported.
                if (bean == null || bean.getInfo() == null || bean.getInfo().size() == 0) {
                    readAllWarnMsgTv.setVisibility(View.GONE);
                    abnormalWarnListView.setVisibility(View.GONE);
                    suggestMsgContainer.setVisibility(View.GONE);
                    if (dataObservable != null) {
                        dataObservable.feedback(AbnormalWarnModule.this, false, "");
                    }
                } else {
                    readAllWarnMsgTv.setVisibility(View.VISIBLE);
                    abnormalWarnListView.setVisibility(View.VISIBLE);
                    suggestMsgContainer.setVisibility(View.VISIBLE);
                    suggestMsg.setText(bean.getConclusion());
                    // The list is shown here, but setData may hide the expand button again when
                    // there are five or fewer items.
                    AbnormalWarnModule.this.setData(bean.getInfo());
                    if (dataObservable != null) {
                        dataObservable.feedback(AbnormalWarnModule.this, true, "");
                    }
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "loadScreenNotices() error:", throwable);
                // A failed request ends in the same hidden state as an empty result, and false is
                // reported.
                readAllWarnMsgTv.setVisibility(View.GONE);
                abnormalWarnListView.setVisibility(View.GONE);
                suggestMsgContainer.setVisibility(View.GONE);
                if (dataObservable != null) {
                    dataObservable.feedback(AbnormalWarnModule.this, false, "");
                }
                return true;
            }
        });
    }

    @Override
    public void firstInit(Context context) {
    }

    private AbnormalWarnListView abnormalWarnListView;
    private LinearLayout suggestMsgContainer;
    private TextView suggestMsg;
    private TextView readAllWarnMsgTv;
    // 全部属性数据
    private List<AbnormalWarnListView.ScreenNotice.Item> data;
    // 截取显示的数据
    private List<AbnormalWarnListView.ScreenNotice.Item> subData;
    // 是否展开
    private boolean isItemOpened = false;
    // 展开/收起按钮的文字与图标
    private String openText, closeText;
    private Drawable openDrawable, closeDrawable;

    public void setData(List<AbnormalWarnListView.ScreenNotice.Item> data) {
        this.data = data;
        // For example, 8 items give an open text with 8 in it, subData holds items 0 to 4, and the
        // list starts collapsed.
        if (data != null && data.size() > 5) {
            openText = getContext().getString(R.string.read_all_abnormal_warn_msg, data.size());
            readAllWarnMsgTv.setVisibility(View.VISIBLE);
            // Every new data set starts collapsed, whatever state the previous one was in.
            isItemOpened = false;
            // subList returns a view, not a copy, so it follows the current data list.
            subData = this.data.subList(0, 5);
            readAllWarnMsgTv();
        } else {
            // Five or fewer items are all shown, and the button is hidden.
            readAllWarnMsgTv.setVisibility(View.GONE);
            abnormalWarnListView.setItems(this.data);
        }
    }

    //展开-收起切换（只是进行数据源显示切换）
    private void readAllWarnMsgTv() {
        // When expanded, the full list is shown with the close text and icon. When collapsed, the
        // first five items are shown with the open text and icon.
        if (isItemOpened) {
            readAllWarnMsgTv.setText(closeText);
            readAllWarnMsgTv.setCompoundDrawables(null, null, closeDrawable, null);
            abnormalWarnListView.setItems(this.data);
        } else {
            readAllWarnMsgTv.setText(openText);
            readAllWarnMsgTv.setCompoundDrawables(null, null, openDrawable, null);
            abnormalWarnListView.setItems(subData);
        }
    }

}
