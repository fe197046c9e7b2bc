/*
 * Shows a fixed number of password cells inside a framed box and draws a mask glyph in each filled
 * cell. Styled attributes set the frame, the text and the cell count. The cell count fixes the
 * length of the divider, glyph-position and password arrays built at construction. onMeasure picks
 * the size and fills in the coordinates that onDraw reads, so drawing depends on a prior measure
 * pass. addOnePasswordChar fills the first empty slot and deleteLastPasswordChar clears the last
 * filled one. getPassword joins the filled slots, and the slots survive state saving inside a
 * Bundle.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.obdero.custom.R;

/**
 * 描述：密码的自定义View
 */

public class PasswordView extends AppCompatEditText {

    /**
     * These defaults are in dp and are turned into pixels through applyDimension, so the text size
     * default is also dp rather than sp.
     */
    private static final float FRAMEWIDTH_DEFAULT = 0.5f;
    private static final int FRAMECOLOR_DEFAULT = Color.BLACK;
    private static final int FRAMESTYLE_DEFAULT = 0;
    private static final int FRAMERADIUS_DEFAULT = 3;
    private static final int TEXTSIZE_DEFAULT = 12;
    private static final int TEXTCOLOR_DEFAULT = 0xFF5A5A5A;
    private static final int TEXTLENGTH_DEFAULT = 6;
    private static final int HEIGHT_DEFAULT = 30;
    private static final String TAG = "PasswordView";

    private static final boolean NEEDLOG = true;


    private static final String TRANSFORMATION_DEFAULT = "●";

    private int frameColor;
    private int frameWidth;
    private int frameStyle;
    private int textColor;
    private int textSize;
    private int textLength;
    private String transformation;

