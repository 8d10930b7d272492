package com.obdeno.eet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obdeno.eet.adapter.ProductsAdapter;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;
import com.obdeno.eet.tasks.LoadProductsTask;
import com.obdeno.eet.tasks.ProductDeleteTask;

import java.util.List;

/**
 * The products of the category passed as the "CATEGORY" extra. A tap edits a product, a long tap
 * deletes it after a confirmation.
 */
public class ProductsActivity extends ToolbarActivity implements DoubleButtonDialog.DoubleButtonDialogResult {

    private static final int DELETE_PRODUCT_DIALOG = 1;

    private ProductCategory productCategory;
    private RecyclerView productsList;
    private LoadProductsTask loadProductsTask;
    private ProductDeleteTask productDeleteTask;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_products;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productCategory = getIntent().getParcelableExtra("CATEGORY");
        setTitle(productCategory.getName());

        productsList = (RecyclerView) findViewById(R.id.productsList);
        productsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every return to the screen, so a product saved in the editor shows up.
        loadList();
    }

    private void loadList() {
        loadProductsTask = new LoadProductsTask(this, productCategory.getId()) {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onPostExecute(List<Product> products) {
                hideProgress();

                if (products != null) {
                    setAdapter(products);
                } else {
                    showToast(getString(R.string.error));
                    finish();
                }
            }
        };
        loadProductsTask.execute();
    }

    private void setAdapter(List<Product> products) {
        productsList.setAdapter(new ProductsAdapter(this, products, new ProductsAdapter.Callbacks() {
            @Override
            public void onProductClicked(Product product) {
                startProductEditor(product.getId());
            }

            @Override
            public boolean onProductLongClicked(View anchor, Product product) {
                Bundle data = new Bundle();
                data.putString("PRODUCT_ID", product.getId());
                showDialog(DoubleButtonDialog.newInstance(DELETE_PRODUCT_DIALOG,
                        getString(R.string.confirmation),
                        getString(R.string.delete_product_confirm, product.getName()),
                        getString(R.string.yes),
                        getString(R.string.no),
                        true,
                        data));
                return true;
            }
        }));
    }

    /**
     * A null id opens the editor for a new product of this category.
     */
    private void startProductEditor(String productId) {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("CATEGORY", productCategory);
        intent.putExtra("PRODUCT_ID", productId);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            startProductEditor(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositiveButtonClicked(int id, Bundle data) {
        productDeleteTask = new ProductDeleteTask(this, data.getString("PRODUCT_ID")) {
            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    loadList();
                } else {
                    showToast(getString(R.string.error));
                }
            }
        };
        productDeleteTask.execute();
    }

    @Override
    public void onNegativeButtonClicked(int id, Bundle data) {
    }

    @Override
    protected void onDestroy() {
        Utils.destroyAsyncTask(loadProductsTask);
        Utils.destroyAsyncTask(productDeleteTask);
        super.onDestroy();
    }
}
