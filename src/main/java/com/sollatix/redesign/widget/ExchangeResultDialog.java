/*
 * Shows the result of redeeming a code in one of two panels, chosen by the goods data. With no
 * voucher name it shows the points earned and the package; otherwise it shows a voucher picture
 * chosen from the voucher name. Each panel has its own acknowledge button, and both go to the
 * single onClick that closes the dialog.
 */
package com.sollatix.redesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.entity.CodeGoods;
import com.obdero.custom.utils.SpanUtils;

public class ExchangeResultDialog extends Dialog implements View.OnClickListener {
    private Context mContext;



    private CodeGoods codeGoods;

    public ExchangeResultDialog(Context context, CodeGoods codeGoods) {
        super(context, R.style.dialogStyle);
        this.mContext = context;
        this.codeGoods = codeGoods;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.design_dialog_exchange_result_layout);


        // A null or empty voucher name selects the points panel. Only the chosen panel is made
        // visible here.
        if(TextUtils.isEmpty(codeGoods.getVoucherName())){
            setPoint();
            findViewById(R.id.iKonw1).setOnClickListener(this);
        }else {
            findViewById(R.id.exchangeSticket).setVisibility(View.VISIBLE);
            ImageView sticketImg = (ImageView) findViewById(R.id.sticketImg);
            String voucherName = codeGoods.getVoucherName();
            // The checks run in order and the first match wins. The name is searched for 1, 3, 7,
            // 14 and 30, each directly followed by the day string. A name that matches none of
            // them leaves the image without a background.
            if(voucherName.contains( "1"+StringUtils.getString(R.string.day))){
                sticketImg.setBackgroundResource(R.mipmap.pic_1days);
            }else if(voucherName.contains( "3"+StringUtils.getString(R.string.day))){
                sticketImg.setBackgroundResource(R.mipmap.pic_3days);
            }else if(voucherName.contains( "7"+StringUtils.getString(R.string.day))){
                sticketImg.setBackgroundResource(R.mipmap.pic_7days);
            }else if(voucherName.contains( "14"+StringUtils.getString(R.string.day))){
                sticketImg.setBackgroundResource(R.mipmap.pic_14days);
            }else if(voucherName.contains( "30"+StringUtils.getString(R.string.day))){
                sticketImg.setBackgroundResource(R.mipmap.pic_30days);
            }

            findViewById(R.id.iKonw2).setOnClickListener(this);
        }
    }


    private void setPoint(){
        findViewById(R.id.exchangePoints).setVisibility(View.VISIBLE);

        TextView pointsTv = findViewById(R.id.pointsTv);
        SpanUtils builder = new SpanUtils(mContext);
        // Shows a plus sign and the points, then a space and the trimmed score string; for
        // example, 200 points gives "+200" followed by that word. The font size call comes after
        // the second append.
        builder.append("+"+codeGoods.getPoints()).append(" "+StringUtils.getString(R.string.score).trim()).setFontSize(12,true);
        pointsTv.setText(builder.create());

        TextView comboNameTv = findViewById(R.id.comboNameTv);
        ImageView comboIcon = findViewById(R.id.comboIcon);
        comboNameTv.setText(codeGoods.getGoodsName());
        comboIcon.setImageResource(getComboIcon());

        TextView comboInfoTv = findViewById(R.id.comboInfoTv);
        // The points value is passed as a format argument to the string resource.
        comboInfoTv.setText(StringUtils.getString(R.string.score_exchange_result,codeGoods.getPoints()));
    }

    /**
     * Maps the goods id to an icon. Ids 2 to 5 each pick their own icon, and any other id, such as
     * 1 or 0, keeps the default icon set before the switch.
     */
    private int getComboIcon(){
        int resId = R.mipmap.ic_sliver;
        switch (codeGoods.getGoodsId()){
            case 2:
                resId = R.mipmap.ic_golden;
                break;
            case 3:
                resId = R.mipmap.ic_platina;
                break;
            case 4:
                resId = R.mipmap.ic_diamonds;
                break;
            case 5:
                resId = R.mipmap.ic_blackgold;
                break;
        }

        return resId;
    }

    @Override
    public void onClick(View v) {
        cancel();
    }
}