    private Paint dividerPaint;
    private Context mContext;
    private Paint textPaint;
    private int[] dividerXCoords;
    private final Rect dividerRect = new Rect();
    private float[] textXCoords;
    private float textYCoords;
    private String[] passwordArray;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setAttrs(attrs);
        initArrays();
        initPaint();
    }


    private void setAttrs(AttributeSet attrs){

        // Attributes come from the PasswordView styleable, and the TypedArray is recycled in
        // finally even if a read throws.
        TypedArray ta = mContext.obtainStyledAttributes(attrs,R.styleable.PasswordView);
        if (ta != null){
            try {
                frameColor = ta.getColor(R.styleable.PasswordView_pwv_frameColor,FRAMECOLOR_DEFAULT);
                // applyDimension truncates, so the 0.5dp default frame is 1px at density 2 but 0px
                // at density 1.
                frameWidth = ta.getDimensionPixelSize(R.styleable.PasswordView_pwv_frameWidth,applyDimension(FRAMEWIDTH_DEFAULT));
                frameStyle = ta.getInt(R.styleable.PasswordView_pwv_frameStyle,FRAMESTYLE_DEFAULT);
                textColor = ta.getColor(R.styleable.PasswordView_pwv_textColor,TEXTCOLOR_DEFAULT);
                textSize = ta.getDimensionPixelSize(R.styleable.PasswordView_pwv_textSize,applyDimension(TEXTSIZE_DEFAULT));
                textLength = ta.getInt(R.styleable.PasswordView_pwv_textLength,TEXTLENGTH_DEFAULT);
                transformation = ta.getString(R.styleable.PasswordView_pwv_transformation);
                // An absent or empty transformation attribute falls back to the default glyph.
                if (TextUtils.isEmpty(transformation)){
                    transformation = TRANSFORMATION_DEFAULT;
                }
            }finally {
                ta.recycle();
            }
        }
    }

    private void initPaint() {

        dividerPaint = new Paint();
        dividerPaint.setColor(frameColor);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(frameWidth);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

    }

    private void initArrays() {
        int length = textLength;
        // One divider sits between each pair of cells, hence one fewer than textLength.
        dividerXCoords = new int[length-1];
        textXCoords = new float[length];
        passwordArray = new String[length];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int w=0,h=0;
        // UNSPECIFIED leaves a dimension at 0, and AT_MOST caps the height at 30dp.
        if (hMode == MeasureSpec.EXACTLY) {
            h = hSize;
        } else if (hMode == MeasureSpec.AT_MOST) {
            h = Math.min(applyDimension(HEIGHT_DEFAULT), hSize);
        }

        if (wMode == MeasureSpec.EXACTLY){
            w = wSize;
        }else if (wMode == MeasureSpec.AT_MOST){
            // Under AT_MOST the width defaults to textLength times the height, which makes the
            // cells roughly square.
            w = Math.min(textLength*h,wSize);
        }

        setMeasuredDimension(w,h);
        if (NEEDLOG) {
            Log.i(TAG, "onMeasure: width = " + w + ",height = " + h);
        }


        // The cells share the width left after textLength+1 frame strokes. With w=360, six cells
        // and a 1px frame, cellWidth=(360−7)/6=58, and the dividers fall at x=59, 118, 177, 236
        // and 295.
        int cellWidth = (w - (textLength + 1) * frameWidth) / textLength;

        int dividerLength = dividerXCoords.length;
        for (int i = 0; i < dividerLength; i++) {
            dividerXCoords[i] = (cellWidth + frameWidth) * (i + 1);
        }

        float tWidth = textPaint.measureText(transformation)/2;
        int length = textLength;
        for (int i = 0; i < length; i++) {
            // Each glyph starts at its cell centre minus half its measured width, so it is centred
            // horizontally.
            textXCoords[i] = frameWidth*(i+1) + cellWidth * (i + 0.5f) - tWidth;
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // This is the baseline that centres the text vertically, since fontMetrics.top is
        // negative. h is the height just measured.
        textYCoords = (h - fontMetrics.bottom - fontMetrics.top) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The white framed box is drawn after super.onDraw, over whatever the base class drew. The
        // dividers and then the masks go on top, in that order.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawDivider(canvas);
        drawPassword(canvas);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The slots are stored beside the base state under separate keys, so
        // onRestoreInstanceState can unpack both.
        bundle.putStringArray("passwordArray", passwordArray);
        bundle.putParcelable("onSaveInstanceState", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            passwordArray = bundle.getStringArray("passwordArray");
            super.onRestoreInstanceState(bundle.getParcelable("onSaveInstanceState"));
            return;
        }
        // A state that is not a Bundle goes straight to the base class.
        super.onRestoreInstanceState(state);
    }

    private void drawBackground(Canvas canvas) {
        int count = canvas.save();
        // A fresh drawable is built on every draw, so it picks up the current size, frame width
        // and frame colour.
        Drawable backRect = createRectback();
        backRect.draw(canvas);
        canvas.restoreToCount(count);
    }

    @NonNull
    private GradientDrawable createRectback() {
        GradientDrawable solidRectDrawable = new GradientDrawable();
        solidRectDrawable.setColor(Color.WHITE);
        solidRectDrawable.setCornerRadius(applyDimension(FRAMERADIUS_DEFAULT));
        solidRectDrawable.setStroke(frameWidth,frameColor);
        solidRectDrawable.setBounds(0, 0, getWidth(), getHeight());
        return solidRectDrawable;
    }

    /**
     * 绘制分隔线
     * @param canvas
     */
    private void drawDivider(Canvas canvas) {
        if (dividerXCoords != null){
            if (NEEDLOG) {
                Log.d(TAG, "drawDivider: start draw divider...");
            }
            int saveCount;
            for (int i = 0, length = dividerXCoords.length; i < length; i++) {
                saveCount = canvas.save();
                canvas.translate(dividerXCoords[i], 0);
                // Each divider is a filled rect one frame width wide and as tall as the view,
                // moved to its x offset with translate.
                dividerRect.set(0, 0, frameWidth,getHeight());
                canvas.drawRect(dividerRect, dividerPaint);
                canvas.restoreToCount(saveCount);
            }
        }

    }

    /**
     * 绘制密码
     * @param canvas
     */

    private void drawPassword(Canvas canvas) {
        if (textXCoords != null){
            if (NEEDLOG) {
                Log.d(TAG, "drawPassword: start draw password text...");
            }
            for (int i = 0, length = textXCoords.length; i < length; i++) {
                // Slots are drawn by index. A null slot leaves its cell blank, and a filled one
                // shows the transformation glyph rather than the real character.
                if (passwordArray[i] != null) {
                    int saveCount = canvas.save();
                    canvas.translate(textXCoords[i],textYCoords);
                    canvas.drawText(transformation,0,0,textPaint);
                    canvas.restoreToCount(saveCount);
                }
            }
        }
    }

    /**
     * 添加一个密码字符
     */
    public void addOnePasswordChar(String passwordChar){

        // add stops at the first empty slot. When every slot is filled nothing changes, but the
        // view still invalidates.
        for (int i = 0,length = passwordArray.length; i < length; i++) {
            if (add(i , passwordChar)){
                break;
            }
        }
        invalidate();
    }

    /**
     * 删除一个密码字符
     */
    public void deleteLastPasswordChar(){

        // The scan runs from the end, so the last filled slot is cleared. On an all-empty array
        // nothing changes.
        for (int i = passwordArray.length - 1; i >= 0; i--) {
            if (delete(i)){
                break;
            }
        }
        invalidate();
    }

    private boolean add(int position,String passwordChar) {
        // Positions outside 0..textLength−1 and slots that are already filled return false, so the
        // caller moves on to the next slot.
        if (position >= 0 && position < textLength) {
            if (!TextUtils.isEmpty(passwordArray[position])){
                return false;
            }
            passwordArray[position] = passwordChar;
            return true;
        }
        return false;
    }

    private boolean delete(int position) {
        if (position >= 0 && position < textLength) {
            if (TextUtils.isEmpty(passwordArray[position])){
                return false;
            }
            passwordArray[position] = null;
            return true;
        }
        return false;
    }


    public String getPassword(){
        StringBuffer buffer = new StringBuffer();
        for (int i = 0,length = passwordArray.length; i < length; i++) {
            // Empty slots are skipped, so the result is the filled characters in slot order.
            if (!TextUtils.isEmpty(passwordArray[i])){
                buffer.append(passwordArray[i]);
            }
        }
        return buffer.toString();
    }



    public static int applyDimension(float rawVal) {
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        // This uses the system display metrics, not the view's own resources; for example, 12dp at
        // density 3 gives 36px.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(unit, rawVal, metrics);
    }

}
