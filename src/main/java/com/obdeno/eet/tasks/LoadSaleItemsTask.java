/*
 * Loads the items of one sale, chosen by the id given at construction, together with that sale's
 * total amount and item quantity, on a background thread. The three values come from three
 * separate DAO calls with no transaction around them and are packed into one result object. Any
 * exception is logged and yields a null result.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.SaleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LoadSaleItemsTask extends AsyncTask<Void, Void, LoadSaleItemsTask.LoadSaleItemsTaskResult> {

    private Context context;
    private String saleId;

    public LoadSaleItemsTask(Context context, String saleId) {
        this.context = context;
        this.saleId = saleId;
    }

    @Override
    protected LoadSaleItemsTaskResult doInBackground(Void... params) {
        try {
            LoadSaleItemsTaskResult result = new LoadSaleItemsTaskResult();

            List<SaleItem> saleItems = DbHelper.getInstance(context).getSaleItemDao().getSaleItems(saleId);

            // Only the item list gets an empty default; saleSum and saleQty are stored exactly as
            // the DAO returns them.
            if (saleItems == null) {
                saleItems = new ArrayList<>();
            }

            result.saleItems = new ArrayList<>(saleItems);
            result.saleSum = DbHelper.getInstance(context).getSaleItemDao().getSaleSum(saleId);
            result.saleQty = DbHelper.getInstance(context).getSaleItemDao().getSaleItemsQty(saleId);

            return result;
        } catch (Exception e) {
            AppLog.logError(e);
            return null;
        }
    }

    public static class LoadSaleItemsTaskResult {
        public ArrayList<SaleItem> saleItems;
        public BigDecimal saleSum;
        public Long saleQty;
    }

}
