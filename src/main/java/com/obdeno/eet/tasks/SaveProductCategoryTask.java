/*
 * Saves one product category on a background thread, inserting it when isNew reports true and
 * updating the existing row otherwise. Only the first argument passed to execute is used. Returns
 * true on success; any exception, including the one from calling execute with no arguments, is
 * logged and gives false.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.ProductCategory;

public class SaveProductCategoryTask extends AsyncTask<ProductCategory, Void, Boolean> {

    private Context context;

    public SaveProductCategoryTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(ProductCategory... params) {
        try {
            ProductCategory productCategory = params[0];

            if (productCategory.isNew()) {
                DbHelper.getInstance(context).getProductCategoryDao().create(productCategory);
            } else {
                DbHelper.getInstance(context).getProductCategoryDao().update(productCategory);
            }

            return true;

        } catch (Exception e) {
            AppLog.logError(e);
            return false;
        }
    }

}
