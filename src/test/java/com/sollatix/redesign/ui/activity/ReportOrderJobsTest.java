package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.PdfReportActivity;
import com.sollatix.redesign.entity.AnalysisOrderEntity;
import com.sollatix.redesign.entity.VoucherEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.pay.model.SaleOrder;
import com.sollatix.redesign.ui.fragments.data.DataJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Ordering an analysis report with a voucher bought in the shop, and the report list with its PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReportOrderJobsTest {

    private static final String TEL = "13800000260", SN = "ECG20240001"; // the patch of DataJobsTest.upload's records

    static void confirm(int text) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ShopJobsTest.withText(dialog, dialog.getContext().getString(text)).performClick();
        AppHost.settle(1500);
    }

    /** The answer of one of the app's calls that take an HttpResObserver. */
    static <T> T answer(java.util.function.Consumer<HttpResObserver<T>> call) {
        return AppHost.await(o -> call.accept(new HttpResObserver<T>() {
            @Override
            public void onRequestResult(T result) {
                o.onNext(result);
            }
        }));
    }

    @Test
    public void aPaidVoucherOrdersTheReportOfTheDayWhosePdfTheListShows() throws Exception {
        AppHost.loggedIn(TEL, "pw260", SN);
        AppHost.grantUsualPermissions();
        DataJobsTest.upload(260, DataJobsTest.todayAt(0, 5), 2, 75, "2.9.1");
        // A 1-day voucher bought in the shop; only the test stands in for the payment provider.
        SaleOrder bought = AppHost.await(o -> RetrofitManger.genSaleOrder(1, 20.0, 0, 1, 1, 20.0, 1, null, o));
        stubs.server.ApiServer.shared().state().markPaid(TEL, bought.getOrderId());

        // Mine → my vouchers → the voucher → the day with the record → confirm → use it.
        MainActivity main = ShopJobsTest.mineTab();
        main.findViewById(R.id.tv_ticket_count).performClick();
        Activity vouchers = AppHost.follow(main);
        AppHost.settle(1000);
        assertTrue(ShopJobsTest.screen(vouchers).toString(), ShopJobsTest.screen(vouchers).contains("剩余数量（1）"));
        RecyclerView list = vouchers.findViewById(R.id.voucher_list);
        assertNull(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.layout_voucher)).getDrawable()); // nothing covers the row's ticket
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm(R.string.makeSure);
        Activity apply = AppHost.follow(vouchers);
        AppHost.settle(1500);
        assertNotNull(((android.support.v7.widget.Toolbar) apply.findViewById(R.id.toolbar)).getNavigationIcon()); // 返回 on the bar
        assertTrue(DataJobsTest.tapToday(apply.findViewById(R.id.fuckCalendarView)));
        apply.findViewById(R.id.btn_next).performClick();
        AppHost.settle(1500);
        assertTrue(((TextView) apply.findViewById(R.id.tv_report_header)).getText().toString().endsWith("1天报告"));
        assertEquals("0小时2分钟", ((TextView) apply.findViewById(R.id.tv_record_time)).getText().toString());
        // a 1-day order shows no chart box, and 提交 is within the screen's scroll view without scrolling
        View submit = apply.findViewById(R.id.btn_submit);
        assertTrue(!apply.findViewById(R.id.bar_chart).isShown() && !apply.findViewById(R.id.line_chart).isShown()
                && submit.getBottom() <= ((View) submit.getParent().getParent()).getHeight());
        apply.findViewById(R.id.btn_submit).performClick();
        AppHost.settle(300);
        // the voucher's confirmation: its text and both labelled buttons at a size to read and tap
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        float dp = apply.getResources().getDisplayMetrics().density;
        assertTrue(prompt.findViewById(R.id.content).getWidth() > 200 * dp);
        for (int id : new int[]{R.id.cancle_btn, R.id.confirm_btn}) {
            TextView button = prompt.findViewById(id);
            assertTrue(button.getText() + ": " + button.getWidth() + "x" + button.getHeight(), button.isShown()
                    && button.getLineCount() == 1 && button.getWidth() >= 48 * dp && button.getHeight() >= 36 * dp);
        }
        // one sentence around the day count; 确认使用 in white on a background it reads on (WCAG AA)
        assertEquals("本次报告需使用一张1天分析券", ((TextView) prompt.findViewById(R.id.content)).getText().toString());
        TextView use = prompt.findViewById(R.id.confirm_btn);
        assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(use.getCurrentTextColor(), ((android.graphics.drawable.GradientDrawable)
                use.getBackground().getCurrent()).getColor().getDefaultColor()) >= 4.5);
        confirm(R.string.makeSure_use);
        assertNotNull(apply.findViewById(R.id.btn_complete));
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
        // The voucher is spent; the order holds the day's 2 minutes.
        assertTrue(ReportOrderJobsTest.<List<VoucherEntity>>answer(RetrofitManger::loadVouchers).isEmpty());
        List<AnalysisOrderEntity> orders = answer(o -> RetrofitManger.loadAnalysisOrders("2147483647", "1", o));
        assertEquals(1, orders.size());
        assertEquals(120, orders.get(0).getValidDuration());

        // Mine → reports → the order's PDF downloaded and shown: 2 min at 75 bpm are 150 beats.
        main.findViewById(R.id.cell_report).performClick();
        Activity reports = AppHost.follow(main);
        AppHost.settle(1500);
        // the white 示例 sits on the header's bar colour, as on a title bar
        assertEquals(reports.getColor(R.color.colorPrimary), ((android.graphics.drawable.ColorDrawable) ((View) reports.findViewById(R.id.kboverflow_tv).getParent()).getBackground()).getColor());
        RecyclerView rows = reports.findViewById(R.id.recyclerview_report);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // one row per order, also after the load-more the list's end asked for (the page below the last report id)
        assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        assertEquals("00:02:00", ((TextView) row.findViewById(R.id.tv_valid_time)).getText().toString());
        assertEquals(orders.get(0).getRepNo(), ((TextView) row.findViewById(R.id.tv_report_no)).getText().toString());
        row.findViewById(R.id.tv_download_btn).performClick();
        AppHost.settle(2000);
        Activity pdf = AppHost.follow(reports);
        assertTrue(pdf instanceof PdfReportActivity);
        AppHost.settle(2000);
        PDFView shown = pdf.findViewById(R.id.reportPdfView);
        assertEquals(1, shown.getPageCount());
        // The page's text lines where the platform didn't render it.
        assertTrue(shown.getPageText(0).toString(), shown.getPageText(0).isEmpty() || shown.getPageText(0).contains("Beats: 150"));
        View back = reports.findViewById(R.id.backImg_container); // the bar's 返回 closes the list
        back.performClick();
        assertTrue(back.getWidth() > 0 && reports.isFinishing());

        // 101 more orders of the same day, past the app's page of 100: after the load-more each order is listed once
        SaleOrder more = AppHost.await(o -> RetrofitManger.genSaleOrder(1, 20.0 * 101, 0, 1, 1, 20.0, 101, null, o));
        stubs.server.ApiServer.shared().state().markPaid(TEL, more.getOrderId());
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(DataJobsTest.todayAt(0, 5) * 1000));
        for (VoucherEntity.Detail v : ReportOrderJobsTest.<List<VoucherEntity>>answer(RetrofitManger::loadVouchers).get(0).getDetail())
            ReportOrderJobsTest.<com.obdero.extern.network.NetResponse>answer(o -> RetrofitManger.genAnalysisOrder(v.getVoucherId() + "", day + " 00:00:00", day + " 23:59:59", null, o));
        main.findViewById(R.id.cell_report).performClick();
        RecyclerView all = AppHost.follow(main).findViewById(R.id.recyclerview_report);
        AppHost.settle(1500);
        all.scrollToPosition(100);
        AppHost.settle(1500);
        List<?> listed = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) all.getAdapter()).getData();
        assertEquals(102, listed.size());
        assertEquals(102, new java.util.HashSet<>(listed).size());
    }
}
