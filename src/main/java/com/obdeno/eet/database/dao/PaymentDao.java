/*
 * Lists payment rows, either those of one receipt in creation order or all of them newest first,
 * using ORMLite query builders on the created-time columns.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.Payment;

import java.sql.SQLException;
import java.util.List;

public class PaymentDao extends BaseDao<Payment> {

    public PaymentDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<Payment, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(Payment.class);
    }

    /**
     * Filters on receipt_id and sorts ascending by _created, so the oldest payment of the receipt
     * comes first; an unknown id gives an empty list.
     */
    public List<Payment> getPayments(String receiptId) throws SQLException {
        return dao.query(dao.queryBuilder().orderBy("_created", true).where()
                .eq("receipt_id", receiptId).prepare());
    }

    /**
     * Sorts by the created column descending, newest payment first.
     */
    public List<Payment> getPayments() throws SQLException {
        return dao.query(dao.queryBuilder().orderBy("created", false).prepare());
    }

}
