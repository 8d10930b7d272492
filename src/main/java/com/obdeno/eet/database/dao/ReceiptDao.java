/*
 * Lists receipts newest first, optionally leaving out annulment receipts, and finds the receipt
 * linked to a sale id.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.Receipt;

import java.sql.SQLException;
import java.util.List;

public class ReceiptDao extends BaseDao<Receipt> {

    public ReceiptDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<Receipt, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(Receipt.class);
    }

    /**
     * Descending by created, so the latest receipt is at index 0.
     */
    public List<Receipt> getReceipts() throws SQLException {
        return dao.query(dao.queryBuilder().orderBy("created", false).prepare());
    }

    public List<Receipt> getNotAnnulmentReceipts() throws SQLException {
        final QueryBuilder<Receipt, String> queryBuilder = dao.queryBuilder();
        // orderBy is set on the builder before where(), so the filtered query is still sorted
        // newest first.
        queryBuilder.orderBy("created", false).where().eq("isAnnulment", false);
        return dao.query(queryBuilder.prepare());
    }

    /**
     * Only the first match is returned; null when no receipt has this sale id.
     */
    public Receipt getReceiptBySaleId(String saleId) throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("saleId", saleId).prepare());
    }
}
