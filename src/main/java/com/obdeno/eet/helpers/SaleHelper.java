/*
 * Reads and prepares sale-related data through the shared DbHelper DAOs: item quantities, the
 * current normal sale, company logo files and a receipt header built from company settings.
 * getActiveSale creates and stores a new sale when none exists, so callers get a stored sale
 * rather than null.
 */
package com.obdeno.eet.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.FileModel;
import com.obdeno.eet.models.Sale;

import java.sql.SQLException;

public class SaleHelper {

    public static Long getQuantity(Context context, String saleForeignId, String productId) throws SQLException {
        return DbHelper.getInstance(context).getSaleItemDao().getSaleItemQty(saleForeignId, productId);
    }

    /**
     * A new sale takes the SALE type and the IS_VAT_PAYER setting; create stores it so the next
     * call finds it.
     */
    public static Sale getActiveSale(Context context) throws SQLException {
        Sale sale = DbHelper.getInstance(context).getSaleDao().getNormalSale();
        // Create a new normal sale if none exists
        if (sale == null) {
            sale = new Sale(Sale.SALE, DbHelper.getInstance(context).getSettingsDao().getSettingBoolean("IS_VAT_PAYER"));
            DbHelper.getInstance(context).getSaleDao().create(sale);
        }
        return sale;
    }

    /**
     * Builds up to five lines from settings, skipping each empty one: name and street joined by a
     * comma, town and zip joined by a comma, then place, company ID and VAT ID with their labels.
     * Example: name A, no street, town T, zip Z gives A\nT, Z\n. The VAT ID line has no trailing
     * newline.
     */
    public static String getReceiptHeader(Context context) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        boolean companyNameAdded = false;
        String companyName = DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_NAME");
        if (!TextUtils.isEmpty(companyName)) {
            stringBuilder.append(companyName);
            companyNameAdded = true;
        }
        String companyAddrStr = DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_ADDR_STREET");
        if (!TextUtils.isEmpty(companyAddrStr)) {
            if (companyNameAdded) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(companyAddrStr);
            stringBuilder.append("\n");
        } else if (companyNameAdded) {
            stringBuilder.append("\n");
        }
        boolean companyAddrTownAdded = false;
        String companyAddrTown = DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_ADDR_TOWN");
        if (!TextUtils.isEmpty(companyAddrTown)) {
            stringBuilder.append(companyAddrTown);
            companyAddrTownAdded = true;
        }
        String companyAddrZip = DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_ADDR_ZIP");
        if (!TextUtils.isEmpty(companyAddrZip)) {
            if (companyAddrTownAdded) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(companyAddrZip);
            stringBuilder.append("\n");
        } else if (companyAddrTownAdded) {
            stringBuilder.append("\n");
        }
        String companyPlace = DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_PLACE");
        if (!TextUtils.isEmpty(companyPlace)) {
            stringBuilder.append(String.format("Provozovna: %s", companyPlace));
            stringBuilder.append("\n");
        }
        String companyId = DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_ID");
        if (!TextUtils.isEmpty(companyId)) {
            stringBuilder.append(String.format("I\u010c: %s", companyId));
            stringBuilder.append("\n");
        }
        String companyVatId = DbHelper.getInstance(context).getSettingsDao().getSetting("COMPANY_VAT_ID");
        if (!TextUtils.isEmpty(companyVatId)) {
            stringBuilder.append(String.format("DI\u010c: %s", companyVatId));
        }
        return stringBuilder.toString();
    }

    /**
     * A null logoId returns null without querying the database.
     */
    public static FileModel getCompanyFileModel(Context context, String logoId) throws SQLException {
        return (logoId == null) ? null : DbHelper.getInstance(context).getFileDao().getById(logoId);
    }

}
