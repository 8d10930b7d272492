/*
 * Deletes one product category by id on a background thread and reports success as a Boolean.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;

public class ProductCategoryDeleteTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private String categoryId;

    public ProductCategoryDeleteTask(Context context, String categoryId) {
        this.context = context;
        this.categoryId = categoryId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Integer deletedEntries = DbHelper.getInstance(context).getProductCategoryDao().delete(categoryId);
            // Success means exactly one row was removed; 0 for an unknown id, any other count, or
            // an exception all give false.
            return deletedEntries == 1;
        } catch (Exception e) {
            AppLog.logError(e);
            return false;
        }
    }

}
