/*
 * Shows product categories as tiles with a name and an image chosen from the category's colour,
 * and passes taps and long-presses to ProductCategoryListener. The long-press result is whatever
 * the listener returns, so the listener decides whether the press is consumed. The list is held by
 * reference, so the owner must notify the adapter after changing it.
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
import com.obdeno.eet.models.ProductCategory;

import java.util.List;

public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.ProductCategoryViewHolder> {
    private Context context;
    private List<ProductCategory> productCategoryList;
    private ProductCategoryListener productCategoryListener;
    private LayoutInflater layoutInflater;

    public ProductCategoryAdapter(Context context, List<ProductCategory> productCategoryList,
            ProductCategoryListener productCategoryListener) {
        this.context = context;
        this.productCategoryList = productCategoryList;
        this.productCategoryListener = productCategoryListener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ProductCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductCategoryViewHolder(layoutInflater.inflate(R.layout.item_product_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProductCategoryViewHolder holder, int position) {
        final ProductCategory productCategory = productCategoryList.get(position);
        holder.getLabel().setText(productCategory.getName());
        // ProductCategory.getImageDrawableId maps the colour string to a drawable resource id, and
        // Glide loads that resource into the tile's ImageView.
        Glide.with(context).load(ProductCategory.getImageDrawableId(productCategory.getColorString())).into(holder.getImage());

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is read from the holder's current adapter position at tap time.
                productCategoryListener.onProductCategoryClick(productCategoryList.get(holder.getAdapterPosition()));
            }
        });

        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so Android does not also fire
                // the click listener for the same touch.
                return productCategoryListener.onProductCategoryLongClick(v, productCategoryList.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return productCategoryList.size();
    }

    public interface ProductCategoryListener {
        void onProductCategoryClick(ProductCategory productCategory);

        boolean onProductCategoryLongClick(View v, ProductCategory productCategory);
    }

    /**
     * Caches the image, label and root view of one tile.
     */
    class ProductCategoryViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView image;
        private TextView label;

        public ProductCategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = (ImageView) itemView.findViewById(R.id.image);
            label = (TextView) itemView.findViewById(R.id.text);
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getLabel() {
            return label;
        }

        public View getItemView() {
            return itemView;
        }
    }
}
