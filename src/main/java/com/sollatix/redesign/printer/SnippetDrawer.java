package com.sollatix.redesign.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;

import com.albetra.soft.LuckySoftRenderer;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.BitmapUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.ui.fragments.data.SnippetSoftStrategy;
import com.obdero.custom.basiclist.FloatList;
import com.obdero.custom.chart.util.ChartUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Meant for one drawing per instance: the date pattern and layout fields change while drawing, and
 * the Builder creates a new instance for every launch.
 */
public class SnippetDrawer implements LuckySoftRenderer.OnRenderCallback {
    /**
     * Only the start time is formatted with this full pattern; drawSymptomsInfo then switches it
     * to time-only for the end time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss", Locale.getDefault());
    private Context context;
    private Bitmap banner;
    private OnRenderCallback renderCallback;
    private int targetWidth;
    private int targetHeight;
    private Bitmap targetBmp;
    private Canvas targetCanvas;
    private Paint paint;
    private float mDensity;
    private float mScaleDensity;
    private SnippetDrawer(Builder builder){
        this.context = builder.context;
        this.data = builder.data;
        this.maxMv = builder.maxMv;
        this.renderCallback = builder.renderCallback;
        this.personInfo = builder.personInfo;
        this.startTime = builder.start;
        this.endTime = builder.end;
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensity = dm.density;
        mScaleDensity = dm.scaledDensity;
        // Labels are set before initPaint because the shared text height is measured from NAME.
        NAME = StringUtils.getString(R.string.name)+"：";
        SEX = StringUtils.getString(R.string.sex)+"：";
        AGE = StringUtils.getString(R.string.age)+"：";
        TEL=StringUtils.getString(R.string.consignee_phoneNum);
        initPaint();
        // Sizes below are dp converted to pixels; at density 2 this 18dp margin is 36px and the
        // 72dp padding below is 144px.
        bannerBottomMargin = (int) (18f * mDensity);
        // Uses textHeight, so it must come after initPaint; the card reserves room for three text
        // rows.
        symptomsInfoHeight = (int) (36f * mDensity) + textHeight * 3;
        childsPadding = (int) (72f * mDensity);
        copyRightHeight = (int) (70f * mDensity);
        infoMarginH = (int) (mDensity * PADDING);
        radius = PADDING * mDensity;
        textPP = (int) (mDensity * 3);
    }

    /**
     * 开始绘制
     */
    private void launch() {
        // The listener hears the start before rendering; everything after it runs to completion on
        // this thread.
        if (renderCallback != null) {
            renderCallback.onRenderStart();
        }
        createEcgDataBmp();
    }
    /**
     * Same sequence as launch, but also returns targetBmp, which onRenderComplete has filled by
     * the time createEcgDataBmp returns.
     */
    private Bitmap syncLaunch(){
        if (renderCallback != null) {
            renderCallback.onRenderStart();
        }
        createEcgDataBmp();
        return this.targetBmp;
    }
    /**
     * 绘制ecg数据
     */
    private void createEcgDataBmp() {
        // Renders the waveform synchronously with no renderer callback and feeds the result
        // straight into onRenderComplete; data must be set, because reading its size on null
        // throws NullPointerException.
        LuckySoftRenderer ecgDataDrawer=LuckySoftRenderer.instantiate(context, data, new SnippetSoftStrategy(data.size()), null, null);
        onRenderComplete(ecgDataDrawer.syncStartRender());
    }
    /**
     * 标题栏
     */
    private void drawBanner() {
        // Stretches the whole banner into bannerRect, whose height was derived to keep the
        // banner's aspect ratio.
        targetCanvas.drawBitmap(banner, new Rect(0, 0, banner.getWidth(), banner.getHeight()), bannerRect, null);
    }

