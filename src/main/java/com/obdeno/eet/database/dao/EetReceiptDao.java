/*
 * Reads receipt records by their bkp value and by whether a fik has been stored. Rows with no fik
 * are treated as unsent, and both the list query and the count query use that same fik IS NULL
 * test. The count is done in raw SQL against the eet_receipt table, so a table or column rename
 * must be made in both the model and this string.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.EetReceipt;

import java.sql.SQLException;
import java.util.List;

public class EetReceiptDao extends BaseDao<EetReceipt> {

    public EetReceiptDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<EetReceipt, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(EetReceipt.class);
    }

    /**
     * Uses queryForFirst, so with several rows sharing one bkp only the first returned is given
     * back; null when none match.
     */
    public EetReceipt getByBkp(String bkp) throws SQLException {
        final QueryBuilder<EetReceipt, String> queryBuilder = dao.queryBuilder();
        Where<EetReceipt, String> where = queryBuilder.where();
        where.eq("bkp", bkp);
        final PreparedQuery<EetReceipt> preparedQuery = queryBuilder.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * A receipt counts as unsent while its fik column is NULL.
     */
    public List<EetReceipt> getUnsentReceipts() throws SQLException {
        final QueryBuilder<EetReceipt, String> queryBuilder = dao.queryBuilder();
        Where<EetReceipt, String> where = queryBuilder.where();
        where.isNull("fik");
        return dao.query(queryBuilder.prepare());
    }

    /**
     * COUNT(*) always gives one row; the mapper keeps its single column as text, which is parsed
     * to a long.
     */
    public long getUnsentReceiptsCount() throws SQLException {
        GenericRawResults<String> rawResults =
                dao.queryRaw("SELECT COUNT(*) FROM eet_receipt WHERE fik IS NULL",
                        new RawRowMapper<String>() {
                            public String mapRow(String[] columnNames, String[] resultColumns) {
                                return resultColumns[0];
                            }
                        });

        String firstResult = rawResults.getFirstResult();
        return firstResult == null ? 0 : Long.parseLong(firstResult);
    }
}
