/*
 * Binds a list of products into RecyclerView rows and forwards taps and long presses on a row to
 * the Callbacks owner. Each row shows the name, the price per unit, an optional VAT line and an
 * image. Whether the VAT line is shown is decided once, in the constructor, from the IS_VAT_PAYER
 * setting, so a later change to that setting only shows up in a newly built adapter. The list is
 * held by reference and read again when a click happens, so the owner must notify the adapter
 * after changing it.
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
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount, every bind and every click read it
     * directly.
     */
    private List<Product> products;
    private Context context;

    private LayoutInflater layoutInflater;
    private Callbacks callbacks;

    /**
     * Read once at construction; onBindViewHolder uses it to show or hide the VAT row for every
     * item.
     */
    private boolean isVatPayer;

    public ProductsAdapter(Context context, List<Product> products, Callbacks callbacks) {
        this.context = context;
        this.products = products;
        this.callbacks = callbacks;
        this.layoutInflater = LayoutInflater.from(context);
        this.isVatPayer = DbHelper.getInstance(context).getSettingsDao().getSettingBoolean("IS_VAT_PAYER");
    }

    /**
     * Looks up the row's child views once per inflated item, so rebinding while scrolling skips
     * findViewById.
     */
    class ProductHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView price;

        private TextView vat;

        private View itemView;

        public ProductHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.name = (TextView) itemView.findViewById(R.id.productName);
            this.price = (TextView) itemView.findViewById(R.id.productPrice);

            this.vat = (TextView) itemView.findViewById(R.id.productVat);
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

        public TextView getVat() {
            return vat;
        }

        public View getItemView() {
            return itemView;
        }
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params of item_product apply.
        return new ProductHolder(layoutInflater.inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProductHolder holder, int position) {
        // Any exception while binding is logged and swallowed, leaving that row partly filled
        // instead of stopping the list.
        try {
            final Product product = products.get(position);

            holder.getName().setText(product.getName());
            // The text is the formatted price, the fixed currency label and the unit name, joined
            // as "price label / unit". If getUnit() returns null, the exception is caught below
            // and the rest of the row stays unbound.
            holder.getPrice().setText(String.format("%s %s / %s", product.getFormattedPrice(), "K\u010d", product.getUnit().getName()));

            if (isVatPayer) {
                holder.getVat().setVisibility(View.VISIBLE);
                holder.getVat().setText(String.format("%s DPH", product.getVat().getDisplayValue()));
            } else {
                // GONE rather than INVISIBLE, so the row gives up the space of the VAT line.
                holder.getVat().setVisibility(View.GONE);
            }

            // A product without an image gets the bundled placeholder. Loading it through Glide as
            // well replaces any pending load of the previous product's file into this recycled
            // ImageView.
            if (product.getImage() != null) {
                Glide.with(context).load(product.getImage().getFile(context)).into(holder.getImage());
            } else {
                Glide.with(context).load(R.drawable.icon_image_dark).into(holder.getImage());
            }

            // The product is looked up by getAdapterPosition when the click happens, not captured
            // at bind, so the listener follows rows that moved without being rebound.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onProductClicked(products.get(holder.getAdapterPosition()));
                }
            });

            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The callback's boolean is returned unchanged and decides whether the long
                    // press is consumed.
                    return callbacks.onProductLongClicked(v, products.get(holder.getAdapterPosition()));
                }
            });
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public interface Callbacks {
        void onProductClicked(Product product);

        boolean onProductLongClicked(View anchor, Product product);
    }
}