    private Rect bannerRect = new Rect();
    /**
     * 病症信息
     */
    private RectF infoRect = new RectF();
    private void drawSymptomsInfo() {
        //矩形
        paint.setStyle(Paint.Style.FILL);
        // Paint is still white from initPaint at this point, so the card is a white rectangle with
        // 8dp corners.
        targetCanvas.drawRoundRect(infoRect, radius, radius, paint);
        Rect textRect = new Rect();
        textRect.left = (int) (infoRect.left + PADDING * mDensity);
        textRect.right = (int) (infoRect.right - PADDING * mDensity);
        textRect.top = (int) (infoRect.top + 18 * mDensity);
        textRect.bottom = textRect.top + textHeight;
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres text vertically in the row: with top 100, bottom 120, metric top -15 and bottom
        // 4, (220 - 4 + 15) / 2 gives baseline 115.
        int baseline = (textRect.bottom + textRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        //名字
        paint.setColor(NAME_LABEL_COLOR);
        drawText(textRect, baseline, paint, NAME);
        final float nameTextWidth = paint.measureText(NAME);
        // The value starts after the measured label plus a 3dp gap.
        textRect.left += nameTextWidth + textPP;
        paint.setColor(NAME_COLOR);
        // A null personInfo still draws the row, with empty values.
        drawText(textRect, baseline, paint, null == personInfo ? "" : personInfo.getString("person_name"));
        //性别
        textRect.left = (int) (0.4f * infoRect.width() + PADDING * mDensity);
        paint.setColor(SEX_LABEL_COLOR);
        drawText(textRect, baseline, paint, SEX);
        textRect.left += paint.measureText(SEX) + textPP;
        paint.setColor(SEX_COLOR);
        drawText(textRect, baseline, paint, null == personInfo ? "" : personInfo.getString("person_sex"));
        //年龄
        textRect.left = (int) (0.7f * infoRect.width() + PADDING * mDensity);
        paint.setColor(AGE_LABEL_COLOR);
        drawText(textRect, baseline, paint, AGE);
        textRect.left += paint.measureText(AGE) + textPP;
        paint.setColor(AGE_COLOR);
        drawText(textRect, baseline, paint, null == personInfo ? "" : personInfo.getString("person_age"));

        //手机号码
        textRect.left = (int) (infoRect.left + PADDING * mDensity);
        // Each following row sits textHeight plus 18dp lower, so the baseline is recomputed for
        // the new rectangle.
        textRect.top += textHeight + 18 * mDensity;
        textRect.bottom = textRect.top + textHeight;
        baseline = (textRect.bottom + textRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        paint.setColor(TEL_LABEL_COLOR);
        drawText(textRect, baseline, paint, TEL);
        final float telLabelTextWidth = paint.measureText(TEL);
        textRect.left += telLabelTextWidth + textPP;
        paint.setColor(TEL_COLOR);
        drawText(textRect, baseline, paint, null == personInfo ? "" : personInfo.getString("person_tel"));
        //检测时间
        textRect.left = (int) (infoRect.left + PADDING * mDensity);
        textRect.top += textHeight + 18 * mDensity;
        textRect.bottom = textRect.top + textHeight;
        baseline = (textRect.bottom + textRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        paint.setColor(TIME_COLOR);
        // Times are in seconds; the long multiplier keeps the millisecond product from overflowing
        // int, as 1,500,000,000 seconds would.
        String time =format.format(new Date(startTime*1000L));
        // Switching after the start is formatted gives text like full start date and time, a dash,
        // then only the end clock time.
        format.applyPattern("HH:mm:ss");
        time+="—";
        time+=format.format(new Date(endTime*1000L));
        drawText(textRect, baseline, paint, time );
    }

    /**
     * 绘制ECG数据
     */
    private void drawDataBmp(Bitmap dataBmp) {
        //矩形
        Rect targetRect = new Rect();
        targetRect.left = (int) infoRect.left;
        targetRect.right = (int) infoRect.right;
        // The waveform begins 54dp below the card's reserved text height; of the 72dp
        // childsPadding in the image height, 18dp is left under the waveform inside the card.
        targetRect.top = (int) (infoRect.top + symptomsInfoHeight + 54 * mDensity);
        targetRect.bottom = targetRect.top + dataBmp.getHeight();
        //说明文字
        float textBottom = targetRect.top - 8 * mDensity;
        // Caption height comes from textHeight, which measures all but the last character.
        float textTop = textBottom - textHeight(paint, ECG_DESCRIBE);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        float baseline = (textBottom + textTop - fontMetrics.bottom - fontMetrics.top) / 2;
        // Right-aligns the caption 8dp inside the waveform's right edge, 8dp above its top.
        float textLeft = targetRect.right - 8 * mDensity - paint.measureText(ECG_DESCRIBE);
        paint.setColor(COLOR_9F);
        targetCanvas.drawText(ECG_DESCRIBE, textLeft, baseline, paint);
        //图像
        targetCanvas.drawBitmap(dataBmp, new Rect(0, 0, dataBmp.getWidth(), dataBmp.getHeight()), targetRect, null);
        // The halved waveform is freed once it has been copied onto the target canvas.
        dataBmp.recycle();
    }

    /**
     * 版权信息
     */
    private void drawCopyright() {
        Rect textRect = new Rect();
        textRect.bottom = (int) (targetHeight - 15 * mDensity);
        textRect.top = textRect.bottom - textHeight;
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int baseline = (textRect.bottom + textRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Builds the fixed prefix, the current year and the company name into one string.
        builder.append(Copyright20162016).append(String.valueOf(Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR))).append(COMPANY_NAME);
        String copyRight = builder.toString();
        float textWidth = paint.measureText(copyRight);
        // Centres the string horizontally using its measured width.
        textRect.left = (int) (targetWidth / 2 - textWidth / 2);
        textRect.right = (int) (targetWidth / 2 + textWidth / 2);
        paint.setColor(Color.parseColor("#2A4F8D"));
        drawText(textRect, baseline, paint, copyRight);
    }

    /**
     * Only rect.left and the given baseline position the text; save and restore undo the
     * translation so later drawing is unaffected.
     */
    private void drawText(Rect rect, int baseline, Paint paint, String text) {
        int saveId = targetCanvas.save();
        final int left = rect.left;
        targetCanvas.translate(left, baseline);
        targetCanvas.drawText(text, 0, 0, paint);
        targetCanvas.restoreToCount(saveId);
    }

    @Override
    public void onRenderStart() {}

    @Override
    public void onRenderComplete(Bitmap bitmap) {
        // The renderer's bitmap is halved and then freed; the halved width sets the width of the
        // whole image.
        Bitmap dataBmp = BitmapUtils.halfScaleBmp(bitmap);
        bitmap.recycle();
        banner = BitmapFactory.decodeResource(context.getResources(), R.mipmap.banner_share, BitmapUtils.getFixOptions(2));
        // The image is the waveform width plus 8dp on each side, e.g. 1000px at density 2 gives
        // 1032px.
        targetWidth = (int) (dataBmp.getWidth() + PADDING * mDensity * 2);
        resizeBannerRect(BitmapUtils.getBmpSizeOpitons(context.getResources(), R.mipmap.banner_share), targetWidth);
        targetHeight = dataBmp.getHeight() + bannerRect.height() + bannerBottomMargin + copyRightHeight + childsPadding + symptomsInfoHeight;
        resizeInfoRect();
        // Must follow the size and layout steps, because the bitmap is created at targetWidth by
        // targetHeight and the background uses the banner height.
        initTarget();
        //绘制标题
        drawBanner();
        //绘制图像头部信息
        drawSymptomsInfo();
        drawDataBmp(dataBmp);
        drawCopyright();
        if (renderCallback != null) {
            // The listener receives the composed image; the intermediate bitmaps have already been
            // recycled.
            renderCallback.onRenderComplete(targetBmp);
        }
    }

    private void resizeBannerRect(BitmapFactory.Options bannerOptions, int targetWidth) {
        bannerRect.left = 0;
        bannerRect.right = targetWidth;
        bannerRect.top = 0;
        // Keeps the banner's aspect ratio at the image width: bounds of 750 by 300 with width 1032
        // give a height of 0.4 × 1032, about 412px.
        bannerRect.bottom = (int) ((bannerOptions.outHeight * 1f / bannerOptions.outWidth) * targetWidth);
    }

    /**
     * 信息区域位置
     */
    private void resizeInfoRect() {
        // Insets the card 8dp per side; at width 1032 and density 2 it spans 16 to 1016, the same
        // 1000px as the halved waveform.
        infoRect.left = infoMarginH;
        infoRect.right = targetWidth - infoMarginH;
        infoRect.top = bannerRect.bottom + bannerBottomMargin;
        infoRect.bottom = targetHeight - copyRightHeight;
    }

    /**
     * 初始化目标BITMAP
     */
    private void initTarget() {
        targetCanvas = new Canvas();
        targetBmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        targetCanvas.setBitmap(targetBmp);
        // Clears the new bitmap, then fills it with the sky colour before the lower gradient is
        // drawn over it.
        targetCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        //画天空
        targetCanvas.drawColor(Color.parseColor("#9AD3FA"));
        //下方渐变
        Rect groundRect = new Rect(0, (int) (bannerRect.height() - 8 * mDensity), targetWidth, targetHeight);
        Paint gradientPaint = new Paint();
        // Gradient coordinates are in canvas space, running from y 0 to the rectangle's height;
        // CLAMP keeps the end colour beyond that.
        Shader mgrShader = new LinearGradient(targetWidth / 2f, 0, targetWidth / 2f, groundRect.height(), Color.parseColor("#A2C8F7"), Color.parseColor("#C3E2FC"), Shader.TileMode.CLAMP);
        gradientPaint.setShader(mgrShader);
        targetCanvas.drawRect(groundRect, gradientPaint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        // The 12sp text size follows the user's font scale through scaledDensity.
        paint.setTextSize(ChartUtils.sp2px(mScaleDensity, TEXTSIZE));
        textHeight = textHeight(paint,NAME);
    }

    private int textHeight(Paint paint, String text) {
        Rect rect = new Rect();
        // Measures all but the last character, so text must be non-empty; for NAME this leaves out
        // the appended colon.
        paint.getTextBounds(text, 0, text.length() - 1, rect);
        return rect.height();
    }

    private final static int COLOR_9F = Color.parseColor("#9F9F9F");
    private final static int COLOR_33 = Color.parseColor("#333333");

    private final static int PADDING = 8;

    private Bundle personInfo;
    private int startTime;
    private int endTime;
    private FloatList data;
    private float maxMv;

    private final static int NAME_LABEL_COLOR = COLOR_9F;
    private final static int NAME_COLOR = COLOR_33;
    private String NAME;

    private final static int SEX_LABEL_COLOR = COLOR_9F;
    private final static int SEX_COLOR = COLOR_33;
    private String SEX;

    private final static int AGE_LABEL_COLOR = COLOR_9F;
    private final static int AGE_COLOR = COLOR_33;
    private String AGE;

    private final static int TEL_LABEL_COLOR = COLOR_9F;
    private final static int TEL_COLOR = COLOR_33;
    private String TEL;

    private final static int TIME_COLOR = COLOR_33;


    private int textHeight;

    private final static int INNER_MARGIN = 18;

    private final static int TEXTSIZE = 12;

    //标题栏底部距离
    private int bannerBottomMargin;
    //病症信息高度
    private int symptomsInfoHeight;
    //子内边距
    private int childsPadding;
    //版权高度
    private int copyRightHeight;
    //数据边距
    private int infoMarginH;
    //矩形圆角
    private float radius;
    //文字内边距
    private int textPP;


    private final static String ECG_DESCRIBE = "10mm/mv 25mm/s";
    private final static String Copyright20162016 = "Copyright©2016—";
    private final static String COMPANY_NAME = "示例公司";

    /**
     * Listeners get onRenderStart and onRenderComplete(Bitmap), with the composed image passed to
     * the latter.
     */
    public static interface OnRenderCallback extends LuckySoftRenderer.OnRenderCallback {

    }

    public static final class Builder {
        private Context context;
        private Bundle personInfo;
        private int start;
        private int end;
        private FloatList data;
        private float maxMv;
        private OnRenderCallback renderCallback;

        /**
         * Private, so builders come only from with(); the context is needed for resources and
         * display metrics.
         */
        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPersonInfo(Bundle personInfo) {
            this.personInfo = personInfo;
            return this;
        }

        /**
         * Both values are seconds since the epoch and are later multiplied by 1000 for formatting.
         */
        public Builder setTimeDuration(int startTime, int endTime) {
            this.start = startTime;
            this.end = endTime;
            return this;
        }

        public Builder setEcgData(FloatList data, float maxMv) {
            this.data = data;
            this.maxMv = maxMv;
            return this;
        }

        public Builder setRenderCallback(OnRenderCallback renderCallback) {
            this.renderCallback = renderCallback;
            return this;
        }
        /**
         * Renders synchronously as well; the result arrives only through the callback.
         */
        public void launch(){
            new SnippetDrawer(this).launch();
        }
        /**
         * Returns the composed bitmap and also notifies the callback, if one is set.
         */
        public Bitmap syncLaunch(){
            return  new SnippetDrawer(this).syncLaunch();
        }
    }


    public static Builder with(Context context) {
        return new Builder(context);
    }

}
