/*
 * Takes the address form from empty to nearly complete, pressing save after each change and
 * reading the latest toast. Each message names the first field that still fails, so the order of
 * the assertions follows the form's own check order.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address form's checks: in form order, the first missing or wrong field is named and nothing is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddressEditActivityTest {

    private AddressEditActivity form;

    private String saveSays() {
        // The toast record is reset before each save, so an earlier toast can't be read as this
        // save's message.
        ShadowToast.reset();
        form.findViewById(R.id.btn_save).performClick();
        AppHost.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void eachFieldIsCheckedInTurn() throws Exception {
        AppHost.phone();
        form = AppHost.start(AddressEditActivity.class, null);
        AppHost.settle(500);

        assertEquals("请输入收货人姓名", saveSays());
        // A name of only spaces gets the same message as no name.
        type(R.id.et_receiver_name, "  ");
        assertEquals("请输入收货人姓名", saveSays());
        type(R.id.et_receiver_name, "李四");
        assertEquals("请输入手机号", saveSays());
        // Ten digits are refused as an invalid number; the eleven-digit number that follows
        // passes.
        type(R.id.et_phone, "1391234567");
        assertEquals("请输入有效的手机号", saveSays());
        type(R.id.et_phone, "13912345678");
        assertEquals("请选择所在地区", saveSays());
        form.findViewById(R.id.tv_area).performClick();
        // Accepts the area picker dialog's default choice by pressing the button labelled with the
        // platform's OK text, found with the helper from ShopJobsTest.
        ShopJobsTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(android.R.string.ok)).performClick();
        assertEquals("请输入正确的地址", saveSays());
        type(R.id.et_detailed_address, "东华门大街1号");
        assertEquals("请输入邮政编码", saveSays());
        // No failing save closes the form.
        assertFalse(form.isFinishing());
    }
}
