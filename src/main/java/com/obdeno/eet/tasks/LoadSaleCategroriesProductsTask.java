/*
 * Loads all products, sorted by category, and all product categories from the database on a
 * background thread and returns both lists in one result object. The String arguments passed to
 * execute are never read. Any exception is logged and turns into a null result, so callers must
 * tell failure (null) apart from an empty catalogue (empty lists).
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;

import java.util.ArrayList;
import java.util.List;

public class LoadSaleCategroriesProductsTask extends AsyncTask<String, Void, LoadSaleCategroriesProductsTask.LoadSaleTaskResult> {

    private Context context;

    public LoadSaleCategroriesProductsTask(Context context) {
        this.context = context;
    }

    @Override
    protected LoadSaleTaskResult doInBackground(String... params) {
        try {
            LoadSaleTaskResult result = new LoadSaleTaskResult();
            List<Product> allProducts = DbHelper.getInstance(context).getProductDao().getAllProductsSortedByCategory();

            // A null list from the DAO is replaced by an empty one, so on success neither result
            // list is null.
            if (allProducts == null) {
                allProducts = new ArrayList<>();
            }

            // Copying into an ArrayList fits the field type whatever List implementation the DAO
            // returns.
            result.products = new ArrayList<>(allProducts);

            List<ProductCategory> allProductCategories = DbHelper.getInstance(context).getProductCategoryDao().getAllCategories();

            if (allProductCategories == null) {
                allProductCategories = new ArrayList<>();
            }

            result.productCategories = new ArrayList<>(allProductCategories);

            return result;
        } catch (Exception e) {
            AppLog.logError(e);
            return null;
        }
    }

    /**
     * Plain holder filled by doInBackground; both fields are set whenever the task returns a
     * non-null result.
     */
    public static class LoadSaleTaskResult {
        public ArrayList<Product> products;
        public ArrayList<ProductCategory> productCategories;
    }

}
