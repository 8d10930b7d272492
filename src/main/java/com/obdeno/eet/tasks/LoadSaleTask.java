/*
 * Fetches the active sale through SaleHelper on a background thread, ignoring any String
 * arguments. An exception is logged and reported as a null Sale, so a null result alone does not
 * show whether the lookup failed.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.helpers.SaleHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Sale;

public class LoadSaleTask extends AsyncTask<String, Void, Sale> {

    private Context context;

    public LoadSaleTask(Context context) {
        this.context = context;
    }

    @Override
    protected Sale doInBackground(String... params) {
        try {
            return SaleHelper.getActiveSale(context);
        } catch (Exception e) {
            AppLog.logError(e);
            return null;
        }
    }

}
