/*
 * Data-access objects share one shape, and this base gives them their CRUD calls on string-keyed
 * rows. Each concrete subclass supplies its ORMLite Dao through getDao, and the constructor
 * fetches it once into a shared field that all of the subclass's queries use. Create and update
 * run the model's onCreate or onUpdate hook before writing, so the hook's changes are persisted
 * together with the row.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.BaseModel;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseDao<T extends BaseModel> {

    private static final String TAG = BaseDao.class.getSimpleName();
    protected Dao<T, String> dao;
    protected SQLiteDatabase database;

    /**
     * getDao is called from here, before any subclass constructor body runs, so an override must
     * rely only on its parameter and not on subclass fields.
     */
    public BaseDao(DbHelper dbHelper) throws SQLException {
        database = dbHelper.getDatabase();
        dao = getDao(dbHelper);
    }

    public void create(T t) throws SQLException {
        t.onCreate();
        dao.create(t);
    }

    public void update(T t) throws SQLException {
        t.onUpdate();
        dao.update(t);
    }

    public void delete(T t) throws SQLException {
        dao.delete(t);
    }

    /**
     * Returns the number of rows removed by key, so 0 means no row had this id.
     */
    public int delete(String id) throws SQLException {
        return dao.deleteById(id);
    }

    /**
     * Yields null when no row has this id.
     */
    public T getById(String id) throws SQLException {
        return dao.queryForId(id);
    }

    public List<T> getAll() throws SQLException {
        return dao.queryForAll();
    }

    /**
     * Each subclass returns the ORMLite Dao for its own model class, keyed by a String id.
     */
    protected abstract Dao<T, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException;
}
