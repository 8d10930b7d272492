package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.Unit;
import com.obdeno.eet.models.Vat;

import java.util.List;

/**
 * Loads, in one background pass, what a product form needs: the product for the given id plus the
 * full VAT and unit lists. These are bundled in LoadProductTaskResult. Any exception is logged and
 * the whole result becomes null.
 */
public class LoadProductTask extends AsyncTask<String, Void, LoadProductTask.LoadProductTaskResult> {

    private Context context;

    public LoadProductTask(Context context) {
        this.context = context;
    }

    @Override
    protected LoadProductTaskResult doInBackground(String... params) {

        LoadProductTaskResult result;
        try {
            result = new LoadProductTaskResult();

            // Calling execute with no argument throws here, and the catch turns that into a null
            // result.
            String productId = params[0];
            // A null id skips the product lookup, so product stays null while the VAT and unit
            // lists still load.
            if (productId != null) {
                result.product = DbHelper.getInstance(context).getProductDao().getById(productId);
            }
            result.vatList = DbHelper.getInstance(context).getVatDao().getAll();
            result.unitList = DbHelper.getInstance(context).getUnitDao().getAllUnits();

        } catch (Exception e) {
            AppLog.logError(e);
            result = null;
        }

        return result;
    }

    public static class LoadProductTaskResult {

        public Product product;
        public List<Vat> vatList;
        public List<Unit> unitList;

    }
}
