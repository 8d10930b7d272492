/*
 * Loads all products, sorted by category, on a background thread and wraps them in a result
 * object; the String arguments to execute are ignored. A null list from the DAO becomes an empty
 * one, so a non-null result always carries a non-null list. Any exception is logged and the task
 * returns null instead.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;

import java.util.ArrayList;
import java.util.List;

public class LoadSaleProductsTask extends AsyncTask<String, Void, LoadSaleProductsTask.LoadSaleTaskResult> {

    private Context context;

    public LoadSaleProductsTask(Context context) {
        this.context = context;
    }

    @Override
    protected LoadSaleTaskResult doInBackground(String... params) {
        try {
            LoadSaleTaskResult result = new LoadSaleTaskResult();
            List<Product> allProducts = DbHelper.getInstance(context).getProductDao().getAllProductsSortedByCategory();

            if (allProducts == null) {
                allProducts = new ArrayList<>();
            }

            result.products = new ArrayList<>(allProducts);

            return result;
        } catch (Exception e) {
            AppLog.logError(e);
            return null;
        }
    }

    /**
     * A separate nested type from the same-named holder in LoadSaleCategroriesProductsTask,
     * carrying products only.
     */
    public static class LoadSaleTaskResult {
        public ArrayList<Product> products;
    }

}
