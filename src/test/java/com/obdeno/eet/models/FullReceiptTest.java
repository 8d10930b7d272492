/*
 * Writes a full receipt holding two sold items and one cash payment into an Android Parcel, reads
 * it back, and checks that amounts, names, the VAT type and payment fields come out unchanged and
 * in their order.
 */
package com.obdeno.eet.models;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FullReceiptTest {

    @Test
    public void survivesAParcelRoundTrip() {
        Sale sale = new Sale(Sale.SALE, false);
        Receipt receipt = new Receipt("sale-1", "92.50", "0.50", "93.00", "Pekárna", null, false);
        ArrayList<ReceiptItem> items = new ArrayList<>();
        items.add(new ReceiptItem(receipt, new SaleItem(sale, "25.00", 2L, "Rohlík", "ks", null, null)));
        // Only this item passes VAT values, and the first passes null for both, so nulls and
        // values both go through the parcel.
        items.add(new ReceiptItem(receipt, new SaleItem(sale, "42.50", 1L, "Chléb", "ks", "0.15", Vat.PRVNI_SNIZENA)));
        ArrayList<Payment> payments = new ArrayList<>();
        Payment payment = new Payment(new PaymentType(PaymentType.PAYMENT_TYPE_CASH, "Hotovost"), "93.00", "100.00", "7.00");
        payment.setReceipt(receipt);
        payments.add(payment);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new FullReceipt(receipt, items, payments), 0);
        // Rewinds to the start of the written data; without it the read would begin past the end
        // and fail.
        parcel.setDataPosition(0);
        FullReceipt copy = parcel.readParcelable(FullReceipt.class.getClassLoader());

        assertEquals("93.00", copy.getReceipt().getToPay());
        assertEquals(2, copy.getReceiptItems().size());
        assertEquals("Chléb", copy.getReceiptItems().get(1).getProductName());
        assertEquals(Integer.valueOf(Vat.PRVNI_SNIZENA), copy.getReceiptItems().get(1).getVatType());
        // Expects the line total: 25.00 taken twice gives 50.00.
        assertEquals("50.00", copy.getReceiptItems().get(0).getPriceWithVat());
        assertEquals(1, copy.getPayments().size());
        assertEquals("100.00", copy.getPayments().get(0).getPaid());
        assertEquals("7.00", copy.getPayments().get(0).getToReturn());
    }
}
