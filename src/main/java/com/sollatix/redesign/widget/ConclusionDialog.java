/*
 * Shows a read-only summary of one analysis order: the doctor's name with position, the
 * organization, a fill-in date and the conclusion text, plus a close control. The entity is
 * captured in the constructor and read once in onCreate, after the layout and its views are bound.
 * Changes made to the entity after that are not shown while the dialog stays created.
 */
package com.sollatix.redesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.entity.AnalysisOrderEntity;
import com.obdero.custom.utils.SpanUtils;

public class ConclusionDialog extends Dialog {

    private Context mContext;
    private AnalysisOrderEntity analysisOrderEntity;

    private ImageView doctorIcon;
    private TextView doctorLevel;
    private TextView doctorName;
    private TextView conclusionDate;
    private TextView conclusionInfo;

    /**
     * The entity must be non-null, because set() reads it without a check when the dialog is first
     * created.
     */
    public ConclusionDialog(Context context, AnalysisOrderEntity analysisOrderEntity) {
        super(context, R.style.dialogStyle);
        this.mContext = context;
        this.analysisOrderEntity = analysisOrderEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.design_dialog_conclusion_layout);

        // The views are looked up before set() runs, since set() writes into all five of them.
        doctorIcon = (ImageView) findViewById(R.id.doctorIconImg);
        doctorLevel = (TextView) findViewById(R.id.doctorLevel);
        doctorName = (TextView) findViewById(R.id.doctorName);
        conclusionDate = (TextView) findViewById(R.id.conclusionDate);
        conclusionInfo = (TextView) findViewById(R.id.conclusionInfo);

        set();

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog through the cancel path, so any cancel listener the
                // caller set also runs.
                cancel();
            }
        });


    }

    /**
     * Builds each label as a two-part spanned string, a prefix followed by the entity value, and
     * puts it into its bound view.
     */
    private void set() {
        SpanUtils levelBuilder = new SpanUtils(mContext);
        levelBuilder.append(analysisOrderEntity.getDoctorName() + " ").append(analysisOrderEntity.getPositionName()).setForegroundColor(0xFF9F9F9F);
        doctorLevel.setText(levelBuilder.create());

        SpanUtils nameBuilder = new SpanUtils(mContext);
        nameBuilder.append(StringUtils.getString(R.string.organization) + "：").append(analysisOrderEntity.getCompanyName()).setForegroundColor(0xFF9F9F9F);
        doctorName.setText(nameBuilder.create());

        SpanUtils dateBuilder = new SpanUtils(mContext);
        // The fill-in time is expected in "yyyy-MM-dd HH:mm:ss" form. It is shown as year, month
        // and day separated by slashes, and the time of day is dropped.
        dateBuilder.append(StringUtils.getString(R.string.time) + "：").append(FFDateUtils.dateStringTransform(analysisOrderEntity.getFillinTime(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd")).setForegroundColor(0xFF9F9F9F);
        conclusionDate.setText(dateBuilder.create());

        // The conclusion is set as plain text with no spans.
        conclusionInfo.setText(analysisOrderEntity.getOrderConclusion());
    }
}
