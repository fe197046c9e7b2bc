/*
 * Redeems a card number and password for goods. startWork may prefill the card number from the
 * CARDNUM intent extra. Tapping exchange checks that both fields are filled, sends them with
 * RetrofitManger.activeCode, and on success shows a result dialog; dismissing that dialog closes
 * the screen. On failure the request's error message is shown as a toast and the screen stays
 * open.
 */
package com.sollatix.redesign.ui.exchange;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.CodeGoods;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.widget.ExchangeResultDialog;
import com.obdero.extern.network.RequestExceptionHandler;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for a card number to prefill; an empty or absent value leaves the field as
     * laid out.
     */
    public static final String CARDNUM = "cardNum";
    private TextView exchange;
    private EditText cardNum_et,code_et;
    @Override
    public int setLayoutId() {
        return R.layout.design_activity_exchange_layout;
    }

    @Override
    public void findView() {
        findViewById(R.id.backImg).setOnClickListener(this);
        findViewById(R.id.exchangeRecorder).setOnClickListener(this);
        cardNum_et = findViewById(R.id.cardNum_et);
        code_et = findViewById(R.id.code_et);
        exchange = findViewById(R.id.exchange);
        exchange.setOnClickListener(this);
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }
    @Override
    public boolean immersionStatusBar() {
        return true;
    }
    @Override
    public void startWork() {
        Intent intent = getIntent();
        String cardNum = intent.getStringExtra(CARDNUM);
        if(!TextUtils.isEmpty(cardNum)){
            cardNum_et.setText(cardNum);
        }
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Switches the status bar to light mode, which darkens its icons, before the content
        // layout is set.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backImg:
                finish();
                break;
            case R.id.exchange:
                exchange();
                break;
            default:
                break;
        }

    }

    private void exchange(){
        String cardNum = cardNum_et.getText().toString() ;
        // The checks run in order, so only the first empty field gets a toast and no request is
        // sent. Whitespace-only input counts as filled, because TextUtils.isEmpty does not trim.
        if(TextUtils.isEmpty(cardNum)){
            showToast(StringUtils.getString(R.string.input_exchange_cardNum));
            return;
        }

        String password = code_et.getText().toString();
        if(TextUtils.isEmpty(password)){
            showToast(StringUtils.getString(R.string.input_exchange_password));
            return;
        }

        RetrofitManger.activeCode(cardNum, password, new HttpResObserver<CodeGoods>(this,true) {
            @Override
            public void onRequestResult(CodeGoods result) {
                // The dialog receives the CodeGoods returned for this card.
                showSuccessDialog(result);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                showToast(throwable.message);
                return true;
            }
        });
    }

    private void showSuccessDialog(CodeGoods codeGoods){
        ExchangeResultDialog exchangeResultDialog = new ExchangeResultDialog(mContext,codeGoods);
        // Every kind of dismissal, not only a button, calls finishSelf, so the screen closes once
        // the result has been seen.
        exchangeResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishSelf();
            }
        });
        exchangeResultDialog.show();
    }
}
