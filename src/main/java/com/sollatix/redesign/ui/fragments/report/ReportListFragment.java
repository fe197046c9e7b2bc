/*
 * Abstract report list in which each subclass picks an order type. The fragment loads that type's
 * analysis orders into a swipe-to-refresh list with paged loading, and each row can download a
 * PDF, open it, or show a conclusion dialog. initData replaces the list from the top and is
 * guarded by a loading flag, so overlapping triggers (bind, visibility, swipe, network retry) send
 * only one request. loadMoreData appends pages keyed by the last report id. The PDF presenter
 * reports back through the PdfReportPrepareView callbacks, which drive a lazily created progress
 * dialog and open the viewer when preparation ends.
 */
package com.sollatix.redesign.ui.fragments.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.cylatro.foolishframework.widgets.progressbar.PercentProgressDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.pdfReport.PdfReportContract;
import com.sollatix.demo.contract.pdfReport.PdfReportPreparePresentImpl;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.RecycleViewDivider;
import com.sollatix.demo.ui.activity.PdfReportActivity;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.AnalysisOrderEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.adapter.AnalysisOrderListAdapter;
import com.sollatix.redesign.widget.ConclusionDialog;
import com.obdero.extern.network.NetworkUtil;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 这个适用所有的报告列表
 */

public abstract class ReportListFragment extends AbsFragment implements
        PdfReportContract.PdfReportPrepareView, BaseQuickAdapter.OnItemChildClickListener {
    public static final String TAG = "ReportListFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mReportRecyclerView;
    private AnalysisOrderListAdapter mAnalysisOrderAdapter;

    private PdfReportContract.PdfReportPreparePresnter mPdfPreparePresenter;
    private PercentProgressDialog mDownloadProgressDialog;
    /**
     * Paging cursor: the repId of the last loaded item, sent as the start point of the next
     * loadMoreData request.
     */
    private long mLastRepId;
    /**
     * repId of the first item of the latest full load, updated only when that id is positive.
     */
    private long mFirstRepId;

    /**
     * True while an initData request is in flight. It is read and written only inside loadingLock,
     * so initData's check and set act as one step.
     */
    private Boolean loading = false;
    private final Object loadingLock = new Object();

    @Override
    public void onbind(View variableView) {

        mSwipeRefreshLayout = variableView.findViewById(R.id.swipeLayout);

        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads from the top. If a load is already running, initData drops this
                // call, and the running request's callback clears the spinner.
                initData();
            }
        });

        // Created before any row can be clicked, because onItemChildClick and the dialog's cancel
        // button both go through this presenter.
        mPdfPreparePresenter = new PdfReportPreparePresentImpl(this);
        mReportRecyclerView = variableView.findViewById(R.id.recyclerview_report);
        //这里直接创建一个空列表传进去，保证设置setNewData和addData时不出错
        mAnalysisOrderAdapter = new AnalysisOrderListAdapter(R.layout.layout_analysis_order_list_item, new ArrayList<>());
        mReportRecyclerView.setAdapter(mAnalysisOrderAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(AppContext.mAppContext, LinearLayoutManager.VERTICAL, false);
        mReportRecyclerView.setLayoutManager(manager);
        mReportRecyclerView.addItemDecoration(new RecycleViewDivider(AppContext.mAppContext, LinearLayoutManager.VERTICAL, R.drawable.divider));
        mAnalysisOrderAdapter.setOnItemChildClickListener(this);
        // Reaching the end of the list calls loadMoreData, which appends the page after
        // mLastRepId.
        mAnalysisOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        });
        mAnalysisOrderAdapter.bindToRecyclerView(mReportRecyclerView);
        // Keeps the load-more footer from triggering while the items do not yet fill the screen.
        mAnalysisOrderAdapter.disableLoadMoreIfNotFullPage();

        mAnalysisOrderAdapter.setEmptyView(R.layout.layout_empty_report_list);
        // Both views are looked up in the empty layout just set, so setEmptyView must stay before
        // these lines.
        TextView emptyText = (TextView) mAnalysisOrderAdapter.getEmptyView().findViewById(R.id.tv_add_report);
        TextView emptyDes = (TextView) mAnalysisOrderAdapter.getEmptyView().findViewById(R.id.empty_content_des_tv);
        // Only order type "1" offers the add-report action from the empty list. Any other type
        // just says there are no reports and hides the button.
        if (orderType().equals("1")) {
            emptyDes.setText(R.string.click_to_add_report);
            emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExamplePdfReportUtils.toAddReport(getActivity());
                }
            });
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyDes.setText(R.string.current_report_zero);
            emptyText.setVisibility(View.GONE);
        }
        // First load on bind. onUIVisible also calls initData, and the loading flag discards
        // whichever call comes second while the first is pending.
        initData();
    }

    @Override
    public void onMoreWork() {
        super.onMoreWork();
        // Retries only when the list is empty, so a filled list is never reloaded here. The
        // network check is asynchronous, and initData runs from its callback only when the answer
        // is true.
        if (isDateEmpty()) {
            NetworkUtil.isNetworkAvailable(
                    AppContext.mAppContext,
                    "health-service.example",
                    b -> {
                        if (b) {
                            initData();
                        }
                    }
            );
        }
    }

    /**
     * Returns false while the adapter or its data is null, so onMoreWork does nothing before
     * onbind has run.
     */
    private boolean isDateEmpty() {
        return mAnalysisOrderAdapter != null
                && mAnalysisOrderAdapter.getData() != null
                && mAnalysisOrderAdapter.getData().isEmpty();
    }

    /**
     * Time of the last applied progress update. It starts at object creation and is compared
     * against by the 100 ms throttle in onPdfDownloadProgress.
     */
    long lastTime = System.currentTimeMillis();

    /**
     * 请求新的报告
     */
    public void initData() {
        // Check-and-set under the lock: a second caller returns at once instead of queuing a
        // duplicate request.
        synchronized (loadingLock) {
            Logger.v(TAG, "initData() called:loading = " + loading);
            if (loading) {
                return;
            }
            loading = true;
        }
        // The literal 2147483647 equals Integer.MAX_VALUE and fills the argument slot where
        // loadMoreData passes mLastRepId.
        RetrofitManger.loadAnalysisOrders("2147483647", orderType(), new HttpResObserver<List<AnalysisOrderEntity>>() {
            @Override
            public void onRequestResult(List<AnalysisOrderEntity> orderEntity) {
                Logger.v(TAG, "[报告]initData()called: orderEntity.size=" + orderEntity.size());
                mSwipeRefreshLayout.setRefreshing(false);
                // An empty response leaves the current list and both ids untouched.
                if (!orderEntity.isEmpty()) {
                    long repId = orderEntity.get(0).getRepId();
                    if (repId > 0) {
                        mFirstRepId = repId;
                    }
                    repId = orderEntity.get(orderEntity.size() - 1).getRepId();
                    // If the adapter already contains every returned item (by equals), the list,
                    // mLastRepId and the scroll position are all kept. Otherwise the whole list is
                    // replaced. Example: the adapter holds ids 30, 29, 28 and the response is 30,
                    // 29, so nothing changes. If the response is 31, 30, 29, the list is replaced,
                    // mLastRepId becomes 29 and the view scrolls to the top.
                    if (!mAnalysisOrderAdapter.getData().containsAll(orderEntity)) {
                        if (repId > 0) {
                            mLastRepId = repId;
                        }
                        mAnalysisOrderAdapter.setNewData(orderEntity);
                        mReportRecyclerView.scrollToPosition(0);
                    }
                }
                // The flag is released on both success and error, so a later swipe or visibility
                // change can load again.
                synchronized (loadingLock) {
                    loading = false;
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, throwable);
                //网络错误
                mSwipeRefreshLayout.setRefreshing(false);
                mAnalysisOrderAdapter.loadMoreFail();
                synchronized (loadingLock) {
                    loading = false;
                }
                return true;
            }
        });
    }

    /**
     * 加载后面的报告
     */
    public void loadMoreData() {
        if (mLastRepId < 0) {
            return;
        }
        Logger.v(TAG, "loadMoreData() called: mCurrentRepId = " + mLastRepId);
        // Requests the items after the cursor. Example: with mLastRepId 95 the id sent is "95",
        // and a page whose last repId is 80 moves the cursor to 80 for the next call.
        RetrofitManger.loadAnalysisOrders(mLastRepId + "", orderType(), new HttpResObserver<List<AnalysisOrderEntity>>() {
            @Override
            public void onRequestResult(List<AnalysisOrderEntity> orderEntity) {
                Logger.v(TAG, "[报告]loadMoreData() called:orderEntity.size=" + orderEntity.size());
                mSwipeRefreshLayout.setRefreshing(false);
                if (!orderEntity.isEmpty()) {
                    long repId = orderEntity.get(orderEntity.size() - 1).getRepId();
                    if (repId > 0) {
                        mLastRepId = repId;
                    }
                    // addData appends to the adapter's list. The explicit notify then rebinds
                    // every row before loadMoreComplete resets the footer.
                    mAnalysisOrderAdapter.addData(orderEntity);
                    mAnalysisOrderAdapter.notifyDataSetChanged();
                    mAnalysisOrderAdapter.loadMoreComplete();
                } else {
                    // An empty page is the end signal: loadMoreEnd shows the end footer and stops
                    // further load-more requests.
                    mAnalysisOrderAdapter.loadMoreEnd();
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, throwable);
                mSwipeRefreshLayout.setRefreshing(false);
                mAnalysisOrderAdapter.loadMoreFail();
                return true;
            }
        });
    }

    /**
     * Order type sent with every request. onbind also compares it against "1" to choose the empty
     * view.
     */
    public abstract String orderType();

    @Override
    public void onLoad() {
    }

    //=====================implement class ==================================

    @Override
    public void onPdfDownloadBegin() {
        Logger.d(TAG, "onPdfDownloadBegin thread=" + Thread.currentThread());
        // Each download reopens the same dialog with its progress reset to 0.
        showProgress();
    }

    @Override
    public void onPdfDownloadProgress(long all, long now) {
        long time = System.currentTimeMillis();
        // Throttles UI updates by dropping any progress call within 100 ms of the last applied
        // one. Example: now 512 of all 2048 gives (float) 512 / 2048 * 100 = 25.0, so 25 is shown.
        if (time - lastTime > 100) {
            int progress = (int) ((float) now / all * 100);
            updateProgress(progress);
            lastTime = time;
        }
    }

    @Override
    public void onPdfDownloadComplete() {
        Log.d(TAG, "onPdfDownloadComplete thread=" + Thread.currentThread());
        dismissProgress();
    }

    @Override
    public void onPdfPrepareComplete(ReportEntity reportEntity) {
        Log.d(TAG, "onPdfPrepareComplete reportEntity=" + reportEntity);
        // The dialog closes before the viewer starts. The adapter then notifies every row so each
        // rebinds from its data.
        dismissProgress();
        viewPdfReport(reportEntity);
        mAnalysisOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPdfStatus(int status, ReportEntity reportEntity) {

    }

    @Override
    public void onPdfPrepareError(String error) {
        Logger.d(TAG, "onPdfPrepareError thread=" + Thread.currentThread());
        // The presenter's error text is shown to the user as-is before the dialog closes.
        showToast(error);
        dismissProgress();
    }

    private void showProgress() {
        // The dialog and its cancel button are built once and reused for every later download.
        if (mDownloadProgressDialog == null) {
            mDownloadProgressDialog = new PercentProgressDialog(mActivity);
            mDownloadProgressDialog.setBtnClickLinstener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling stops the presenter's download first, then tells the user and
                    // closes the dialog.
                    mPdfPreparePresenter.cancelDownloadPdf();
                    ReportListFragment.this.showToast(getString(R.string.canceled));
                    dismissProgress();
                }
            });
            String cancelDownload = mActivity.getResources().getText(R.string.cancel_download).toString();
            mDownloadProgressDialog.setBtnText(cancelDownload);
        }
        mDownloadProgressDialog.setProgress(0);
        mDownloadProgressDialog.show();
    }

    private void dismissProgress() {
        // Does nothing if no download has ever created the dialog.
        if (mDownloadProgressDialog == null) {
            return;
        }
        if (mDownloadProgressDialog.isShowing()) {
            mDownloadProgressDialog.cancel();
        }
        // Progress is reset even when the dialog was not showing, so the next show starts from 0.
        mDownloadProgressDialog.setProgress(0);
    }

    private void updateProgress(int progress) {
        if (mDownloadProgressDialog == null) {
            return;
        }
        int finalProgress = progress;
        // A detached fragment has no activity; in that case the update is skipped instead of
        // posted.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the update at once on the UI thread or posts it there from any other
        // thread, so progress callbacks can arrive off the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownloadProgressDialog.setProgress(finalProgress);
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // All three row actions wait for storage permission; if it is denied, the click does
        // nothing.
        ZXPermission.storagePermission(mActivity, new ZXPermission.OnPermissionCallback() {
            @Override
            public void onGranted(boolean b) {
                Object object = adapter.getData().get(position);
                if (object == null) {
                    Logger.e(TAG, "onItemChildClick item==null, position=" + position);
                    return;
                }
                ReportEntity reportEntity = null;
                // A row may hold either a ReportEntity or an AnalysisOrderEntity, and the latter
                // is wrapped in a new ReportEntity. Any other type leaves reportEntity null.
                if (object instanceof ReportEntity) {
                    reportEntity = (ReportEntity) object;
                } else if (object instanceof AnalysisOrderEntity) {
                    AnalysisOrderEntity orderEntity = (AnalysisOrderEntity) object;
                    reportEntity = new ReportEntity(orderEntity);
                }
                if (view.getId() == R.id.tv_download_btn) {
                    Logger.v(TAG, "[报告]onItemClickClick 下载报告 position=" + position + " ,report=" + adapter.getData().get(position));
                    // Starts preparation. Progress and the outcome come back through
                    // onPdfDownloadBegin, onPdfDownloadProgress, onPdfDownloadComplete, then
                    // onPdfPrepareComplete or onPdfPrepareError.
                    mPdfPreparePresenter.preparePdf(reportEntity);
                } else if (view.getId() == R.id.tv_view_report_btn) {
                    Logger.v(TAG, "[报告]onItemClickClick 查看报告 position=" + position + " ,report=" + adapter.getData().get(position));
                    viewPdfReport(reportEntity);
                } else if (view.getId() == R.id.tv_view_conclusion_btn) {
                    // The conclusion dialog takes the row directly as an AnalysisOrderEntity
                    // rather than the converted reportEntity.
                    AnalysisOrderEntity oEntity = (AnalysisOrderEntity) adapter.getData().get(position);
                    ConclusionDialog dialog = new ConclusionDialog(mActivity, oEntity);
                    dialog.show();
                }
            }

            @Override
            public void onDenied(boolean b) {
            }
        });

    }

    private void viewPdfReport(ReportEntity reportEntity) {
        Intent it = new Intent(getActivity(), PdfReportActivity.class);
        // The viewer receives a one-element list under "report". The cast holds because the list
        // is created as an ArrayList.
        List<ReportEntity> reportEntities = new ArrayList<>();
        reportEntities.add(reportEntity);
        it.putParcelableArrayListExtra("report", (ArrayList<? extends Parcelable>) reportEntities);
        mActivity.startActivity(it);
    }

    @Override
    public void unbind() { }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        Logger.v(TAG, "[Seeker]onUIVisible() called:orderType = " + orderType());
        // Reloads every time the page becomes visible. The loading flag absorbs this call when
        // onbind's request is still pending.
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_reportslist_layout;
    }
}
