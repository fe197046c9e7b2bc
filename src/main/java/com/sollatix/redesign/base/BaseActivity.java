/*
 * Base activity on FFBaseActivity that fixes several framework hooks and splits init into findView
 * followed by startWork for subclasses. The hooks are the toolbar id, no immersive status bar, a
 * toolbar colour of 0, a null broadcast list and an empty refreshUI. It also has setters for the
 * toolbar title text and the overflow text or image. Each setter acts only when hasActionBar
 * returns true and looks its view up by id on every call.
 */
package com.sollatix.redesign.base;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.sollatix.demo.R;

import java.util.List;

/**
 * 傻瓜化处理
 */
public abstract class BaseActivity extends FFBaseActivity {

    @Override
    public void init() {
        // findView runs first, so views are assigned before startWork uses them.
        findView();
        startWork();
    }

    /**
     * Final with an empty body, so no subclass of this activity can add refresh logic here.
     */
    @Override
    public final void refreshUI() {
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        // Returns null rather than an empty list.
        return null;
    }

    public void finishSelf() {
        // Finishes through the app manager rather than calling finish directly.
        FFAppManager.getAppManager().finishActivity(this);
    }

    @Override
    public int setToolbarId() {
        // Layouts used with this activity need a view with this id.
        return R.id.toolbar;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    /**
     * 控件赋值和信息填充
     */
    public abstract void findView();

    /**
     * 开始正常工作
     */
    public abstract void startWork();

    public void setTopTitle(String title) {
        if (hasActionBar()) {
            // No null check: when hasActionBar is true, the layout must contain kbTitle_tv.
            TextView textView = findViewById(R.id.kbTitle_tv);
            textView.setText(title);
        }
    }

    public void setTopTitleWithColor(String title, int color) {
        if (hasActionBar()) {
            TextView textView = findViewById(R.id.kbTitle_tv);
            textView.setText(title);
            textView.setTextColor(color);
        }
    }

    public void setTopTitle(String title, int size) {
        if (hasActionBar()) {
            TextView textView = findViewById(R.id.kbTitle_tv);
            textView.setText(title);
            // The size is taken in sp, so 16 gives 16sp whatever the screen density.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setTopTitleColor(int color) {
        if (hasActionBar()) {
            TextView textView = findViewById(R.id.kbTitle_tv);
            textView.setTextColor(color);
        }
    }

    public void setOverflowShow(String text) {
        if (hasActionBar()) {
            TextView textView = findViewById(R.id.kboverflow_tv);
            // Every overflow text setter forces the view to VISIBLE, so any call reveals it.
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public void setOverflowShowColor(int color) {
        if (hasActionBar()) {
            TextView textView = findViewById(R.id.kboverflow_tv);
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(color);
        }
    }

    public void setOverflow(String text, int color, View.OnClickListener onClickListener) {
        if (hasActionBar()) {
            TextView textView = findViewById(R.id.kboverflow_tv);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setTextColor(color);
            textView.setOnClickListener(onClickListener);
        }
    }

    public void setOverflow(String text, int color, int size, View.OnClickListener onClickListener) {
        if (hasActionBar()) {
            TextView textView = findViewById(R.id.kboverflow_tv);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            textView.setTextColor(color);
            textView.setOnClickListener(onClickListener);
        }
    }

    public void setOverflowBtnClick(View.OnClickListener onClickListener) {
        if (hasActionBar()) {
            // The click listener goes on the container, not on the image inside it.
            View theView = findViewById(R.id.kboverflow_img_container);
            theView.setVisibility(View.VISIBLE);
            theView.setOnClickListener(onClickListener);
        }
    }

    public void setOverflowBtnClick(int resid, View.OnClickListener onClickListener) {
        if (hasActionBar()) {
            ImageView imageView = findViewById(R.id.kboverflow_img);
            // The icon is set as the background of the image view, not as its image source.
            imageView.setBackgroundResource(resid);
            View theView = findViewById(R.id.kboverflow_img_container);
            theView.setVisibility(View.VISIBLE);
            theView.setOnClickListener(onClickListener);
        }
    }
}
