/*
 * Fetches each VAT rate row by matching the type column against one of the four type constants on
 * Vat.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.Vat;

import java.sql.SQLException;

public class VatDao extends BaseDao<Vat> {

    public VatDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<Vat, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(Vat.class);
    }

    /**
     * Each of these lookups returns the first row of its type, or null when none exists.
     */
    public Vat getZakladni() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("type", Vat.ZAKLADNI).prepare());
    }

    public Vat getOsvobozeno() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("type", Vat.OSVOBOZENO).prepare());
    }

    public Vat getPrvniSnizena() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("type", Vat.PRVNI_SNIZENA).prepare());
    }

    public Vat getDruhaSnizena() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("type", Vat.DRUHA_SNIZENA).prepare());
    }


}
