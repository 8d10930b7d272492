package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;

import java.sql.SQLException;
import java.util.List;

/**
 * Loads the products of one category id from the product DAO on a background thread. An
 * SQLException is logged and turned into a null result. Other runtime exceptions are not caught
 * here and escape doInBackground.
 */
public class LoadProductsTask extends AsyncTask<Void, Void, List<Product>>{

    private Context context;
    private String productCategoryId;

    public LoadProductsTask(Context context, String productCategoryId) {
        this.context = context;
        this.productCategoryId = productCategoryId;
    }

    @Override
    protected List<Product> doInBackground(Void... voids) {

        List<Product> products;
        try {
          products = DbHelper.getInstance(context).getProductDao().getProductsByCategory(productCategoryId);
        } catch (SQLException e) {
            AppLog.logError(e);
            products = null;
        }

        return products;
    }
}
