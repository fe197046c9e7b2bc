/*
 * Binds each PPG record to one history row. Each row shows the average heart rate from
 * Utils.computeAvgHeartRate, a scene label and icon chosen by the record's scene code, and the end
 * time formatted as a date. PPGHistoryActivity supplies the rows through setNewData. A single date
 * formatter is reused for every row.
 */
package com.sollatix.redesign.zxLab.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.zxLab.model.PPGRecordEntity;
import com.sollatix.redesign.zxLab.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PPGRecordHistoryAdapter extends BaseQuickAdapter<PPGRecordEntity,BaseViewHolder>
{
    /**
     * Created once in the constructor and shared by all rows.
     */
    private SimpleDateFormat timeFormat;

    public PPGRecordHistoryAdapter(int layoutResId, List<PPGRecordEntity> data)
    {
        super(layoutResId, data);
        // The pattern uses the default locale and time zone. "HH" is the 24-hour field, so
        // 01:30 and 13:30 print differently.
        timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    }

    /**
     * Runs for each row as it is bound. Every field is written from the record, except the scene
     * views when the code has no matching case.
     */
    @Override protected void convert(BaseViewHolder helper, PPGRecordEntity item)
    {
        // 平均心率
        helper.setText(R.id.tv_avg_heart_rate,Utils.computeAvgHeartRate(item)+"");

        // Codes 1–8 each set both the text and the icon. Any other code matches no case, so the
        // row keeps whatever scene text and icon its layout or a recycled row last set.
        switch (item.getScene())
        {
            case 1:
            {
                helper.setText(R.id.tv_scene, StringUtils.getString(R.string.meal));
                helper.setImageResource(R.id.iv_scene,R.mipmap.ic_history_eat);
                break;
            }
            case 2:
            {
                helper.setText(R.id.tv_scene, StringUtils.getString(R.string.sleep));
                helper.setImageResource(R.id.iv_scene,R.mipmap.ic_history_sleep);
                break;
            }
            case 3:
            {
                helper.setText(R.id.tv_scene, StringUtils.getString(R.string.sport));
                helper.setImageResource(R.id.iv_scene,R.mipmap.ic_history_sport);
                break;
            }
            case 4:
            {
                helper.setText(R.id.tv_scene, StringUtils.getString(R.string.active));
                helper.setImageResource(R.id.iv_scene,R.mipmap.ic_history_activity);
                break;
            }
            case 5:
            {
                helper.setText(R.id.tv_scene, StringUtils.getString(R.string.rest));
                helper.setImageResource(R.id.iv_scene,R.mipmap.ic_history_rest);
                break;
            }
            case 6:
            {
                helper.setText(R.id.tv_scene, StringUtils.getString(R.string.tire));
                helper.setImageResource(R.id.iv_scene,R.mipmap.ic_history_tired);
                break;
            }
            case 7:
            {
                helper.setText(R.id.tv_scene, StringUtils.getString(R.string.wc));
                helper.setImageResource(R.id.iv_scene,R.mipmap.ic_history_wc);
                break;
            }
            case 8:
            {
                helper.setText(R.id.tv_scene, StringUtils.getString(R.string.other));
                helper.setImageResource(R.id.iv_scene,R.mipmap.ic_history_other);
                break;
            }
        }
        // getEndTime is read as epoch milliseconds, the unit Date expects.
        helper.setText(R.id.tv_time,timeFormat.format(new Date(item.getEndTime())));
    }
}
