/*
 * Drives paged loading of one channel's entries through the presenter owned by BasePagerFragment.
 * A pull-down refresh requests page 1 and expects two lists back: banner entries first, then
 * content entries. A pull-up load-more asks for the next page and appends the result. The action
 * field, set at the start of each request, decides whether onContentCallback replaces or appends.
 * Banner clicks and row clicks both open HealthyInfoActivity with the entry's kbId.
 */
package com.sollatix.deprecated.fragments.heart.child;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.HealthyInfoActivity;
import com.obdero.custom.utils.ToastUtils;

import java.util.List;

@Deprecated
public abstract class BaseLoadFragment extends BasePagerFragment {

    /**
     * Refresh resets the page counter to 1. Each load-more that returns data increments it.
     */
    private int pageIndex = 1;

    private boolean header_refreshed = false;
    private boolean content_refreshed = false;

    private static final String TAG = "BaseLoadFragment";

    @Override
    protected void onRefreshStart() {
        action = ACTION_REFRESH;
        pageIndex = 1;
        onBegin();
        mHealthyImpl.getRefreshKBdata(getChannel(), pageIndex);
    }

    @Override
    public void onRefreshKBdata(List<List<HealthyEntity>> entiyss) {
        // A refresh reply must hold exactly two lists, index 0 for the banner and index 1 for the
        // content; any other shape is logged and dropped.
        if (entiyss == null || entiyss.size() != 2) {
            Logger.e(TAG, "onRefreshKBdata: " + "refresh healthy news error.");
            return;
        }

        onHeaderCallback(entiyss.get(0));
        onContentCallback(entiyss.get(1));
    }

    @Override
    protected void onLoadMoreStart() {
        action = ACTION_LOADMORE;
        // Requests pageIndex + 1 but leaves pageIndex unchanged until a non-empty result arrives,
        // so a load that returns nothing is followed by a request for the same page. Example:
        // after a refresh pageIndex is 1, so load-more asks for page 2.
        mHealthyImpl.getContentData(getChannel(), pageIndex + 1);
    }

    @Override
    public void onHeaderCallback(List<HealthyEntity> entiys) {
        header_refreshed = true;
        if (entiys == null) {
            Logger.e(TAG, "onHeaderCallback: " + "entiys == null.");
            return;
        }
        headerEnties.clear();
        headerEnties.addAll(entiys);
        mBanner.updateData(headerEnties);

    }

    @Override
    public void onContentCallback(List<HealthyEntity> entiys) {
        content_refreshed = true;
        if (entiys == null) {
            Logger.e(TAG, "onContentCallback: " + "entiys == null.");
            return;
        }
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
        if (entiy == null) {
            return;
        }
        startInfoActivity(entiy.getKbId());
    }

    @Override
    public void onRecycleViewItemClick(View view, int position) {
        HealthyEntity healthyEntiy = getEntiyByPosition(position);

        if (healthyEntiy == null) {
            return;
        }

        startInfoActivity(healthyEntiy.getKbId());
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
    public void onError(String info) {
        // The toast needs a live activity; errors that arrive after it is gone are ignored.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isDestroyed()) {
            return;
        }

        ToastUtils.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();

        refreshComplete();
    }

    public void startInfoActivity(String kbId) {

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getActivity(), HealthyInfoActivity.class));
        // The entry id is sent under the "kbId" extra key.
        intent.putExtra("kbId", kbId);
        getActivity().startActivity(intent);
    }
}
