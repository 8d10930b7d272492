/*
 * Renders a sale's product list, optionally preceded by a block of category rows, and reports add,
 * remove and category taps to Callbacks. When showCategories is true, adapter positions 0 to
 * categories-1 are categories and the rest map to products through getProductPosition; otherwise
 * every position is a product. Each product row shows the quantity already in the sale, looked up
 * through SaleHelper on every bind, and the line total for that quantity. After swapping products
 * or checked category ids with the setters, the owner must notify the adapter itself.
 * notifyProductChanged and toggleShowCategories send their own notifications.
 */
package com.obdeno.eet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdeno.eet.R;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.helpers.SaleHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;
import com.obdeno.eet.models.Sale;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

public class ProductsByCategoriesSaleAdapter extends RecyclerView.Adapter<ProductsByCategoriesSaleAdapter.ProductHolder> {

    /**
     * View type ids. getItemViewType returns them, onCreateViewHolder uses them to pick the
     * layout, and ProductHolder uses them to pick which views to look up.
     */
    private static final int ITEM_CATEGORY = 0;
    private static final int ITEM_PRODUCT = 1;

    private List<Product> products;
    private List<ProductCategory> productCategories;
    /**
     * Ids of the categories that get the checked mark; each category bind compares
     * ProductCategory.getId() against this set.
     */
    private Set<String> checkedCategoriesIds;
    private Sale sale;
    private Context context;

    private LayoutInflater layoutInflater;
    private Callbacks callbacks;

    /**
     * Drives how positions are laid out in getItemCount, getItemViewType and getProductPosition;
     * at runtime it changes only through toggleShowCategories.
     */
    private boolean showCategories = false;

    /**
     * One holder class serves both layouts. Only the fields for its view type are set and the
     * others stay null, so a caller must use the getters that match the row's type.
     */
    class ProductHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView price;
        private ImageView addButton;
        private ImageView removeButton;
        private TextView salePrice;
        private TextView qty;

        private TextView categoryName;
        private View categoryColor;
        private ImageView checkedImage;

        private View itemView;

        public ProductHolder(View itemView, int viewType) {
            super(itemView);

            this.itemView = itemView;

            if (viewType == ITEM_CATEGORY) {
                this.categoryColor = itemView.findViewById(R.id.categoryColor);
                this.categoryName = (TextView) itemView.findViewById(R.id.categoryName);
                this.checkedImage = (ImageView) itemView.findViewById(R.id.checkedImage);
            } else {
                this.image = (ImageView) itemView.findViewById(R.id.image);
                this.name = (TextView) itemView.findViewById(R.id.productName);
                this.price = (TextView) itemView.findViewById(R.id.productPrice);
                this.salePrice = (TextView) itemView.findViewById(R.id.salePrice);
                this.qty = (TextView) itemView.findViewById(R.id.saleQty);
                this.addButton = (ImageView) itemView.findViewById(R.id.addButton);
                this.removeButton = (ImageView) itemView.findViewById(R.id.removeButton);
            }
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getName() {
            return name;
        }

        public TextView getPrice() {
            return price;
        }

        public View getItemView() {
            return itemView;
        }

        public TextView getQty() {
            return qty;
        }

        public ImageView getAddButton() {
            return addButton;
        }

        public ImageView getRemoveButton() {
            return removeButton;
        }

        public TextView getSalePrice() {
            return salePrice;
        }

        public View getCategoryColor() {
            return categoryColor;
        }

        public TextView getCategoryName() {
            return categoryName;
        }

        public ImageView getCheckedImage() {
            return checkedImage;
        }
    }

