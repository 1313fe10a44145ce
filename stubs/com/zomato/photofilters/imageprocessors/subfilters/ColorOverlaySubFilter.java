// Stand-in for Zomato AndroidPhotoFilters (package com.zomato.photofilters): adds depth * red/green/blue to the channels.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {

    private final int addRed, addGreen, addBlue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        addRed = Math.round(depth * red);
        addGreen = Math.round(depth * green);
        addBlue = Math.round(depth * blue);
    }

    /**
     * Rewrites an ARGB array in place, whereas the library's subfilters take and return a Bitmap.
     */
    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), clamp(Color.red(p) + addRed),
                    clamp(Color.green(p) + addGreen), clamp(Color.blue(p) + addBlue));
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
