/*
 * Reads units in ascending order of their order column, either just the first or all of them.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.Unit;

import java.sql.SQLException;
import java.util.List;

public class UnitDao extends BaseDao<Unit> {

    public UnitDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<Unit, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(Unit.class);
    }

    /**
     * Gives the unit with the lowest order value, or null when the table is empty.
     */
    public Unit getFirstUnit() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().orderBy("order", true).prepare());
    }

    public List<Unit> getAllUnits() throws SQLException {
        return dao.query(dao.queryBuilder().orderBy("order", true).prepare());
    }
}
