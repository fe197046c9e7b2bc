/*
 * Shows the outcome of a payment. startWork reads the boolean PAY_RESULT extra, sets the title and
 * adds the success or failure fragment into the container. Each fragment then closes this activity
 * with a result carrying a "finish" flag.
 */
package com.sollatix.redesign.ui.order.result;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.redesign.base.BaseActivity;

/**
 * Description 支付结果页面
 */
public class OrderPayResultActivity extends BaseActivity {
    @Override
    public void findView() {
        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
    }

    @Override
    public void startWork() {
        // A missing extra counts as a failure.
        if (getIntent().getBooleanExtra(PAY_RESULT, false)) {
            success();
        } else {
            fail();
        }
    }

    private void fail() {
        setTopTitle(getString(R.string.pay_fail));
        // A recreated activity gets its page back from the saved state.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        OrderFailFragment fragment = new OrderFailFragment();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    private void success() {
        setTopTitle(getString(R.string.pay_success));
        // Same check as in fail, so a restored page is not added a second time.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        OrderSuccessFragment fragment = new OrderSuccessFragment();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Key of the boolean extra the launcher sets; true selects the success page.
     */
    public static final String PAY_RESULT = "pay_result";

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    public boolean hasBackButton() {
        // There is no back button; the page's own button closes the screen.
        return false;
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_order_pay_result_layout;
    }


}
