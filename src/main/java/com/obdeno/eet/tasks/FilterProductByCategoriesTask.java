/*
 * Returns a new list of the given products whose category id is in the checked set, keeping their
 * original order. The input list itself is not changed.
 */
package com.obdeno.eet.tasks;

import android.os.AsyncTask;

import com.obdeno.eet.models.Product;

import java.util.ArrayList;
import java.util.Set;

public class FilterProductByCategoriesTask extends AsyncTask<Void, Void, ArrayList<Product>> {

    private ArrayList<Product> products;
    private Set<String> checkedCategories;

    public FilterProductByCategoriesTask(ArrayList<Product> products, Set<String> checkedCategories) {
        this.products = products;
        this.checkedCategories = checkedCategories;
    }

    @Override
    protected ArrayList<Product> doInBackground(Void... voids) {

        ArrayList<Product> filteredProducts = new ArrayList<>();

        for (int i = 0; i < products.size(); i++) {
            // Every product must have a category, or getCategory().getId() throws. An empty
            // checked set yields an empty list.
            if (checkedCategories.contains(products.get(i).getCategory().getId()))
                filteredProducts.add(products.get(i));
        }
        return filteredProducts;
    }
}
