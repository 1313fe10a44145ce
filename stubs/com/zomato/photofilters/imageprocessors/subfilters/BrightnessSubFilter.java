// Stand-in for Zomato AndroidPhotoFilters (package com.zomato.photofilters): adds a constant to each channel.
package com.zomato.photofilters.imageprocessors.subfilters;

public class BrightnessSubFilter extends ColorOverlaySubFilter {

    public BrightnessSubFilter(int brightness) {
        super(brightness, 1f, 1f, 1f);
    }
}
