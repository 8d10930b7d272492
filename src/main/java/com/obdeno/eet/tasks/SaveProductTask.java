/*
 * Saves a product on a background thread and, when an image file is supplied, stores that file and
 * links it to the product. New products are inserted; existing ones are updated, and a supplied
 * image replaces the previous one, whose file is deleted first. A null imageFile leaves the
 * product's image reference as it is. All database work runs in one transaction marked successful
 * only at the end; returns true on success, and any exception is logged and gives false.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FileModel;
import com.obdeno.eet.models.Product;

import java.io.File;

public class SaveProductTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private Product product;
    private File imageFile;

    public SaveProductTask(Context context, Product product, File imageFile) {
        this.context = context;
        this.product = product;
        this.imageFile = imageFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            try {
                DbHelper.getInstance(context).getDatabase().beginTransaction();

                if (product.isNew()) {
                    if (imageFile != null) {
                        // The FileModel takes its size from the file on disk and a fixed JPEG
                        // content type.
                        FileModel productImageFile = new FileModel(imageFile.length(), "image/jpeg");
                        DbHelper.getInstance(context).getFileDao().create(context, productImageFile, imageFile);
                        // The image is attached before create so the product row is inserted
                        // already pointing at the new file; this also changes the caller's Product
                        // object.
                        product.setImage(productImageFile);
                    }

                    DbHelper.getInstance(context).getProductDao().create(product);
                } else {
                    if (imageFile != null) {
                        // The old image is deleted only when a replacement is given, so saving
                        // other edits keeps the current image.
                        if (product.getImage() != null) {
                            DbHelper.getInstance(context).getFileDao().delete(context, product.getImage());
                        }

                        FileModel productImageFile = new FileModel(imageFile.length(), "image/jpeg");
                        DbHelper.getInstance(context).getFileDao().create(context, productImageFile, imageFile);
                        product.setImage(productImageFile);
                    }

                    DbHelper.getInstance(context).getProductDao().update(product);
                }

                DbHelper.getInstance(context).getDatabase().setTransactionSuccessful();
            } finally {
                // Checking inTransaction avoids calling endTransaction when beginTransaction
                // failed.
                if (DbHelper.getInstance(context).getDatabase().inTransaction()) {
                    DbHelper.getInstance(context).getDatabase().endTransaction();
                }
            }

            return true;
        } catch (Exception e) {
            AppLog.logError(e);
            return false;
        }
    }

}
