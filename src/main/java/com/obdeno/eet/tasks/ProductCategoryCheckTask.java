/*
 * Checks on a background thread whether a product category is unused, returning true when no
 * product refers to the given category id.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;

import java.util.List;

public class ProductCategoryCheckTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private String categoryId;

    public ProductCategoryCheckTask(Context context, String categoryId) {
        this.context = context;
        this.categoryId = categoryId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            List<Product> productList = DbHelper.getInstance(context).getProductDao().getProductsByCategory(categoryId);
            // Null and empty lists both count as unused.
            return productList == null || productList.isEmpty();

        } catch (Exception e) {
            AppLog.logError(e);
            // On error the answer is false, so a failed check reads the same as a category that
            // still has products.
            return false;
        }
    }

}
