/*
 * Asks the user to confirm paying with points. One line shows the points to pay and the other
 * shows the balance left after paying, each number highlighted in orange. The cancel button closes
 * the dialog. The confirm button gets whatever listener was passed to setOnBtnClicklistener before
 * the dialog was created.
 */
package com.sollatix.redesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.obdero.custom.utils.SpanUtils;

public class ConfirmScorePayDialog extends Dialog {
    private Context mContext;
    private Button cancle;
    private Button confirm;

    private int payScore;
    private int totalScore;

    public ConfirmScorePayDialog(Context context,int payScore,int totalScore){
        super(context, R.style.dialogStyle);
        this.mContext = context;
        this.payScore = payScore;
        this.totalScore = totalScore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.design_dialog_scorepay_confirm_layout);

        TextView scorePayInfo = (TextView) findViewById(R.id.scorePayInfo);
        TextView scorePayConfirmInfo = (TextView) findViewById(R.id.scorePayConfirmInfo);
        SpanUtils info1Builder = new SpanUtils(mContext);
        info1Builder.append(StringUtils.getString(R.string.score_pay_dialog_text1)).append(String.valueOf(payScore)).setForegroundColor(0xFFFF8842).append(StringUtils.getString(R.string.score));
        scorePayInfo.setText(info1Builder.create());
        SpanUtils info2Builder = new SpanUtils(mContext);
        // The remaining balance is totalScore minus payScore with no clamping. For example, 500
        // total and 120 to pay shows 380, while 120 total and 500 to pay shows -380.
        info2Builder.append(StringUtils.getString(R.string.score_pay_dialog_text2)).append(String.valueOf(totalScore - payScore)).setForegroundColor(0xFFFF8842).append(StringUtils.getString(R.string.score));
        scorePayConfirmInfo.setText(info2Builder.create());

        cancle = (Button) findViewById(R.id.cancle_btn);
        confirm = (Button) findViewById(R.id.confirm_btn);



        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // The listener field is read only here, so setOnBtnClicklistener must be called before
        // show() first creates the dialog. A null listener leaves confirm without a handler, and
        // confirm never closes the dialog by itself.
        confirm.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener;

    /**
     * Stores the confirm handler. The handler has to dismiss the dialog itself, because confirm
     * has no built-in close.
     */
    public void setOnBtnClicklistener(View.OnClickListener clicklistener){
        this.clickListener = clicklistener;
    }
}
