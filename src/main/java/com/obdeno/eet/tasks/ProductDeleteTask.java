/*
 * Deletes a product by id along with data tied to it: its sale items, its image file, then the
 * product row itself. These removals run inside one database transaction that is marked successful
 * only after the last step, so a failure partway leaves it unmarked when endTransaction runs.
 * Returns true on success; any exception is logged and gives false.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;

public class ProductDeleteTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private String productId;

    public ProductDeleteTask(Context context, String productId) {
        this.context = context;
        this.productId = productId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The product is loaded before the transaction so its id and image are at hand for the
            // dependent deletions.
            Product product = DbHelper.getInstance(context).getProductDao().getById(productId);

            try {
                DbHelper.getInstance(context).getDatabase().beginTransaction();

                // Sale items are removed first, before the product row they refer to.
                DbHelper.getInstance(context).getSaleItemDao().deleteByProductId(product.getId());

                if (product.getImage() != null) {
                    DbHelper.getInstance(context).getFileDao().delete(context, product.getImage());
                }

                DbHelper.getInstance(context).getProductDao().delete(product);
                DbHelper.getInstance(context).getDatabase().setTransactionSuccessful();
            } finally {
                // The inTransaction check keeps endTransaction from running when beginTransaction
                // itself threw.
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
