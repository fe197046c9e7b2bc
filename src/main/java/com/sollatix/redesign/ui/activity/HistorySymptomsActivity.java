/*
 * Server pages from RetrofitManger.loadHisUserEvent are merged into the single symptoms list that
 * the adapter renders, and each change to that list is followed by an adapter notify call. Paging
 * is keyed by the occur time of the last row, not by a page number. Rows are de-duplicated by
 * event id, so an overlapping page adds nothing twice. startWork depends on the views found in
 * findView and starts the first refresh itself. A delete goes from the dialog to the server
 * request, and only then out of the list.
 */
package com.sollatix.redesign.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.recycleview.LuckyAnimRecycleView;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.SymtomsEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.adapter.symptors.HisSymptomsAdapter;
import com.sollatix.redesign.ui.share.SymptomsShare;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * History of the symptoms the user recorded, newest first, ten per page: pull down reloads from
 * now, pull up loads the page before the last row. A row can be shared as an ECG picture around
 * the symptom (SymptomsShare), and deleted from its overflow part (swipe left) after a
 * confirmation.
 */
public class HistorySymptomsActivity extends BaseActivity {

    private static final String TAG = "HistorySymptomsActivity";

    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    private LuckyAnimRecycleView luckyDataListView;
    private HisSymptomsAdapter mAdapter;
    private SymptomsShare mSymptomsShare;

    /**
     * The adapter holds this same list instance.
     */
    private final List<SymtomsEntity> symptoms = new ArrayList<>();

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_historysymptoms_layout;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void findView() {
        setTopTitle(StringUtils.getString(R.string.history_sympyoms));
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
        // Keys the pull header's last-update time to this activity.
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        // The handler is a field declared further down, but field initializers run at
        // construction, before findView, so it is already set here.
        mPtrClassicFrameLayout.setPtrHandler(mPtrDefaultHandler2);
        luckyDataListView = (LuckyAnimRecycleView) findViewById(R.id.luckyDataListView);
    }

