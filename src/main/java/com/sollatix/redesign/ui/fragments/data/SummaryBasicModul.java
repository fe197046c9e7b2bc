/*
 * Shows a heart-rate summary card: average, fastest and slowest rate, valid and ectopic beat
 * counts, and monitoring time in hours. findView binds six TextViews from the inflated layout, so
 * setDayStatistic and setData depend on it having run first. setDayStatistic passes each part of a
 * DayStatistic to a helper that builds two-line spannable text through one of two format
 * overloads: the label resource goes on the first line and the bold value on the second. The
 * numeric format overload may add amber arrows when a rate crosses a threshold, and the static
 * DecimalFormat supplies the one-decimal hours and percentages.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportSummaryEntity;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.AnalyseResult;
import com.sollatix.redesign.entity.DayStatistic;
import com.obdero.custom.utils.SpanUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 检测摘要 => 平均心率
 *
 */
public class SummaryBasicModul extends DataModul {
    private static final String TAG = "SummaryBasicModul";

    private TextView avgHr_tv;
    private TextView timeLong_tv;
    private TextView validHeartBeat_tv;
    private TextView fastestHr_tv;
    private TextView slowestHr_tv;
    private TextView ectopicPrematureBeat_tv;

    /**
     * Shared by toHours and the abnormal percentage in setData; the pattern always keeps exactly
     * one decimal place, so 2 prints as "2.0".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("######0.0");
    static {
        // DecimalFormat rounds HALF_EVEN by default; HALF_UP makes 1.25 print as "1.3" rather than
        // "1.2".
        mDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    public SummaryBasicModul(Context context) {
        super(context);
    }

    public SummaryBasicModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SummaryBasicModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SummaryBasicModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void firstInit(Context context) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_sumarry_layout;
    }

    @Override
    public void findView() {
        // These casts fail if the layout's ids name a different view type.
        avgHr_tv = (TextView) findViewById(R.id.avgHr_tv);
        timeLong_tv = (TextView) findViewById(R.id.timeLong_tv);
        validHeartBeat_tv = (TextView) findViewById(R.id.validHeartBeat_tv);
        fastestHr_tv = (TextView) findViewById(R.id.fastestHr_tv);
        slowestHr_tv = (TextView) findViewById(R.id.slowestHr_tv);
        ectopicPrematureBeat_tv = (TextView) findViewById(R.id.ectopicPrematureBeat_tv);
    }

    /**
     *
     * @param dayStatistic {@link DayStatistic}
     */
    public void setDayStatistic(DayStatistic dayStatistic) {
        //慢、快、平均心率
        setBpmData(dayStatistic.getBpm(), dayStatistic.getHr());
        //有效心搏 异位心搏
        setHeartBeat(dayStatistic.getBeat());
        //监测时长
        setValidationDuration(dayStatistic.getDuration());
    }

    /**
     * Only bpm[0], the average, is shown; a missing or wrongly sized array becomes all zeros, so
     * the average prints "--". Each hr row must have at least five entries. For example, rows with
     * [3]=55,[4]=130 and [3]=48,[4]=150 give slow 48 and fast 150.
     */
    private void setBpmData(int[] bpm, long[][] hr) {
        if (bpm == null || bpm.length != 3) {
            Logger.w(TAG, "setBpmData()called error.");
            bpm = new int[] {0, 0, 0};
        }
        // Sentinels that any real row replaces through min and max.
        int slow = Integer.MAX_VALUE;
        int fast = Integer.MIN_VALUE;
        for (long[] ints : hr) {
            //3：最慢 4：最快
            slow = (int) Math.min(ints[3], slow);
            // The int cast truncates a long minimum or maximum that exceeds the int range.
            fast = (int) Math.max(fast, ints[4]);
        }
        // With no rows the sentinels would print as huge numbers; zero makes format show "--"
        // instead.
        if (hr.length == 0) {
            slow = 0;
            fast = 0;
        }
        // The last argument picks the threshold rule in format: 0 for average, 1 for fastest, 2
        // for slowest.
        avgHr_tv.setText(format(R.string.avghr, bpm[0], 0));
        fastestHr_tv.setText(format(R.string.maxhr, fast, 1));
        slowestHr_tv.setText(format(R.string.minhr, slow, 2));
    }

