// Stand-in for Zomato AndroidPhotoFilters (package com.zomato.photofilters): pushes each channel away from (level > 1) or towards
// (level < 1) the pixel's luminance.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {

    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    /**
     * Edits pixels in place, whereas the library's process takes and returns a Bitmap.
     */
    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            float lum = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = Color.argb(Color.alpha(p), mix(lum, r), mix(lum, g), mix(lum, b));
        }
    }

    private int mix(float lum, int channel) {
        return Math.max(0, Math.min(255, Math.round(lum + (channel - lum) * level)));
    }
}
