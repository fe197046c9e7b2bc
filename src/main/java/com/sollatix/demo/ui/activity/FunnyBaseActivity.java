/*
 * Abstract base that fixes shared FFBaseActivity settings: a back button, the toolbar R.id.toolbar
 * with toolbar color 0, no immersive status bar, and a null broadcast action list from
 * setBroadcastAction.
 */
package com.sollatix.demo.ui.activity;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.sollatix.demo.R;

import java.util.List;

public abstract class FunnyBaseActivity extends FFBaseActivity {

    @Override
    public boolean hasBackButton() {
        return true;
    }


    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        return null;
    }

}
