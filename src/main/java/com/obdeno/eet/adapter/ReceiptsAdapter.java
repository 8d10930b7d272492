/*
 * Lists receipts with their sequence number, sale date, amount to pay and a sent or unsent status,
 * and passes row taps to Callbacks. The status depends on whether the receipt's EET data holds a
 * fik value. Present means sent, absent means unsent, and the text color follows the same test.
 * Rows are bound from the list given to the constructor, which is read again on each click.
 */
package com.obdeno.eet.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdeno.eet.R;
import com.obdeno.eet.helpers.DateHelper;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Receipt;

import java.math.BigDecimal;
import java.util.List;

public class ReceiptsAdapter extends RecyclerView.Adapter<ReceiptsAdapter.ReceiptHolder> {

    private Context context;
    private List<Receipt> receipts;

    private LayoutInflater layoutInflater;
    private Callbacks callbacks;

    /**
     * Looks up the row's text views once per inflated item.
     */
    class ReceiptHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView price;
        private TextView no;
        private TextView status;

        private View itemView;

        public ReceiptHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            this.date = (TextView) itemView.findViewById(R.id.receiptDate);
            this.price = (TextView) itemView.findViewById(R.id.receiptPrice);
            this.no = (TextView) itemView.findViewById(R.id.receiptNo);
            this.status = (TextView) itemView.findViewById(R.id.receiptStatus);
        }

        public View getItemView() {
            return itemView;
        }

        public TextView getDate() {
            return date;
        }

        public TextView getPrice() {
            return price;
        }

        public TextView getNo() {
            return no;
        }

        public TextView getStatus() {
            return status;
        }
    }

    public interface Callbacks {
        void onReceiptClicked(Receipt receipt);

        void onReceiptLongClicked(Receipt receipt);
    }

    public ReceiptsAdapter(Context context, List<Receipt> receipts, Callbacks callbacks) {
        this.context = context;
        this.receipts = receipts;
        this.callbacks = callbacks;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ReceiptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReceiptHolder(layoutInflater.inflate(R.layout.item_receipt, parent, false));
    }

    @Override
    public void onBindViewHolder(final ReceiptHolder holder, int position) {
        // Any failure, such as a date that does not parse, is logged and leaves the row partly
        // bound instead of stopping the list.
        try {
            final Receipt receipt = receipts.get(position);

            holder.getNo().setText(receipt.getEetReceipt().getPorad_cis());

            // The stored date is parsed as ISO 8601 and shown as day.month.year with 24-hour time
            // to the second.
            holder.getDate().setText(DateHelper.formatDate(DateHelper.parseDateIso8601(receipt.getEetReceipt().getDat_trzby()), "dd.MM.yyyy HH:mm:ss"));

            // The amount is formatted through NumberHelper and followed by the fixed currency
            // label.
            holder.getPrice().setText(String.format("%s K\u010d", NumberHelper.formatNumber(new BigDecimal(receipt.getToPay()))));

            // A receipt counts as sent once its fik is non-null. Both text and color are set on
            // every bind, because a recycled holder would otherwise keep the previous receipt's
            // state.
            boolean sent = receipt.getEetReceipt().getFik() != null;
            holder.getStatus().setText(sent ? context.getString(R.string.sent) : context.getString(R.string.unsent));
            holder.getStatus().setTextColor(sent ? ContextCompat.getColor(context, R.color.receipt_list_text) : ContextCompat.getColor(context, R.color.receipt_list_text_unsent));

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receipt is fetched by its current adapter position when the click
                    // happens, not captured at bind.
                    callbacks.onReceiptClicked(receipts.get(holder.getAdapterPosition()));
                }
            });
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    public int getItemCount() {
        return receipts.size();
    }
}
