/*
 * Reads, on a background thread, the quantity total that the sale-item DAO reports for one sale
 * id. If the query throws an SQLException, it returns null instead.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;

import java.sql.SQLException;

public class LoadCartQtyTask extends AsyncTask<Void, Void, Long> {

    private Context context;
    private String saleId;

    public LoadCartQtyTask(Context context, String saleId) {
        this.context = context;
        this.saleId = saleId;
    }

    @Override
    protected Long doInBackground(Void... voids) {

        Long sumQty;

        try {
            sumQty = DbHelper.getInstance(context).getSaleItemDao().getSaleItemsQty(saleId);

        } catch (SQLException e) {
            AppLog.logError(e);
            // A null result tells onPostExecute that the query failed.
            sumQty = null;
        }

        return sumQty;
    }
}
