/*
 * Replaces the stored quick sale with a new one that holds one line item, built from the values
 * given to the constructor, and returns it. On the background thread it first deletes any existing
 * quick sale. It then creates a Sale of type QUICK_SALE, flagged from the IS_VAT_PAYER setting,
 * and then the Sale's single SaleItem. Any failure is logged and null is returned.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;
import com.obdeno.eet.models.Vat;

public class CreateQuickSaleTask extends AsyncTask<Void, Void, Sale> {

    private Context context;
    private String price;
    private String productName;
    private String unitName;
    private long qty;
    private Vat vat;

    public CreateQuickSaleTask(Context context, String price, String productName, String unitName, long qty, Vat vat) {
        this.context = context;
        this.price = price;
        this.productName = productName;
        this.unitName = unitName;
        this.qty = qty;
        this.vat = vat;
    }

    @Override
    protected Sale doInBackground(Void... voids) {

        Sale sale;
        try {

            Sale oldQuickSale = DbHelper.getInstance(context).getSaleDao().getQuickSale();

            if (oldQuickSale != null) {
                DbHelper.getInstance(context).getSaleDao().deleteSale(oldQuickSale.getId());
            }

            sale = new Sale(Sale.QUICK_SALE, DbHelper.getInstance(context).getSettingsDao().getSettingBoolean("IS_VAT_PAYER"));
            DbHelper.getInstance(context).getSaleDao().create(sale);

            // When no VAT is given, both the rate and the type are passed as null.
            SaleItem saleItem = new SaleItem(sale, price, qty, productName, unitName, vat != null ? vat.getRate() : null, vat != null ? vat.getType() : null);
            DbHelper.getInstance(context).getSaleItemDao().create(saleItem);

        } catch (Exception e) {
            // If creating the item fails, the new sale row has already been stored, yet null is
            // still returned.
            AppLog.logError(e);
            sale = null;
        }
        return sale;

    }
}
