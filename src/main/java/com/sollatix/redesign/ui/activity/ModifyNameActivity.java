/*
 * Edits a name and returns it to the caller: findView fills the field from the "name" extra with
 * the cursor at the end, and tapping complete checks the trimmed text and, if it passes, returns
 * it under the same "name" key with RESULT_OK and finishes.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.obdero.custom.utils.ToastUtils;

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText mNameEt;
    private TextView mCompleteTv;

    @Override
    public int setLayoutId() {
        return R.layout.activity_modify_name;
    }

    @Override
    public void findView() {
        mNameEt = findViewById(R.id.et_name);
        mCompleteTv = findViewById(R.id.tv_complete);
        // Only the complete button is registered, so onClick does not check which view was tapped.
        mCompleteTv.setOnClickListener(this);
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            mNameEt.setText(name);
            mNameEt.setSelection(name.length());
        }
    }

    @Override
    public void startWork() {

    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void onClick(View v) {
        String text = mNameEt.getText().toString().trim();
        // Blank or whitespace-only input trims to empty, shows a toast and leaves the screen open.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.makeText(mContext, StringUtils.getString(R.string.name_no_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // A StringUtils.realLength below 4 or above 20 is rejected with a toast; values from 4 to
        // 20 inclusive pass.
        if (StringUtils.realLength(text) < 4 || StringUtils.realLength(text) > 20) {
            ToastUtils.makeText(mContext, StringUtils.getString(R.string.name_len_low), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("name", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
