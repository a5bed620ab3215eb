package com.evtator.oncall.tabs.attachments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class AttachmentDetails_Image extends AttachmentDetails_Static {

    private ImageView _imgAttachment;

    @Override
    public void setContentView() {
        setContentView(R.layout.attachment_details_image);
        _imgAttachment = (ImageView) findViewById(R.id.imgAttachment);
    }

    @Override
    protected void fillData(int iLoaderID, Cursor curData) {
        //First run the base class implementation to populate the filename, description, etc
        super.fillData(iLoaderID, curData);
        //If this is the attachment details load and it has a record, show the image
        if(iLoaderID == LOADER_ATT_DETAILS && MBSCursorHelper.hasRecords(curData)){
            curData.moveToFirst();
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // This pass fills only outWidth/outHeight without allocating pixels, so the sample
            // size can be chosen before the real decode.
            bmOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(_strFilePath, bmOptions);

            // Decode the image file into a Bitmap sized to fill the view
            int iReqWidth = _imgAttachment.getWidth();
            int iReqHeight = _imgAttachment.getHeight();
            if (iReqWidth <= 0 || iReqHeight <= 0) {
                // The view may not be laid out yet; fall back to the screen size
                iReqWidth = _imgAttachment.getResources().getDisplayMetrics().widthPixels;
                iReqHeight = _imgAttachment.getResources().getDisplayMetrics().heightPixels;
            }
            bmOptions.inSampleSize = calculateInSampleSize(bmOptions, iReqWidth, iReqHeight);
            // Must be cleared, otherwise the second decode would also return only bounds and no
            // bitmap.
            bmOptions.inJustDecodeBounds = false;

            Bitmap bmp = BitmapFactory.decodeFile(_strFilePath, bmOptions);
            if(bmp != null){
                _imgAttachment.setImageBitmap(bmp);
            }
            else{
                // A file that cannot be decoded leaves the image empty and passes false to
                // enableForm.
                enableForm(false);
            }
        }
    }

    /**
     * Returns 1 when the image fits inside both bounds; otherwise the shorter side divided by its
     * matching bound, rounded.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) inSampleSize = Math.round((float)height / (float)reqHeight);
            else inSampleSize = Math.round((float)width / (float)reqWidth);
        }
        return inSampleSize;
    }
}
