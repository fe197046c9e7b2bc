/*
 * Lists frequently asked questions whose answers expand and collapse on tap, with a feedback
 * action in the toolbar that opens FeedbackActivity. startWork builds nine question-and-answer
 * pairs from string resources and binds them through the nested FAQAdapter. It also registers the
 * activity as the item click listener. Each FAQVo carries its own expanded flag: onItemClick flips
 * it and asks the adapter to rebind that row, and convert shows or hides the answer from the flag.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    public static final String TAG = FAQActivity.class.getSimpleName();

    private RecyclerView mFAQRecyclerView;
    private FAQAdapter mFAQAdapter;
    /**
     * Backing list for the rows. initFAQData replaces it, and onItemClick indexes it by the
     * clicked position, so it must be the list the adapter was built with.
     */
    private List<FAQVo> mFAQData = new ArrayList<>();

    @Override protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override public void findView() {
        setTopTitle(getString(R.string.help));
        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
        // Text action on the toolbar that opens the feedback screen.
        setOverflow(getString(R.string.feedback), ContextCompat.getColor(this, R.color.btn_normal_color), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        startActivity(new Intent(mContext, FeedbackActivity.class));
                    }
                }
        );
        mFAQRecyclerView = (RecyclerView) findViewById(R.id.rv_faq);
    }

    @Override public void startWork() {
        // initFAQData must run before the adapter is created, since the adapter receives mFAQData
        // as it stands at that moment.
        initFAQData();
        mFAQAdapter = new FAQAdapter(R.layout.design_list_item_faq, mFAQData);
        mFAQRecyclerView.setAdapter(mFAQAdapter);
        mFAQRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFAQAdapter.setOnItemClickListener(this);
    }

    @Override public int setLayoutId() {
        return R.layout.design_activity_faq_layout;
    }


    @Override public boolean hasBackButton() {
        return true;
    }

    @Override protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    /**
     * Row model for one FAQ entry; isExpand starts false, so every answer is hidden until its row
     * is tapped.
     */
    public static class FAQVo {
        private String question;
        private String answer;
        private boolean isExpand = false;

        public FAQVo(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public boolean isExpand() {
            return isExpand;
        }

        public void setExpand(boolean expand) {
            isExpand = expand;
        }
    }

    public static class FAQAdapter extends BaseQuickAdapter<FAQVo, BaseViewHolder> {

        public FAQAdapter(int layoutResId, List<FAQVo> data) {
            super(layoutResId, data);
        }

        @Override protected void convert(BaseViewHolder helper, FAQVo item) {
            helper.setText(R.id.tv_question, item.getQuestion());
            helper.setText(R.id.tv_answer, item.getAnswer());

            // Both branches set visibility because row views are reused, and a view last bound to
            // an expanded item would otherwise keep showing its answer.
            if (item.isExpand()) {
                helper.getView(R.id.tv_answer).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_answer).setVisibility(View.GONE);
            }
        }

    }

    @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Toggles only the tapped entry; for example, tapping position 2 twice expands and then
        // collapses the third question, while the other rows keep their state.
        FAQVo faqVo = mFAQData.get(position);
        faqVo.setExpand(!faqVo.isExpand());
        // Rebinds just this row, so convert applies the new flag.
        adapter.notifyItemChanged(position);
    }

    @Override public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    private void initFAQData() {
        // A fresh list is created on each call, and the nine pairs keep the resource order from q1
        // to q9.
        mFAQData = new ArrayList<>();
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q1), StringUtils.getString(R.string.faq_a1)));
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q2), StringUtils.getString(R.string.faq_a2)));
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q3), StringUtils.getString(R.string.faq_a3)));
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q4), StringUtils.getString(R.string.faq_a4)));
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q5), StringUtils.getString(R.string.faq_a5)));
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q6), StringUtils.getString(R.string.faq_a6)));
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q7), StringUtils.getString(R.string.faq_a7)));
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q8), StringUtils.getString(R.string.faq_a8)));
        mFAQData.add(new FAQVo(StringUtils.getString(R.string.faq_q9), StringUtils.getString(R.string.faq_a9)));
    }
}
