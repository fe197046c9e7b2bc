/*
 * Lab screen with two cards that launch PPGActivity and HandHolderActivity, and three switches
 * whose states live in SpCacheManager preferences. findView wires the cards and reads each
 * switch's saved state. The raw-data and EDRbr switches write back on every change. The
 * remote-monitor switch is instead re-read in onResume, so a value changed elsewhere appears on
 * return, and it saves only when the user flips it.
 */
package com.sollatix.redesign.zxLab.ui;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.belreza.HandHolderActivity;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.redesign.base.BaseActivity;
import com.obdero.custom.dialog.ProgressDialog;
import com.obdero.custom.widget.CellEachView;

public class ZxLabActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;

    private CellEachView monitor;

    private CellEachView showRawDataDoor, showEDRbr;

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Sets a light-mode status bar (dark icons) before the content is laid out, matching the
        // white toolbar colour returned above.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_zx_lab;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void findView() {

        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
        setTopTitle("ZXT Lab");
        findViewById(R.id.card_ppg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ZxLabActivity.this, PPGActivity.class));
            }
        });

        // This card's title and image are set in code through its child views rather than taken
        // from the layout.
        View card_handmodel = findViewById(R.id.card_handmodel);
        ((TextView) card_handmodel.findViewById(R.id.textView29)).setText(R.string.hand_time_model);
        ((ImageView) card_handmodel.findViewById(R.id.imageView35)).setBackgroundResource(R.mipmap.bg_lab_handmodel);
        card_handmodel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ZxLabActivity.this, HandHolderActivity.class));
            }
        });

        showRawDataDoor = (CellEachView) findViewById(R.id.showRawDataDoor);
        // The saved state is applied before the listener is attached, so restoring it does not
        // write it back.
        showRawDataDoor.setChecked(SpCacheManager.getShowRawDataDoorVisible(this));
        showRawDataDoor.setOnCheckedChangeListener(new CellEachView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CellEachView cellEachView, boolean checked, boolean isFromUser) {
                // Saves every change, whether it comes from the user or from code.
                SpCacheManager.setShowRawDataDoorVisible(ZxLabActivity.this, checked);
            }
        });

        showEDRbr = (CellEachView) findViewById(R.id.showedrbr);
        // As with the raw-data switch, the saved state is applied before any listener exists.
        showEDRbr.setChecked(SpCacheManager.isEdrbrShow(this));
        showEDRbr.setOnCheckedChangeListener(new CellEachView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CellEachView cellEachView, boolean checked, boolean isFromUser) {
                SpCacheManager.setEDRBrShow(ZxLabActivity.this, checked);
            }
        });

        monitor = (CellEachView) findViewById(R.id.monitor);
        // The checked state is not set here but in onResume. The listener field is already set
        // here, because field initializers run during construction.
        monitor.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setRemoteMonitorChecked(SpCacheManager.getPersonMqttCanOpen(this));
    }

    @Override
    public void startWork() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves only flips made by the user, and writes through the application context rather than
     * this activity.
     */
    private final CellEachView.OnCheckedChangeListener onCheckedChangeListener = (cellEachView, checked, isFromUser) -> {
        if (isFromUser) {
            SpCacheManager.setPersonMqttCanOpen(AppContext.mAppContext, checked);

        }
    };


    /**
     * Detaching the listener around setChecked keeps a refresh from onResume from reaching it. The
     * null check covers a call made before findView has assigned monitor.
     */
    private void setRemoteMonitorChecked(boolean checked) {
        if (monitor != null) {
            monitor.setOnCheckedChangeListener(null);
            monitor.setChecked(checked);
            monitor.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }
}
