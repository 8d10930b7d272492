/*
 * Reads product categories in their display order and finds the largest order value in use. It
 * also lends its ORMLite Dao to ProductDao, which joins categories into product queries through
 * the package-level getDao.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.ProductCategory;

import java.sql.SQLException;
import java.util.List;

public class ProductCategoryDao extends BaseDao<ProductCategory> {

    private static final String TAG = ProductCategoryDao.class.getSimpleName();

    public ProductCategoryDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<ProductCategory, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(ProductCategory.class);
    }

    /**
     * Ascending by the order column, lowest value first.
     */
    public List<ProductCategory> getAllCategories() throws SQLException {
        return dao.query(dao.queryBuilder().orderBy("order", true).prepare());
    }

    /**
     * The column is quoted because ORDER is an SQL keyword. MAX gives NULL on an empty table,
     * which arrives here as a null first result and is turned into 0; with orders 1, 4 and 2 the
     * result is 4.
     */
    public long getMaxOrder() throws SQLException {
        GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(\"order\") FROM category",
                new RawRowMapper<String>() {
                    @Override
                    public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return resultColumns[0];
                    }
                });
        String firstResult = rawResults.getFirstResult();
        return firstResult == null ? 0 : Long.parseLong(firstResult);
    }

    /**
     * Package-visible so ProductDao can build a join against the category table.
     */
    Dao<ProductCategory, String> getDao() {
        return dao;
    }
}
