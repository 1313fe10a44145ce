// Stand-in for Zomato AndroidPhotoFilters (package com.zomato.photofilters): maps channels through curves given as knots in 0..255,
// interpolated linearly; the rgb curve applies to all three channels, then each channel's own curve.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

import java.util.Arrays;
import java.util.Comparator;

public class ToneCurveSubFilter implements SubFilter {

    private final int[] redTable = new int[256];
    private final int[] greenTable = new int[256];
    private final int[] blueTable = new int[256];

    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        int[] rgb = table(rgbKnots);
        int[] red = table(redKnots), green = table(greenKnots), blue = table(blueKnots);
        for (int v = 0; v < 256; v++) {
            redTable[v] = red[rgb[v]];
            greenTable[v] = green[rgb[v]];
            blueTable[v] = blue[rgb[v]];
        }
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), redTable[Color.red(p)], greenTable[Color.green(p)],
                    blueTable[Color.blue(p)]);
        }
    }

    /**
     * Joins neighbouring knots with straight segments, whereas the library builds each curve with
     * a Bezier spline through the knots.
     */
    private static int[] table(Point[] knots) {
        int[] table = new int[256];
        if (knots == null || knots.length == 0) {
            for (int v = 0; v < 256; v++) {
                table[v] = v;
            }
            return table;
        }
        Point[] sorted = knots.clone();
        Arrays.sort(sorted, Comparator.comparingDouble(k -> k.x));
        int k = 0;
        for (int v = 0; v < 256; v++) {
            while (k < sorted.length - 1 && sorted[k + 1].x < v) {
                k++;
            }
            float y;
            if (v <= sorted[0].x) {
                y = sorted[0].y;
            } else if (k == sorted.length - 1) {
                y = sorted[k].y;
            } else {
                Point a = sorted[k], b = sorted[k + 1];
                y = b.x == a.x ? b.y : a.y + (b.y - a.y) * (v - a.x) / (b.x - a.x);
            }
            table[v] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }
}
