/*
 * Checks that the receipt header built from the stored company settings puts the name, the town
 * and the company ID each on its own line, with "IČ: " before the ID and a newline after it.
 */
package com.obdeno.eet.helpers;

import com.obdeno.eet.TestSupport;
import com.obdeno.eet.database.dao.SettingsDao;
import com.obdeno.eet.database.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SaleHelperTest {

    @Test
    public void receiptHeaderKeepsEachPartOnItsLine() throws Exception {
        // Starts from a reset database so the header can only draw on the three settings written
        // below.
        TestSupport.resetDatabase();
        SettingsDao settings = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getSettingsDao();
        settings.setSetting("COMPANY_NAME", "Pekárna");
        settings.setSetting("COMPANY_ADDR_TOWN", "Tábor");
        settings.setSetting("COMPANY_ID", "25123456");

        assertEquals("Pekárna\nTábor\nIČ: 25123456\n", SaleHelper.getReceiptHeader(RuntimeEnvironment.getApplication()));
    }
}
