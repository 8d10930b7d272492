/*
 * Shows a product list for a sale, with add and remove buttons on each row. The view is built from
 * saved state when both sale and products were saved. Otherwise it is built from the sale argument
 * plus LoadSaleProductsTask, whose result fills products and then builds the list. Add and remove
 * clicks are posted as EventBus events instead of changing quantities here, and quantity-change
 * events come back to refresh one row. The fragment listens only between onStart and onStop, and
 * the scroll position survives recreation through LIST_STATE.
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
import com.obdeno.eet.adapter.ProductsSaleAdapter;
import com.obdeno.eet.event.DecrementProductQuantityEvent;
import com.obdeno.eet.event.IncrementProductQuantityEvent;
import com.obdeno.eet.event.OnProductQuantityChangedEvent;
import com.obdeno.eet.helpers.Utils;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.tasks.LoadSaleProductsTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductSaleAllFragment extends ProductSaleFragment {

  private View rootView;
  private RecyclerView productListView;
  private LinearLayoutManager linearLayoutManager;
  private Parcelable listState;
  private LoadSaleProductsTask loadSaleProductsTask;
  private ProductsSaleAdapter productsSaleAdapter;
  private TextView noProductsMessageView;

  /**
   * The sale travels in the arguments under SALE. onCreateView reads it from there whenever full
   * saved state is absent.
   */
  public static ProductSaleAllFragment createInstance(Sale sale) {
    ProductSaleAllFragment productSaleAllFragment = new ProductSaleAllFragment();
    Bundle args = new Bundle();
    args.putParcelable(SALE, sale);
    productSaleAllFragment.setArguments(args);
    return productSaleAllFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragement_sale_all, container, false);

    // listState is cleared when absent, so initView never applies a position from an earlier view.
    if (savedInstanceState != null && savedInstanceState.containsKey(LIST_STATE)) {
      listState = savedInstanceState.getParcelable(LIST_STATE);
    } else {
      listState = null;
    }

    // Both keys must be present. A sale saved without products, as when the fragment was saved
    // before loading finished, falls through to a fresh load.
    if (savedInstanceState != null && savedInstanceState.containsKey(SALE) && savedInstanceState.containsKey(PRODUCTS)) {
      sale = savedInstanceState.getParcelable(SALE);
      products = savedInstanceState.getParcelableArrayList(PRODUCTS);
      initView();
    } else {
      sale = getArguments().getParcelable(SALE);

      // onPostExecute runs on the main thread after onCreateView has returned, so
      // noProductsMessageView is already assigned when refreshNoProductsView uses it.
      loadSaleProductsTask = new LoadSaleProductsTask(getActivity()) {
        @Override
        protected void onPostExecute(LoadSaleProductsTask.LoadSaleTaskResult loadSaleTaskResult) {
          // A null result leaves products null and the list unbuilt. The empty message then keeps
          // the visibility the layout gives it.
          if (loadSaleTaskResult != null) {
            products = loadSaleTaskResult.products;
            refreshNoProductsView();
            initView();
          }
        }
      };
      loadSaleProductsTask.execute();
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

  private void refreshNoProductsView() {
    if (products == null || products.isEmpty()) {
      noProductsMessageView.setVisibility(View.VISIBLE);
    } else {
      noProductsMessageView.setVisibility(View.GONE);
    }
  }

  /**
   * Needs sale and products to be set. It is called from either the restore path or the task
   * callback.
   */
  private void initView() {
    productListView = (RecyclerView) rootView.findViewById(R.id.productsList);
    linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    // The saved scroll state is applied to the new layout manager before the manager is attached
    // to the RecyclerView.
    if (listState != null) {
      linearLayoutManager.onRestoreInstanceState(listState);
    }
    productListView.setLayoutManager(linearLayoutManager);
    // Both callbacks ignore the position argument. Each event carries the product and its price
    // string.
    productsSaleAdapter = new ProductsSaleAdapter(getActivity(), products, sale, new ProductsSaleAdapter.Callbacks() {
      @Override
      public void onAddClicked(Product product, int position) {
        EventBus.getDefault().post(new IncrementProductQuantityEvent(product, product.getPriceString()));
      }

      @Override
      public void onRemoveClicked(Product product, int position) {
        EventBus.getDefault().post(new DecrementProductQuantityEvent(product, product.getPriceString()));
      }
    });
    productListView.setAdapter(productsSaleAdapter);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onProductQuantityChanged(OnProductQuantityChangedEvent event) {
    // Only the changed product's row is refreshed, looked up by its id. Before the products have
    // loaded there is no adapter yet, and the load then shows the current quantities.
    if (productsSaleAdapter != null) {
      productsSaleAdapter.notifyProductChanged(event.productId);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The layout manager exists only after initView has run, so a fragment saved while still
    // loading stores no list state.
    if (linearLayoutManager != null) {
      outState.putParcelable(LIST_STATE, linearLayoutManager.onSaveInstanceState());
    }
  }

  @Override
  public void onDestroy() {
    // The load task is handed to Utils.destroyAsyncTask. On the restore path no task was started
    // and the field is still null.
    Utils.destroyAsyncTask(loadSaleProductsTask);
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering in onStart and unregistering in onStop means quantity events posted while the
    // fragment is stopped are not delivered to it.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }
}
