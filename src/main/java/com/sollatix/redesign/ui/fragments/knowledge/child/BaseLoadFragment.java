/*
 * Runs paged loading for one knowledge channel. Refresh asks the presenter for the header and
 * content of page 1, load-more asks for the page after pageIndex, and the callbacks fill the
 * banner and the list. The action field set at the start of each request tells onContentCallback
 * whether to replace or append. Banner and row clicks open HealthyInfoActivity with the entity's
 * kbId.
 */
package com.sollatix.redesign.ui.fragments.knowledge.child;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.HealthyInfoActivity;
import com.obdero.custom.utils.ToastUtils;

import java.util.List;

public abstract class BaseLoadFragment extends BasePagerFragment {

    private static final String TAG = "BaseLoadFragment";
    /**
     * Last content page loaded; refresh resets it to 1.
     */
    private int pageIndex = 1;

    private boolean header_refreshed = false;
    private boolean content_refreshed = false;

    @Override
    protected void onRefreshStart() {
        action = ACTION_REFRESH;
        pageIndex = 1;
        onBegin();
        mHealthyImpl.getRefreshKBdata(getChannel(), pageIndex);
    }

    @Override
    public void onRefreshKBdata(List<List<HealthyEntity>> allEntiys) {
        // The refresh result must hold exactly two lists, header first and content second; any
        // other shape is only logged.
        if (allEntiys != null && allEntiys.size() == 2) {
            onHeaderCallback(allEntiys.get(0));
            onContentCallback(allEntiys.get(1));
        } else {
            Logger.e(TAG, "onRefreshKBdata: refresh healthy news error.");
        }
    }

    @Override
    protected void onLoadMoreStart() {
        action = ACTION_LOADMORE;
        // After a refresh this asks for page 2. pageIndex only advances when that page comes back
        // non-empty, so an empty page is requested again next time.
        mHealthyImpl.getContentData(getChannel(), pageIndex + 1);
    }

    @Override
    public void onHeaderCallback(List<HealthyEntity> entiys) {
        // The flag is set even when the list is null; onBegin clears both flags at the start of a
        // refresh.
        header_refreshed = true;
        if (entiys == null) {
            Logger.e(TAG, "onHeaderCallback: entiys == null.");
            return;
        }
        // The list is refilled in place, and after updateData the banner holds this same list.
        headerEnties.clear();
        headerEnties.addAll(entiys);
        mBanner.updateData(headerEnties);
    }

    @Override
    public void onContentCallback(List<HealthyEntity> entiys) {
        content_refreshed = true;
        if (entiys == null) {
            Logger.e(TAG, "onContentCallback: entiys == null.");
            return;
        }

        // With ACTION_NO, before any refresh or load-more, the entities are dropped.
        if (action == ACTION_REFRESH) {
            updateContent(entiys, true);
        } else if (action == ACTION_LOADMORE) {
            if (!entiys.isEmpty()) {
                pageIndex++;
            }
            updateContent(entiys, false);
        }
    }

    @Override
    public void OnBannerItemClick(HealthyEntity entiy) {
        if (entiy == null) return;
        startInfoActivity(entiy.getKbId());
    }

    @Override
    public void onRecycleViewItemClick(View view, int position) {
        HealthyEntity entiy = getEntiyByPosition(position);
        if (entiy == null) {
            return;
        }
        startInfoActivity(entiy.getKbId());
    }

    @Override
    public void onBegin() {
        header_refreshed = false;
        content_refreshed = false;
    }

    @Override
    public void onComplete() {
        refreshComplete();
    }

    @Override
    public void onError(String err) {
        // When the activity is gone, neither the toast nor refreshComplete runs.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            ToastUtils.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            refreshComplete();
        }
    }

    public void startInfoActivity(String kbId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getActivity(), HealthyInfoActivity.class));
        intent.putExtra("kbId", kbId);
        getActivity().startActivity(intent);
    }
}