    private void setHeartBeat(DayStatistic.Beat beat) {
        // Valid beats are the total minus the ectopic beats, e.g. 1000 - 12 gives "988"; the
        // String overload adds no arrow to a plain number.
        validHeartBeat_tv.setText(format(R.string.valid_heartbeat, String.valueOf(beat.getBeatNum() - beat.getEctopicBeatNum())));
        // The ectopic text arrives ready-made; the String overload adds arrows only when it equals
        // one of its two fixed labels.
        ectopicPrematureBeat_tv.setText(format(R.string.ectopicPrematureBeat, beat.getEctopicBeatStr()));
    }

    private void setValidationDuration(DayStatistic.Duration duration) {
        // toHours treats the value as seconds.
        timeLong_tv.setText(format(R.string.monitor_duration, toHours(duration.getValidation())));
    }

    private boolean isEmpty(String hr) {
        // The literal text "null" counts as empty, so such min/max strings from setData also fall
        // back to "--".
        return TextUtils.isEmpty(hr) || hr.equals("null");
    }

    /**
     * {@link AnalyseResult} + {@link ReportSummaryEntity}
     *
     * @param analyseResult
     */
    @Deprecated
    public void setAnalyseResult(AnalyseResult analyseResult) {
    }

    @Deprecated
    public void setData(ReportSummaryEntity reportSummaryEntity) {
        // Builds a single three-line text: the label, the bold average, then a "min~max" range
        // such as "48~150".
        SpanUtils avgHrSpanUtils = new SpanUtils(getContext());
        String avgRate = reportSummaryEntity.getAvgRate();
        if (TextUtils.isEmpty(avgRate)) {
            // "bpm" is then stripped, so "72 bpm" becomes "72".
            avgRate = "--";
        }
        avgRate = avgRate.replace("bpm", "").trim();
        String minRate = reportSummaryEntity.getMinRate();
        String maxRate = reportSummaryEntity.getMaxRate();
        // If parseInt meets non-numeric text, the rest of the block is skipped and both strings
        // keep their received form, "bpm" included.
        try {
            if (isEmpty(minRate)) {
                // The stray space here and in " --" below is removed by trim, giving "--~--" when
                // both are empty.
                minRate = "-- ";
            } else {
                //如果最低心率是32767则显示"--"
                int min = Integer.parseInt(minRate.split("bpm")[0].trim());
                if (min == 32767) {
                    minRate = "--";
                }
            }

            if (isEmpty(maxRate)) {
                maxRate = " --";
            } else {
                //如果最高心率是0则显示"--"
                int max = Integer.parseInt(maxRate.split("bpm")[0].trim());
                if (max == 0) {
                    maxRate = "--";
                }
            }
            minRate = minRate.replace("bpm", "").trim();
            maxRate = maxRate.replace("bpm", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        avgHrSpanUtils.append(StringUtils.getString(R.string.avghr)).append("\n")
                .append(avgRate).setForegroundColor(0xFF333333).setBold()
                .append("\n").append(minRate + "~" + maxRate);
        avgHr_tv.setText(avgHrSpanUtils.create());


        SpanUtils validHeartBeatUtils = new SpanUtils(getContext());
        validHeartBeatUtils.append(StringUtils.getString(R.string.valid_heartbeat)).append("\n")
                .append(reportSummaryEntity.getBeatNum() + "").setForegroundColor(0xFF333333).setBold()
                .append("\n");
        // Zero beats shows a fixed "0" figure instead of dividing by zero.
        if (reportSummaryEntity.getBeatNum() == 0) {
            validHeartBeatUtils.append("0 " + StringUtils.getString(R.string.abnormal)).setForegroundColor(0xFFFE4F20);
        } else {
            // The float multiplier forces float division: 30 SVE + 15 VE over 2000 beats gives
            // 2.25, printed "2.3" with HALF_UP.
            String common = mDecimalFormat.format((reportSummaryEntity.getSveCount() + reportSummaryEntity.getVeCount()) * 100f / reportSummaryEntity.getBeatNum());
            validHeartBeatUtils.append(common + "%" + StringUtils.getString(R.string.abnormal)).setForegroundColor(0xFFFF0000);
        }
        validHeartBeat_tv.setText(validHeartBeatUtils.create());
    }


    private String hr2Str(int hr) {
        // Uses the same "--" rule for 0 and 0x7FFF as format(int, int, int).
        return (hr == 0 || hr == 0x00007FFF) ? "--" : String.valueOf(hr);

    }

    /**
     * 监测时长
     *
     * @param data [][]
     */
    private void drawTimeLong(Object[][] data) {
        if (data == null) {
            Logger.w(TAG, "drawTimeLong() called with null.");
            // An empty array leaves both sums at zero, so "0.0" hours is shown.
            data = new Object[0][0];
        }

        //有效时长总和，无效时长总和
        int valid = 0;
        int invalid = 0;


        for (Object[] entity : data) {
            // Each element must be a Double for the cast; the compound += narrows each running sum
            // back to int.
            valid += (double) entity[2];
            invalid += (double) entity[3];
        }


        // Shown time is max(valid, invalid) - invalid: valid 7200 and invalid 1800 give 5400
        // seconds, "1.5"; if invalid is larger, the result is 0.
        int dur = Math.max(valid, invalid);
        timeLong_tv.setText(format(R.string.monitor_duration, toHours(dur - invalid)));
    }

    /**
     * 有效心搏
     */
    private void setHeartBeat(int[] normal, int[] vsbeat) {
        // Needs at least three entries and displays the sum of the first three.
        if (normal == null || normal.length < 3) {
            Logger.w(TAG, "setHeartBeat()called error.");
            return;
        }
        validHeartBeat_tv.setText(format(R.string.valid_heartbeat, String.valueOf(normal[0] + normal[1] + normal[2])));
    }

    private void setEctopicPrematureBeat() {
        // The empty value leaves only the label with a blank second line.
        ectopicPrematureBeat_tv.setText(format(R.string.ectopicPrematureBeat, ""));
    }

    private SpannableStringBuilder format(int resId, int value, int needCheck) {
        SpanUtils prefixUtils = new SpanUtils(getContext());
        // 0 and 0x7FFF both print "--", and the check below stops them from getting arrows.
        String valueStr = (value == 0 || value == 0x00007FFF) ? "--" : String.valueOf(value);
        prefixUtils.append(StringUtils.getString(resId)).append("\n")
                .append(valueStr).setForegroundColor(0xFF222222)
                .setBold().setFontSize(20, true);
        if (value == 0 || value == 0x00007FFF) {
            //do nothing
        } else {
            // Average: 101-120 gives one up arrow, 121-140 gives two, above 140 gives three; e.g.
            // 135 shows "↑↑".
            if (needCheck == 0 && value> 100) {
                if (value<= 120) {
                    prefixUtils.append("↑");
                } else if (value<= 140) {
                    prefixUtils.append("↑↑");
                } else {
                    prefixUtils.append("↑↑↑");
                }
                prefixUtils.setForegroundColor(0xFFFFBA00).setFontSize(18, true).setBold().setFontXProportion(.45f);
            } else if (needCheck == 1 && value >= 160) {
                if (value<= 180) {
                    prefixUtils.append("↑");
                } else if (value<= 200) {
                    prefixUtils.append("↑↑");
                } else {
                    prefixUtils.append("↑↑↑");
                }
                prefixUtils.setForegroundColor(0xFFFFBA00).setFontSize(18, true).setBold().setFontXProportion(.45f);
            } else if (needCheck == 2 && value <= 50) {
                if (value >= 45) {
                    prefixUtils.append("↓");
                } else if (value>= 40) {
                    prefixUtils.append("↓↓");
                } else {
                    prefixUtils.append("↓↓↓");
                }
                prefixUtils.setForegroundColor(0xFFFFBA00).setFontSize(18, true).setBold().setFontXProportion(.45f);
            }

        }
        return prefixUtils.create();
    }

    private SpannableStringBuilder format(int resId, String value) {
        SpanUtils prefixUtils = new SpanUtils(getContext());
        prefixUtils.append(StringUtils.getString(resId)).append("\n")
                .append(value).setForegroundColor(0xFF222222)
                .setBold().setFontSize(20, true);
        // value must be non-null; exactly one of two fixed labels adds one or two amber up arrows.
        if (value.equals("偶发")) {
            prefixUtils.append(" ↑").setForegroundColor(0xFFFFBA00).setFontSize(20, true).setBold().setFontXProportion(.45f);
        } else if (value.equals("频发")) {
            prefixUtils.append(" ↑↑").setForegroundColor(0xFFFFBA00).setFontSize(20, true).setBold().setFontXProportion(.45f);
        }
        return prefixUtils.create();
    }

    private String toHours(int second) {
        // Integer division drops leftover seconds before converting to hours: 5400 gives 90
        // minutes, "1.5"; 3659 gives 60 minutes, "1.0".
        int min = second / 60;
        return mDecimalFormat.format(min / 60f);
    }

}
