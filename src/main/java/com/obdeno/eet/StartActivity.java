package com.obdeno.eet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.obdeno.eet.database.DbHelper;

import java.io.File;

public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the on-disk path of the app database. Calling exists() does not create the
        // file.
        File db = getDatabasePath(DbHelper.DB_NAME);

        if (db.exists()) {
        }
    }
}
