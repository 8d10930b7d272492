package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.ProductCategory;

/**
 * Loads one product category by the id passed as the first execute argument. Calling execute with
 * no argument throws ArrayIndexOutOfBoundsException, which the catch turns into a logged error and
 * a null result.
 */
public class LoadProductCategoryTask extends AsyncTask<String, Void, ProductCategory>{

    private Context context;

    public LoadProductCategoryTask(Context context) {
        this.context = context;
    }

    @Override
    protected ProductCategory doInBackground(String... params) {

        ProductCategory productCategory;
        try {
            productCategory = DbHelper.getInstance(context).getProductCategoryDao().getById(params[0]);
        } catch (Exception e) {
            AppLog.logError(e);
            productCategory = null;
        }

        return productCategory;
    }
}
