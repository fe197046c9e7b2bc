/*
 * Frame layout that inflates a fixed title-and-description layout into itself and fills the
 * description from the custom guardDes attribute. Every constructor inflates first and then calls
 * setAttrs, so the text view exists before the attribute is read.
 */
package com.sollatix.redesign.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollatix.demo.R;

public class UserguardTitleDesView extends FrameLayout {

    public UserguardTitleDesView(Context context) {
        this(context, null);
    }

    public UserguardTitleDesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserguardTitleDesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached directly, so its children become children of this frame.
        LayoutInflater.from(context).inflate(R.layout.include_userguard_title_des_layout, this, true);
        setAttrs(attrs, defStyleAttr, 0);
    }

    /**
     * This four-argument super constructor exists only from API level 21 on.
     */
    public UserguardTitleDesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.include_userguard_title_des_layout, this, true);
        setAttrs(attrs, defStyleAttr, defStyleRes);
    }

    private void setAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TextView desTextView = (TextView) findViewById(R.id.des_textview);
        // Resolves guardDes from the XML attributes, then from the default style attribute and
        // resource. With null attrs from the code constructors, only the theme and defaults apply.
        // A missing value gives null, which the TextView shows as empty.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.UserguardTitleDesView, defStyleAttr, defStyleRes);
        if (typedArray != null) {
            try {
                desTextView.setText(typedArray.getString(R.styleable.UserguardTitleDesView_guardDes));
            } finally {
                // Recycled in finally, so the typed array is released even if setText throws.
                typedArray.recycle();
            }
        }
    }
}