    public ProductsByCategoriesSaleAdapter(Context context, List<Product> products, List<ProductCategory> productCategories, Set<String> checkedCategoriesIds, Sale sale, Callbacks callbacks, boolean showCategories) {
        this.context = context;
        this.products = products;
        this.productCategories = productCategories;
        this.checkedCategoriesIds = checkedCategoriesIds;
        this.sale = sale;
        this.callbacks = callbacks;
        this.layoutInflater = LayoutInflater.from(context);
        this.showCategories = showCategories;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_CATEGORY) {
            return new ProductHolder(layoutInflater.inflate(R.layout.item_category_sale, parent, false), viewType);
        } else {
            return new ProductHolder(layoutInflater.inflate(R.layout.item_product_sale, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(final ProductHolder holder, int position) {
        try {
            if (getItemViewType(position) == ITEM_CATEGORY) {
                // Category rows take positions 0 to size-1, so the adapter position indexes
                // productCategories directly.
                final ProductCategory productCategory = productCategories.get(position);

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onCategoryClicked(productCategories.get(holder.getAdapterPosition()));
                    }
                });

                holder.getCategoryColor().setBackgroundColor(productCategory.getColor());
                holder.getCategoryName().setText(productCategory.getName());
                // INVISIBLE keeps the mark's space, so names line up whether checked or not. Both
                // states are set because holders are recycled.
                holder.getCheckedImage().setVisibility(checkedCategoriesIds.contains(productCategory.getId()) ? View.VISIBLE : View.INVISIBLE);

            } else {
                // Example: with 3 categories shown, adapter position 5 maps to products index 2.
                final Product product = products.get(getProductPosition(position));

                holder.getName().setText(product.getName());
                holder.getPrice().setText(String.format("%s %s / %s", product.getFormattedPrice(), "K\u010d", product.getUnit().getName()));

                if (product.getImage() != null) {
                    Glide.with(context).load(product.getImage().getFile(context)).into(holder.getImage());
                } else {
                    Glide.with(context).load(R.drawable.icon_image_dark).into(holder.getImage());
                }

                // A null quantity means the product is not in the sale yet, and it is shown as 0.
                Long qty = SaleHelper.getQuantity(context, sale.getId(), product.getId());
                if (qty == null) {
                    qty = 0L;
                }

                holder.getQty().setText(String.valueOf(qty));
                // Line total is price times quantity rounded half up to 2 decimals. For example,
                // 0.125 × 3 = 0.375 becomes 0.38.
                holder.getSalePrice().setText(String.format("%s K\u010d", NumberHelper.formatNumber(product.getPrice().multiply(BigDecimal.valueOf(qty)).setScale(2, BigDecimal.ROUND_HALF_UP))));

                holder.getAddButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index passed to the callback is the products index, not the adapter
                        // position, so it is shifted back by the category count when categories
                        // are shown.
                        callbacks.onAddClicked(products.get(getProductPosition(holder.getAdapterPosition())), getProductPosition(holder.getAdapterPosition()));
                    }
                });

                // A tap anywhere on the row adds, the same as the add button.
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onAddClicked(products.get(getProductPosition(holder.getAdapterPosition())), getProductPosition(holder.getAdapterPosition()));
                    }
                });

                holder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onRemoveClicked(products.get(getProductPosition(holder.getAdapterPosition())), getProductPosition(holder.getAdapterPosition()));
                    }
                });
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 categories and 10 products give 13 rows when categories are shown and 10 when
        // they are hidden.
        return showCategories ? productCategories.size() + products.size() : products.size();
    }

    // When categories are shown they come first, so product indexes are offset by their count
    private int getProductPosition(int position) {
        return showCategories ? position - productCategories.size() : position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 categories shown: positions 0 to 2 are categories and 3 onward are
        // products. With them hidden, every position is a product.
        return !showCategories || position >= productCategories.size() ? ITEM_PRODUCT : ITEM_CATEGORY;
    }

    /**
     * Replaces the list reference only and sends no notification, so the caller must notify
     * afterwards.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * Replaces the set only; category rows show the new marks only after the caller notifies them.
     */
    public void setCheckedCategoriesIds(Set<String> checkedCategoriesIds) {
        this.checkedCategoriesIds = checkedCategoriesIds;
    }

    /**
     * Finds the first product with the given id and refreshes only its row, adding the category
     * count to the index when categories are shown. An unknown id refreshes nothing.
     */
    public void notifyProductChanged(String productId) {
        for (int position = 0; position < products.size(); position++) {
            if (products.get(position).getId().equals(productId)) {
                if (showCategories) {
                    notifyItemChanged(productCategories.size() + position);
                } else {
                    notifyItemChanged(position);
                }
                break;
            }
        }
    }

    /**
     * Categories sit at positions 0 to size-1, so hiding or showing them is reported as a range at
     * the start, and products shift by that count without a full reload. The flag is flipped
     * before notifying so getItemCount already gives the new count.
     */
    public void toggleShowCategories() {
        if (this.showCategories) {
            this.showCategories = false;
            notifyItemRangeRemoved(0, productCategories.size());
        } else {
            this.showCategories = true;
            notifyItemRangeInserted(0, productCategories.size());
        }
    }

    public boolean isShowCategories() {
        return showCategories;
    }

    public interface Callbacks {
        void onAddClicked(Product product, int position);

        void onRemoveClicked(Product product, int position);

        void onCategoryClicked(ProductCategory productCategory);
    }
}
