/*
 * Works on the item rows of a sale: listing them, deleting all items of a product, and totalling
 * quantities and money. The totals use raw SQL on sale_item. Quantities are summed in SQL, while
 * the money sum is built in Java from per-row BigDecimal products so decimal prices are not
 * rounded through floating point.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.SaleItem;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

public class SaleItemDao extends BaseDao<SaleItem> {

    public SaleItemDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<SaleItem, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(SaleItem.class);
    }

    /**
     * Removes the product's items from every sale, not just one.
     */
    public void deleteByProductId(String productId) throws SQLException {
        dao.executeRaw("DELETE FROM sale_item WHERE product_id = ?", productId);
    }

    /**
     * Ascending by _created, so items come back in the order they were added.
     */
    public List<SaleItem> getSaleItems(String saleId) throws SQLException {
        return dao.query(dao.queryBuilder().orderBy("_created", true).where().eq("sale_id", saleId).prepare());
    }

    /**
     * SQLite's TOTAL gives a value even when no row matches, unlike SUM, which gives NULL in that
     * case.
     */
    public Long getSaleItemQty(String saleId, String productId) throws SQLException {
        GenericRawResults<String> rawResults =
                dao.queryRaw("SELECT TOTAL(quantity) FROM sale_item WHERE sale_id = ? AND product_id = ?",
                        new RawRowMapper<String>() {
                            @Override
                            public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                                return resultColumns[0];
                            }
                        }, saleId, productId);
        String firstResult = rawResults.getFirstResult();
        return firstResult == null ? null : Long.parseLong(firstResult);
    }

    /**
     * Same as the per-product total but over every item of the sale.
     */
    public Long getSaleItemsQty(String saleId) throws SQLException {
        GenericRawResults<String> rawResults =
                dao.queryRaw("SELECT TOTAL(quantity) FROM sale_item WHERE sale_id = ?",
                        new RawRowMapper<String>() {
                            @Override
                            public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                                return resultColumns[0];
                            }
                        }, saleId);
        String firstResult = rawResults.getFirstResult();
        return firstResult == null ? null : Long.parseLong(firstResult);
    }

    /**
     * Each row's price and quantity come back as text and are multiplied as BigDecimal. For rows
     * (2.50, 3) and (1.20, 2) the line totals are 7.50 and 2.40, so the result is 9.90.
     */
    public BigDecimal getSaleSum(String saleId) throws SQLException {

        GenericRawResults<BigDecimal> rawResults =
                dao.queryRaw("SELECT price, quantity FROM sale_item WHERE sale_id = ?",
                        new RawRowMapper<BigDecimal>() {
                            @Override
                            public BigDecimal mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                                return new BigDecimal(resultColumns[0]).multiply(new BigDecimal(resultColumns[1]));
                            }
                        }, saleId);

        final List<BigDecimal> lineTotals = rawResults.getResults();

        BigDecimal result;
        // A null or empty result list gives 0, so a sale with no items sums to zero.
        if (lineTotals != null && !lineTotals.isEmpty()) {
            result = new BigDecimal(0);
            for (int i = 0; i < lineTotals.size(); i++) {

                result = result.add(lineTotals.get(i));
            }
        } else {
            result = new BigDecimal(0);
        }

        return result;
    }
}
