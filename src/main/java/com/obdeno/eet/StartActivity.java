/*
 * Routes app launch. It opens MainActivity only when the database file exists and its settings
 * report that initial setup has run; otherwise it opens InitialSettingsActivity. In either case it
 * then finishes itself.
 */
package com.obdeno.eet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;

import java.io.File;

public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File db = getDatabasePath(DbHelper.DB_NAME);

        // Without a database or without finished initial settings the first-run wizard opens.
        Intent intent = new Intent(this, InitialSettingsActivity.class);
        if (db.exists()) {
            try {
                // Any error while opening or reading the database is logged, and the wizard stays
                // the target.
                if (DbHelper.getInstance(this).getSettingsDao().isInitSettingsRun())
                    intent = new Intent(this, MainActivity.class);
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
        startActivity(intent);
        finish();
    }
}
