/*
 * Turns a list of integer symptom ids into centred text tags for a FlowLayout, each labelled with
 * the name Utils.getSymptomNameById returns for that id.
 */
package com.sollatix.redesign.zxLab.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.redesign.zxLab.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class SymptomShowAdapter extends TagAdapter<Integer>
{

    private LayoutInflater mInflater;

    public SymptomShowAdapter(LayoutInflater inflater, List<Integer> datas)
    {
        super(datas);
        mInflater = inflater;
    }

    @Override public View getView(FlowLayout parent, int position, Integer t)
    {



        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied
        // here.
        TextView tv = (TextView) mInflater.inflate(R.layout.design_symptom_item_layout, null, false);
        tv.setGravity(Gravity.CENTER);
        tv.setText(Utils.getSymptomNameById(t));
        return tv;
    }

}
