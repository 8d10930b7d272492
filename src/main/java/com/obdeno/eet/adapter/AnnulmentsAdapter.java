/*
 * Binds receipts to rows showing sequence number, sale time, amount and a sent or unsent status,
 * plus a cancel button for receipts not yet annulled. Row taps and cancel taps are passed through
 * Callbacks with the receipt at the holder's current adapter position. The list is held by
 * reference, so the owner must notify the adapter after changing it. Errors during binding are
 * logged and leave the row as it was.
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

public class AnnulmentsAdapter extends RecyclerView.Adapter<AnnulmentsAdapter.ReceiptHolder> {
    private Context context;
    private List<Receipt> receipts;
    private AnnulmentsAdapter.Callbacks callbacks;
    private LayoutInflater layoutInflater;

    public AnnulmentsAdapter(Context context, List<Receipt> receipts, AnnulmentsAdapter.Callbacks callbacks) {
        this.context = context;
        this.receipts = receipts;
        this.callbacks = callbacks;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public AnnulmentsAdapter.ReceiptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnnulmentsAdapter.ReceiptHolder(layoutInflater.inflate(R.layout.item_receipt_annulment, parent, false));
    }

    @Override
    public void onBindViewHolder(final AnnulmentsAdapter.ReceiptHolder holder, int position) {
        // A failure anywhere in binding, such as an unparsable date, is caught and logged, so a
        // recycled row may keep text from its earlier bind.
        try {
            final Receipt receipt = receipts.get(position);
            holder.getNo().setText(receipt.getEetReceipt().getPorad_cis());
            holder.getDate().setText(
                    DateHelper.formatDate(DateHelper.parseDateIso8601(receipt.getEetReceipt().getDat_trzby()), "dd.MM.yyyy HH:mm:ss"));
            // The amount is wrapped in a BigDecimal, formatted by NumberHelper, and then the
            // currency suffix is appended.
            holder.getPrice().setText(String.format("%s Kč", NumberHelper.formatNumber(new BigDecimal(receipt.getToPay()))));

            // A receipt counts as sent once it has a FIK value. Without one, the status text and
            // colour switch to the unsent pair.
            boolean isSent = receipt.getEetReceipt().getFik() != null;
            holder.getStatus().setText(isSent ? context.getString(R.string.sent) : context.getString(R.string.unsent));
            holder.getStatus().setTextColor(isSent ?
                    ContextCompat.getColor(context, R.color.receipt_list_text)
                    : ContextCompat.getColor(context, R.color.receipt_list_text_unsent));

            // Annulled receipts can't be cancelled
            if (receipt.getAnnulled()) {
                // INVISIBLE rather than GONE keeps the button's space, so annulled rows keep the
                // same layout as the others.
                holder.getCancelBtn().setVisibility(View.INVISIBLE);
            }
            else {
                holder.getCancelBtn().setVisibility(View.VISIBLE);
                holder.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The receipt is looked up when the tap happens, through
                        // getAdapterPosition, so the callback gets the row's current item even if
                        // rows have moved since binding.
                        callbacks.onReceiptCancelClicked(receipts.get(holder.getAdapterPosition()));
                    }
                });
            }

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onReceiptClicked(receipts.get(holder.getAdapterPosition()));
                }
            });
        }
        catch (Exception ex) {
            AppLog.logError(ex);
        }
    }

    @Override
    public int getItemCount() {
        return receipts.size();
    }

    /**
     * Finds the row's views once per holder, so binding does not search the view hierarchy again.
     */
    class ReceiptHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView date;
        private TextView price;
        private TextView status;
        private TextView no;
        private TextView cancelBtn;

        public ReceiptHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            date = (TextView) itemView.findViewById(R.id.receiptDate);
            price = (TextView) itemView.findViewById(R.id.receiptPrice);
            no = (TextView) itemView.findViewById(R.id.receiptNo);
            status = (TextView) itemView.findViewById(R.id.receiptStatus);
            cancelBtn = (TextView) itemView.findViewById(R.id.cancelReceiptBtn);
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

        public TextView getCancelBtn() {
            return cancelBtn;
        }

        public TextView getNo() {
            return no;
        }

        public TextView getStatus() {
            return status;
        }
    }

    /**
     * Implemented by the owner of the list; each method receives the Receipt of the row involved.
     */
    public interface Callbacks {
        void onReceiptClicked(final Receipt receipt);

        void onReceiptCancelClicked(final Receipt receipt);

        void onReceiptLongClicked(final Receipt receipt);
    }
}
