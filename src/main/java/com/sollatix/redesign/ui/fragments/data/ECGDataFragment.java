/*
 * Shows the ECG data page for the current user and bound family members. A title strip picks a
 * member, and the calendar view loads that member's data and reports back through the DataCallback
 * methods. The fragment then shows an empty or error placeholder, or one of two chart views.
 * Choosing a member goes through switchKin, which resets the page to the empty placeholder when
 * the member changes, stores the choice through XUser and notifies the calendar. Each time the
 * page becomes visible the member list is fetched again and the earlier choice is restored by user
 * id.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.fragments.HostCalledByFragmentListener;
import com.sollatix.redesign.widget.indictor.FixClipPagerTitleView;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 数据界面
 * <p>
 * 1.支持ecg数据切换。
 */
public class ECGDataFragment extends AbsFragment implements CalendarModul.DataCallback, CustomAdapt {
    private static final String TAG = "ECGDataFragment";

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions; this
        // runs once, when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    //导航
    private FragmentContainerHelper fragmentContainerHelper = new FragmentContainerHelper();

    /**
     * Chart view for new-format data; it is visible and registered with calendarModul only after
     * onDataVersion reports new data.
     */
    private ModulCompat modulCompat;
    /**
     * Chart view for old-format data, the counterpart of modulCompat; after mark runs, only one of
     * the two is visible.
     */
    private OldShowModul oldShowModul;
    private CalendarModul calendarModul;

    private NestedScrollView scrollContainer;//滚动容器
    private MagicIndicator kinIndicator;//成员切换
    private KinIndictorAdapter kinIndictorAdapter;
    /**
     * Shared by reference with kinIndictorAdapter, so it is changed in place and followed by
     * notifyDataSetChanged; index 0 holds the current user whenever XUser returns one.
     */
    private List<KinBindInfo> kinBindInfos = new ArrayList<>();

    /**
     * Placeholder shown in place of both chart views when the month is empty or loading fails;
     * tryAgain is visible only in the failure case.
     */
    private View emptyLayout;//加载数据,加载异常
    private ImageView imgHolder;
    private TextView textHolder, tryAgain;

    /**
     * Set by setLastEventInfoDate and kept until the next onUIVisible passes it to the calendar
     * and clears it.
     */
    private String lastEventInfoDate;//日历跳转到该日期。
    private int preSelectedKinPosition = 0;
    /**
     * Outlives list reloads so the same user id can be selected again, and switchKin compares
     * against it to tell a real member change.
     */
    private KinBindInfo preSelectedKinBindInfo;

