/*
 * Counts the unsent receipts in the database on a background thread.
 */
package com.obdeno.eet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;

public class LoadUnsentReceiptsCountTask extends AsyncTask<Void, Void, Long> {

    private Context context;

    public LoadUnsentReceiptsCountTask(Context context) {
        this.context = context;
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            return DbHelper.getInstance(context).getEetReceiptDao().getUnsentReceiptsCount();
        } catch (Exception e) {
            AppLog.logError(e);
            // Failure is logged and reported as zero, which reads the same as having no unsent
            // receipts.
            return 0L;
        }
    }

}