    @Override
    public void startWork() {
        mSymptomsShare = new SymptomsShare(this);
        luckyDataListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list object that load and delete modify, so those methods only
        // need notify calls and never hand over a new list.
        mAdapter = new HisSymptomsAdapter(this, symptoms);
        mAdapter.setOnShareClickListener(new HisSymptomsAdapter.OnShareClickListener() {
            @Override
            public void onShareClick(int position) {
                // Guards against a stale position, such as a click arriving after a refresh has
                // cleared or shortened the list.
                if (position >= 0 && position < symptoms.size()) {
                    mSymptomsShare.startShare(symptoms.get(position));
                }
            }
        });
        luckyDataListView.setAdapter(mAdapter);
        // The overflow part of each row (the delete button) gets its click when the row is
        // attached; the row's position is read at click time, so recycled rows stay right.
        luckyDataListView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                View overflow = findOverflow(view);
                // Rows without the two-part layout have no overflow part and get no delete click.
                if (overflow != null) {
                    overflow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = luckyDataListView.getChildAdapterPosition(view);
                            // NO_POSITION is returned while a row is being removed, or after the
                            // data changed but before the next layout. Such clicks are ignored.
                            if (position != RecyclerView.NO_POSITION) {
                                confirmDelete(position);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // Posted so that autoRefresh runs on a later pass of the main loop, after this setup has
        // finished. The refresh it starts calls onRefreshBegin, which makes the first load.
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout.autoRefresh(true);
            }
        }, 10);
    }

    /**
     * A row with an overflow part is a container whose single child holds the content first and
     * the overflow second.
     */
    private static View findOverflow(View row) {
        // If the root has exactly one child, and that child holds exactly two children, the second
        // one is returned. Any other shape, including a row that is not a ViewGroup, returns null.
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 1) {
            View inner = ((ViewGroup) row).getChildAt(0);
            if (inner instanceof ViewGroup && ((ViewGroup) inner).getChildCount() == 2) {
                return ((ViewGroup) inner).getChildAt(1);
            }
        }
        return null;
    }

    private final PtrDefaultHandler2 mPtrDefaultHandler2 = new PtrDefaultHandler2() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh starts from the current time, so the newest events come back first and
            // replace the list.
            load(System.currentTimeMillis(), true);
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            // With nothing loaded there is no last row to page from, so load-more behaves like a
            // refresh.
            if (symptoms.isEmpty()) {
                load(System.currentTimeMillis(), true);
            } else {
                // Pages back from the last row's occur time. Any event the server returns again is
                // dropped by contains().
                load(startValueOf(symptoms.get(symptoms.size() - 1)), false);
            }
        }
    };

    /**
     * Sort value of the next page: the occur time (ms) of the last row shown.
     */
    private static long startValueOf(SymtomsEntity last) {
        Date date = FFDateUtils.StringToDate(last.getOccurTime(), "yyyy-MM-dd HH:mm:ss");
        // If parsing yields null, paging falls back to now, which fetches the newest page again.
        // contains() then keeps the repeated rows out.
        return date == null ? System.currentTimeMillis() : date.getTime();
    }

    private void load(long startValue, final boolean refresh) {
        RetrofitManger.loadHisUserEvent(startValue, new HttpResObserver<List<SymtomsEntity>>() {
            @Override
            public void onRequestResult(List<SymtomsEntity> result) {
                if (refresh) {
                    // The list is cleared in the callback rather than before the request. Old rows
                    // stay visible until the new page arrives, and they remain if the request
                    // fails.
                    symptoms.clear();
                }
                if (result != null) {
                    for (SymtomsEntity entity : result) {
                        // This is a linear scan for each entity, so merging a page costs page size
                        // times list size comparisons.
                        if (!contains(entity)) {
                            symptoms.add(entity);
                        }
                    }
                }
                mAdapter.notifyDataChanged();
                // Runs even when nothing was added, so the header or footer animation stops after
                // every successful response.
                mPtrClassicFrameLayout.refreshComplete();
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable ex) {
                Logger.e(TAG, ex);
                // A failure also ends the refresh, otherwise the pull indicator would stay in its
                // loading state. The list is left as it was.
                mPtrClassicFrameLayout.refreshComplete();
                showToast(ex.message);
                return true;
            }
        });
    }

    private boolean contains(SymtomsEntity entity) {
        for (SymtomsEntity s : symptoms) {
            // Two entities count as the same event when their event ids match; no other field is
            // compared.
            if (s.getEventId() == entity.getEventId()) {
                return true;
            }
        }
        return false;
    }

    private void confirmDelete(final int position) {
        new PromptDialog.Builder()
                .setContext(this)
                .setTitleStr(StringUtils.getString(R.string.delete))
                .setPromptInfoText(StringUtils.getString(R.string.deleted_no_recover))
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        delete(position);
                    }
                })
                .create().show();
    }

    /**
     * The row leaves the list only after the server confirms (callResult 1).
     */
    private void delete(int position) {
        // The position was taken when the dialog opened. If the list shrank meanwhile, for example
        // after a refresh, an out-of-range position does nothing.
        if (position < 0 || position >= symptoms.size()) {
            return;
        }
        // The entity, not the index, is kept for the callback, because rows can move before the
        // server answers.
        final SymtomsEntity entity = symptoms.get(position);
        RetrofitManger.deleteHisUserEvent(entity.getEventId(), new HttpResObserver<NetResponse>(this, true) {
            @Override
            public void onRequestResult(NetResponse result) {
                if (result != null && result.getCallResult() == 1) {
                    // The row is found again with indexOf when the response arrives. -1 means it
                    // already left the list, for example because a refresh replaced it, and then
                    // only the toast is shown.
                    int index = symptoms.indexOf(entity);
                    if (index >= 0) {
                        symptoms.remove(index);
                        mAdapter.notifyItemRemoved(index);
                        // Rebinds the rows that moved up. Example: removing index 2 of 5 leaves 4
                        // rows, so the range is (2, 2), which covers indices 2 and 3.
                        mAdapter.notifyItemRangeChanged(index, symptoms.size() - index);
                    }
                    showToast(StringUtils.getString(R.string.deleted));
                } else {
                    showToast(StringUtils.getString(R.string.request_error));
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable ex) {
                Logger.e(TAG, ex);
                showToast(ex.message);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The share helper exists only once startWork has run. It is told to cancel its task
        // before the screen goes away.
        if (mSymptomsShare != null) {
            mSymptomsShare.cancelTask();
        }
        super.onDestroy();
    }
}