    /**
     * May arrive before onbind; it is then handed to modulCompat once the view exists.
     */
    private HostCalledByFragmentListener hostCalledByFragmentListener;

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_data_layout;
    }

    @Override
    public void onbind(final View mContentView) {
        scrollContainer = mContentView.findViewById(R.id.scrollContainer);

        kinIndicator = mContentView.findViewById(R.id.kinIndicator);

        emptyLayout = mContentView.findViewById(R.id.datacard_empty_layout);
        imgHolder = mContentView.findViewById(R.id.imgHolder);
        textHolder = mContentView.findViewById(R.id.textHolder);
        tryAgain = mContentView.findViewById(R.id.tryAgain);//加载失败

        calendarModul = mContentView.findViewById(R.id.calendarModul);
        // The callback is set before anything can select a member, so the first load already
        // reports back here.
        calendarModul.setDataCallback(this);

        //chart
        oldShowModul = mContentView.findViewById(R.id.oldShowModul);

        modulCompat = mContentView.findViewById(R.id.modulCompat);
        modulCompat.setAttachedFragment(this, mActivity);
        // Covers the case where the listener was set before the view was bound.
        if (hostCalledByFragmentListener != null) {
            modulCompat.setHostCalledByFragmentListener(hostCalledByFragmentListener);
        }

        //indicator
        fragmentContainerHelper.setDuration(200);
        // Must run after all views are found, because it selects the first member at once, and
        // switchKin touches the placeholder views, both chart views and calendarModul.
        initKinIndicator();
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onMonthEmpty(boolean empty) {
        // A false value changes nothing; the layout switches back only when onDataVersion or a
        // load error follows.
        if (empty) {
            emptyLayout.setVisibility(View.VISIBLE);
            tryAgain.setVisibility(View.INVISIBLE);
            modulCompat.setVisibility(View.GONE);
            oldShowModul.setVisibility(View.GONE);
            imgHolder.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.icon_data_pager_empty));
            textHolder.setText(StringUtils.getString(R.string.data_pager_selected_placeholder_text));
        }
    }

    @Override
    public void onDataVersion(boolean isOld, Date date) {
        // Data exists, so the placeholder is hidden and mark picks the chart view for the data
        // format; the date argument is not used here.
        emptyLayout.setVisibility(View.GONE);
        tryAgain.setVisibility(View.INVISIBLE);
        mark(isOld);
    }

    @Override
    public void onDataLoadError(String msg) {
        emptyLayout.setVisibility(View.VISIBLE);
        modulCompat.setVisibility(View.GONE);
        oldShowModul.setVisibility(View.GONE);
        imgHolder.setImageDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.icon_data_pager_load_error));
        textHolder.setText(msg);
        tryAgain.setVisibility(View.VISIBLE);
        // The listener is set again on each error, and a click asks the calendar to load again.
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarModul.tryLoadAgain();//尝试再次加载
            }
        });
    }

    @Override
    public void unbind() {
    }

    /**
     * Swaps which chart view is visible and which one observes calendarModul. The chosen view is
     * registered and given the calendar as its observable, while the other is unregistered so it
     * gets no updates while hidden.
     */
    private void mark(boolean isOld) {
        if (isOld) {
            oldShowModul.setVisibility(View.VISIBLE);
            modulCompat.setVisibility(View.GONE);
            //是旧的数据
            calendarModul.registerObserver(oldShowModul);
            oldShowModul.setObservable(calendarModul);
            calendarModul.unRegisterObserver(modulCompat);
        } else {
            modulCompat.setVisibility(View.VISIBLE);
            oldShowModul.setVisibility(View.GONE);
            //是新的数据
            calendarModul.registerObserver(modulCompat);
            modulCompat.setObservable(calendarModul);
            calendarModul.unRegisterObserver(oldShowModul);
        }
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        // A pending jump date is applied once and then cleared, so later visibility changes don't
        // repeat it.
        if (!TextUtils.isEmpty(lastEventInfoDate)) {
            calendarModul.setLastEventInfoDate(lastEventInfoDate);
            lastEventInfoDate = null;
        }
        modulCompat.setVisible(true);
        calendarModul.setOnVisible(true);
        // The member list is refreshed on every show, so newly bound members appear; the result
        // handler restores the selection by user id.
        loadFrActiveUsers();
    }

    @Override
    public void onUIInVisivle() {
        super.onUIInVisivle();
        // Tells the chart view and the calendar that the page is hidden, mirroring onUIVisible.
        modulCompat.setVisible(false);
        calendarModul.setOnVisible(false);
    }

    /**
     * Jumps to an event date. It selects the first member (the current user when present), stores
     * the date for the next onUIVisible, and scrolls back to the top if the view is already bound.
     */
    public void setLastEventInfoDate(String lastEventInfoDate) {
        if (kinBindInfos.size() != 0) {
            switchKin(0, kinBindInfos.get(0));
        }
        this.lastEventInfoDate = lastEventInfoDate;
        if (scrollContainer != null) {
            scrollContainer.smoothScrollTo(0, 0);
        }
    }

    public void setHostCalledByFragmentListener(HostCalledByFragmentListener listener) {
        this.hostCalledByFragmentListener = listener;
        if (modulCompat != null) {
            modulCompat.setHostCalledByFragmentListener(listener);
        }
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    private void loadFrActiveUsers() {
        // An empty result leaves the current list and selection untouched, and errors are only
        // logged.
        RetrofitManger.getFrActiveUsers(new HttpResObserver<List<KinBindInfo>>() {
            @Override
            public void onRequestResult(List<KinBindInfo> result) {
                Logger.d(TAG, "[ECG数据详情]loadFrActiveUsers() called:result = " + (result.size() + "") +
                        ",preSelectedKinPosition = " + (preSelectedKinPosition + "") + "," + String.valueOf(preSelectedKinBindInfo));
                if (result.size() > 0) {
                    // Rebuilds the list from scratch, with the current user first and then the
                    // fetched members, so indexes match the title strip after the notify.
                    addSelf();
                    kinBindInfos.addAll(result);
                    kinIndictorAdapter.notifyDataSetChanged();

                    //选中上次选中的
                    int selectedPosition = 0;
                    // The earlier choice is found by frUserId because positions shift when the
                    // list changes. With no match or no earlier choice, index 0 is used; for
                    // example, an earlier member now at index 2 gives switchKin(2, ...).
                    if (preSelectedKinBindInfo != null) {
                        final int LEN = kinBindInfos.size();
                        for (int i = 0; i < LEN; i++) {
                            if (kinBindInfos.get(i).getFrUserId() == preSelectedKinBindInfo.getFrUserId()) {
                                selectedPosition = i;
                                break;
                            }
                        }
                    }
                    preSelectedKinPosition = selectedPosition;
                    KinBindInfo selectedKinBindInfo = kinBindInfos.get(preSelectedKinPosition);
                    switchKin(preSelectedKinPosition, selectedKinBindInfo);
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "[ECG数据详情]loadFrActiveUsers() error:", throwable);
                return true;
            }
        }, "1");
    }

    /**
     * Clears the list and puts the current user first; if XUser returns null the list stays empty.
     */
    private void addSelf() {
        kinBindInfos.clear();
        KinBindInfo selfInfo = XUser.toKinBindInfo(mActivity);
        if (null != selfInfo)
            kinBindInfos.add(selfInfo);
    }

    private void switchKin(int position, KinBindInfo kinBindInfo) {
        Logger.d(TAG, "[ECG数据详情]position = " + (position + "") + "," + kinBindInfo.toString());
        preSelectedKinPosition = position;
        // Only a different user id resets the view to the empty placeholder. Selecting the same
        // member again keeps the shown chart, but the calendar is still notified.
        if (preSelectedKinBindInfo == null
                || preSelectedKinBindInfo.getFrUserId() != kinBindInfo.getFrUserId()) {//不是同一个kin
            onMonthEmpty(true);
        }
        preSelectedKinBindInfo = kinBindInfo;
        // Moves the title strip to the chosen position with animation, using the 200 ms duration
        // set in onbind.
        fragmentContainerHelper.handlePageSelected(position, true);
        XUser.setCurrentSelectedKin(preSelectedKinBindInfo);
        calendarModul.onKinSwitched();
    }

    /**
     * Builds the member title strip. The adapter reads the shared kinBindInfos list, skim-over is
     * on, adjust mode is off, and half the screen width is added as padding on each side.
     */
    private void initKinIndicator() {
        addSelf();
        kinIndictorAdapter = new KinIndictorAdapter(kinBindInfos, new KinIndictorAdapter.KinSelectedCallback() {
            @Override
            public void onKinSelected(int position, KinBindInfo kinBindInfo) {
                Logger.d(TAG, "[ECG数据详情]position = " + position + "");
                switchKin(position, kinBindInfo);
            }
        });
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setSkimOver(true);
        commonNavigator.setAdjustMode(false);
        int pad = UIUtil.getScreenWidth(mActivity) / 2;
        commonNavigator.setRightPadding(pad);
        commonNavigator.setLeftPadding(pad);
        commonNavigator.setAdapter(kinIndictorAdapter);
        kinIndicator.setNavigator(commonNavigator);
        fragmentContainerHelper.attachMagicIndicator(kinIndicator);
        //第一个选中
        if (kinBindInfos.size() > 0) {
            kinIndictorAdapter.selectedCallback.onKinSelected(0, kinBindInfos.get(0));
        }
    }

    /**
     * Title strip adapter over the shared member list; each title shows getDes() and reports taps
     * through the callback with its own index.
     */
    private static final class KinIndictorAdapter extends CommonNavigatorAdapter {
        private List<KinBindInfo> infos;
        private KinSelectedCallback selectedCallback;

        KinIndictorAdapter(List<KinBindInfo> infos, KinSelectedCallback selectedCallback) {
            this.infos = infos;
            this.selectedCallback = selectedCallback;
        }

        @Override
        public int getCount() {
            return infos == null ? 0 : infos.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            FixClipPagerTitleView clipPagerTitleView = new FixClipPagerTitleView(context);
            clipPagerTitleView.setText(infos.get(index).getDes());
            // Unselected titles use a semi-transparent white, and the clip colour paints the
            // selected text solid white.
            clipPagerTitleView.setTextColor(Color.parseColor("#60FFFFFF"));
            clipPagerTitleView.setClipColor(Color.WHITE);
            clipPagerTitleView.setSelectedTextSize(UIUtil.dip2px(context, 16));
            clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedCallback != null) {
                        selectedCallback.onKinSelected(index, infos.get(index));
                    }
                }
            });
            return clipPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Returning null means no indicator is drawn under the titles.
            return null;
        }

        public interface KinSelectedCallback {
            void onKinSelected(int position, KinBindInfo kinBindInfo);
        }
    }

}
