/*
 * Checks DbHelper on a fresh database each time. The first getInstance seeds VAT rates, units,
 * payment types and EET settings, and a file whose source copy fails leaves no record.
 * resetDatabase in setUp clears the cached instance, so each test's getInstance opens the database
 * anew.
 */
package com.obdeno.eet.database;

import com.obdeno.eet.TestSupport;
import com.obdeno.eet.models.FileModel;
import com.obdeno.eet.models.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void firstOpenSeedsTheDatabase() throws Exception {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());

        // The seeded data: four VAT rates with getZakladni at 0.21, the units ks, kg and m in that
        // order, two payment types with cash named Hotovost, and EET_DELKA_CISLA_UCTENKY at 7.
        assertEquals(4, db.getVatDao().getAll().size());
        assertEquals("0.21", db.getVatDao().getZakladni().getRate());
        List<String> units = new ArrayList<>();
        for (Unit unit : db.getUnitDao().getAllUnits()) {
            units.add(unit.getName());
        }
        assertEquals(Arrays.asList("ks", "kg", "m"), units);
        assertEquals("Hotovost", db.getPaymentTypeDao().getCashPaymentType().getName());
        assertEquals(2, db.getPaymentTypeDao().getAll().size());
        assertEquals("CZ1212121218", db.getSettingsDao().getSetting("EET_DIC_POPLATNIKA"));
        assertEquals(Long.valueOf(7), db.getSettingsDao().getSettingLong("EET_DELKA_CISLA_UCTENKY"));
        assertTrue(db.getSettingsDao().isInitSqlRun());
    }

    @Test
    public void aFileWhoseCopyFailsLeavesNoRow() throws Exception {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg");
        try {
            // The source file does not exist, so the copy must throw IOException, and getAll then
            // must find no row.
            db.getFileDao().create(RuntimeEnvironment.getApplication(), new FileModel(1, "image/jpeg"), missing);
            fail("a missing source file must not be stored");
        } catch (IOException expected) {
        }
        assertEquals(0, db.getFileDao().getAll().size());
    }
}
