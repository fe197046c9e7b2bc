/*
 * Shows an exchange code and asks whether to redeem it. Confirm closes the dialog and opens the
 * exchange screen with the code. Cancel does not close the dialog but swaps to a second panel
 * inside it, whose acknowledge button closes it. The Activity is kept so the next screen can be
 * started from it.
 */
package com.sollatix.redesign.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.redesign.ui.exchange.ExchangeActivity;

public class ExchangeDialog extends Dialog {
    private Activity mActivity;

    private Button cancle;
    private Button confirm;
    private TextView exchangeCodeInfo;

    private View exchageLayout;
    private View exchageCancleLayout;

    private String code;

    public ExchangeDialog(Activity context,String code) {
        super(context, R.style.dialogStyle);
        this.mActivity = context;
        this.code = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.design_dialog_exchange_layout);

        exchageLayout = findViewById(R.id.exchageLayout);
        exchageCancleLayout = findViewById(R.id.exchageCanleLayout);

        exchangeCodeInfo = (TextView) findViewById(R.id.exchangeCodeInfo);
        exchangeCodeInfo.setText(code);
        cancle = (Button) findViewById(R.id.cancle_btn);
        confirm = (Button) findViewById(R.id.confirm_btn);

        // Cancelling switches panels instead of dismissing: the exchange panel is removed from the
        // layout and the cancel panel is shown. The dialog stays open until the acknowledge button
        // is tapped.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchageLayout.setVisibility(View.GONE);
                exchageCancleLayout.setVisibility(View.VISIBLE);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the new screen starts. exchange() starts it through the
                // stored Activity, not the dialog, so it still works after cancel().
                cancel();
                exchange();
            }
        });

        findViewById(R.id.iKonw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               cancel();
            }
        });
    }

    private void exchange() {

        Intent intent = new Intent(mActivity, ExchangeActivity.class);
        // The receiving screen must read the code under this same "cardNum" key.
        intent.putExtra("cardNum",code);
        mActivity.startActivity(intent);
    }
}
