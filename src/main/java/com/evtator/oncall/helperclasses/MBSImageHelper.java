package com.evtator.oncall.helperclasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads image files into ImageViews.
 */
public class MBSImageHelper {

    /**
     * Shows the image file in the view, decoded at a reduced size so a camera photo does not fill
     * memory: halved while both sides stay at least the view's size, or the screen's while the
     * view has not been laid out. Returns false, leaving the view as it was, when the path is
     * empty or the file is missing or is not an image.
     */
    public static boolean loadImage(String strFilePath, ImageView imageView) {
        if (strFilePath == null || !new File(strFilePath).isFile())
            return false;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strFilePath, options);

        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        int iTargetWidth = imageView.getWidth() > 0 ? imageView.getWidth() : metrics.widthPixels;
        int iTargetHeight = imageView.getHeight() > 0 ? imageView.getHeight() : metrics.heightPixels;

        int iSampleSize = 1;
        while (options.outWidth / (iSampleSize * 2) >= iTargetWidth
                && options.outHeight / (iSampleSize * 2) >= iTargetHeight)
            iSampleSize *= 2;

        options.inJustDecodeBounds = false;
        options.inSampleSize = iSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(strFilePath, options);
        if (bitmap == null)
            return false;

        imageView.setImageBitmap(bitmap);
        return true;
    }
}
