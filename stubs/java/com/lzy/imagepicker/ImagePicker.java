// Stand-in for ImagePicker 0.6.x (com.lzy.imagepicker.ImagePicker): the picker's configuration singleton and the
// result contract of ImageGridActivity (result code RESULT_CODE_ITEMS, ArrayList<ImageItem> in EXTRA_RESULT_ITEMS).
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static volatile ImagePicker sInstance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean saveRectangle;
    private boolean multiMode = true;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private int outPutX = 800;
    private int outPutY = 800;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (sInstance == null) {
            synchronized (ImagePicker.class) {
                if (sInstance == null) {
                    sInstance = new ImagePicker();
                }
            }
        }
        return sInstance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Whether the grid starts with a cell that takes a photo. */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** Whether a single picked image is cropped to the focus frame (only when not in multi mode). */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** For the circle style: save the square around the circle instead of the circle alone. */
    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    /** Width of the crop frame in px; with the height it gives the crop's aspect ratio. */
    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    /** Width in px of the saved cropped image. */
    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    // Read by ImageGridActivity.

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }
}
