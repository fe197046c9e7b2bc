package com.sollatix.demo.daemon;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.AppUtils;
import com.obdero.custom.daemons.IntentWrapper;

import java.util.List;

/**
 * Binds each IntentWrapper in the whitelist-setting list to a row that shows its title and
 * description.
 */
public class WhiteListSettingAdapter extends BaseQuickAdapter<IntentWrapper, BaseViewHolder>{
    private Context mContext;

    public WhiteListSettingAdapter(Context context, List<IntentWrapper> data) {
        super(R.layout.item_white_list_setting, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, IntentWrapper item) {
        // The title and description are both looked up from the item's type using the stored
        // context.
        String description = item.getDescription(item.getType(), mContext);
        String title = item.getTitle(item.getType(), mContext);
        // Whether the description is visible depends on AppUtils.isZh for the current context, and
        // its text is set either way.
        helper.setGone(R.id.tv_description, AppUtils.isZh(mContext));
        helper.setText(R.id.tv_description, description);
        helper.setText(R.id.tv_title, title);
    }
}
