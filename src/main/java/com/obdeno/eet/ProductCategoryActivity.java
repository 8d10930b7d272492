package com.obdeno.eet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.dialog.ColorPickerDialog;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.ProductCategory;
import com.obdeno.eet.tasks.LoadProductCategoryTask;
import com.obdeno.eet.tasks.SaveProductCategoryTask;

import java.sql.SQLException;

/**
 * Edits a category's name and colour. Without a "CATEGORY_ID" extra it creates a new category,
 * placed after the last one.
 */
public class ProductCategoryActivity extends ToolbarActivity implements ColorPickerDialog.Callbacks {

    private EditText nameView;
    private ImageView colorView;

    /**
     * Null until an existing category has loaded.
     */
    private ProductCategory productCategory;

    private LoadProductCategoryTask loadProductCategoryTask;
    private SaveProductCategoryTask saveProductCategoryTask;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_product_category;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.product_category));

        nameView = (EditText) findViewById(R.id.name);
        colorView = (ImageView) findViewById(R.id.colorImage);
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(ColorPickerDialog.newInstance());
            }
        });

        String categoryId = getIntent().getStringExtra("CATEGORY_ID");
        if (categoryId != null) {
            loadProductCategoryTask = new LoadProductCategoryTask(this) {
                @Override
                protected void onPostExecute(ProductCategory loadedCategory) {
                    if (loadedCategory != null) {
                        productCategory = loadedCategory;
                        initView();
                    } else {
                        showToast(getString(R.string.error));
                        finish();
                    }
                }
            };
            loadProductCategoryTask.execute(categoryId);
        } else {
            productCategory = new ProductCategory();
            productCategory.initialize();
            initView();
        }
    }

    private void initView() {
        nameView.setText(productCategory.getName());
        colorView.setImageResource(ProductCategory.getImageDrawableId(productCategory.getColorString()));
    }

    @Override
    public void onColorSelected(String color) {
        productCategory.setColor(color);
        colorView.setImageResource(ProductCategory.getImageDrawableId(color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving waits until the category is there.
        if (item.getItemId() == R.id.action_save && productCategory != null) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        productCategory.setName(nameView.getText().toString());
        if (productCategory.isNew()) {
            try {
                productCategory.setOrder(DbHelper.getInstance(this).getProductCategoryDao().getMaxOrder() + 1);
            } catch (SQLException e) {
                // Without an order the save fails and the error toast is shown.
                AppLog.logError(e);
            }
        }

        saveProductCategoryTask = new SaveProductCategoryTask(this) {
            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    finish();
                } else {
                    showToast(getString(R.string.error));
                }
            }
        };
        saveProductCategoryTask.execute(productCategory);
    }

    @Override
    protected void onDestroy() {
        Utils.destroyAsyncTask(loadProductCategoryTask);
        Utils.destroyAsyncTask(saveProductCategoryTask);
        super.onDestroy();
    }
}
