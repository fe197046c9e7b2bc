/*
 * Shows the user's consignee addresses in a list so that one can be picked or edited. findView
 * builds the list and wires three actions. Tapping a row returns that AddressEntity to the caller
 * under the "address" extra and closes. Tapping a child view inside a row opens
 * AddressEditActivity with that entry, and the add icon opens the editor empty. startWork fetches
 * the list from the server, and onActivityResult calls startWork again when the editor reports
 * RESULT_OK, so saved changes appear.
 */
package com.sollatix.redesign.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.LocalDisplay;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.AddressEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.adapter.AddressAdapter;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectActivity extends BaseActivity {

    public static final String TAG = AddressSelectActivity.class.getSimpleName();

    /**
     * Request code shared by both ways of opening the editor; onActivityResult matches on it to
     * know that a reload is due.
     */
    private int REQUST_CODE_ADDRESS_SAVE = 1;

    private RecyclerView mAddressList;
    private AddressAdapter mAdapter;

    @Override protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Puts the status bar in light mode before the content layout is set, since the toolbar
        // here is white.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override public void findView() {
        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
        setTopTitle(StringUtils.getString(R.string.address_selected));
        findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                toAddressEditActivity(null);
            }
        });
        mAddressList = (RecyclerView) findViewById(R.id.address_list);
        // The adapter starts with an empty list; rows appear only after the request in startWork
        // returns data.
        mAdapter = new AddressAdapter(R.layout.layout_address_list_item, new ArrayList<>());
        mAddressList.setAdapter(mAdapter);
        mAddressList.setLayoutManager(new LinearLayoutManager(this));
        mAddressList.addItemDecoration(getDefaultDivider());
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Child clicks come from the views the adapter registers inside each row; the
                // entry at that position is passed on so the editor opens prefilled.
                AddressEntity item = (AddressEntity) adapter.getData().get(position);
                toAddressEditActivity(item);
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A plain row tap is the selection: the entry is packed as a Parcelable under
                // "address" and handed back with RESULT_OK before the activity finishes.
                AddressEntity item = (AddressEntity) adapter.getData().get(position);
                Intent intent = new Intent();
                intent.putExtra("address", (Parcelable) item);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Builds the row separator. A vertical DividerItemDecoration draws its drawable across the row
     * width using the drawable's height, so this 1px by 1dp GradientDrawable gives a 1dp line in a
     * fixed color.
     */
    private DividerItemDecoration getDefaultDivider() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        GradientDrawable drawable = new GradientDrawable();
        // LocalDisplay is initialised with this activity before dp2px converts the 1dp height to
        // pixels.
        LocalDisplay.init(this);
        drawable.setSize(1, LocalDisplay.dp2px(1));
        drawable.setColor(Color.parseColor("#4DE0E0E0"));
        dividerItemDecoration.setDrawable(drawable);
        return dividerItemDecoration;
    }

    @Override public void startWork() {
        RetrofitManger.loadConsigneeAddressList(new HttpResObserver<List<AddressEntity>>() {
            @Override public void onRequestResult(List<AddressEntity> data) {
                // A null or empty result leaves the rows already shown in place rather than
                // clearing them.
                if (data != null && !data.isEmpty()) {
                    mAdapter.setNewData(data);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override public boolean handlerError(RequestExceptionHandler.RequestThrowable requestError) {
                showToast(requestError.message);
                Logger.e(TAG, requestError);
                // Returning true after showing the message and logging marks the error as handled
                // by this observer.
                return true;
            }
        });
    }

    @Override public int setLayoutId() {
        return R.layout.activity_address_select;
    }

    @Override public boolean hasBackButton() {
        return true;
    }

    @Override protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    @Override public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    private void toAddressEditActivity(AddressEntity entity) {
        Intent intent = new Intent(this, AddressEditActivity.class);
        // A null entry means a new address, so no "address" extra is sent and the editor starts
        // blank.
        if (entity != null) {
            intent.putExtra("address", (Parcelable) entity);
        }
        startActivityForResult(intent, REQUST_CODE_ADDRESS_SAVE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from an editor opened here triggers a reload; cancelling leaves the
        // list as it is.
        if (REQUST_CODE_ADDRESS_SAVE == requestCode && resultCode == Activity.RESULT_OK) {
            startWork();
        }
    }
}
