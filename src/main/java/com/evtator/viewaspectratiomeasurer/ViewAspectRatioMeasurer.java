package com.evtator.viewaspectratiomeasurer;

import android.view.View.MeasureSpec;

/**
 * Works out a view size with a fixed aspect ratio (width / height) for onMeasure. An EXACTLY
 * dimension is taken as given and the other one derived from it; otherwise the size is the largest
 * that fits the AT_MOST limits. An UNSPECIFIED dimension sets no limit.
 */
public class ViewAspectRatioMeasurer {

    private final double _dAspectRatio;
    private int _iMeasuredWidth;
    private int _iMeasuredHeight;

    public ViewAspectRatioMeasurer(double aspectRatio) {
        _dAspectRatio = aspectRatio;
    }

    /**
     * With a ratio of 3.0, a width of exactly 600 and a height of at most 500 give 600 x 200; a
     * width of at most 600 and a height of at most 150 give 450 x 150.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int iWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int iHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        double dMaxWidth = (iWidthMode == MeasureSpec.UNSPECIFIED) ? Double.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        double dMaxHeight = (iHeightMode == MeasureSpec.UNSPECIFIED) ? Double.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        double dWidth;
        double dHeight;

        if (iWidthMode == MeasureSpec.EXACTLY && iHeightMode == MeasureSpec.EXACTLY) {
            dWidth = dMaxWidth;
            dHeight = dMaxHeight;
        } else if (iWidthMode == MeasureSpec.EXACTLY) {
            dWidth = dMaxWidth;
            dHeight = Math.min(dWidth / _dAspectRatio, dMaxHeight);
        } else if (iHeightMode == MeasureSpec.EXACTLY) {
            dHeight = dMaxHeight;
            dWidth = Math.min(dHeight * _dAspectRatio, dMaxWidth);
        } else if (iWidthMode == MeasureSpec.UNSPECIFIED && iHeightMode == MeasureSpec.UNSPECIFIED) {
            // Nothing to fit into, so the view takes no space.
            dWidth = 0;
            dHeight = 0;
        } else {
            dWidth = Math.min(dMaxWidth, dMaxHeight * _dAspectRatio);
            dHeight = dWidth / _dAspectRatio;
        }

        _iMeasuredWidth = (int) Math.round(dWidth);
        _iMeasuredHeight = (int) Math.round(dHeight);
    }

    public int getMeasuredWidth() {
        return _iMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return _iMeasuredHeight;
    }
}
