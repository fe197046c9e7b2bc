package com.sollatix.redesign.ui.share;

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
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;

import com.albetra.soft.LuckySoftRenderer;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.BitmapUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.entity.SymtomsEntity;
import com.obdero.custom.basiclist.FloatList;
import com.obdero.custom.chart.util.ChartUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Drawer implements LuckySoftRenderer.OnRenderCallback {

    /**
     * Layout constants are in dp (sp for TEXTSIZE) and are multiplied by density before use; with
     * density 2, INNER_MARGIN becomes 44 px and PADDING 20 px.
     */
    private final static int INNER_MARGIN = 22;
    private final static int PADDING = 10;
    private final static int TEXTSIZE = 16;
    private final static int COLOR_9F = Color.parseColor("#9F9F9F");
    private final static int COLOR_33 = Color.parseColor("#333333");
    // 基本数据-------------------------------------
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss", Locale.getDefault());
    private Context context;
    //**********************************************
    private Bitmap banner;
    private Rect bannerRect = new Rect();//bannerRect
    private RectF infoRect = new RectF();// 用户信息区域
    //额外数据
    private FloatList data;
    /**
     * Top of the value range, handed to the renderer as its maximum data value.
     */
    private float maxMv;
    /**
     * Range ends in seconds; they are multiplied by 1000L when formatted, so the product is
     * computed as long and does not overflow int.
     */
    private int startTime;
    private int endTime;
    //容器
    private Canvas targetCanvas;
    private Bitmap targetBmp;
    private Paint paint;
    private int targetWidth;
    private int targetHeight;
    //参考高度
    private int bannerBottomMargin;
    /**
     * Derived sizes in px, set once in the constructor; symptomsInfoHeight depends on textHeight,
     * so it is only valid after initPaint has run.
     */
    private int symptomsInfoHeight;
    private int childsPadding;
    private int copyRightHeight;
    private int infoMarginH;
    //圆角
    private float radius;
    private int textPP;

    //descend text
    private String NAME;
    /**
     * Like NAME, each label is a resource string with a full-width colon appended.
     */
    private String SEX;
    private String AGE;
    private String CURRENT_STATE;
    private String SYMPTOMS;

    /**
     * Height in px of the NAME label's bounds, used as the row height for every text line.
     */
    private int textHeight;
    private SymtomsEntity symtomsEntity;

    private OnRenderCallback renderCallback;

    private float mDensity;
    private float mScaleDensity;

    /**
     * The labels must be built before initPaint, which measures NAME, and initPaint must precede
     * the size derivations because symptomsInfoHeight uses textHeight.
     */
    private Drawer(Builder builder) {
        this.context = builder.context;
        this.data = builder.data;
        this.maxMv = builder.maxMv;
        this.renderCallback = builder.renderCallback;
        this.symtomsEntity = builder.symtomsEntity;
        this.startTime = builder.start;
        this.endTime = builder.end;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.mDensity = displayMetrics.density;
        this.mScaleDensity = displayMetrics.scaledDensity;
        this.NAME = StringUtils.getString(R.string.name) + "：";
        this.SEX = StringUtils.getString(R.string.sex) + "：";
        this.AGE = StringUtils.getString(R.string.age) + "：";
        this.CURRENT_STATE = StringUtils.getString(R.string.current_state) + "：";
        this.SYMPTOMS = StringUtils.getString(R.string.symptom) + "：";
        initPaint();
        //init module margin
        bannerBottomMargin = (int) (INNER_MARGIN * mDensity);

        // Card height is two margins plus three text rows; with density 2 and a 20 px text height
        // this is 88 + 60 = 148 px.
        symptomsInfoHeight = (int) (INNER_MARGIN * 2 * mDensity) + textHeight * 3;

        childsPadding = (int) (INNER_MARGIN * 4 * mDensity);

        copyRightHeight = (int) (PADDING * 7 * mDensity);

        infoMarginH = (int) (PADDING * mDensity);

        radius = PADDING * 0.8f * mDensity;

        textPP = (int) (PADDING * 0.5f * mDensity);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Notifies the callback, then renders on the calling thread; the finished bitmap reaches the
     * caller only through the callback's onRenderComplete.
     */
    private void launch() {
        if (null != renderCallback) {
            renderCallback.onRenderStart();
        }
        createEcgDataBmp();
    }

    /**
     * Same steps as launch, but returns targetBmp, which onRenderComplete has filled by the time
     * createEcgDataBmp returns; the callback is still notified too.
     */
    private Bitmap syncLaunch() {
        if (null != renderCallback) {
            renderCallback.onRenderStart();
        }
        createEcgDataBmp();
        return targetBmp;
    }

    /**
     * Renders the samples synchronously and passes the result straight to onRenderComplete, which
     * builds the final image.
     */
    private void createEcgDataBmp() {
        Bitmap originBmp = LuckySoftRenderer.instantiate(context, data)
                .setMaxDataValue(maxMv)
                .syncStartRender();
        onRenderComplete(originBmp);
    }

    private void drawBanner() {
        // Stretches the whole banner image into bannerRect, which resizeBannerRect sized to the
        // target width.
        targetCanvas.drawBitmap(banner, new Rect(0, 0, banner.getWidth(), banner.getHeight()), bannerRect, null);
    }

    private void drawSymptomsInfo() {
        // The paint is still white from initPaint, so switching it to FILL paints the card white;
        // the style stays FILL for the text drawn afterwards.
        paint.setStyle(Paint.Style.FILL);
        targetCanvas.drawRoundRect(infoRect, radius, radius, paint);
        //开始位置 save复位
        Rect hr = new Rect();
        hr.left = (int) (infoRect.left + PADDING * mDensity);
        hr.right = (int) (infoRect.right - PADDING * mDensity);
        hr.top = (int) (infoRect.top + INNER_MARGIN * mDensity);
        hr.bottom = hr.top + textHeight;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Baseline that centres text vertically in hr: top 100, bottom 130, font top -30 and
        // bottom 8 give (230 - 8 + 30) / 2 = 126.
        int baseline = (hr.bottom + hr.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        paint.setColor(COLOR_9F);
        drawText(hr, baseline, paint, NAME);
        //drawTextValue
        User localUser = XUser.getLocalUser(context);
        //drawName
        float nameWidth = paint.measureText(NAME);
        // Each value is placed after its label's width plus textPP; a null local user gives empty
        // values in this row.
        hr.left += (nameWidth + textPP * 1);
        paint.setColor(COLOR_33);
        drawText(hr, baseline, paint, localUser == null ? "" : localUser.getUserName());
        //linkSex
        hr.left = (int) (infoRect.width() * 0.4f + PADDING * mDensity);
        paint.setColor(COLOR_9F);
        drawText(hr, baseline, paint, SEX);
        //drawSex
        hr.left += (nameWidth + textPP * 1);
        paint.setColor(COLOR_33);
        // Gender 1 shows 男, any other value shows 女.
        drawText(hr, baseline, paint, localUser == null ? "" : localUser.getUserGender() == 1 ? "男" : "女");
        //drawAge
        hr.left = (int) (infoRect.width() * 0.7f + PADDING * mDensity);
        paint.setColor(COLOR_9F);
        drawText(hr, baseline, paint, AGE);
        hr.left += (nameWidth + textPP * 1);
        paint.setColor(COLOR_33);
        // Age is the current year minus the number before the first '-' of the birth date; a part
        // that is not a number makes parseInt throw.
        drawText(hr, baseline, paint, localUser != null ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(localUser.getBirthDate().split("-")[0])) : "");

        hr.left = (int) (infoRect.left + PADDING * mDensity);
        // The next row starts one text height plus INNER_MARGIN lower, so the baseline is
        // recomputed for it.
        hr.top += (textHeight + INNER_MARGIN * mDensity);
        hr.bottom = hr.top + textHeight;
        baseline = (hr.bottom + hr.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        paint.setColor(COLOR_9F);
        drawText(hr, baseline, paint, CURRENT_STATE);
        //drawState
        float w = paint.measureText(CURRENT_STATE);
        hr.left += (w + textPP * 1);
        paint.setColor(COLOR_33);
        drawText(hr, baseline, paint, symtomsEntity.getCurrentStateText());
        //linkSymptoms
        hr.left = (int) (infoRect.width() / 3.0f + PADDING * 2 * mDensity);
        paint.setColor(COLOR_9F);
        drawText(hr, baseline, paint, SYMPTOMS);
        //draw symptoms
        hr.left += (paint.measureText(SYMPTOMS) + textPP * 1);
        paint.setColor(COLOR_33);
        // hr.right is still the card's inner right edge, so assembleSymsName fits the text into
        // the space between the current left and that edge.
        drawText(hr, baseline, paint, assembleSymsName(hr, symtomsEntity.getSymsName()));
        //drawDuration
        hr.left = (int) (infoRect.left + PADDING * mDensity);
        hr.top += (textHeight + INNER_MARGIN * mDensity);
        hr.bottom = hr.top + textHeight;
        baseline = (hr.bottom + hr.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        paint.setColor(COLOR_33);

        // The start uses the full date pattern. applyPattern then changes the shared formatter in
        // place, so the end shows only the time, 60 s after endTime.
        String ms = format.format(new Date(startTime * 1000L));
        format.applyPattern("HH:mm:ss");
        ms += "—" + format.format(new Date((endTime + 60) * 1000L));

        drawText(hr, baseline, paint, ms);
    }

    /**
     * 超出区域宽度时截断症状字符串
     */
    private String assembleSymsName(Rect hr, String s) {
        // The available width runs from the current left edge of hr to its right edge.
        int areaWidth = hr.width();
        float symsNameWith = paint.measureText(s);
        if (symsNameWith <= areaWidth) {
            return s;
        } else {
            // Truncation assumes every character is one full-width glyph wide: with areaWidth 300,
            // " ..." 30 wide and a glyph 27 wide, count is 10, giving the first 10 characters plus
            // " ...".
            float oneWidth = paint.measureText("哈");
            int count = (int) ((areaWidth - paint.measureText(" ..."))
                    / oneWidth);
            return s.substring(0, count) + " ...";
        }
    }

    /**
     * The card's width equals the halved trace width (target width minus two equal margins), so
     * the trace is drawn at about its own scale.
     */
    private void drawDataBmp(Bitmap originBmp) {
        Rect symptomsBmpRect = new Rect();
        symptomsBmpRect.left = (int) infoRect.left;
        symptomsBmpRect.right = (int) infoRect.right;
        // The trace starts below the card's text rows plus 6.6 PADDING, leaving room for the scale
        // label above it.
        symptomsBmpRect.top = (int) (infoRect.top + symptomsInfoHeight + PADDING * 6.6f * mDensity);
        symptomsBmpRect.bottom = symptomsBmpRect.top + originBmp.getHeight();

        String SCALE = "10mm/mv 25mm/s";

        float scaleEndY = symptomsBmpRect.top - PADDING * mDensity;
        float scaleTopY = scaleEndY - textHeight(paint, SCALE);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        float textSY = (scaleEndY + scaleTopY - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // Right-aligns the scale label PADDING in from the trace's right edge, with its bottom
        // PADDING above the trace.
        float textSX = symptomsBmpRect.right - PADDING * mDensity - paint.measureText(SCALE);

        paint.setColor(COLOR_9F);
        targetCanvas.drawText(SCALE, textSX, textSY, paint);

        targetCanvas.drawBitmap(originBmp, new Rect(0, 0, originBmp.getWidth(), originBmp.getHeight()), symptomsBmpRect, null);

        // The trace bitmap is recycled once drawn, so it must not be used after this call.
        originBmp.recycle();
    }

    private void drawCopyright() {
        Rect rect = new Rect();
        rect.bottom = (int) (targetHeight - PADDING * 1.5f * mDensity);
        rect.top = rect.bottom - textHeight;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int baseline = (rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("Copyright")
                .append("©")
                .append("2016—")
                .append(String.valueOf(Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR)))
                .append("示例公司");

        String text = ssb.toString();

        float copyrightWith = paint.measureText(text);
        rect.left = (int) (targetWidth / 2 - copyrightWith / 2.0f);
        rect.right = (int) (targetWidth / 2 + copyrightWith / 2.0f);
        paint.setColor(Color.parseColor("#2A4F8D"));
        drawText(rect, baseline, paint, text);
    }

    /**
     * Only rect.left and the baseline are used, and text is not clipped to rect. Restoring the
     * save count keeps the translation from leaking into later draws.
     */
    private void drawText(Rect rect, int baseline, Paint paint, String str) {
        int sc = targetCanvas.save();
        targetCanvas.translate(rect.left, baseline);
        targetCanvas.drawText(str, 0, 0, paint);
        targetCanvas.restoreToCount(sc);
    }

    /**
     * Left empty because Drawer calls onRenderComplete itself after the synchronous render.
     */
    @Override
    public void onRenderStart() {

    }

    @Override
    public void onRenderComplete(Bitmap originBmp) {
        // The trace is halved first and its original recycled; every later size derives from the
        // halved bitmap. With density 2, a 1000 px wide halved trace gives targetWidth 1040, and a
        // 750 x 300 banner becomes 1040 x 416.
        Bitmap scaleBmp = BitmapUtils.halfScaleBmp(originBmp);
        originBmp.recycle();
        banner = BitmapFactory.decodeResource(context.getResources(), R.mipmap.banner_share, BitmapUtils.getFixOptions(2));
        //初始化位置
        targetWidth = (int) (scaleBmp.getWidth() + PADDING * 2 * mDensity);

        resizeBannerRect(BitmapUtils.getBmpSizeOpitons(context.getResources(), R.mipmap.banner_share), targetWidth);

        targetHeight = scaleBmp.getHeight();
        targetHeight += bannerRect.height();
        targetHeight += bannerBottomMargin;
        targetHeight += copyRightHeight;
        targetHeight += childsPadding;
        targetHeight += symptomsInfoHeight;

        // Order matters: resizeInfoRect needs bannerRect and targetHeight, initTarget needs both
        // sizes, and the draw calls need the canvas.
        resizeInfoRect();

        initTarget();
        //banner位于顶部
        drawBanner();
        //draw SymptomsInfo
        drawSymptomsInfo();
        //draw data
        drawDataBmp(scaleBmp);
        //draw Copyright
        drawCopyright();
        //callback
        if (null != renderCallback) {
            // This is the same targetBmp that syncLaunch returns.
            renderCallback.onRenderComplete(targetBmp);
        }
    }

    private void resizeBannerRect(BitmapFactory.Options options, int width) {
        bannerRect.left = 0;
        bannerRect.right = width;
        bannerRect.top = 0;
        // Scales the banner's height by width / outWidth to keep its aspect ratio at the target
        // width.
        bannerRect.bottom = (int) (options.outHeight * 1.0f / options.outWidth * width);
    }

    private void resizeInfoRect() {
        infoRect.left = infoMarginH;
        infoRect.right = targetWidth - infoMarginH;
        infoRect.top = bannerRect.bottom + bannerBottomMargin;
        infoRect.bottom = targetHeight - copyRightHeight;
    }

    private void initTarget() {
        targetCanvas = new Canvas();
        targetBmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        targetCanvas.setBitmap(targetBmp);
        // Clears the new bitmap and fills it light blue, then paints a gradient from PADDING above
        // the banner's bottom to the end. The gradient runs in canvas coordinates from y 0 over
        // the rect's height, and CLAMP holds the end colour below that.
        targetCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        targetCanvas.drawColor(Color.parseColor("#9AD3FA"));
        Rect rect = new Rect(0, (int) (bannerRect.height() - PADDING * mDensity), targetWidth, targetHeight);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(targetWidth / 2.0f, 0, targetWidth / 2.0f, rect.height(), Color.parseColor("#A2C8F7"), Color.parseColor("#C3E2FC"), Shader.TileMode.CLAMP));
        targetCanvas.drawRect(rect, paint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Starts as white STROKE, and drawSymptomsInfo later switches it to FILL; text size is
        // TEXTSIZE sp converted to px.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ChartUtils.sp2px(mScaleDensity, TEXTSIZE));
        // Row height comes from NAME, so NAME must be set first.
        textHeight = textHeight(paint, NAME);
    }

    private int textHeight(Paint paint, String text) {
        Rect bound = new Rect();
        // Bounds cover the text up to but not including its last character, such as a label's
        // colon.
        paint.getTextBounds(text, 0, text.length() - 1, bound);
        return bound.height();
    }

    /**
     * Collects the inputs; unset fields keep Java defaults (null, 0), and each launch call builds
     * a fresh Drawer from the current values.
     */
    public static final class Builder {

        private Context context;
        //额外数据
        private SymtomsEntity symtomsEntity;
        private int start;
        private int end;
        private FloatList data;
        private float maxMv;
        //callback
        private OnRenderCallback renderCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setSymtomsEntity(SymtomsEntity targetSymtomsEntity) {
            this.symtomsEntity = targetSymtomsEntity;
            return this;
        }

        /**
         * Times in seconds, as the date formatting in drawSymptomsInfo expects.
         */
        public Builder setTimeDuration(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /**
         * maxMv is passed to the renderer as the maximum data value.
         */
        public Builder setEcgData(FloatList data, float maxMv) {
            this.data = data;
            this.maxMv = maxMv;
            return this;
        }

        public Builder setRenderCallback(OnRenderCallback renderCallback) {
            this.renderCallback = renderCallback;
            return this;
        }

        public void launch() {
            new Drawer(this).launch();
        }

        public Bitmap syncLaunch() {
            return new Drawer(this).syncLaunch();
        }
    }

    /**
     * Adds no methods; callers implement the renderer's callback through Drawer's own type.
     */
    public interface OnRenderCallback extends LuckySoftRenderer.OnRenderCallback {

    }
}
