/*
 * Shows a sale's products, each row with its unit price, the quantity already in the sale and the
 * line total. Add and remove taps go to Callbacks along with the product and its adapter position.
 * The quantity is queried through SaleHelper on every bind, so after a quantity changes, the owner
 * calls notifyProductChanged to refresh that one row. The product list is held by reference and
 * read again when a click happens.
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
import com.obdeno.eet.models.Sale;

import java.math.BigDecimal;
import java.util.List;

public class ProductsSaleAdapter extends RecyclerView.Adapter<ProductsSaleAdapter.ProductHolder> {

    private List<Product> products;
    /**
     * Supplies the sale id for each row's quantity lookup.
     */
    private Sale sale;
    private Context context;

    private LayoutInflater layoutInflater;
    private Callbacks callbacks;

    /**
     * Looks up the row views once per inflated item, so rebinding while scrolling skips
     * findViewById.
     */
    class ProductHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView price;
        private ImageView addButton;
        private ImageView removeButton;
        private TextView salePrice;
        private TextView qty;

        private View itemView;

        public ProductHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.name = (TextView) itemView.findViewById(R.id.productName);
            this.price = (TextView) itemView.findViewById(R.id.productPrice);
            this.salePrice = (TextView) itemView.findViewById(R.id.salePrice);
            this.qty = (TextView) itemView.findViewById(R.id.saleQty);
            this.addButton = (ImageView) itemView.findViewById(R.id.addButton);
            this.removeButton = (ImageView) itemView.findViewById(R.id.removeButton);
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
    }

    public ProductsSaleAdapter(Context context, List<Product> products, Sale sale, Callbacks callbacks) {
        this.context = context;
        this.products = products;
        this.sale = sale;
        this.callbacks = callbacks;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(layoutInflater.inflate(R.layout.item_product_sale, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProductHolder holder, int position) {
        // An exception in any step is logged and the row stays partly bound; the rest of the list
        // keeps working.
        try {
            final Product product = products.get(position);

            holder.getName().setText(product.getName());
            holder.getPrice().setText(String.format("%s %s / %s", product.getFormattedPrice(), "K\u010d", product.getUnit().getName()));

            if (product.getImage() != null) {
                Glide.with(context).load(product.getImage().getFile(context)).into(holder.getImage());
            } else {
                Glide.with(context).load(R.drawable.icon_image_dark).into(holder.getImage());
            }

            // Null means the product is not in this sale yet; it is shown and priced as 0.
            Long qty = SaleHelper.getQuantity(context, sale.getId(), product.getId());
            if (qty == null) {
                qty = 0L;
            }

            holder.getQty().setText(String.valueOf(qty));
            // Example: price 0.125 with quantity 3 gives 0.375, rounded half up to 0.38. With
            // quantity 0 the value is 0.00 before formatting.
            holder.getSalePrice().setText(String.format("%s K\u010d", NumberHelper.formatNumber(product.getPrice().multiply(BigDecimal.valueOf(qty)).setScale(2, BigDecimal.ROUND_HALF_UP))
            ));

            holder.getAddButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so the callback gets the row's
                    // current index even if items moved since binding.
                    callbacks.onAddClicked(products.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });

            holder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onRemoveClicked(products.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });

            // A tap on the row body acts like the add button.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onAddClicked(products.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    /**
     * Linear search for the first matching id; a missing id triggers no refresh. Only that row is
     * rebound, which runs its quantity lookup again.
     */
    public void notifyProductChanged(String productId) {
        for (int position = 0; position < products.size(); position++) {
            if (products.get(position).getId().equals(productId)) {
                notifyItemChanged(position);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public interface Callbacks {
        void onAddClicked(Product product, int adapterPosition);

        void onRemoveClicked(Product product, int adapterPosition);
    }
}
