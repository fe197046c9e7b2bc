/*
 * Fetches the user's exchange codes and, when at least one comes back, shows a dialog over the
 * host activity with the first code's recharge code. A null or empty list shows nothing.
 */
package com.sollatix.redesign.ui.exchange;

import android.app.Activity;

import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.entity.ExchangeCode;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.widget.ExchangeDialog;

import java.util.List;

public class ExchangeController {

    private Activity mHostActivity ;

    public ExchangeController(Activity activity){
        this.mHostActivity = activity ;
    }

    public void start(){
        RetrofitManger.loadOrders(new HttpResObserver<List<ExchangeCode>>() {
            @Override
            public void onRequestResult(List<ExchangeCode> result) {
                // Only index 0 is used, so any later codes in the list are never shown.
                if(result!=null&&result.size()>0){
                    ExchangeCode exchangeCode = result.get(0);
                    showDialog(exchangeCode);
                }
            }
        });
    }

    private void showDialog(ExchangeCode exchangeCode){
        ExchangeDialog exchangeDialog = new ExchangeDialog(mHostActivity,exchangeCode.getRechargeCode());
        exchangeDialog.show();
    }
}
