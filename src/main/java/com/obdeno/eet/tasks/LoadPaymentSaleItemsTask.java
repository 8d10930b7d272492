/*
 * Gathers what a payment screen needs for one sale in a single background pass: the sale, its
 * items, the receipt header text and the company logo file. These are bundled in
 * LoadPaymentSaleItemsTaskResult. Any exception discards the partly filled result, so the caller
 * receives either the bundle or null.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.helpers.SaleHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.FileModel;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;

import java.util.ArrayList;
import java.util.List;

public class LoadPaymentSaleItemsTask extends AsyncTask<Void, Void, LoadPaymentSaleItemsTask.LoadPaymentSaleItemsTaskResult> {

    private Context context;
    private String saleId;

    public LoadPaymentSaleItemsTask(Context context, String saleId) {
        this.context = context;
        this.saleId = saleId;
    }

    @Override
    protected LoadPaymentSaleItemsTaskResult doInBackground(Void... voids) {

        LoadPaymentSaleItemsTaskResult result;
        try {

            result = new LoadPaymentSaleItemsTaskResult();
            List<SaleItem> saleItems = DbHelper.getInstance(context).getSaleItemDao().getSaleItems(saleId);
            // A null item list is replaced by an empty one, so saleItems is never null in a
            // returned result.
            if (saleItems == null) {
                saleItems = new ArrayList<>();
            }

            result.sale = DbHelper.getInstance(context).getSaleDao().getById(saleId);
            result.saleItems = new ArrayList<>(saleItems);
            result.receiptHeader = SaleHelper.getReceiptHeader(context);
            // The logo is looked up by the file id stored under the COMPANY_LOGO_FILE_ID setting.
            result.receiptLogo = SaleHelper.getCompanyFileModel(context, DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_LOGO_FILE_ID"));

        } catch (Exception e) {
            AppLog.logError(e);
            result = null;
        }

        return result;
    }

    /**
     * A plain public holder, filled field by field in doInBackground and handed to onPostExecute.
     */
    public static class LoadPaymentSaleItemsTaskResult {

        public Sale sale;
        public ArrayList<SaleItem> saleItems;
        public String receiptHeader;
        public FileModel receiptLogo;

    }
}
