/*
 * Shows a sale's products together with product categories, filtered by a set of checked category
 * ids. The checked ids, and whether the category filter is shown, are read from Preferences in
 * onCreate and written back in onStop. Products and categories come either from saved state or
 * from LoadSaleCategroriesProductsTask. initView then builds an adapter with an empty product
 * list, and filterItems fills it through FilterProductByCategoriesTask. Category clicks toggle ids
 * and rerun the filter, add and remove clicks go out as EventBus events, and quantity and
 * filter-toggle events come back while the fragment is started.
 */
package com.obdeno.eet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdeno.eet.ProductCategoriesActivity;
import com.obdeno.eet.R;
import com.obdeno.eet.adapter.ProductsByCategoriesSaleAdapter;
import com.obdeno.eet.event.DecrementProductQuantityEvent;
import com.obdeno.eet.event.IncrementProductQuantityEvent;
import com.obdeno.eet.event.OnCategoriesFilterClickEvent;
import com.obdeno.eet.event.OnProductQuantityChangedEvent;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.preferences.Preferences;
import com.obdeno.eet.tasks.FilterProductByCategoriesTask;
import com.obdeno.eet.tasks.LoadSaleCategroriesProductsTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductSaleByCategoryFragment extends ProductSaleFragment {

  private View rootView;
  private RecyclerView productListView;
  private LoadSaleCategroriesProductsTask loadSaleCategroriesProductsTask;
  /**
   * Bundle key for the category list. The restore path needs it together with SALE and PRODUCTS.
   */
  protected static final String CATEGORIES = "CATEGORIES";
  private ArrayList<ProductCategory> productCategories;
  private ProductsByCategoriesSaleAdapter adapter;
  private TextView noProductsMessageView;
  /**
   * Changed in place by category clicks, handed to the adapter after each filter run, and saved to
   * Preferences in onStop.
   */
  private Set<String> checkedCategoriesIds;
  private FilterProductByCategoriesTask filterProductByCategoriesTask;
  /**
   * Copied from the adapter after each filter-toggle event and saved to Preferences in onStop.
   */
  private boolean showCategoryFilter;
  private LinearLayoutManager linearLayoutManager;
  private Parcelable listState;

  public static ProductSaleByCategoryFragment createInstance(Sale sale) {
    ProductSaleByCategoryFragment productSaleByCategoryFragment = new ProductSaleByCategoryFragment();
    Bundle args = new Bundle();
    args.putParcelable(SALE, sale);
    productSaleByCategoryFragment.setArguments(args);
    return productSaleByCategoryFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Since onStop writes these back, toggles made before the fragment is recreated or revisited
    // are read again here.
    checkedCategoriesIds = Preferences.INSTANCE.getCheckedCategories();
    showCategoryFilter = Preferences.INSTANCE.showSaleCategoryFilter();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragement_sale_all, container, false);

    if (savedInstanceState != null && savedInstanceState.containsKey(LIST_STATE)) {
      listState = savedInstanceState.getParcelable(LIST_STATE);
    } else {
      listState = null;
    }

    // All three keys are required. Otherwise the sale comes from the arguments and both products
    // and categories are reloaded.
    if (savedInstanceState != null &&
        savedInstanceState.containsKey(SALE) &&
        savedInstanceState.containsKey(PRODUCTS) &&
        savedInstanceState.containsKey(CATEGORIES)) {
      sale = savedInstanceState.getParcelable(SALE);
      products = savedInstanceState.getParcelableArrayList(PRODUCTS);
      productCategories = savedInstanceState.getParcelableArrayList(CATEGORIES);
      initView();
    } else {
      sale = getArguments().getParcelable(SALE);
      loadProducts();
    }

    noProductsMessageView = (TextView) rootView.findViewById(R.id.noProductsMessageView);
    noProductsMessageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ProductCategoriesActivity.class);
        startActivity(intent);
      }
    });
    // A restored list shows its empty state at once; a loading one shows it once loaded.
    if (products != null) {
      refreshNoProductsView();
    }

    return rootView;
  }

  /**
   * The task result supplies both lists. A null result leaves both null and the list unbuilt.
   */
  private void loadProducts() {
    loadSaleCategroriesProductsTask = new LoadSaleCategroriesProductsTask(getActivity()) {
      @Override
      protected void onPostExecute(LoadSaleCategroriesProductsTask.LoadSaleTaskResult loadSaleTaskResult) {
        if (loadSaleTaskResult != null) {
          products = loadSaleTaskResult.products;
          productCategories = loadSaleTaskResult.productCategories;
          // This runs after onCreateView has returned, so noProductsMessageView is already
          // assigned.
          refreshNoProductsView();
          initView();
        }
      }
    };
    loadSaleCategroriesProductsTask.execute();
  }

  private void refreshNoProductsView() {
    if (products == null || products.isEmpty()) {
      noProductsMessageView.setVisibility(View.VISIBLE);
    } else {
      noProductsMessageView.setVisibility(View.GONE);
    }
  }

  private void initView() {
    productListView = (RecyclerView) rootView.findViewById(R.id.productsList);
    linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    productListView.setLayoutManager(linearLayoutManager);
    if (listState != null) {
      linearLayoutManager.onRestoreInstanceState(listState);
    }
    // The adapter starts with an empty list, so no unfiltered products are shown. filterItems at
    // the end of this method supplies the filtered products.
    adapter = new ProductsByCategoriesSaleAdapter(getActivity(), new ArrayList<Product>(), productCategories,
        checkedCategoriesIds, sale, new ProductsByCategoriesSaleAdapter.Callbacks() {
      @Override
      public void onAddClicked(Product product, int position) {
        EventBus.getDefault().post(new IncrementProductQuantityEvent(product, product.getPriceString()));
      }

      @Override
      public void onRemoveClicked(Product product, int position) {
        EventBus.getDefault().post(new DecrementProductQuantityEvent(product, product.getPriceString()));
      }

      @Override
      public void onCategoryClicked(ProductCategory productCategory) {
        // Toggles the id. With {a} checked, clicking a leaves {} and clicking b gives {a, b}. Each
        // click starts a new filter run.
        if (checkedCategoriesIds.contains(productCategory.getId())) {
          checkedCategoriesIds.remove(productCategory.getId());
        } else {
          checkedCategoriesIds.add(productCategory.getId());
        }
        filterItems();
      }
    },
        showCategoryFilter);
    productListView.setAdapter(adapter);
    filterItems();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onProductQuantityChanged(OnProductQuantityChangedEvent event) {
    // Ignored while the products are still loading; the load shows the current quantities.
    if (adapter != null) {
      adapter.notifyProductChanged(event.productId);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCategoriesFilterClicked(OnCategoriesFilterClickEvent event) {
    // isAdded guards against events arriving while detached, and the adapter exists only after
    // initView has run.
    if (isAdded() && adapter != null) {
      adapter.toggleShowCategories();
      showCategoryFilter = adapter.isShowCategories();
    }
  }

  private void filterItems() {
    // A request made while a filter task is running cancels that task, so the latest request's
    // result is what gets shown. The task filters by its own copy of the checked ids.
    Utils.destroyAsyncTask(filterProductByCategoriesTask);
    filterProductByCategoriesTask = new FilterProductByCategoriesTask(products, new HashSet<>(checkedCategoriesIds)) {
      @Override
      protected void onPostExecute(ArrayList<Product> products) {
        // The adapter gets the live checked set, not the task's copy, along with the filtered list
        // from this run.
        adapter.setCheckedCategoriesIds(checkedCategoriesIds);
        adapter.setProducts(products);
        adapter.notifyDataSetChanged();
      }
    };
    filterProductByCategoriesTask.execute();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (linearLayoutManager != null) {
      outState.putParcelable(LIST_STATE, linearLayoutManager.onSaveInstanceState());
    }
    // Categories are saved only once loaded, so a fragment saved mid-load fails the restore check
    // and reloads everything.
    if (productCategories != null) {
      outState.putParcelableArrayList(CATEGORIES, productCategories);
    }
  }

  @Override
  public void onDestroy() {
    // Both the load task and any running filter task are handed to Utils.destroyAsyncTask.
    Utils.destroyAsyncTask(loadSaleCategroriesProductsTask);
    Utils.destroyAsyncTask(filterProductByCategoriesTask);
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Preferences are written every time the fragment stops, not only when it is destroyed, and
    // before it unregisters from EventBus.
    Preferences.INSTANCE.setCheckedCategories(checkedCategoriesIds);
    Preferences.INSTANCE.setShowSaleCategoryFilter(showCategoryFilter);
    EventBus.getDefault().unregister(this);
  }
}
