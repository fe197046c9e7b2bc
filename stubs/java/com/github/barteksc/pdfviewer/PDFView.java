/*
 * Stand-in for the PDF viewer view of android-pdf-viewer (com.github.barteksc.pdfviewer.PDFView), whose
 * rendering goes through pdfium's native code that can't load on this host. Only the members the app calls.
 * It shows the pages of the file in Java: with android.graphics.pdf.PdfRenderer where the platform renders,
 * otherwise as plain pages (white sheets, stacked, with the text lines found in each page's uncompressed
 * content: the "(...) Tj" strings).
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends View, where the library's PDFView is a RelativeLayout, and it handles no touches, so
 * pages can't be swiped or zoomed here as they can in the library.
 */
public class PDFView extends View {

    private static final float PAGE_RATIO = 842f / 595f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> renderedPages = new ArrayList<>();
    private final List<List<String>> plainPages = new ArrayList<>();
    private boolean recycled = true;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(() -> {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                return readAll(in);
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> {
            try (InputStream in = new FileInputStream(file)) {
                return readAll(in);
            }
        });
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        for (Bitmap page : renderedPages) {
            page.recycle();
        }
        renderedPages.clear();
        plainPages.clear();
        recycled = true;
        invalidate();
    }

    /** The number of pages shown. */
    public int getPageCount() {
        return renderedPages.isEmpty() ? plainPages.size() : renderedPages.size();
    }

    /** The text lines shown on a page (plain pages only; empty when the platform rendered the page). */
    public List<String> getPageText(int page) {
        return page < plainPages.size() ? plainPages.get(page) : new ArrayList<>();
    }

    interface Source {
        byte[] bytes() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /**
         * The listener is stored but never called in this stub, while the library calls it when a
         * single page fails to render.
         */
        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        /**
         * Reads and renders on the calling thread and calls the listeners before returning, unlike
         * the library, which decodes the document in a background task and reports load or error
         * later.
         */
        public void load() {
            recycle();
            try {
                byte[] pdf = source.bytes();
                if (!new String(pdf, 0, Math.min(5, pdf.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
                    throw new IOException("not a PDF document");
                }
                if (!render(pdf)) {
                    readPlain(pdf);
                }
                if (getPageCount() == 0) {
                    throw new IOException("the document has no pages");
                }
            } catch (IOException | RuntimeException e) {
                if (onError != null) {
                    onError.onError(e);
                }
                return;
            }
            recycled = false;
            requestLayout();
            invalidate();
            if (onPageChange != null) {
                onPageChange.onPageChanged(0, getPageCount());
            }
            if (onLoad != null) {
                onLoad.loadComplete(getPageCount());
            }
        }
    }

    /** Pages drawn by the platform's renderer; false where it can't render here. */
    private boolean render(byte[] pdf) {
        try {
            File file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pdf);
            }
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        renderedPages.add(bitmap);
                    }
                }
            } finally {
                file.delete();
            }
            return !renderedPages.isEmpty();
        } catch (Throwable e) {
            renderedPages.clear();
            return false;
        }
    }

    /** Pages in document order (the /Page objects), each with the text of its content streams. */
    private void readPlain(byte[] pdf) {
        String doc = new String(pdf, StandardCharsets.ISO_8859_1);
        Matcher page = Pattern.compile("(?s)/Type\\s*/Page(?![a-zA-Z])(?:(?!endobj).)*?/Contents\\s+(\\d+)\\s+0\\s+R").matcher(doc);
        while (page.find()) {
            List<String> lines = new ArrayList<>();
            Matcher content = Pattern.compile("(?s)(?<![0-9])" + page.group(1) + "\\s+0\\s+obj.*?stream\\r?\\n(.*?)endstream").matcher(doc);
            if (content.find()) {
                Matcher text = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj").matcher(content.group(1));
                while (text.find()) {
                    lines.add(text.group(1).replaceAll("\\\\(.)", "$1"));
                }
            }
            plainPages.add(lines);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int pages = Math.max(1, getPageCount());
        // With an unspecified height it asks for the whole stacked height, for example 3 pages at
        // width 595 give 842 * 3 = 2526, so a scrolling parent shows every page; the library
        // scrolls its pages within its own bounds instead.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (width * PAGE_RATIO * pages) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        float width = getWidth();
        float pageHeight = width * PAGE_RATIO;
        float gap = 8 * getResources().getDisplayMetrics().density;
        float top = gap;
        for (int i = 0; i < getPageCount(); i++) {
            float left = gap;
            float right = width - gap;
            if (i < renderedPages.size()) {
                Bitmap bitmap = renderedPages.get(i);
                pageHeight = (right - left) * bitmap.getHeight() / bitmap.getWidth();
                canvas.drawBitmap(bitmap, null, new android.graphics.RectF(left, top, right, top + pageHeight), paint);
            } else {
                pageHeight = (right - left) * PAGE_RATIO;
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, top, right, top + pageHeight, paint);
                paint.setColor(Color.BLACK);
                paint.setTextSize((right - left) / 40f);
                float y = top + paint.getTextSize() * 3;
                for (String line : plainPages.get(i)) {
                    canvas.drawText(line, left + paint.getTextSize() * 2, y, paint);
                    y += paint.getTextSize() * 1.4f;
                }
            }
            top += pageHeight + gap;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
