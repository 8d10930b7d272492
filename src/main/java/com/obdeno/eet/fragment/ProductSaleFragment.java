/*
 * Base for the sale product lists. It holds the sale, its products and the shared bundle keys, and
 * saves sale and products only when they are non-null. Subclasses check for these keys before
 * restoring.
 */
package com.obdeno.eet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.Sale;

import java.util.ArrayList;

public class ProductSaleFragment extends Fragment {

  protected static final String LIST_STATE = "LIST_STATE";
  protected Sale sale;
  protected ArrayList<Product> products;
  protected static final String PRODUCTS = "PRODUCTS";
  protected static final String SALE = "SALE";

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (sale != null) {
      outState.putParcelable(SALE, sale);
    }
    if (products != null) {
      outState.putParcelableArrayList(PRODUCTS, products);
    }
  }
}
