/*
 * Opens the app's encrypted SQLite database through OrmLite and SQLCipher, keeps one shared
 * instance per process and hands out one DAO per table. Construction loads the native libraries
 * and then opens the database, which on first open runs onCreate to build every table listed in
 * TABLES. It then builds the DAOs and, unless a settings flag says seeding already happened, seeds
 * default VAT rates, currency, units, payment types and receipt settings in one transaction.
 * Callers reach everything through getInstance and the getters.
 */
package com.obdeno.eet.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obdeno.eet.database.dao.CurrencyDao;
import com.obdeno.eet.database.dao.EetReceiptDao;
import com.obdeno.eet.database.dao.FileDao;
import com.obdeno.eet.database.dao.PaymentDao;
import com.obdeno.eet.database.dao.PaymentTypeDao;
import com.obdeno.eet.database.dao.ProductCategoryDao;
import com.obdeno.eet.database.dao.ProductDao;
import com.obdeno.eet.database.dao.ReceiptDao;
import com.obdeno.eet.database.dao.ReceiptItemDao;
import com.obdeno.eet.database.dao.SaleDao;
import com.obdeno.eet.database.dao.SaleItemDao;
import com.obdeno.eet.database.dao.SettingsDao;
import com.obdeno.eet.database.dao.UnitDao;
import com.obdeno.eet.database.dao.VatDao;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.Currency;
import com.obdeno.eet.models.EetReceipt;
import com.obdeno.eet.models.FileModel;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.models.PaymentType;
import com.obdeno.eet.models.Product;
import com.obdeno.eet.models.ProductCategory;
import com.obdeno.eet.models.Receipt;
import com.obdeno.eet.models.ReceiptItem;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;
import com.obdeno.eet.models.Settings;
import com.obdeno.eet.models.Unit;
import com.obdeno.eet.models.Vat;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class DbHelper extends OrmLiteSqliteOpenHelper
{

    /**
     * Created lazily by getInstance and kept for the life of the process; only the context from
     * the first successful call is used.
     */
    private static DbHelper instance;

    public static DbHelper getInstance(Context context)
    {

        //synchronized because of thread safe
        synchronized (LOCK)
        {
            // The check and the assignment run under LOCK so two threads cannot each build a
            // helper and open the database twice. LOCK is declared below, but as a static field it
            // is set when the class loads, before any call gets here.
            if (instance == null)
                instance = new DbHelper(context);

            return instance;
        }
    }

    private static final Object LOCK = new Object();
    public static String DB_NAME = "pokladna.db";
    private static int DB_VERSION = 1;

    /**
     * Entity classes that onCreate turns into tables, in this order; onCreate runs only when the
     * database file is first created.
     */
    public static final Class<?>[] TABLES = new Class<?>[]{
            Currency.class,
            FileModel.class,
            Product.class,
            ProductCategory.class,
            Unit.class,
            Vat.class,
            Settings.class,
            Sale.class,
            SaleItem.class,
            Receipt.class,
            ReceiptItem.class,
            Payment.class,
            PaymentType.class,
            EetReceipt.class
    };

    //password for database
    private static String getPassword()
    {
        // The same key goes to the open-helper constructor and to getWritableDatabase, so both
        // read it from here to stay in step.
        return "password";
    }

    private SQLiteDatabase database;
    private VatDao vatDao;
    private CurrencyDao currencyDao;
    private UnitDao unitDao;
    private FileDao fileDao;
    private ProductDao productDao;
    private ProductCategoryDao productCategoryDao;
    private SettingsDao settingsDao;
    private SaleDao saleDao;
    private SaleItemDao saleItemDao;
    private ReceiptDao receiptDao;
    private ReceiptItemDao receiptItemDao;
    private PaymentDao paymentDao;
    private PaymentTypeDao paymentTypeDao;
    private EetReceiptDao eetReceiptDao;

    private DbHelper(Context context)
    {
        super(
                context,
                DB_NAME,
                null,
                DB_VERSION,
                getPassword());

        try
        {
            //load SQLCipher native libraries
            SQLiteDatabase.loadLibs(context);

            // The native libraries are loaded just above because SQLCipher cannot open a database
            // before that. Opening here runs onCreate when the file is new, so all tables exist
            // before any DAO is built.
            database = getWritableDatabase(getPassword());
            vatDao = new VatDao(this);
            currencyDao = new CurrencyDao(this);
            unitDao = new UnitDao(this);
            fileDao = new FileDao(this);
            // The category DAO is built before the product DAO because ProductDao takes it as a
            // dependency.
            productCategoryDao = new ProductCategoryDao(this);
            productDao = new ProductDao(this, productCategoryDao);
            settingsDao = new SettingsDao(this);
            saleDao = new SaleDao(this);
            saleItemDao = new SaleItemDao(this);
            receiptDao = new ReceiptDao(this);
            receiptItemDao = new ReceiptItemDao(this);
            paymentDao = new PaymentDao(this);
            paymentTypeDao = new PaymentTypeDao(this);
            eetReceiptDao = new EetReceiptDao(this);

            //insert initial data on first run
            if (!settingsDao.isInitSqlRun())
                runInitSql();

        }
        catch (SQLException sqlE)
        {
            // A failure while opening, building DAOs or seeding is rethrown unchecked, so
            // getInstance throws, instance stays null, and the next call tries again.
            throw new RuntimeException(sqlE);
        }
    }

    private void runInitSql() throws SQLException
    {
        try
        {
            // All seed rows are written in one transaction: if any insert throws,
            // setTransactionSuccessful is never reached and endTransaction rolls back the rows
            // written so far.
            database.beginTransaction();

            // Rates are decimal fractions held as strings, for example "0.21" for 21 percent, each
            // paired with its Vat category constant.
            vatDao.create(new Vat("0.00", Vat.OSVOBOZENO));
            vatDao.create(new Vat("0.10", Vat.PRVNI_SNIZENA));
            vatDao.create(new Vat("0.15", Vat.DRUHA_SNIZENA));
            vatDao.create(new Vat("0.21", Vat.ZAKLADNI));
            currencyDao.create(new Currency("Kč", "CZK", "0.00", 1L));
            unitDao.create(new Unit("ks", 1L));
            unitDao.create(new Unit("kg", 2L));
            unitDao.create(new Unit("m", 3L));
            paymentTypeDao.create(new PaymentType(PaymentType.PAYMENT_TYPE_CASH, "Hotovost"));
            paymentTypeDao.create(new PaymentType(PaymentType.PAYMENT_TYPE_CARD, "Kartou"));

            //EET settings init
            settingsDao.create(new Settings("EET_REZIM_TRZBY", EetReceipt.REZIM_BEZNY));
            // Each Settings row is a key with a string value; numeric values such as "1" and "7"
            // are stored as text, and the prefix starts empty.
            settingsDao.create(new Settings("EET_DIC_POPLATNIKA", "CZ1212121218"));
            settingsDao.create(new Settings("EET_OZNACENI_PROVOZOVNY", "1564"));
            settingsDao.create(new Settings("EET_OZNACENI_POKLADNIHO_ZARIZENI", "1"));
            settingsDao.create(new Settings("EET_PORADOVE_CISLO_UCTENKY", "1"));
            settingsDao.create(new Settings("EET_DELKA_CISLA_UCTENKY", "7"));
            settingsDao.create(new Settings("EET_PREFIX_UCTENKY", ""));

            // Placed after every insert, so it is only reached when all of them succeeded.
            settingsDao.setInitSqlRun(true);

            database.setTransactionSuccessful();
        }
        finally
        {
            // Runs even when an insert throws; without the success mark it discards the
            // transaction, and the exception then reaches the constructor.
            database.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource)
    {
        try
        {
            // The loop stops at the first table that fails, and that failure is logged rather than
            // thrown, so opening the database continues.
            for (Class<?> table : TABLES)
            {
                TableUtils.createTable(connectionSource, table);
            }
        }
        catch (SQLException sqlE)
        {
            AppLog.logError(sqlE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
    }

    /**
     * Exposes the handle opened in the constructor, used for transactions such as the one in
     * runInitSql.
     */
    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    public VatDao getVatDao()
    {
        return vatDao;
    }

    public CurrencyDao getCurrencyDao()
    {
        return currencyDao;
    }

    public UnitDao getUnitDao()
    {
        return unitDao;
    }

    public FileDao getFileDao()
    {
        return fileDao;
    }

    public ProductDao getProductDao()
    {
        return productDao;
    }

    public ProductCategoryDao getProductCategoryDao()
    {
        return productCategoryDao;
    }

    public SettingsDao getSettingsDao()
    {
        return settingsDao;
    }

    public SaleDao getSaleDao()
    {
        return saleDao;
    }

    public SaleItemDao getSaleItemDao()
    {
        return saleItemDao;
    }

    public ReceiptDao getReceiptDao()
    {
        return receiptDao;
    }

    public ReceiptItemDao getReceiptItemDao()
    {
        return receiptItemDao;
    }

    public PaymentDao getPaymentDao()
    {
        return paymentDao;
    }

    public PaymentTypeDao getPaymentTypeDao()
    {
        return paymentTypeDao;
    }

    public EetReceiptDao getEetReceiptDao()
    {
        return eetReceiptDao;
    }
}
