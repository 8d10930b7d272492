/*
 * Turns a picked image into the stored company logo. The image behind the Uri goes through
 * ImageHelper.scaleAndRotatePhoto with a target width of 384 pixels, is written to a temp file,
 * registered as a JPEG FileModel, and its id saved under COMPANY_LOGO_FILE_ID. The file the
 * setting pointed to before, if any, is then deleted. Returns true on success; any exception is
 * logged and gives false.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.helpers.FileHelper;
import com.obdeno.eet.helpers.ImageHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FileModel;

import java.io.File;

public class ProcessCompanyLogoTask extends AsyncTask<Void, Void, Boolean> {

    private static final int BITMAP_WIDTH = 384;

    private Context context;
    private Uri inputUri;

    public ProcessCompanyLogoTask(Context context, Uri inputUri) {
        this.context = context;
        this.inputUri = inputUri;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            File out = FileHelper.createTempFile(context);
            Bitmap scaledBitmap = ImageHelper.scaleAndRotatePhoto(context, inputUri, BITMAP_WIDTH);
            ImageHelper.writeBitmapToFile(scaledBitmap, out);
            // Only the written file is used from here on, so the bitmap's memory is released
            // straight away.
            scaledBitmap.recycle();

            // The old id must be read before setSetting overwrites it, or the previous logo could
            // no longer be found for deletion.
            String companyLogoFileId = DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_LOGO_FILE_ID");

            // The size is taken from the temp file, so the bitmap must already be written to it.
            FileModel logoFile = new FileModel(out.length(), "image/jpeg");
            DbHelper.getInstance(context).getFileDao().create(context, logoFile, out);
            DbHelper.getInstance(context).getSettingsDao().setSetting("COMPANY_LOGO_FILE_ID", logoFile.getId());

            // The old logo record is deleted only once the new one is stored, and these steps run
            // outside any transaction.
            if (companyLogoFileId != null) {
                FileModel oldLogoFile = DbHelper.getInstance(context).getFileDao().getById(companyLogoFileId);

                if (oldLogoFile != null) {
                    DbHelper.getInstance(context).getFileDao().delete(context, oldLogoFile);
                }
            }

            return true;
        } catch (Exception e) {
            AppLog.logError(e);
            return false;
        }
    }

}
