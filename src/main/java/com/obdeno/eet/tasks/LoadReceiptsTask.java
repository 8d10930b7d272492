package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Receipt;

import java.util.List;

/**
 * Loads all receipts from the receipt DAO on a background thread and returns them. If the query
 * throws anything, the error is logged and null is returned, so onPostExecute can tell that the
 * load failed.
 */
public class LoadReceiptsTask extends AsyncTask<Void, Void, List<Receipt>> {

    private Context context;

    public LoadReceiptsTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<Receipt> doInBackground(Void... voids) {

        List<Receipt> receipts;

        try {
            receipts = DbHelper.getInstance(context).getReceiptDao().getReceipts();
        } catch (Exception e) {
            AppLog.logError(e);
            receipts = null;
        }

        return receipts;
    }
}
