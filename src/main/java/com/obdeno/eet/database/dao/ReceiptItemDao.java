/*
 * Fetches the items of one receipt, oldest first by the _created column.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.ReceiptItem;

import java.sql.SQLException;
import java.util.List;

public class ReceiptItemDao extends BaseDao<ReceiptItem> {

    public ReceiptItemDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<ReceiptItem, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(ReceiptItem.class);
    }

    /**
     * Filters on receipt_id; an unknown id gives an empty list.
     */
    public List<ReceiptItem> getReceiptItems(String receiptId) throws SQLException {
        return dao.query(dao.queryBuilder().orderBy("_created", true).where().eq("receipt_id", receiptId).prepare());
    }
}
