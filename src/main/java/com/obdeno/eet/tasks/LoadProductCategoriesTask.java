/*
 * Loads every product category from the category DAO on a background thread. An SQLException is
 * logged and turned into a null result. Other runtime exceptions are not caught here and escape
 * doInBackground.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.ProductCategory;

import java.sql.SQLException;
import java.util.List;

public class LoadProductCategoriesTask extends AsyncTask<Void, Void, List<ProductCategory>>{

    private Context context;

    public LoadProductCategoriesTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<ProductCategory> doInBackground(Void... voids) {

        List<ProductCategory> categories;
        try {
            categories = DbHelper.getInstance(context).getProductCategoryDao().getAllCategories();
        } catch (SQLException e) {
            AppLog.logError(e);
            categories = null;
        }

        return categories;
    }
}
