/*
 * Shows a titled dialog with a progress bar, a percent text, an icon and a close image that
 * dismisses it. Views are looked up in onCreate, and every setter checks for a null view, so calls
 * made before the dialog is created are silently dropped; only the title passed to the constructor
 * is kept for that point.
 */
package cn.cylatro.foolishframework.widgets.progressbar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdero.custom.R;

/**
 * 显示进度
 */

public class ShowProgressDialog extends Dialog {

    private ImageView mDismissIv;
    private TextView mTitleTv;
    private ProgressBar mProgressbar;
    private TextView mProgressTv;
    private ImageView mIconIv;
    private String mTitle;

    public ShowProgressDialog(Context context, String title) {
        super(context, R.style.dialogStyle);
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.cylatro.foolishframework.R.layout.layout_showprogress_dialog);
        mDismissIv = findViewById(cn.cylatro.foolishframework.R.id.iv_dismiss);
        mTitleTv = findViewById(cn.cylatro.foolishframework.R.id.tv_title);
        mTitleTv.setText(mTitle);
        mProgressbar = findViewById(cn.cylatro.foolishframework.R.id.progressbar);
        mProgressTv = findViewById(cn.cylatro.foolishframework.R.id.tv_progress);
        mIconIv = findViewById(cn.cylatro.foolishframework.R.id.iv_icon);

        mDismissIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The text is an integer percent, progress × 100 / max, truncated: 3 of 8 gives 37%. max must
     * not be zero, since the integer division would throw ArithmeticException.
     */
    public void setProgress(int progress, int max) {
        if (mProgressbar != null) {
            mProgressbar.setMax(max);
            mProgressbar.setProgress(progress);
        }
        setProgressText(progress * 100 / max + "%");

    }

    public void resetProgress() {
        if (mProgressbar != null) {
            mProgressbar.setMax(0);
            mProgressbar.setProgress(100);
        }
        setProgressText("0%");
    }

    public void setProgressText(String text) {
        if (mProgressTv != null) {
            mProgressTv.setText(text);
        }
    }

    /**
     * For a String argument this overload is chosen over Dialog's own setTitle and writes to the
     * layout's title view, not the window title.
     */
    public void setTitle(String title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    public void setIcon(int iconResId) {
        if (mIconIv != null) {
            mIconIv.setImageResource(iconResId);
        }
    }
}
