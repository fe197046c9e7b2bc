/*
 * Builds a labelled row view: each constructor leads to init, which inflates the row layout into
 * this LinearLayout, finds its icon, description and content views, and fills them from the
 * DoctorSubItem XML attributes. setSubContentText later replaces only the content text.
 */
package com.sollatix.deprecated.fragments.inquiry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.R;

@Deprecated
public class DoctorSubItem extends LinearLayout {

    private TextView subDesTv;//描述
    private TextView subContentTv;//内容
    private ImageView subImg;//描述前ICON

    public DoctorSubItem(Context context) {
        // The one- and two-argument constructors chain to the three-argument one, so init runs
        // once per construction whichever constructor is used.
        this(context, null);
    }

    public DoctorSubItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoctorSubItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public DoctorSubItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This LinearLayout super constructor exists only from API level 21.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Centres the inflated children inside this row.
        setGravity(Gravity.CENTER);

        LayoutInflater.from(getContext()).inflate(R.layout.abandon_doctor_item_sub_layout, this, true);//将layout加载到以下的搜索中

        subImg = (ImageView) findViewById(R.id.sub_img);
        subDesTv = (TextView) findViewById(R.id.sub_des_tv);
        subContentTv = (TextView) findViewById(R.id.sub_content_tv);

        // For an attribute not set in XML, getDrawable and getText return null, which leaves that
        // icon or text empty.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.DoctorSubItem);

        if (array != null) {
            try {
                // indexes into the DoctorSubItem styleable: 2 icon, 1 description, 0 content
                subImg.setImageDrawable(array.getDrawable(2));
                subDesTv.setText(array.getText(1));
                subContentTv.setText(array.getText(0));
            } finally {
                // recycle sits in finally so the TypedArray is returned even if setting a view
                // throws.
                array.recycle();
            }
        }
    }

    public void setSubContentText(String text){
        subContentTv.setText(text);
    }
}
