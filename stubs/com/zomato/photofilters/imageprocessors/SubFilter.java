// Stand-in for Zomato AndroidPhotoFilters (package com.zomato.photofilters): one step of a Filter, applied in place to ARGB pixels.
package com.zomato.photofilters.imageprocessors;

/**
 * The library's SubFilter takes and returns a Bitmap instead.
 */
public interface SubFilter {

    void process(int[] argbPixels);
}
