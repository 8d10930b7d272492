package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Vat;

import java.util.ArrayList;

/**
 * Loads, on a background thread, the VAT returned by getZakladni together with a copy of all VAT
 * entries, and returns them in LoadQuickSaleTaskResult. Any exception is logged and the result
 * becomes null.
 */
public class LoadQuickSaleTask extends AsyncTask<Void, Void, LoadQuickSaleTask.LoadQuickSaleTaskResult> {

    private Context context;

    public LoadQuickSaleTask(Context context) {
        this.context = context;
    }

    @Override
    protected LoadQuickSaleTaskResult doInBackground(Void... voids) {

        LoadQuickSaleTaskResult result;
        try {
            result = new LoadQuickSaleTaskResult();

            result.baseVat = DbHelper.getInstance(context).getVatDao().getZakladni();
            // The list is copied into an ArrayList to match the result field. If getAll returns
            // null, the copy throws and the task returns null.
            result.vatList = new ArrayList<>(DbHelper.getInstance(context).getVatDao().getAll());

        } catch (Exception e) {
            AppLog.logError(e);
            result = null;
        }

        return result;
    }

    public static class LoadQuickSaleTaskResult {

        public Vat baseVat;
        public ArrayList<Vat> vatList;

    }
}
