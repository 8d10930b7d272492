package com.obdeno.eet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obdeno.eet.adapter.ProductCategoryAdapter;
import com.obdeno.eet.dialog.DoubleButtonDialog;
import com.obdeno.eet.event.DialogMessageEvent;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.models.ProductCategory;
import com.obdeno.eet.tasks.LoadProductCategoriesTask;
import com.obdeno.eet.tasks.ProductCategoryCheckTask;
import com.obdeno.eet.tasks.ProductCategoryDeleteTask;

import java.util.List;

/**
 * The product categories as tiles. A tap opens the category's products, a long tap offers edit
 * and delete; only a category without products is deleted.
 */
public class ProductCategoriesActivity extends ToolbarActivity implements DoubleButtonDialog.DoubleButtonDialogResult {

    private static final int DELETE_CATEGORY_DIALOG = 1;

    private RecyclerView categoriesList;
    private LoadProductCategoriesTask loadProductCategoriesTask;
    private ProductCategoryCheckTask productCategoryCheckTask;
    private ProductCategoryDeleteTask productCategoryDeleteTask;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_product_categories;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.product_categories));

        categoriesList = (RecyclerView) findViewById(R.id.categoriesList);
        categoriesList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every return to the screen, so a category saved in the editor shows up.
        loadList();
    }

    private void loadList() {
        loadProductCategoriesTask = new LoadProductCategoriesTask(this) {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onPostExecute(List<ProductCategory> categories) {
                hideProgress();

                if (categories != null) {
                    setAdapter(categories);
                } else {
                    showToast(getString(R.string.error));
                    finish();
                }
            }
        };
        loadProductCategoriesTask.execute();
    }

    private void setAdapter(List<ProductCategory> categories) {
        categoriesList.setAdapter(new ProductCategoryAdapter(this, categories, new ProductCategoryAdapter.ProductCategoryListener() {
            @Override
            public void onProductCategoryClick(ProductCategory productCategory) {
                Intent intent = new Intent(ProductCategoriesActivity.this, ProductsActivity.class);
                intent.putExtra("CATEGORY", productCategory);
                startActivity(intent);
            }

            @Override
            public boolean onProductCategoryLongClick(View v, final ProductCategory productCategory) {
                PopupMenu popupMenu = new PopupMenu(ProductCategoriesActivity.this, v);
                popupMenu.inflate(R.menu.product_category);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_edit) {
                            startCategoryEditor(productCategory.getId());
                        } else {
                            // The id travels in the dialog's data and comes back to
                            // onPositiveButtonClicked.
                            Bundle data = new Bundle();
                            data.putString("CATEGORY_ID", productCategory.getId());
                            showDialog(DoubleButtonDialog.newInstance(DELETE_CATEGORY_DIALOG,
                                    getString(R.string.confirmation),
                                    getString(R.string.delete_category_confirm, productCategory.getName()),
                                    getString(R.string.yes),
                                    getString(R.string.no),
                                    true,
                                    data));
                        }
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        }));
    }

    /**
     * A null id opens the editor for a new category.
     */
    private void startCategoryEditor(String categoryId) {
        Intent intent = new Intent(this, ProductCategoryActivity.class);
        intent.putExtra("CATEGORY_ID", categoryId);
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
            startCategoryEditor(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositiveButtonClicked(int id, Bundle data) {
        final String categoryId = data.getString("CATEGORY_ID");
        // The check runs first; a category that still has products stays and the user is told why.
        productCategoryCheckTask = new ProductCategoryCheckTask(this, categoryId) {
            @Override
            protected void onPostExecute(Boolean isEmpty) {
                if (isEmpty) {
                    deleteCategory(categoryId);
                } else {
                    showDialogMessage(new DialogMessageEvent(getString(R.string.info), getString(R.string.category_not_empty)));
                }
            }
        };
        productCategoryCheckTask.execute();
    }

    @Override
    public void onNegativeButtonClicked(int id, Bundle data) {
    }

    private void deleteCategory(String categoryId) {
        productCategoryDeleteTask = new ProductCategoryDeleteTask(this, categoryId) {
            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    loadList();
                } else {
                    showToast(getString(R.string.error));
                }
            }
        };
        productCategoryDeleteTask.execute();
    }

    @Override
    protected void onDestroy() {
        Utils.destroyAsyncTask(loadProductCategoriesTask);
        Utils.destroyAsyncTask(productCategoryCheckTask);
        Utils.destroyAsyncTask(productCategoryDeleteTask);
        super.onDestroy();
    }
}
