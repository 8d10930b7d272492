package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Stand-in for the SQLCipher flavour of ORMLite's OrmLiteSqliteOpenHelper, which is not served:
 * the password goes to the constructor and to getWritableDatabase(String), and onCreate/onUpgrade
 * take SQLCipher's SQLiteDatabase. It opens Android's own SQLite (the password is not used, as the
 * encryption is SQLCipher's native part) and hands the ORM work on to ormlite-android's
 * AndroidConnectionSource. This class replaces the one of the same name in ormlite-android's jar.
 */
public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {

    private final AndroidConnectionSource connectionSource = new AndroidConnectionSource(this);

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion, String password) {
        super(context, databaseName, factory, databaseVersion);
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(getWritableDatabase());
    }

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(connectionSource, clazz);
    }

    /**
     * The database is still being opened here, so the tables are made through a connection
     * source over this very database.
     */
    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase database) {
        onCreate(new SQLiteDatabase(database), new AndroidConnectionSource(database));
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase database, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(database), new AndroidConnectionSource(database), oldVersion, newVersion);
    }
}
