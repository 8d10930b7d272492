/*
 * Looks up the single quick sale and normal sale by type, and deletes a sale together with its
 * items. The deletion runs both raw deletes inside one database transaction on the helper's
 * database.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.Sale;

import java.sql.SQLException;

public class SaleDao extends BaseDao<Sale> {
    /**
     * Kept because getDatabase is called on it for the transaction in deleteSale.
     */
    private DbHelper dbHelper;

    public SaleDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
        this.dbHelper = dbHelper;
    }

    @Override
    protected Dao<Sale, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(Sale.class);
    }

    /**
     * Returns the first row typed as a quick sale, or null if none exists.
     */
    public Sale getQuickSale() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("type", Sale.QUICK_SALE).prepare());
    }

    public Sale getNormalSale() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("type", Sale.SALE).prepare());
    }

    /**
     * Items are deleted before the sale inside one transaction. If either delete throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back, so neither delete is
     * kept.
     */
    public void deleteSale(String saleId) throws SQLException {
        try {
            dbHelper.getDatabase().beginTransaction();

            //delete all items for given sale
            dao.executeRaw("DELETE FROM sale_item WHERE sale_id = ?", saleId);

            //finally delete the sale
            dao.executeRaw("DELETE FROM sale WHERE id = ?", saleId);

            dbHelper.getDatabase().setTransactionSuccessful();
        } finally {
            // The inTransaction check ensures endTransaction is only called when a transaction is
            // open.
            if (dbHelper.getDatabase().inTransaction())
                dbHelper.getDatabase().endTransaction();
        }
    }

}
