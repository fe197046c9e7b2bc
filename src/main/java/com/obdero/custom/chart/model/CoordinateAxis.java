/*
 * Describes one chart axis: its tick values, text and line styling, three paints, and label
 * measures used for layout. The constructor sets up the paints, an empty value list and a
 * SimpleAxisValueFormatter, and most setters return this so calls can be chained.
 * getFontMetricsInt caches measures from lablePaint's current state, and the textSize and typeface
 * fields are never copied into that paint here. The margin, step, baseline, name-baseline and
 * separation fields are plain slots that callers fill.
 */
package com.obdero.custom.chart.model;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.obdero.custom.chart.formatter.AxisValueFormatter;
import com.obdero.custom.chart.formatter.SimpleAxisValueFormatter;
import com.obdero.custom.chart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

public class CoordinateAxis {
    public static final int DEFAULT_MAX_AXIS_LABEL_CHARS = 5;
    public static final float DEFAULT_TEXT_SIZE_SP = 12f;
    public static final int DEFAULT_COOR_COUNT = 5;
    /**
     * Shared default for both axisLine and module.
     */
    public static final int COOR_MODULE = 1;
    /**
     * Never null: created in the constructor, and setValues skips a null argument.
     */
    private List<CoordinateValue> values;//坐标轴上的刻度
    private float textSize = DEFAULT_TEXT_SIZE_SP;//文字大小

    private int maxLabelChars = DEFAULT_MAX_AXIS_LABEL_CHARS;//多少个字符的宽度
    private String name;//String类型的名字
    private boolean isInside = false;//值是否在内侧
    private int textColor = Color.BLACK;//文字颜色
    private int lineColor = ChartUtils.DEFAULT_DARKEN_COLOR;//坐标轴颜色

    private AxisValueFormatter formatter;//坐标轴label数值格式转换器

    private boolean hasSeparationLine = true;//是否有分割线
    private Typeface typeface;
    private boolean hasLines = false;//表格内是否有水平线
    private boolean dashLine = true;
    private boolean hasLabel = true;//是否绘制label
    private int axisLine = COOR_MODULE;//是否绘制坐标轴
    private int lableWidth;//坐标轴label宽度，即maxLabelChars个字符的宽度
    private int lableHeight;//坐标轴label高度，ascent与descent之和
    private int lableTextAscent;//Paint.FontMetricsInt.ascent的绝对值
    private int lableTextDescent;//Paint.FontMetricsInt.descent的绝对值
    /**
     * Reused buffer that getFontMetricsInt fills on each call.
     */
    private Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
    private int lableDimensionForMargins;//作为Padding值
    private int lableDimensionForSteps;//每一个label占的像素
    private float lableBaseline = 0;
    private float nameBaseline = 0;//名字的基线
    private float separationLine;
    /**
     * Starts as an empty array; setLinesDrawBuffer swaps in another array, which is kept and
     * returned without copying.
     */
    private float[] linesDrawBuffer = new float[0];

    private Paint lablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int module = COOR_MODULE;

    private int coorCount = DEFAULT_COOR_COUNT;//默认有5个条

    /**
     * Only namePaint is center-aligned, so a name is drawn centered on its x coordinate, while
     * labels keep the paint's default alignment.
     */
    public CoordinateAxis() {
        lablePaint.setStyle(Paint.Style.FILL);
        lablePaint.setAntiAlias(true);

        namePaint.setStyle(Paint.Style.FILL);
        namePaint.setAntiAlias(true);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        namePaint.setTextAlign(Paint.Align.CENTER);
        values = new ArrayList<>();
        formatter = new SimpleAxisValueFormatter();
    }


    public CoordinateAxis setValues(List<CoordinateValue> values) {
        // A null list leaves the current ticks untouched; otherwise the entries are copied in, so
        // later changes to the passed list do not reach the axis.
        if (values != null) {
            this.values.clear();
            this.values.addAll(values);
        }
        return this;
    }


    /**
     * Live list: addValue and any edits by callers change the same ticks the axis holds.
     */
    public List<CoordinateValue> getValues() {
        return values;
    }

    public void addValue(CoordinateValue value) {
        this.values.add(value);
    }

    public float getTextSize() {
        return textSize;
    }

