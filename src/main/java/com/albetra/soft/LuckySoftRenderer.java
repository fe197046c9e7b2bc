package com.albetra.soft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.obdero.custom.basiclist.FloatList;

/**
 * Renders an ECG recording (values in mV) into a bitmap on ECG paper, without a view: rows of the
 * strategy's length, each on its own band of grid with the baseline in the middle (moved to centre
 * the samples' range when no max is set and they don't fit). The pixel size of a mm follows the
 * screen, so the image shows at real size there.
 */
public class LuckySoftRenderer {
    private static final int GRID_COLOR = 0xFF57C2FB;
    private static final int LINE_COLOR = 0xFF021F52;
    private static final int DEFAULT_SECONDS_PER_ROW = 10;

    private final FloatList data;
    private final LuckySoftStrategy strategy;
    private final OnRenderCallback callback;
    private final Paint linePaint;
    private final float pixelPerMM;
    private final float density;
    private float maxDataValue;

    public interface OnRenderCallback {
        void onRenderStart();

        void onRenderComplete(Bitmap bitmap);
    }

    private LuckySoftRenderer(Context context, FloatList data, LuckySoftStrategy strategy, OnRenderCallback callback, Paint linePaint) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.density = metrics.density;
        float xdpi = metrics.xdpi > 0 ? metrics.xdpi : 160f * density;
        this.pixelPerMM = Math.max(4f, xdpi / 25.4f);
        this.data = data;
        this.strategy = strategy;
        this.callback = callback;
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(LINE_COLOR);
            linePaint.setStrokeWidth(Math.max(1f, density));
            linePaint.setStyle(Paint.Style.STROKE);
        }
        this.linePaint = linePaint;
    }

    /**
     * Rows of 10 seconds.
     */
    public static LuckySoftRenderer instantiate(Context context, FloatList data) {
        int count = data == null ? 0 : data.size();
        return instantiate(context, data, new LuckySoftStrategy(count) {
            @Override
            public int secondsPerRow() {
                return DEFAULT_SECONDS_PER_ROW;
            }
        }, null, null);
    }

    /**
     * @param callback  told when rendering starts and gets the finished bitmap; may be null
     * @param linePaint paint of the trace; null for the default
     */
    public static LuckySoftRenderer instantiate(Context context, FloatList data, LuckySoftStrategy strategy,
                                                OnRenderCallback callback, Paint linePaint) {
        return new LuckySoftRenderer(context, data, strategy, callback, linePaint);
    }

    /**
     * Largest value to make room for, in mV; rows grow to show ±value.
     */
    public LuckySoftRenderer setMaxDataValue(float maxMv) {
        this.maxDataValue = maxMv;
        return this;
    }

    /**
     * Renders on the calling thread and returns the bitmap.
     */
    public Bitmap syncStartRender() {
        if (callback != null) {
            callback.onRenderStart();
        }
        int rows = strategy.rowCount();
        // Without a max set, rows follow the samples' own range; where the samples don't fit around
        // the middle, the baseline moves so that their range is centred in the row.
        float top = 0, bottom = 0;
        if (maxDataValue == 0 && data != null) {
            for (int i = 0; i < data.size(); i++) {
                float v = data.get(i); // NaN (a gap) compares false and is left out
                top = v > top ? v : top;
                bottom = v < bottom ? v : bottom;
            }
        }
        float rowHeight = strategy.rowHeightMM(maxDataValue == 0 ? (top - bottom) / 2 : maxDataValue) * pixelPerMM;
        float pixelPerMv = pixelPerMM * LuckySoftStrategy.MM_PER_MV;
        float baseline = rowHeight / 2f;
        if (top * pixelPerMv > baseline || -bottom * pixelPerMv > baseline) {
            baseline += (top + bottom) / 2f * pixelPerMv;
        }
        float rowWidth = strategy.rowWidthMM() * pixelPerMM;
        int width = Math.max(1, (int) Math.ceil(rowWidth));
        int height = Math.max(1, (int) Math.ceil(rows * rowHeight));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawGrid(canvas, width, height);
        drawTrace(canvas, rows, rowHeight, baseline);
        if (callback != null) {
            callback.onRenderComplete(bitmap);
        }
        return bitmap;
    }

    private void drawGrid(Canvas canvas, int width, int height) {
        Paint small = new Paint();
        small.setColor(GRID_COLOR);
        small.setAlpha(60);
        Paint big = new Paint();
        big.setColor(GRID_COLOR);
        big.setAlpha(150);
        big.setStrokeWidth(Math.max(1f, density));
        int columns = (int) (width / pixelPerMM);
        for (int i = 0; i <= columns; i++) {
            float x = i * pixelPerMM;
            canvas.drawLine(x, 0, x, height, i % LuckySoftStrategy.MM_PER_BIG_CELL == 0 ? big : small);
        }
        int lines = (int) (height / pixelPerMM);
        for (int i = 0; i <= lines; i++) {
            float y = i * pixelPerMM;
            canvas.drawLine(0, y, width, y, i % LuckySoftStrategy.MM_PER_BIG_CELL == 0 ? big : small);
        }
    }

    private void drawTrace(Canvas canvas, int rows, float rowHeight, float rowBaseline) {
        int count = data == null ? 0 : data.size();
        if (count < 2) {
            return;
        }
        int perRow = strategy.pointsPerRow();
        float pixelPerPoint = pixelPerMM * LuckySoftStrategy.MM_PER_SECOND / LuckySoftStrategy.SAMPLE_RATE;
        float pixelPerMv = pixelPerMM * LuckySoftStrategy.MM_PER_MV;
        for (int row = 0; row < rows; row++) {
            int start = row * perRow;
            int end = Math.min(count, start + perRow);
            if (end - start < 2) {
                continue;
            }
            float baseline = row * rowHeight + rowBaseline;
            float[] segments = new float[(end - start - 1) * 4];
            int n = 0;
            for (int i = start + 1; i < end; i++) {
                float v0 = data.get(i - 1);
                float v1 = data.get(i);
                if (Float.isNaN(v0) || Float.isNaN(v1)) {
                    continue;
                }
                segments[n++] = (i - 1 - start) * pixelPerPoint;
                segments[n++] = baseline - v0 * pixelPerMv;
                segments[n++] = (i - start) * pixelPerPoint;
                segments[n++] = baseline - v1 * pixelPerMv;
            }
            canvas.save();
            canvas.clipRect(0, row * rowHeight, canvas.getWidth(), (row + 1) * rowHeight);
            canvas.drawLines(segments, 0, n, linePaint);
            canvas.restore();
        }
    }
}
