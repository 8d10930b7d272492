/*
 * Binds a list of sale line items to RecyclerView rows and passes taps back to the screen that
 * owns the list. Each row shows the product name, unit price, picture, quantity and line total.
 * The adapter keeps the list it was given and reads from it on every bind and every click, so the
 * owner changes items through its own reference or through setSaleItems and then notifies the
 * adapter. ProductHolder looks up the row views once, when a row is inflated. onBindViewHolder
 * fills those views and wires three click listeners to the Callbacks interface; the add button and
 * a tap on the whole row both go to onAddClicked.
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
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.SaleItem;

import java.math.BigDecimal;
import java.util.List;

public class SaleItemsAdapter extends RecyclerView.Adapter<SaleItemsAdapter.ProductHolder>
{
    private Context context;
    private LayoutInflater layoutInflater;
    private List<SaleItem> saleItems;
    private SaleItemsAdapter.Callbacks callbacks;

    public SaleItemsAdapter(Context  context, List<SaleItem> saleItems, Callbacks callbacks)
    {
        this.context = context;
        this.saleItems = saleItems;
        this.callbacks = callbacks;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the backing list only and raises no change notification, so the caller must notify the
     * adapter afterwards or the rows keep showing the old data.
     */
    public void setSaleItems(List<SaleItem> saleItems)
    {
        this.saleItems = saleItems;
    }

    @Override
    public SaleItemsAdapter.ProductHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The row is inflated against the parent so the layout params in item_sale resolve, but it
        // is not attached, because RecyclerView attaches rows itself.
        return new ProductHolder(layoutInflater.inflate(R.layout.item_sale, parent, false));
    }

    @Override
    public void onBindViewHolder(final SaleItemsAdapter.ProductHolder holder, int position)
    {
        // Any exception in the steps below is logged and the remaining steps are skipped, so a
        // reused row can keep text, a picture or listeners from the item it showed before.
        try
        {
            //Get item from position
            final SaleItem saleItem = saleItems.get(position);

            // Set name
            holder.getName().setText(saleItem.getProductName());

            //Set unit price
            holder.getPrice().setText(
                    String.format(
                            "%s %s / %s",
                            NumberHelper.formatNumber(new BigDecimal(saleItem.getPrice())),
                            "Kč",
                            saleItem.getUnitName()));

            // Set image
            if (saleItem.getProduct() != null &&
                saleItem.getProduct().getImage() != null)
            {
                // Shows the product's stored image file when the item has both a product and an
                // image.
                Glide.with(context)
                    .load(saleItem.getProduct().getImage().getFile(context))
                    .into(holder.getImage());
            }
            else
            {
                // The placeholder is loaded explicitly because holders are reused and would
                // otherwise keep the previous row's picture.
                Glide.with(context)
                    .load(R.drawable.icon_image_dark)
                    .into(holder.getImage());
            }

            // A null quantity shows as "null" in the next line and then throws when it is unboxed
            // for the multiplication, which the catch below logs.
            Long qty = saleItem.getQuantity();

            holder.getQty().setText(String.valueOf(qty));
            // The line total is unit price times quantity, rounded half-up to two decimals before
            // formatting. For example, 0.125 × 3 = 0.375 becomes 0.38 and is shown followed by Kč.
            holder.getSalePrice().setText(
                    String.format(
                            "%s %s",
                            NumberHelper.formatNumber(
                                new BigDecimal(saleItem.getPrice())
                                    .multiply(new BigDecimal(qty))
                                    .setScale(2, BigDecimal.ROUND_HALF_UP)),
                            "Kč"));


            holder.getAddButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read from the holder at tap time, not captured at bind time,
                    // so the callback gets the row's current index after items above it are
                    // inserted or removed.
                    callbacks.onAddClicked(saleItems.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });

            holder.getRemoveButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses the same tap-time position lookup as the add button.
                    callbacks.onRemoveClicked(saleItems.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });

            // Tapping anywhere on the row does the same as the add button.
            holder.getItemView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    callbacks.onAddClicked(saleItems.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });
        }
        catch (Exception e)
        {
            AppLog.logError(e);
        }
    }

    @Override
    public int getItemCount()
    {
        return saleItems.size();
    }

    /**
     * Caches the row's child views once at inflate time, so binding does not repeat the
     * findViewById lookups.
     */
    class ProductHolder extends RecyclerView.ViewHolder
    {
        private View itemView;
        private ImageView image;
        private TextView name;
        private TextView price;
        private TextView salePrice;
        private TextView qty;
        private ImageView addButton;
        private ImageView removeButton;

        public ProductHolder(View itemView)
        {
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

        public ImageView getImage()
        {
            return image;
        }

        public TextView getName()
        {
            return name;
        }

        public TextView getPrice()
        {
            return price;
        }

        public View getItemView()
        {
            return itemView;
        }

        public TextView getQty()
        {
            return qty;
        }

        public ImageView getAddButton()
        {
            return addButton;
        }

        public ImageView getRemoveButton()
        {
            return removeButton;
        }

        public TextView getSalePrice()
        {
            return salePrice;
        }
    }

    /**
     * Implemented by the owner of the list. Both methods receive the item and its current adapter
     * position, and the adapter itself never changes the item.
     */
    public interface Callbacks
    {
        void onAddClicked(SaleItem saleItem, int position);

        void onRemoveClicked(SaleItem saleItem, int position);
    }
}