    public CoordinateAxis setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getMaxLabelChars() {
        return maxLabelChars;
    }

    public CoordinateAxis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }


    public String getName() {
        return name;
    }

    public CoordinateAxis setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isInside() {
        return isInside;
    }

    public CoordinateAxis setInside(boolean inside) {
        this.isInside = inside;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public CoordinateAxis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }

    public CoordinateAxis setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }


    public int getAxisLine() {
        return axisLine;
    }

    public CoordinateAxis setAxisLine(int axisLine) {
        this.axisLine = axisLine;
        return this;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public CoordinateAxis setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /**
     * Returns nothing and instead refreshes the cached label measures from lablePaint.
     * FontMetricsInt's ascent is negative, so the absolute values are stored, but lableHeight adds
     * the raw values; for example, ascent -28 and descent 7 store 28, 7 and a height of -21.
     * lableWidth is the width of maxLabelChars characters from ChartUtils.VALUEWIDTHCHARS at the
     * paint's current size.
     */
    public void getFontMetricsInt() {
        lablePaint.getFontMetricsInt(fontMetricsInt);
        this.lableTextAscent = Math.abs(fontMetricsInt.ascent);
        this.lableTextDescent = Math.abs(fontMetricsInt.descent);
        this.lableWidth = (int) lablePaint.measureText(ChartUtils.VALUEWIDTHCHARS, 0, maxLabelChars);
        this.lableHeight = fontMetricsInt.ascent + fontMetricsInt.descent;
    }


    public Paint getLablePaint() {
        return lablePaint;
    }

    public Paint getNamePaint() {
        return namePaint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public float getNameBaseline() {
        return nameBaseline;
    }

    public void setNameBaseline(float nameBaseline) {
        this.nameBaseline = nameBaseline;
    }

    public int getLableTextAscent() {
        return lableTextAscent;
    }

    public int getLableTextDescent() {
        return lableTextDescent;
    }

    public int getLableWidth() {
        return lableWidth;
    }

    public int getLableHeight() {
        return lableHeight;
    }

    public int getLableDimensionForMargins() {
        return lableDimensionForMargins;
    }

    /**
     * Set by callers during layout; it stays 0 until then, like the step, baseline and separation
     * values below.
     */
    public void setLableDimensionForMargins(int lableDimension) {
        this.lableDimensionForMargins = lableDimension;
    }

    public int getLableDimensionForSteps() {
        return lableDimensionForSteps;
    }

    public void setLableDimensionForSteps(int lableDimensionForSteps) {
        this.lableDimensionForSteps = lableDimensionForSteps;
    }

    public float getLableBaseline() {
        return lableBaseline;
    }

    public void setLableBaseline(float lableBaseline) {
        this.lableBaseline = lableBaseline;
    }

    public float getSeparationLine() {
        return separationLine;
    }

    public void setSeparationLine(float separationLine) {
        this.separationLine = separationLine;
    }

    public AxisValueFormatter getFormatter() {
        return formatter;
    }

    /**
     * Returns void, unlike most setters here, so it breaks a chain; a null replaces the default
     * formatter.
     */
    public void setFormatter(AxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public CoordinateAxis setHasSeparationLine(boolean hasSeparationLine) {
        this.hasSeparationLine = hasSeparationLine;
        return this;
    }

    public boolean isHasLabel() {
        return hasLabel;
    }

    public void setHasLabel(boolean hasLabel) {
        this.hasLabel = hasLabel;
    }

    public boolean hasSeparationLine() {
        return hasSeparationLine;
    }

    public boolean isHasLines() {
        return hasLines;
    }

    public void setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
    }

    public float[] getLinesDrawBuffer() {
        return linesDrawBuffer;
    }

    public void setLinesDrawBuffer(float[] linesDrawBuffer) {
        this.linesDrawBuffer = linesDrawBuffer;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public boolean isDashLine() {
        return dashLine;
    }

    public void setDashLine(boolean dashLine) {
        this.dashLine = dashLine;
    }

    public int getCoorCount() {
        return coorCount;
    }

    /**
     * The default is DEFAULT_COOR_COUNT (5), and any value is accepted without a range check.
     */
    public void setCoorCount(int coorCount) {
        this.coorCount = coorCount;
    }
}
