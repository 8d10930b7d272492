/*
 * Finds the cash and the card payment type by matching the type column against the constants on
 * PaymentType.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.PaymentType;

import java.sql.SQLException;

public class PaymentTypeDao extends BaseDao<PaymentType> {

    public PaymentTypeDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<PaymentType, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(PaymentType.class);
    }

    /**
     * queryForFirst returns null when no row has the cash type, and only the first row when
     * several do.
     */
    public PaymentType getCashPaymentType() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("type", PaymentType.PAYMENT_TYPE_CASH).prepare());
    }

    /**
     * Same lookup as the cash case but for the card constant; null when absent.
     */
    public PaymentType getCardPaymentType() throws SQLException {
        return dao.queryForFirst(dao.queryBuilder().where().eq("type", PaymentType.PAYMENT_TYPE_CARD).prepare());
    }
}
