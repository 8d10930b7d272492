/*
 * Gives currency rows the shared create, update, delete and lookup calls with no extra queries.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.Currency;

import java.sql.SQLException;

public class CurrencyDao extends BaseDao<Currency> {

    public CurrencyDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    /**
     * Looks up the ORMLite Dao for Currency through the helper passed in.
     */
    @Override
    protected Dao<Currency, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(Currency.class);
    }
}
