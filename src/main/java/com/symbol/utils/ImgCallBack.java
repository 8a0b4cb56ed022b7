/*
 * Callback that receives an ImageView together with the Bitmap for it.
 */
package com.symbol.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    void resultImgCall(ImageView img, Bitmap bitmap);
}
