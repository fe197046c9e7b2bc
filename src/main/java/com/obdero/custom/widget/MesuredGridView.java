/*
 * Lets a GridView whose layout height is wrap_content report the height of all its rows rather
 * than a limited one. It does this by swapping in a very large AT_MOST height spec before the
 * normal GridView measurement. Any other height is measured unchanged.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * wrap_content 时展开全部内容的 GridView
 */

public class MesuredGridView extends GridView {
    private static final String TAG = "MesuredGridView";
    public MesuredGridView(Context context) {
        super(context);
    }

    public MesuredGridView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MesuredGridView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public MesuredGridView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                           final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        ViewGroup.LayoutParams params = getLayoutParams();
        if(params.height == ViewGroup.LayoutParams.WRAP_CONTENT){
            int expandSpec =
                    View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec,expandSpec);
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }
}
