/*
 * Reads products by category, across all categories in display order, and finds the largest
 * product order value. For the full listing it joins the category table through the
 * ProductCategoryDao given at construction, so that instance must already be built.
 */
package com.obdeno.eet.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.Product;

import java.sql.SQLException;
import java.util.List;

public class ProductDao extends BaseDao<Product> {
    private ProductCategoryDao productCategoryDao;

    public ProductDao(DbHelper dbHelper, ProductCategoryDao productCategoryDao) throws SQLException {
        super(dbHelper);
        this.productCategoryDao = productCategoryDao;
    }

    @Override
    protected Dao<Product, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(Product.class);
    }

    /**
     * Filters on category_id and sorts ascending by order; an unknown id yields an empty list.
     */
    public List<Product> getProductsByCategory(String categoryId) throws SQLException {
        final QueryBuilder<Product, String> builder = dao.queryBuilder().orderBy("order", true);
        return dao.query(builder.where().eq("category_id", categoryId).prepare());
    }

    /**
     * The left join keeps products with no matching category. Their category order is NULL, which
     * SQLite sorts before all values in ascending order, so they come first. Within one category
     * products follow their own order.
     */
    public List<Product> getAllProductsSortedByCategory() throws SQLException {
        return dao.query(dao.queryBuilder()
                .leftJoin(productCategoryDao.getDao().queryBuilder())
                .orderByRaw("category.\"order\" ASC, product.\"order\" ASC")
                .prepare());
    }

    /**
     * MAX over the quoted order column; an empty product table gives NULL, mapped to 0.
     */
    public long getMaxOrder() throws SQLException {
        GenericRawResults<String> rawResults = dao.queryRaw("SELECT MAX(\"order\") FROM product",
                new RawRowMapper<String>() {
                    @Override
                    public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return resultColumns[0];
                    }
                });
        String firstResult = rawResults.getFirstResult();
        return firstResult == null ? 0 : Long.parseLong(firstResult);
    }
}
