package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Receipt;

import java.util.List;

/**
 * Loads the receipts that getNotAnnulmentReceipts returns from the receipt DAO on a background
 * thread. If the query throws anything, the error is logged and null is returned, so onPostExecute
 * can tell that the load failed.
 */
public class LoadReceiptsToCancelTask extends AsyncTask<Void, Void, List<Receipt>>{

    private Context context;

    public LoadReceiptsToCancelTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<Receipt> doInBackground(Void... voids) {

        List<Receipt> receipts;
        try {
            receipts = DbHelper.getInstance(context).getReceiptDao().getNotAnnulmentReceipts();
        } catch (Exception e) {
            AppLog.logError(e);
            receipts = null;
        }

        return receipts;
    }
}
