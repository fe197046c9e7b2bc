/*
 * Draws line-chart series onto a canvas, tracks which point a touch selects, and draws a highlight
 * label for that point. onDataDraw walks every Line in the chart data and sends cubic lines to
 * drawSmoothPath. drawSmoothPath builds the shared path and areaPath fields, strokes path, lets
 * drawArea close and fill areaPath when the line is filled, and then resets both paths. checkTouch
 * stores its hit in selectedValue, which onUnclippedDraw reads later through drawForegroundData.
 * When the parent provides softwareBitmap, lines are drawn into it once and the bitmap is copied
 * to the screen on every frame.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.obdero.custom.chart.computator.ChartDataComputator;
import com.obdero.custom.chart.model.CoordinateValue;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.Line;
import com.obdero.custom.chart.model.LineChartData;
import com.obdero.custom.chart.model.PointValue;
import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.LineChartView;

public class LineChartDataRenderer extends AbstractChartDataRenderer {
    private static final String TAG = "LineChartDataRenderer";
    private LineChartView chart;
    public ChartDataComputator dataComputator;//坐标换算
    /**
     * When true, onChartDataChanged recomputes the visible range from the data points; it starts
     * false.
     */
    private boolean isViewportCalculationEnabled = false;
    private Paint forePaint = new Paint();//绘制标注的
    public Path path = new Path();//记录各个点的位置
    public Path areaPath = new Path();//记录填充数据位置
    /**
     * Holds the data-space bounds that calculateMaxViewport widens. It is never reset here, so
     * later data changes can only grow these bounds.
     */
    private Coordinateport tempport = new Coordinateport(Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE);//百分之100 最大值可视范围
    /**
     * Fraction of a neighbouring span used to offset each Bezier control point; for example, a
     * span of 100 px moves the control point 16 px.
     */
    private static final float LINE_SMOOTHNESS = 0.16f;
    //绘制主数据。
    public LineChartDataRenderer(Context context, LineChartView chart) {
        super(context, chart);
        this.chart = chart;
        this.dataComputator = chart.getDataComputator();
        forePaint.setAntiAlias(true);
        forePaint.setStyle(Paint.Style.FILL);
        forePaint.setTextSize(ChartUtils.dp2px(mDensity, 10));
    }

    @Override
    public void onChartDataChanged() {
        if (isViewportCalculationEnabled) {
            calculateMaxViewport();
            // Pushes the widened bounds to the computator, which maps data values to pixels for
            // both drawing and touch checks.
            dataComputator.setVisibleCoorport(tempport);
        }
    }

    @Override
    public void onDataDraw(Canvas canvas) {
        if (render) {
            Canvas canvasTemp = canvas;
            if (softwareBitmap != null) {
                canvasTemp = softwareCanvas;
                // The bitmap keeps the pixels from its previous pass, so without this clear the
                // old curves would stay under the new ones.
                softwareCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//必须清除位图背景，这很重要。
            }
            LineChartData data = chart.getChartData();
            // With no data the method returns before the bitmap copy at the end, so nothing is
            // drawn for this frame.
            if (null == data) return;
            linePaint.setColor(data.getContentBgColor());
            canvasTemp.drawRect(mComputator.getContentRectMinusAllMargins(), linePaint);//绘制内容区背景矩形
            canvasTemp.drawColor(data.getContentBgColor());
            if (data.getValueContainers().size() > 0) {
                for (Line line : data.getValueContainers()) {
                    if (line.isCubic()) {
                        drawSmoothPath(canvasTemp, line);
                    }else{
                        drawNormalPath(canvasTemp,line,false);
                    }
                }
            }
            // Later frames reuse the bitmap until render is set again; without one, each frame
            // draws the lines again.
            if (softwareBitmap != null) {
                render = false;
            }
        }

        if (softwareBitmap != null) {
            // Scales the whole bitmap onto the chart's width and height.
            canvas.drawBitmap(softwareBitmap, new Rect(0, 0, softwareBitmap.getWidth(), softwareBitmap.getHeight()),
                    new Rect(0, 0, mComputator.getChartWidth(), mComputator.getChartHeight()), new Paint());
        }
    }

    @Override
    public void onUnclippedDraw(Canvas canvas) {
        drawForegroundData(canvas);
    }

    @Override
    public SelectedValue checkTouch(float touchX, float touchY) {
        // Clearing first means that when no point is in range, the selection ends up empty.
        selectedValue.clear();
        LineChartData data = chart.getChartData();
        if (data != null) {
            int containerIndex = 0;
            for (Line line : data.getValueContainers()) {
                if (line.isCanTouchSelected()) {
                    PointValue[] pointValues = line.getValues();
                    int valueIndex = 0;
                    for (PointValue point : pointValues) {
                        float rawX = dataComputator.computeRawX(point.getCoorX());
                        float rawY = dataComputator.computeRawY(point.getCoorY());
                        // The radius is the pixel width of one X unit: 600 px of content over a
                        // visible width of 6 gives 100 px. Later matches overwrite earlier ones,
                        // so the last matching point of the last touchable line wins.
                        if (isInArea(rawX, rawY, touchX, touchY, mComputator.getContentRectMinusAxesMargins().width() / dataComputator.getVisibleCoorport().width())) {
                            selectedValue.set(containerIndex, valueIndex);
                        }
                        valueIndex++;
                    }
                }
                containerIndex++;
            }
        }
        return selectedValue;
    }

    private boolean isInArea(float rawX, float rawY, float touchX, float touchY, float radius) {
        //只比较水平距离
        return Math.abs(touchX - rawX) <= radius;
    }

    private void drawForegroundData(Canvas canvas) {
        //如果无值返回
        if (!selectedValue.isSet()) return;
        //内容区域
        Rect contentRectMinusAxesMargins = mComputator.getContentRectMinusAxesMargins();
        LineChartData data=chart.getChartData();
        // The same valueIndex also picks the bottom-axis label below, so axis values must line up
        // one-to-one with the line's points.
        PointValue pointValue=data.getValueContainers().get(selectedValue.getContainerIndex()).getValues()[selectedValue.getValueIndex()];
        //组装文本
        CoordinateValue xv=data.getBottomAxis().getValues().get(selectedValue.getValueIndex());
        String content = new StringBuffer().append(xv.getLabelAsChars()).append(" 心率")
                .append((int)pointValue.getCoorY()).toString();
        Rect bound = new Rect();
        forePaint.getTextBounds(content, 0, content.length(), bound);
        //定义背景矩形的边距
        int padding = ChartUtils.dp2px(mDensity, 2);
        int textW = bound.width();
        int textH = bound.height();
        int rectH = textH + padding*2;
        //选中点的X坐标
        float x = dataComputator.computeRawX(pointValue.getCoorX());
        float rectW = textW + padding*2;
        //背景矩形的左边位置
        float rectL = x-rectW/2;
        //背景矩形的右边位置（限制在内容区域内）
        float rectR = (rectL<contentRectMinusAxesMargins.left?contentRectMinusAxesMargins.left:rectL) + rectW;
        if (rectR>contentRectMinusAxesMargins.right ){
            rectR=contentRectMinusAxesMargins.right;
        }
        rectL = rectR-rectW;
        //背景矩形的上边位置
        float rectT = contentRectMinusAxesMargins.top;
        //背景矩形的下边位置
        float rectB = rectT+rectH;

        RectF rectF = new RectF(rectL,rectT,rectR,rectB);
        //文本绘制基准线Y坐标
        Paint.FontMetrics fm = forePaint.getFontMetrics();
        // Centres the text vertically in the box by offsetting from the box middle by half the
        // font's top and bottom metrics.
        int base = (int) ((rectF.bottom + rectF.top - fm.bottom - fm.top) / 2);
        //背景矩形
        forePaint.setColor(Color.parseColor("#ff9000"));
        canvas.save();
        canvas.drawRoundRect(rectF,ChartUtils.dp2px(mDensity, 2),ChartUtils.dp2px(mDensity, 2),forePaint);
        // The dot and the vertical guide line reuse the box colour and pass through the selected
        // point's pixel position.
        canvas.drawCircle(x,dataComputator.computeRawY(pointValue.getCoorY()),ChartUtils.dp2px(mDensity, 3.5f),forePaint);
        canvas.drawLine(x,contentRectMinusAxesMargins.bottom,x,contentRectMinusAxesMargins.top,forePaint);
        //文字颜色
        forePaint.setColor(Color.WHITE);
        //绘制文字
        canvas.drawText(content,rectL+padding,base,forePaint);
        //还原画布
        canvas.restore();
    }

    /**
     * Builds a Catmull-Rom-style cubic curve through the line's points. areaPath gets every
     * segment, while path gets only the segments whose endpoints lie strictly inside the content's
     * top and bottom, so out-of-range parts still shape the fill.
     */
    public void drawSmoothPath(Canvas canvas, Line line){
        if (!canDraw(line)){
            return;
        }
        final int valueSize = line.getValues().length;
        final int last = valueSize - 1;
        //准备线段数据
        final PointValue[] lineValues = line.getValues();
        //准备数据
        float px0, px1, px2, py0, py1, py2;
        // NaN marks a slot that has not been filled yet. Only the first pass fills these slots by
        // looking back; after that the shift at the end of each segment fills them.
        px0 = px1 = px2 = py0 = py1 = py2 = Float.NaN;
        float px3, py3;
        px3 = py3 = Float.NaN;
        Rect contentRectMinusAllMargins = mComputator.getContentRectMinusAllMargins();
        for (int valueIndex = 0; valueIndex < valueSize; ++valueIndex) {
            if (Float.isNaN(px1)) {
                final PointValue coorValue = lineValues[valueIndex];
                px1 = dataComputator.computeRawX(coorValue.getCoorX());
                py1 = dataComputator.computeRawY(coorValue.getCoorY());
            }
            if (Float.isNaN(px0)) {
                if(valueIndex > 0) {
                    final PointValue coorValue = lineValues[valueIndex-1];
                    px0 = dataComputator.computeRawX(coorValue.getCoorX());
                    py0 = dataComputator.computeRawY(coorValue.getCoorY());
                }else{
                    px0 = px1;
                    py0 = py1;
                }
            }
            if (Float.isNaN(px2)) {
                if(valueIndex > 1) {
                    final PointValue coorValue = lineValues[valueIndex-2];
                    px2 = dataComputator.computeRawX(coorValue.getCoorX());
                    py2 = dataComputator.computeRawX(coorValue.getCoorY());
                }else{
                    px2 = px0;
                    py2 = py0;
                }
            }
            // At the last point the next point is set to the current one, so the final tangent
            // depends only on the earlier points.
            if (valueIndex < last) {
                final PointValue coorValue = lineValues[valueIndex+1];
                px3 = dataComputator.computeRawX(coorValue.getCoorX());
                py3 = dataComputator.computeRawY(coorValue.getCoorY());
            }else{
                px3 = px1;
                py3 = py1;
            }
            if (valueIndex==0){
                path.moveTo(px1,py1);
                areaPath.moveTo(px1,py1);
            }else{
                // The first control point moves from the segment start along the direction from
                // slot 2 to slot 1. The second control point moves back from the end along the
                // direction from slot 0 to slot 3.
                final float firstDiffX = (px1 - px2);
                final float firstDiffY = (py1 - py2);
                final float secondDiffX = (px3 - px0);
                final float secondDiffY = (py3 - py0);
                final float fistControlPointX = px0 + (LINE_SMOOTHNESS * firstDiffX);
                final float fistControlPointY = py0 + (LINE_SMOOTHNESS * firstDiffY);
                final float secondControlPointX = px1 - (LINE_SMOOTHNESS * secondDiffX);
                final float secondControlPointY = py1 - (LINE_SMOOTHNESS * secondDiffY);
                areaPath.cubicTo(fistControlPointX, fistControlPointY, secondControlPointX, secondControlPointY, px1, py1);
                // A point on the top or bottom edge counts as outside because the comparisons are
                // strict.
                if ((py0<contentRectMinusAllMargins.bottom && py0>contentRectMinusAllMargins.top) || (py2<contentRectMinusAllMargins.bottom && py2>contentRectMinusAllMargins.top)){
                    if (py1<contentRectMinusAllMargins.bottom && py1>contentRectMinusAllMargins.top) {
                        path.cubicTo(fistControlPointX, fistControlPointY, secondControlPointX, secondControlPointY, px1, py1);
                    }else{
                        // Instead of drawing, the stroke jumps ahead and restarts from the next
                        // point, which leaves a gap in the line.
                        path.moveTo(px3, py3);
                        //从下一个点重新开始曲线
                        py1 = py3;
                        py0 = py1;
                        px1 = px3;
                        px0 = px1;
                    }
                }else{
                    if (py1<contentRectMinusAllMargins.bottom && py1>contentRectMinusAllMargins.top){
                        path.moveTo(px1,py1);
                        //从下一个点重新开始曲线
                        py1 = py3;
                        py0 = py1;
                        px1 = px3;
                        px0 = px1;
                    }else{
                        path.moveTo(px1, py0);
                    }
                }
                // Shifts the four slots one place forward so the next iteration reuses the points
                // already converted.
                px2=px0;
                px0=px1;
                px1=px3;
                py2=py0;
                py0=py1;
                py1=py3;
            }
        }
        prepareLinePaint(line);
        canvas.drawPath(path,linePaint);
        if (line.isFilled()){
            drawArea(canvas,line);
        }
        // path and areaPath are fields shared by every line, so without this reset the next line
        // would be drawn on top of this line's geometry.
        path.reset();
        areaPath.reset();
    }

    public void drawNormalPath(Canvas canvas,Line line,boolean reverse){

    }

    //闭合面积路径并填充，填充到内容区域的底边或顶边
    private void drawArea(Canvas canvas,Line line) {
        // A filled area needs at least two points to close into a shape.
        final int pointCount = line.getValues().length;
        //如果点小于2(至少两个点)
        if (pointCount < 2) {
            return;
        }
        //获取内容矩形
        final Rect contentRect = mComputator.getContentRectMinusAllMargins();
        //填充的边界
        final float bottom = line.isFilledBelow() ? contentRect.bottom : contentRect.top;
        //最左位置
        final float left = Math.max(dataComputator.computeRawX(line.getValues()[0].getCoorX()), contentRect.left);
        //最右位置
        final float right = Math.min(dataComputator.computeRawX(line.getValues()[pointCount - 1].getCoorX()), contentRect.right);
        areaPath.lineTo(right, bottom);
        areaPath.lineTo(left, bottom);
        areaPath.close();
        linePaint.setStyle(Paint.Style.FILL);
        //设置线性绘制渐变
        if (line.isHasGradientToTransparent()) {
            int colors[] = line.getGradientColor();
            // The gradient runs vertically across the whole canvas height using the line's first
            // two gradient colours, mirrored beyond that range.
            linePaint.setShader(new LinearGradient(0, 0, 0, canvas.getHeight(), colors[0], colors[1], Shader.TileMode.MIRROR));
        } else {
            linePaint.setShader(null);
        }
        canvas.drawPath(areaPath, linePaint);
        // Puts linePaint back to STROKE so the next line's curve is stroked, not filled.
        linePaint.setStyle(Paint.Style.STROKE);
    }


    /**
     * 计算最大可视范围
     */
    private void calculateMaxViewport() {
        final LineChartData data = chart.getChartData();
        for (Line line : data.getValueContainers()) {
            for (PointValue pointValue : line.getValues()) {
                if (pointValue.getCoorX() < tempport.left) {
                    tempport.left = pointValue.getCoorX();
                } else if (pointValue.getCoorX() > tempport.right) {
                    tempport.right = pointValue.getCoorX();
                } else if (pointValue.getCoorY() < tempport.bottom) {
                    tempport.bottom = pointValue.getCoorY();
                } else if (pointValue.getCoorY() > tempport.top) {
                    tempport.top = pointValue.getCoorY();
                }
            }
        }
    }

}
