/*
 * Shows a modal progress dialog with a percent progress bar, a text line and an optional cancel
 * button, all taken from a layout inflated in onCreate. Constructor arguments and the button text
 * are kept in fields and applied only when the dialog is created, so they must be set before the
 * first show. The cancel button does not dismiss the dialog on its own; it only forwards clicks to
 * a listener the caller supplies.
 */
package cn.cylatro.foolishframework.widgets.progressbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdero.custom.R;

public class PercentProgressDialog extends Dialog implements DialogInterface.OnKeyListener {
    private PercentProgressBar mProgressBar;
    private Activity activity;
    private Button mCancelBtn;
    private View.OnClickListener mBtnClickListener;
    private TextView progress_tv;
    private String progressText;
    public PercentProgressDialog(Context context) {
        this(context, true);
    }

    public PercentProgressDialog(Context context, boolean hasCancelBtn) {
        this(context, hasCancelBtn, null);
    }

    public PercentProgressDialog(Context context, boolean hasCancelBtn, String progressText) {
        super(context, R.style.dialogStyle);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        setOnKeyListener(this);
        this.hasCancelBtn = hasCancelBtn;
        this.progressText = progressText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.cylatro.foolishframework.R.layout.percent_progress_dialog);
        mProgressBar = findViewById(cn.cylatro.foolishframework.R.id.percent_progressbar);
        mCancelBtn = findViewById(cn.cylatro.foolishframework.R.id.btn_cancel);
        // The listener field is read at click time, so setBtnClickLinstener works whether it is
        // called before or after the dialog is shown.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickListener != null) {
                    mBtnClickListener.onClick(v);
                }
            }
        });
        // mBtnText and hasCancelBtn are read once here, so a later setBtnText call does not change
        // a button that already exists.
        if (!TextUtils.isEmpty(mBtnText)) {
            mCancelBtn.setText(mBtnText);
        }
        if (!hasCancelBtn) {
            mCancelBtn.setVisibility(View.GONE);
        }
        progress_tv = findViewById(cn.cylatro.foolishframework.R.id.progress_tv);
        if (progressText != null) {
            progress_tv.setText(progressText);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // swallow the release of the back key so the dialog is not dismissed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return event.getAction() == KeyEvent.ACTION_UP;
        }
        return false;
    }

    /**
     * Only updates while the dialog is showing; text passed before that is dropped, and the
     * constructor's progressText is what appears at creation.
     */
    public void setContentText(String info) {
        if (this.isShowing()) {
            progress_tv.setText(info);
        }
    }

    private String mBtnText;
    private boolean hasCancelBtn;

    public void setProgress(int progress) {
        // Ignored until onCreate has found the bar, so progress set before the first show is lost.
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(progress);
    }
    
    public void setBtnClickLinstener(View.OnClickListener linstener) {
        mBtnClickListener = linstener;
    }
    
    public void setBtnText(String txt) {
        mBtnText = txt;
    }
}
