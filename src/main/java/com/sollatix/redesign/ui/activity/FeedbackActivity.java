/*
 * Collects a feedback text and one feedback category, and submits them through RetrofitManger when
 * the toolbar's overflow action is tapped. findView wires everything up: the submit action, a live
 * remaining-characters counter on the text box, and a tag layout built from feedTypes with the
 * first category preselected. The tag click listener and the submit action share
 * currentSelectFeedTypePosition, which picks the category id that is sent. On success a toast is
 * shown and the screen finishes; on error the observer shows the error message and the screen
 * stays open.
 */
package com.sollatix.redesign.ui.activity;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.HashSet;
import java.util.Set;

public class FeedbackActivity extends BaseActivity {

    private EditText editText;
    private TextView textView;

    /**
     * A category offered in the tag layout: id is the value passed to submitFeedback, and text is
     * the label the tag shows.
     */
    static class FeedType {
        public int id;
        public String text;

        FeedType(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }
    /**
     * Tag positions index this array directly, so position 0 sends category id 1 and position 1
     * sends id 2.
     */
    private FeedType[] feedTypes = new FeedType[] {
        new FeedType(1, "使用问题"), new FeedType(2, "功能建议")
    };

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Runs before the content layout is set and switches the status bar to light mode.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_feedback_layout;
    }

    private TagFlowLayout feedType;
    /**
     * Index into feedTypes of the category to submit; it starts at 0 to match the tag that is
     * preselected in findView.
     */
    private int currentSelectFeedTypePosition = 0;
    /**
     * Position set handed to the adapter as its selection; the click listener reuses it and clears
     * it on every click.
     */
    private Set<Integer> selects = new HashSet<>();

    @Override
    public void findView() {

        setTopTitle(getString(R.string.feedback));
        setTopTitleColor(ContextCompat.getColor(FeedbackActivity.this,R.color.one_level_color));

        setOverflow(
                getString(R.string.submit),
                ContextCompat.getColor(FeedbackActivity.this, R.color.btn_normal_color),
                v -> {
                    final String content = editText.getText().toString();
                    // Empty text stops here with a prompt toast, so no request is sent;
                    // whitespace-only text is not empty and is submitted.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.makeText(mContext, StringUtils.getString(R.string.input_feedback_info));
                        return;
                    }
                    // The category is read when submit is tapped, so the most recent tag click
                    // decides which id is sent.
                    RetrofitManger.submitFeedback(feedTypes[currentSelectFeedTypePosition].id, content,
                            new HttpResObserver<Object>() {
                                @Override
                                public void onRequestResult(Object result) {
                                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.submit_success));
                                    finish();
                                }

                                @Override
                                public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                    ToastUtils.makeText(mContext, throwable.message);
                                    return true;
                                }
                            });
                });

        editText = findViewById(R.id.feedback_edit);
        textView = findViewById(R.id.feedback_count);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 250 minus the current length, e.g. 237 after 13 characters are typed.
                textView.setText(String.valueOf(250 - s.length()));
            }
        });

        feedType = (TagFlowLayout) findViewById(R.id.feedType);
        feedType.setAdapter(new FeedTypeAdapter(LayoutInflater.from(this), feedTypes));
        // Seeds the selection with position 0 so the first category shows as selected before any
        // click.
        selects.add(currentSelectFeedTypePosition);
        feedType.getAdapter().setSelectedList(selects);
        feedType.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Each click empties the shared set; the adapter's selection is re-applied only
                // when the tapped tag is already the current one, which keeps that tag marked.
                selects.clear();
                if (position == currentSelectFeedTypePosition) {
                    selects.add(position);
                    feedType.getAdapter().setSelectedList(selects);
                }
                // Whichever tag was tapped becomes the category that is submitted; returning true
                // reports the click as handled.
                currentSelectFeedTypePosition = position;
                return true;
            }
        });
    }

    @Override
    public void startWork() {

    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    static class FeedTypeAdapter extends TagAdapter<FeedType> {

        private LayoutInflater mInflater;

        public FeedTypeAdapter(LayoutInflater mInflater, FeedType[] data) {
            super(data);
            this.mInflater = mInflater;
        }

        @Override
        public View getView(FlowLayout parent, int position, FeedType t) {
            // Inflated without a parent, because the flow layout adds the returned view itself.
            TextView tv = (TextView) mInflater.inflate(R.layout.design_selector_tv,null,false);
            tv.setGravity(Gravity.CENTER);
            tv.setText(t.text);
            return tv;
        }
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(FeedbackActivity.this, R.color.white);
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

}
