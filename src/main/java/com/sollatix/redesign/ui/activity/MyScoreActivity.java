/*
 * Shows the signed-in user's avatar, available score and a list of score change records under a
 * pull-to-refresh layout. findView wires the list to the shared scoreRecorders field and installs
 * mPtrDefaultHandler2, then schedules an automatic refresh. A refresh clears the list and fetches
 * from Integer.MAX_VALUE, while load-more fetches again using the recId of the last loaded record.
 * startWork loads the avatar and asks for the wallet, whose available score replaces the
 * placeholder 0.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.ScoreRecorder;
import com.sollatix.redesign.entity.Wallet;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.recycleview.LuckyRecycleView;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 */

public class MyScoreActivity extends BaseActivity {

    private TextView scoreTv;
    private LuckyRecycleView luckyRecycleView;

    private RoundedImageView mAvatarIv;
    private ScoreRecorderAdapter scoreRecorderAdapter;
    /**
     * Backing data for the adapter; the refresh handler clears it, getWalletRecorder appends to
     * it, and load-more reads its last element.
     */
    private List<ScoreRecorder> scoreRecorders = new ArrayList<>();
    private PtrClassicFrameLayout mPtrClassicFrameLayout;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public void findView() {

        setTopTitleColor(ContextCompat.getColor(this,R.color.one_level_color));
        setTopTitle(StringUtils.getString(R.string.my_score));

        mAvatarIv = (RoundedImageView) findViewById(R.id.riv_avatar);
        scoreTv = (TextView) findViewById(R.id.scoreTv);
        luckyRecycleView = (LuckyRecycleView) findViewById(R.id.luckyScoreListView);
        luckyRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is built over the same scoreRecorders list that the network callbacks fill.
        scoreRecorderAdapter = new ScoreRecorderAdapter(mContext,scoreRecorders);
        luckyRecycleView.setAdapter(scoreRecorderAdapter);

        mPtrClassicFrameLayout = (PtrClassicFrameLayout)findViewById(R.id.ptrClassicFrameLayout);
        mPtrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrClassicFrameLayout.setPtrHandler(mPtrDefaultHandler2);

        // The refresh is posted 10 ms later instead of called directly, so it runs after findView
        // returns; autoRefresh then calls onRefreshBegin, which loads the first page.
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout.autoRefresh(true);
            }
        },10L);


        // Shows 0 until the wallet request answers, so the text is never empty.
        setScore(0);
    }

    @Override
    public void startWork() {

        // Needs mAvatarIv and, through setScore, scoreTv, both assigned in findView, so this must
        // run after findView.
        Glide.with(this)
                .load(XUser.getLocalUser(this).getUserAvatar())
                .apply(GlideRequestOptions.AVATAR_OPTIONS)
                .into(mAvatarIv);

        //获取钱包
        RetrofitManger.getWallet(new HttpResObserver<Wallet>() {

            @Override
            public void onRequestResult(Wallet wallet) {
                // Replaces the placeholder 0 with the server value.
                setScore(wallet.getAvailableScore());
            }
            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                showToast(requestThrowable.message);
                // On failure the text falls back to 0 after the error toast.
                setScore(0);
                return true;
            }
        });

    }

    /**
     * Builds one spanned string, e.g. 120 becomes "120" at font size 36 followed by a space and
     * the localized score word; each call replaces the whole text.
     */
    private void setScore(long score){
        SpanUtils spanUtils = new SpanUtils(mContext);
        spanUtils.append(String.valueOf(score))
                .setFontSize(36,true)
                .append(" " + StringUtils.getString(R.string.score));
        scoreTv.setText(spanUtils.create());
    }


    /**
     * recId is passed to the server as given; callers send Integer.MAX_VALUE for a first page or
     * the last loaded record's recId for the next one.
     */
    private void getWalletRecorder(int recId){
        RetrofitManger.getWalletRecorder(recId, new HttpResObserver<List<ScoreRecorder>>() {
            @Override
            public void onRequestResult(List<ScoreRecorder> scoreRecorders) {
                // The callback parameter hides the field, so the field is reached through
                // MyScoreActivity.this; results are appended, never replacing what is there.
                MyScoreActivity.this.scoreRecorders.addAll(scoreRecorders);
                scoreRecorderAdapter.notifyDataChanged(false);
                // refreshComplete is called on success and on error alike, so the pull indicator
                // always stops after a request.
                mPtrClassicFrameLayout.refreshComplete();
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                showToast(requestThrowable.message);
                mPtrClassicFrameLayout.refreshComplete();
                return true;
            }
        });
    }

    /**
     * Binds each ScoreRecorder to one row of design_item_myscore_recorder_layout: a signed,
     * colored amount, the business text and the creation date.
     */
    private class ScoreRecorderAdapter extends LuckyRecyleAdapter<ScoreRecorder,LuckyViewHolder>{

        public ScoreRecorderAdapter(Context context, List<ScoreRecorder> datas) {
            super(context, datas);
        }

        @Override
        public LuckyViewHolder convertCreateViewHolder(View itemView, int viewType) {
            return new LuckyViewHolder(itemView);
        }

        @Override
        public void convertBindViewHolder(LuckyViewHolder holder, int position) {

            ScoreRecorder data = mDatas.get(position);
            SpanUtils spanUtils = new SpanUtils(mContext);

            // recTypeId 1 prefixes "+", 2 prefixes "-", any other value "?", each with its own
            // ARGB color; e.g. type 2 with amount 50 shows "-50".
            if(data.getRecTypeId() == 1){//累加
                spanUtils.append("+"+data.getAmount())
                         .setForegroundColor(0xFF4CD964);
            }else if(data.getRecTypeId() == 2){//扣减
                spanUtils.append("-"+data.getAmount())
                        .setForegroundColor(0xFFFE4F20);
            }else {//未知类型
                spanUtils.append("?"+data.getAmount())
                        .setForegroundColor(0xFF9F9F9F);
            }

            holder.setText(R.id.scoreChange,spanUtils.create());
            holder.setText(R.id.scoreBusiness,data.getRefBussiness());
            holder.setText(R.id.scoreDate,data.getCreateDate());

        }

        @Override
        public int getItemChildLayoutId(int viewType) {
            return R.layout.design_item_myscore_recorder_layout;
        }
    }

    /**
     * Drives both directions of the pull layout: pull-down starts over, pull-up continues from the
     * last record.
     */
    private final PtrDefaultHandler2 mPtrDefaultHandler2 = new PtrDefaultHandler2() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Clearing first and notifying the adapter makes a refresh replace the list instead of
            // appending to the old rows.
            scoreRecorders.clear();
            scoreRecorderAdapter.notifyDataChanged(false);
            getWalletRecorder(Integer.MAX_VALUE);
        }

        /**
         * 加载更多
         */
        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            if(scoreRecorders.size()>0){//上拉加载
                // Takes the recId of the last record in the list, e.g. records with ids 40, 39, 38
                // send 38.
                int id = scoreRecorders.get(scoreRecorders.size()-1).getRecId();
                getWalletRecorder(id);
            }else {//没有内容时从头加载
                // With nothing loaded yet there is no last id, so load-more behaves like a fresh
                // first page.
                getWalletRecorder(Integer.MAX_VALUE);
            }
        }
    };

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this,R.color.white);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_myscore_layout;
    }
}
