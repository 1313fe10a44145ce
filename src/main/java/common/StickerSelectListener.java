/*
 * Callback through which a chosen sticker is passed as a drawable resource id.
 */
package common;

public interface StickerSelectListener {
    void setStickerFromResource(int stickerResource);
}
