package com.sollatix.redesign.zxLab.utils;

import android.util.Log;

/**
 * A helper class to process images in algorithms . like preview
 * yuv420sp image from camera: YYYY UV UV       12bit
 *                                 V  U         2
 *                                 V  U
 *                                 |---|
 *                                   2
 */
public class ImageProcesser {

    public static final String TAG = "ImageProcesser";

    //do the convert in one time is more effective
    public static double getHFromYuv420spImage(byte [] yuv420sp, int h, int w){
        //the first [h * w ] element in yuv420sp represent pixel Y element,the following element represent pixel UV
        final int frameSize = w * h;

        long redAll = 0;
        long greenAll = 0;
        long blueAll = 0;

        //convert from yyyy uv uv to rgb
        for (int j = 0, yp = 0; j < h; j++) {
            // Each chroma row serves two luma rows and holds w/2 interleaved V,U pairs, so rows 2k
            // and 2k+1 both read from frameSize + k*w. For even w and h the array must hold at
            // least w*h*3/2 bytes.
            int uvp = frameSize + (j >> 1) * w, u = 0, v = 0;
            for (int i = 0; i < w; i++, yp++) {
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0)
                    y = 0;
                // A V,U pair is read on even columns and reused for the following odd column.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                //fixed-point yuv to rgb conversion, each channel in [0, 262143]
                int y1192 = 1192 * y;
                // Channels are 18-bit fixed point, and only bits 10 to 17 survive the packing
                // below, so each channel ends up as value >> 10. Example: y = 219 gives r = 261048
                // and red = 254.
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                if (r < 0) {
                    r = 0;
                } else if (r > 262143) {
                    r = 262143;
                }

                if (g < 0) {
                    g = 0;
                } else if (g > 262143) {
                    g = 262143;
                }

                if (b < 0) {
                    b = 0;
                } else if (b > 262143) {
                    b = 262143;
                }
                int argb = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                int red = (argb & 0xff0000) >> 16;
                int green = (argb & 0xff00) >> 8;
                int blue = (argb & 0xff);
                redAll += red;
                greenAll += green;
                blueAll += blue;
            }
        }

        //here 255 is the max value to constraint in [0,1]
        double redAvg = redAll * 1.0 / frameSize / 255;
        // If w or h is 0 the averages are NaN (0.0 / 0).
        double greenAvg = greenAll * 1.0 / frameSize / 255;
        double blueAvg = blueAll * 1.0 / frameSize / 255;

        Log.d(TAG,"[PPG]redAvg="+redAvg+" , greenAvg="+greenAvg+" ,blueAvg="+blueAvg);
        // The hue comes from the frame's mean colour, not from an average of per-pixel hues. An
        // all-black mean gives -1.
        final HSV hsv = RGB2HSV(redAvg, greenAvg, blueAvg);
        return hsv.h;
    }

    private static class HSV {
        public double h, s, v;

        @Override
        public String toString() {
            return new StringBuffer("HSV{")
                    .append("h=").append(h)
                    .append(", s=").append(s)
                    .append(", v=").append(v)
                    .append('}').toString();
        }
    }

    /**
     * Inputs are expected in [0,1]. Hue is in degrees and is not wrapped, so red-dominant colours
     * with b > g give negative values down to -60. v == 0 yields h = -1. A grey input (x == 0, v >
     * 0) divides zero by zero and yields NaN.
     */
    public static HSV RGB2HSV(double r, double g, double b) {

        final double a = Math.min(r, Math.min(g, b));
        final double v = Math.max(r, Math.max(g, b));

        final double x = v - a;
        if (v != 0) {
            final double  s = x / v;
            double h;
            if (r == v) {//between yellow magenta
                h = (g - b) / x;
            } else if (g == v) {//between cyan yellow
                h = 2 + (b - r) / x;
            }
            else {//between magenta cyan
                h = 4 + (r - g) / x;
            }
            h *= 60;
            HSV hsv = new HSV();
            hsv.h = h;
            hsv.s = s;
            hsv.v = v;
            return hsv;
        } else {
            HSV hsv = new HSV();
            hsv.h = -1;
            hsv.s = 0;
            hsv.v = v;
            return hsv;
        }

    }
}
