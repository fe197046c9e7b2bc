// Stand-in for ImagePicker 0.6.x (com.lzy.imagepicker.view.CropImageView): only its Style, the shape of the crop
// frame (the picker crops automatically to the configured frame; see ImageGridActivity).
package com.lzy.imagepicker.view;

public final class CropImageView {

    public enum Style {
        RECTANGLE,
        CIRCLE
    }

    private CropImageView() {
    }
}
