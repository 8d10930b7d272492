/*
 * Lists product categories as rows with a colour swatch, a name and a check mark. The mark shows
 * when the category id is in the checked-id set. Taps send the tapped category to
 * Callbacks.onCategoryClicked. The owner manages the selection and can hand over a new set through
 * setCheckedCategoriesIds. Errors during binding are logged.
 */
package com.obdeno.eet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeno.eet.R;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;

import java.util.List;
import java.util.Set;

public class CategoriesFilterAdapter extends RecyclerView.Adapter<CategoriesFilterAdapter.CategoryHolder> {
    private Context context;
    private List<ProductCategory> productCategories;
    private Set<String> checkedCategoriesIds;
    private Callbacks callbacks;
    private LayoutInflater layoutInflater;

    public CategoriesFilterAdapter(Context context, List<ProductCategory> productCategories,
                                   Set<String> checkedCategoriesIds, Callbacks callbacks) {
        this.context = context;
        this.productCategories = productCategories;
        this.checkedCategoriesIds = checkedCategoriesIds;
        this.callbacks = callbacks;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType goes to the holder, but every row inflates the same layout.
        return new CategoryHolder(layoutInflater.inflate(R.layout.item_category_sale, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        try {
            final ProductCategory productCategory = productCategories.get(position);

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category is read at tap time from the holder's current position, not
                    // from the one captured at bind.
                    callbacks.onCategoryClicked(productCategories.get(holder.getAdapterPosition()));
                }
            });

            holder.getCategoryColor().setBackgroundColor(productCategory.getColor());
            holder.getCategoryName().setText(productCategory.getName());
            // Both branches set visibility, so a recycled holder never keeps a stale mark.
            // Membership is tested by the category id string.
            holder.getCheckedImage().setVisibility(checkedCategoriesIds.contains(productCategory.getId()) ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception ex) {
            AppLog.logError(ex);
        }
    }

    @Override
    public int getItemCount() {
        return productCategories.size();
    }

    /**
     * Only swaps the reference. Rows on screen keep their old marks until the owner triggers a
     * rebind through a notify call.
     */
    public void setCheckedCategoriesIds(Set<String> checkedCategoriesIds) {
        this.checkedCategoriesIds = checkedCategoriesIds;
    }

    /**
     * Caches the swatch, name and check-mark views for one row.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private View categoryColor;
        private TextView categoryName;
        private ImageView checkedImage;

        public CategoryHolder(View itemView, int itemType) {
            super(itemView);
            this.itemView = itemView;
            categoryColor = itemView.findViewById(R.id.categoryColor);
            categoryName = (TextView) itemView.findViewById(R.id.categoryName);
            checkedImage = (ImageView) itemView.findViewById(R.id.checkedImage);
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

        public View getItemView() {
            return itemView;
        }
    }

    public interface Callbacks {
        void onRemoveClicked(final Product product, final int position);

        void onAddClicked(final Product product, final int position);

        void onCategoryClicked(ProductCategory category);
    }
}
