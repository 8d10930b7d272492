/*
 * Prepares a product photo: the image behind the given Uri goes through
 * ImageHelper.scaleAndRotatePhoto with a target width of 512 pixels and is written to a new temp
 * file, which is returned. Nothing is stored in the database here; any exception is logged and the
 * result is null.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.obdeno.eet.helpers.FileHelper;
import com.obdeno.eet.helpers.ImageHelper;
import com.obdeno.eet.log.AppLog;

import java.io.File;

public class ProcessProductPhotoTask extends AsyncTask<Void, Void, File> {

    private static final int BITMAP_WIDTH = 512;

    private Context context;
    private Uri inputUri;

    public ProcessProductPhotoTask(Context context, Uri inputUri) {
        this.context = context;
        this.inputUri = inputUri;
    }

    @Override
    protected File doInBackground(Void... params) {
        try {
            File out = FileHelper.createTempFile(context);
            Bitmap bitmap = ImageHelper.scaleAndRotatePhoto(context, inputUri, BITMAP_WIDTH);
            ImageHelper.writeBitmapToFile(bitmap, out);
            // Only the file is returned, so the bitmap memory is released immediately.
            bitmap.recycle();
            return out;
        } catch (Exception e) {
            AppLog.logError(e);
            return null;
        }
    }

}
