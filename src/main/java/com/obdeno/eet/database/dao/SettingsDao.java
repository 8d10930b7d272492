package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.Settings;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores settings as key and value text pairs and offers typed get and set calls over them. Each
 * setter finds the row by key and updates it, or creates a new row. Each getter reads the text and
 * converts it, with a missing key giving null or false. Database errors in the core get and set
 * calls are rethrown as unchecked exceptions, and two fixed keys record whether initial SQL and
 * initial settings have been applied.
 */
public class SettingsDao extends BaseDao<Settings> {
    private static final String INIT_SETTINGS_RUN = "INIT_SETTINGS_RUN";
    private static final String INIT_SQL_RUN = "INIT_SQL_RUN";

    public SettingsDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    protected Dao<Settings, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(Settings.class);
    }

    /**
     * Uses an IN filter, so keys with no row are simply absent from the result.
     */
    public List<Settings> getSettings(String[] keys) throws SQLException {
        return dao.query(dao.queryBuilder().where().in("key", keys).prepare());
    }

    /**
     * If several rows share the key, only the first found is changed.
     */
    public void setSetting(String key, String value) {
        try {
            final Settings settings = dao.queryForFirst(dao.queryBuilder().where().eq("key", key).prepare());
            if (settings == null) {
                create(new Settings(key, value));
            } else {
                settings.setValue(value);
                update(settings);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Booleans are stored as the text true or false, which the boolean getters compare against.
     */
    public void setSetting(String key, boolean value) throws SQLException {
        setSetting(key, String.valueOf(value));
    }

    /**
     * A null Integer stores a null value rather than removing the row.
     */
    public void setSetting(String key, Integer value) throws SQLException {
        setSetting(key, value == null ? null : String.valueOf(value));
    }

    /**
     * Any value other than the exact text true, including a missing key, reads as false.
     */
    public boolean getSettingBoolean(String key) {
        String value = getSetting(key);
        return String.valueOf(true).equals(value);
    }

    /**
     * A missing key gives null; text that is not a whole number makes parseLong fail, and that
     * error is rethrown as a RuntimeException.
     */
    public Long getSettingLong(String key) {
        try {
            String value = getSetting(key);
            return value == null ? null : Long.parseLong(value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as getSettingLong but parsed as int, so values outside the int range also fail.
     */
    public Integer getSettingInt(String key) {
        try {
            String value = getSetting(key);
            return value == null ? null : Integer.parseInt(value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegates to setSetting with the value unchanged.
     */
    public void setSettingEncrypted(String key, String value) throws SQLException {
        setSetting(key, value);
    }

    /**
     * Reads the stored text through getSetting with no conversion.
     */
    public String getSettingEncrypted(String key) throws SQLException {
        return getSetting(key);
    }

    /**
     * A missing key gives null; when several rows share the key, the first one returned is used.
     */
    public String getSetting(String key) {
        try {
            final Settings setting = dao.queryForFirst(dao.queryBuilder().where().eq("key", key).prepare());
            return setting == null ? null : setting.getValue();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void setInitSqlRun(boolean isRun) throws SQLException{
        setSetting(INIT_SQL_RUN, String.valueOf(isRun));
    }

    /**
     * The literal true matches what String.valueOf(true) stored in setInitSqlRun.
     */
    public boolean isInitSqlRun() throws SQLException{
        String isRun = getSetting(INIT_SQL_RUN);
        return "true".equals(isRun);
    }

    public void setInitSettingsRun(boolean isRun) throws SQLException{
        setSetting(INIT_SETTINGS_RUN, String.valueOf(isRun));
    }

    public boolean isInitSettingsRun() throws SQLException{
        String isRun = getSetting(INIT_SETTINGS_RUN);
        return String.valueOf(true).equals(isRun);
    }
}
