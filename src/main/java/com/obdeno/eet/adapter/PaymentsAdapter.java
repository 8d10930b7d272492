/*
 * Binds payments to rows showing creation time, amount and payment-type name. Row taps go to
 * Callbacks.onPaymentClicked with the payment at the row's current position. The list is held by
 * reference, so the owner must notify the adapter after changing it.
 */
package com.obdeno.eet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdeno.eet.R;
import com.obdeno.eet.helpers.DateHelper;
import com.obdeno.eet.helpers.NumberHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Payment;

import java.math.BigDecimal;
import java.util.List;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.PaymentHolder> {
    private Context context;
    private List<Payment> payments;
    private Callbacks callbacks;
    private LayoutInflater layoutInflater;

    public PaymentsAdapter(Context context, List<Payment> payments, Callbacks callbacks) {
        this.context = context;
        this.payments = payments;
        this.callbacks = callbacks;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public PaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentHolder(layoutInflater.inflate(R.layout.item_payment, parent, false));
    }

    @Override
    public void onBindViewHolder(final PaymentHolder holder, int position) {
        // Any exception during binding, such as a null payment type, is caught and logged, and the
        // row keeps its previous text.
        try {
            final Payment payment = payments.get(position);
            // getCreated is passed straight to formatDate; unlike receipt dates, it is not parsed
            // from text first.
            holder.getDate().setText(DateHelper.formatDate(payment.getCreated(), "dd.MM.yyyy HH:mm:ss"));
            // The amount is wrapped in a BigDecimal for NumberHelper, and the currency suffix is
            // appended after the formatted number.
            holder.getAmount().setText(String.format("%s Kč", NumberHelper.formatNumber(new BigDecimal(payment.getToPay()))));
            holder.getType().setText(payment.getPaymentType().getName());

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment is looked up by the holder's current adapter position when the
                    // tap happens.
                    callbacks.onPaymentClicked(payments.get(holder.getAdapterPosition()));
                }
            });
        }
        catch (Exception ex) {
            AppLog.logError(ex);
        }
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    /**
     * Caches the date, type and amount views of one row.
     */
    class PaymentHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView date;
        private TextView type;
        private TextView amount;

        public PaymentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            date = (TextView) itemView.findViewById(R.id.paymentDate);
            type = (TextView) itemView.findViewById(R.id.paymentType);
            amount = (TextView) itemView.findViewById(R.id.paymentAmount);
        }

        public View getItemView() {
            return itemView;
        }

        public TextView getDate() {
            return date;
        }

        public TextView getType() {
            return type;
        }

        public TextView getAmount() {
            return amount;
        }
    }

    public interface Callbacks {
        void onPaymentClicked(final Payment payment);

        void onPaymentLongClicked(final Payment payment);
    }
}
