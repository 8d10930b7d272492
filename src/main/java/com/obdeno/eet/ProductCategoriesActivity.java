package com.obdeno.eet;

/**
 * The product categories.
 */
public class ProductCategoriesActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        throw new UnsupportedOperationException("ProductCategoriesActivity: issue 4");
    }
}
