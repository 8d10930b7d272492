/*
 * Does receipt work on new threads for screens that bind to it. Issuing stores a paid sale as a
 * receipt, with its items, payments and an EetReceipt numbered from the settings, inside one
 * database transaction. Sending signs the EetReceipt's SOAP request with the taxpayer's key from
 * the assets, posts it, and checks the answer's signature against the trust store; on a
 * confirmation it saves the returned FIK and date. Results of single sends reach the bound
 * screen's callbacks on the main thread, while the bulk send of unsent receipts reports through
 * EventBus.
 */
package com.obdeno.eet.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.database.dao.SettingsDao;
import com.obdeno.eet.eet.EetSignatureValidator;
import com.obdeno.eet.event.EetReceiptsSendCompletedEvent;
import com.obdeno.eet.event.EetReceiptsSendProgressUpdateEvent;
import com.obdeno.eet.helpers.Communicator;
import com.obdeno.eet.helpers.DateHelper;
import com.obdeno.eet.helpers.SaleHelper;
import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.EetReceipt;
import com.obdeno.eet.models.FullReceipt;
import com.obdeno.eet.models.Payment;
import com.obdeno.eet.models.Receipt;
import com.obdeno.eet.models.ReceiptItem;
import com.obdeno.eet.models.Sale;
import com.obdeno.eet.models.SaleItem;
import com.obdeno.eet.models.SoapMessage;
import com.obdeno.eet.models.Vat;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSDataRef;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Bound, in-process service that issues receipts and registers them with EET.
 */
public class EetService extends Service {

    /**
     * The running send of all unsent receipts, null when none runs.
     */
    public static Thread multipleReceiptsSendThread;

    /**
     * Asset file names, and the alias of the key inside the taxpayer's PKCS12 store; loadKeyStore
     * opens assets by these names.
     */
    private static final String TAXPAYER_KEY_STORE = "taxpayer.p12";
    private static final String TAXPAYER_KEY_ALIAS = "taxpayer";
    private static final String TRUST_STORE = "truststore.p12";

    /**
     * Outcome codes passed from worker threads to deliver, which maps each one to a callback; any
     * other value ends in onAppError.
     */
    private static final int SUCCESS = 0;
    private static final int NON_CRITICAL_ERROR = 1;
    private static final int CONNECTION_ERROR = 2;
    private static final int SERVER_ERROR = 3;
    private static final int CRITICAL_ERROR = 4;
    private static final int APP_ERROR = 5;
    private static final int VERIFICATION_SUCCESS = 6;
    private static final int VERIFICATION_ERROR = 7;

    private final IBinder binder = new EetBinder();
    /**
     * Callbacks are invoked only through this handler, so screens receive them on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set and cleared by the bound screen, and read on the main thread only when an outcome is
     * delivered; a screen that has cleared them misses outcomes rather than receiving them late.
     */
    private EetReceiptCallbacks eetReceiptCallbacks;
    private EetDemoReceiptCallbacks eetDemoReceiptCallbacks;

    //password for the taxpayer's key store (assets)
    private static String getTaxpayerPassword() {
        // The same password opens the store and unlocks the key under TAXPAYER_KEY_ALIAS.
        return "eetpokladna";
    }

    //password for the trust store holding the EET server's certificate (assets)
    private static String getTrustStorePassword() {
        return "eettrust";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers xmlsec's providers before the first signature.
        WSSConfig.init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, which hands out this service instance directly, so
        // calls run inside this process.
        return binder;
    }

    public void setEetReceiptCallbacks(EetReceiptCallbacks callbacks) {
        eetReceiptCallbacks = callbacks;
    }

    public void removeEetCallbacks() {
        eetReceiptCallbacks = null;
    }

    public void setEetDemoReceiptCallbacks(EetDemoReceiptCallbacks callbacks) {
        eetDemoReceiptCallbacks = callbacks;
    }

    public void removeDemoEetCallbacks() {
        eetDemoReceiptCallbacks = null;
    }

    /**
     * Issues the receipt of a paid sale without sending it: it stays unsent (no FIK) until the
     * receipts list sends it.
     */
    public void createDemoReceipt(final String saleId, final BigDecimal sumWithVat, final BigDecimal toPay, final BigDecimal rounding, final Payment payment) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null if any step fails, and that null selects onDemoError below.
                FullReceipt fullReceipt = null;
                try {
                    DbHelper dbHelper = DbHelper.getInstance(EetService.this);
                    Sale sale = dbHelper.getSaleDao().getById(saleId);
                    // Amounts are passed as plain strings without exponent notation; for example,
                    // a BigDecimal of 1E+2 becomes 100.
                    Receipt receipt = new Receipt(saleId, sumWithVat.toPlainString(), rounding.toPlainString(), toPay.toPlainString(),
                            SaleHelper.getReceiptHeader(EetService.this),
                            SaleHelper.getCompanyFileModel(EetService.this, dbHelper.getSettingsDao().getSetting("COMPANY_LOGO_FILE_ID")),
                            sale.hasVat());
                    ArrayList<ReceiptItem> receiptItems = new ArrayList<>();
                    for (SaleItem saleItem : dbHelper.getSaleItemDao().getSaleItems(saleId)) {
                        receiptItems.add(new ReceiptItem(receipt, saleItem));
                    }
                    // The single payment is linked to the new receipt before it is stored.
                    payment.setReceipt(receipt);
                    ArrayList<Payment> payments = new ArrayList<>(Collections.singletonList(payment));

                    // Storing the receipt and deleting the sale commit together. If either fails,
                    // endTransaction rolls both back, so the sale stays and the receipt number is
                    // not advanced.
                    dbHelper.getDatabase().beginTransaction();
                    try {
                        storeReceipt(receipt, receiptItems, payments);
                        dbHelper.getSaleDao().deleteSale(saleId);
                        dbHelper.getDatabase().setTransactionSuccessful();
                    } finally {
                        dbHelper.getDatabase().endTransaction();
                    }
                    // Built only after the commit, so the screen sees only receipts that were
                    // saved.
                    fullReceipt = new FullReceipt(receipt, receiptItems, payments);
                } catch (Exception e) {
                    AppLog.logError(e);
                }

                final FullReceipt result = fullReceipt;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the result is delivered on the main thread; a screen that
                        // removed its callbacks in the meantime gets nothing.
                        if (eetDemoReceiptCallbacks == null) {
                            return;
                        }
                        if (result != null) {
                            eetDemoReceiptCallbacks.onDemoSuccess(result);
                        } else {
                            eetDemoReceiptCallbacks.onDemoError();
                        }
                    }
                });
            }
        }).start();
    }

    public void resendReceipt(final String receiptId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored EetReceipt is sent as is, and createRequest marks it as a repeat
                    // if it was sent before. Any failure before sendReceipt, such as an unknown
                    // id, is reported as an app error.
                    sendReceipt(DbHelper.getInstance(EetService.this).getReceiptDao().getById(receiptId).getEetReceipt(), receiptId);
                } catch (Exception e) {
                    AppLog.logError(e);
                    deliver(APP_ERROR, receiptId, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Stores the annulment of the receipt (a negative copy with its own EetReceipt) together with
     * the original marked annulled, then sends the annulment.
     */
    public void cancelReceipt(final Receipt receipt) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DbHelper dbHelper = DbHelper.getInstance(EetService.this);
                    // Receipt's copy constructor builds the annulment, and the original's stored
                    // items and payments are copied onto it.
                    Receipt annulment = new Receipt(receipt);
                    ArrayList<ReceiptItem> receiptItems = new ArrayList<>();
                    for (ReceiptItem receiptItem : dbHelper.getReceiptItemDao().getReceiptItems(receipt.getId())) {
                        receiptItems.add(new ReceiptItem(annulment, receiptItem));
                    }
                    ArrayList<Payment> payments = new ArrayList<>();
                    for (Payment payment : dbHelper.getPaymentDao().getPayments(receipt.getId())) {
                        payments.add(new Payment(annulment, payment));
                    }
                    // The flag is set in memory first and written by the update inside the
                    // transaction below.
                    receipt.setAnnulled(true);

                    dbHelper.getDatabase().beginTransaction();
                    try {
                        // storeReceipt gives the annulment its own receipt number, and both writes
                        // commit or roll back together.
                        storeReceipt(annulment, receiptItems, payments);
                        dbHelper.getReceiptDao().update(receipt);
                        dbHelper.getDatabase().setTransactionSuccessful();
                    } finally {
                        dbHelper.getDatabase().endTransaction();
                    }

                    // Sent only after the commit, so a failed send still leaves the annulment
                    // stored, without a FIK.
                    sendReceipt(annulment.getEetReceipt(), annulment.getId());
                } catch (Exception e) {
                    AppLog.logError(e);
                    // sendReceipt catches its own errors, so an error here comes from copying or
                    // storing, before anything is sent; that is why no receipt id is reported.
                    deliver(APP_ERROR, null, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Sends every receipt without FIK on multipleReceiptsSendThread, reporting through EventBus.
     * A receipt that fails stays unsent and the next one goes on.
     */
    public void sendUnsentReceipts() {
        // Assigned before start so callers see the send as running as soon as this method returns;
        // the finally block clears it.
        multipleReceiptsSendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<EetReceipt> unsentReceipts = DbHelper.getInstance(EetService.this).getEetReceiptDao().getUnsentReceipts();
                    for (int i = 0; i < unsentReceipts.size(); i++) {
                        // The percentage counts the receipts handled before this one, with integer
                        // division. For example, with 3 unsent receipts the updates read 0, 33 and
                        // 66, and the completed event follows.
                        EventBus.getDefault().post(new EetReceiptsSendProgressUpdateEvent(100 * i / unsentReceipts.size(),
                                String.format("Odesílám účtenku %d z %d…", i + 1, unsentReceipts.size())));
                        try {
                            EetReceipt eetReceipt = unsentReceipts.get(i);
                            SoapMessage answer = post(createRequest(eetReceipt));
                            checkAnswerSignature(answer);
                            // A receipt with getOvereni true is never confirmed, and an answer
                            // with Chyba leaves the receipt unsent. Unlike sendReceipt, no outcome
                            // reaches the callbacks here.
                            if (!Boolean.TRUE.equals(eetReceipt.getOvereni()) && find(answer, "Chyba") == null) {
                                confirm(eetReceipt, answer);
                            }
                        } catch (Exception e) {
                            // The catch is per receipt, so one failure does not stop the loop.
                            AppLog.logError(e);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logError(e);
                } finally {
                    // The field is cleared and the completed event posted even when loading the
                    // list fails.
                    multipleReceiptsSendThread = null;
                    EventBus.getDefault().post(new EetReceiptsSendCompletedEvent());
                }
            }
        });
        multipleReceiptsSendThread.start();
    }

    /**
     * Builds the receipt's EetReceipt with the next receipt number and stores the receipt with its
     * items and payments; the caller holds the transaction.
     */
    private void storeReceipt(Receipt receipt, List<ReceiptItem> receiptItems, List<Payment> payments) throws Exception {
        DbHelper dbHelper = DbHelper.getInstance(this);
        SettingsDao settingsDao = dbHelper.getSettingsDao();
        // The counter holds the next number to use; it is advanced at the end of this method,
        // inside the caller's transaction.
        long receiptNumber = settingsDao.getSettingLong("EET_PORADOVE_CISLO_UCTENKY");
        // The prefix is followed by the counter zero-padded to the configured length. For example,
        // prefix A, length 5 and counter 42 give A00042, while a longer number such as 123456 is
        // not shortened.
        String poradCis = settingsDao.getSetting("EET_PREFIX_UCTENKY")
                + String.format("%0" + settingsDao.getSettingInt("EET_DELKA_CISLA_UCTENKY") + "d", receiptNumber);
        KeyStore keyStore = loadKeyStore(TAXPAYER_KEY_STORE, getTaxpayerPassword());
        // The private key under TAXPAYER_KEY_ALIAS is handed to the EetReceipt along with the
        // amount to pay and the receipt number.
        EetReceipt eetReceipt = new EetReceipt(this, (PrivateKey) keyStore.getKey(TAXPAYER_KEY_ALIAS, getTaxpayerPassword().toCharArray()),
                receipt.getToPay(), poradCis);

        if (receipt.hasVat()) {
            // Bases and taxes summed per VAT type: zakl_dan1/dan1 take the base rate, 2 the first
            // and 3 the second reduced rate, zakl_nepodl_dph the exempt sales.
            BigDecimal[] bases = new BigDecimal[4];
            BigDecimal[] taxes = new BigDecimal[4];
            // The VAT type of each item indexes both arrays, so it must be 0 to 3. A type with no
            // items leaves its entry null, and the matching EetReceipt field is then left unset.
            for (ReceiptItem receiptItem : receiptItems) {
                int vatType = receiptItem.getVatType();
                // Amounts arrive as strings and are summed exactly with BigDecimal; for example,
                // bases of 100.00 and 50.50 give 150.50.
                bases[vatType] = add(bases[vatType], receiptItem.getPriceWithoutVat());
                taxes[vatType] = add(taxes[vatType], receiptItem.getVatAmount());
            }
            eetReceipt.setZakl_nepodl_dph(toPlainString(bases[Vat.OSVOBOZENO]));
            eetReceipt.setZakl_dan1(toPlainString(bases[Vat.ZAKLADNI]));
            eetReceipt.setDan1(toPlainString(taxes[Vat.ZAKLADNI]));
            eetReceipt.setZakl_dan2(toPlainString(bases[Vat.PRVNI_SNIZENA]));
            eetReceipt.setDan2(toPlainString(taxes[Vat.PRVNI_SNIZENA]));
            eetReceipt.setZakl_dan3(toPlainString(bases[Vat.DRUHA_SNIZENA]));
            eetReceipt.setDan3(toPlainString(taxes[Vat.DRUHA_SNIZENA]));
        }

        // The EetReceipt row is created first so the receipt can reference it, and items and
        // payments are created after the receipt they point to.
        dbHelper.getEetReceiptDao().create(eetReceipt);
        receipt.setEetReceipt(eetReceipt);
        dbHelper.getReceiptDao().create(receipt);
        for (ReceiptItem receiptItem : receiptItems) {
            dbHelper.getReceiptItemDao().create(receiptItem);
        }
        for (Payment payment : payments) {
            dbHelper.getPaymentDao().create(payment);
        }
        // Stored as text. An error anywhere above skips this line, and the caller's rollback
        // discards the rows already created.
        settingsDao.setSetting("EET_PORADOVE_CISLO_UCTENKY", String.valueOf(receiptNumber + 1));
    }

    /**
     * The first amount of a type starts the sum, so a type with no items stays null rather than
     * zero.
     */
    private static BigDecimal add(BigDecimal sum, String amount) {
        return sum == null ? new BigDecimal(amount) : sum.add(new BigDecimal(amount));
    }

    /**
     * null passes straight through, so unset VAT fields stay unset in the EetReceipt.
     */
    private static String toPlainString(BigDecimal amount) {
        return amount == null ? null : amount.toPlainString();
    }

    /**
     * Sends one receipt and hands the outcome to the screen's callbacks.
     */
    private void sendReceipt(EetReceipt eetReceipt, String receiptId) {
        try {
            SoapMessage request = createRequest(eetReceipt);
            SoapMessage answer;
            // Only an IOException from posting counts as a connection error; every other failure,
            // including a bad answer signature, ends as an app error below.
            try {
                answer = post(request);
            } catch (IOException e) {
                AppLog.logError(e);
                deliver(CONNECTION_ERROR, receiptId, e.getMessage());
                return;
            }
            // Runs before any element of the answer is read; an unsigned answer throws
            // SecurityException and is reported as APP_ERROR.
            checkAnswerSignature(answer);

            Element chyba = find(answer, "Chyba");
            // For a receipt with getOvereni true, success means a Chyba element with kod 0. A
            // missing Chyba or any other code is a verification error, and no FIK is stored in
            // either case.
            if (Boolean.TRUE.equals(eetReceipt.getOvereni())) {
                if (chyba != null && "0".equals(chyba.getAttribute("kod"))) {
                    deliver(VERIFICATION_SUCCESS, receiptId, null);
                } else {
                    deliver(VERIFICATION_ERROR, receiptId, chyba == null ? null : chyba.getTextContent());
                }
            } else if (chyba != null) {
                // kod -1 maps to a server error and any other code to a critical error. Neither
                // stores a confirmation, so the receipt stays unsent.
                deliver("-1".equals(chyba.getAttribute("kod")) ? SERVER_ERROR : CRITICAL_ERROR, receiptId, chyba.getTextContent());
            } else {
                confirm(eetReceipt, answer);
                // The receipt is confirmed before warnings are read; warnings only change which
                // callback reports the result.
                NodeList varovani = answer.getBody().getElementsByTagNameNS(EetReceipt.EET_XMLNS, "Varovani");
                if (varovani.getLength() == 0) {
                    deliver(SUCCESS, receiptId, null);
                } else {
                    StringBuilder warnings = new StringBuilder();
                    for (int i = 0; i < varovani.getLength(); i++) {
                        // Warning texts are joined with newlines, so two warnings become two
                        // lines.
                        warnings.append(i == 0 ? "" : "\n").append(varovani.item(i).getTextContent());
                    }
                    deliver(NON_CRITICAL_ERROR, receiptId, warnings.toString());
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
            deliver(APP_ERROR, receiptId, e.getMessage());
        }
    }

    /**
     * The SOAP request of the receipt, signed with WS-Security using the taxpayer's key. A receipt
     * sent before goes as a repeated sending with a new message id.
     */
    private SoapMessage createRequest(EetReceipt eetReceipt) throws Exception {
        if (eetReceipt.getDat_odesl() != null) {
            eetReceipt.setPrvni_zaslani(false);
            eetReceipt.generateUUID();
        }
        // The date of this attempt is stored before signing, so even a failed post marks the
        // receipt as sent once, and the next try goes out as a repeat.
        eetReceipt.setDat_odesl(DateHelper.formatDateIso8601(new Date()));
        DbHelper.getInstance(this).getEetReceiptDao().update(eetReceipt);

        SoapMessage soapMessage = new SoapMessage();
        eetReceipt.appendToSoapBody(soapMessage);

        // Merlin wraps the taxpayer's key store, which supplies the signature's key and
        // certificate under TAXPAYER_KEY_ALIAS.
        Merlin crypto = new Merlin();
        crypto.setKeyStore(loadKeyStore(TAXPAYER_KEY_STORE, getTaxpayerPassword()));
        WSSecHeader header = new WSSecHeader();
        header.setMustUnderstand(true);
        // The Security header, marked mustUnderstand above, is inserted into the document before
        // the signature is built into it.
        header.insertSecurityHeader(soapMessage.getDocument());
        WSSecSignature signature = new WSSecSignature();
        signature.setUserInfo(TAXPAYER_KEY_ALIAS, getTaxpayerPassword());
        // The certificate travels in the message as a BinarySecurityToken that the signature
        // references directly, and only the single signing certificate is included.
        signature.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
        signature.setUseSingleCertificate(true);
        signature.setSignatureAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        signature.setDigestAlgo(WSConstants.SHA256);
        signature.setSigCanonicalization(WSConstants.C14N_EXCL_OMIT_COMMENTS);
        // Only the SOAP Body is signed, located by its name and namespace; the Element type signs
        // the whole element.
        signature.setParts(Collections.singletonList(new WSEncryptionPart("Body", SoapMessage.SOAP_XMLNS, "Element")));
        // This changes the document in place, so the returned message carries the signature.
        signature.build(soapMessage.getDocument(), crypto, header);
        return soapMessage;
    }

    /**
     * Throws IOException when the server can't be reached or gives no answer.
     */
    private SoapMessage post(SoapMessage request) throws Exception {
        // Parsing happens inside the try because closing the Response also closes its body stream.
        try (Response response = Communicator.getInstance(this).sendEetReceipt(request)) {
            return new SoapMessage(response.body().byteStream());
        }
    }

    /**
     * The answer must carry a WS-Security signature of its Body by the certificate in the trust
     * store.
     */
    private void checkAnswerSignature(SoapMessage answer) throws Exception {
        WSSConfig wssConfig = WSSConfig.getNewInstance();
        // Certificate checks on the answer's signer go to EetSignatureValidator instead of the
        // default validator.
        wssConfig.setValidator(WSSecurityEngine.SIGNATURE, EetSignatureValidator.class);
        WSSecurityEngine securityEngine = new WSSecurityEngine();
        securityEngine.setWssConfig(wssConfig);
        Merlin trustCrypto = new Merlin();
        // Only a trust store is set, because checking a signature needs no private key.
        trustCrypto.setTrustStore(loadKeyStore(TRUST_STORE, getTrustStorePassword()));

        // The engine returns null without a Security header and doesn't check what was signed.
        List<WSSecurityEngineResult> results = securityEngine.processSecurityHeader(answer.getDocument(), null, null, trustCrypto);
        if (results != null) {
            for (WSSecurityEngineResult result : results) {
                // One of the signature's references must be this answer's Body element itself,
                // compared by identity. A signature that covers only other parts, or no signature
                // at all, ends in the exception below.
                if (WSConstants.SIGN == (Integer) result.get(WSSecurityEngineResult.TAG_ACTION)) {
                    for (WSDataRef dataRef : (List<WSDataRef>) result.get(WSSecurityEngineResult.TAG_DATA_REF_URIS)) {
                        if (dataRef.getProtectedElement() == answer.getBody()) {
                            return;
                        }
                    }
                }
            }
        }
        // Both sendReceipt and the bulk send catch this, and the answer is then not used.
        throw new SecurityException("Odpověď serveru není podepsána.");
    }

    /**
     * Returns the first element with this name in the EET namespace inside the Body, or null if
     * there is none; the answer must have a Body.
     */
    private static Element find(SoapMessage answer, String name) {
        return (Element) answer.getBody().getElementsByTagNameNS(EetReceipt.EET_XMLNS, name).item(0);
    }

    private void confirm(EetReceipt eetReceipt, SoapMessage answer) throws Exception {
        // The answer needs both Hlavicka and Potvrzeni; if either is missing this throws before
        // anything is saved.
        eetReceipt.addConfirmation(find(answer, "Hlavicka").getAttribute("dat_prij"), find(answer, "Potvrzeni").getAttribute("fik"));
        DbHelper.getInstance(this).getEetReceiptDao().update(eetReceipt);
    }

    private KeyStore loadKeyStore(String assetName, String password) throws Exception {
        // Both stores are PKCS12 files in the assets, read again on each call.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream inputStream = getAssets().open(assetName);
        try {
            keyStore.load(inputStream, password.toCharArray());
        } finally {
            // The stream is closed even when load throws, for example on a wrong password.
            inputStream.close();
        }
        return keyStore;
    }

    /**
     * Hands an outcome to the screen on the main thread; it is dropped when no screen listens.
     */
    private void deliver(final int outcome, final String receiptId, final String message) {
        // Each outcome is posted as its own message, and the listener is read when the message
        // runs, not when it is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eetReceiptCallbacks == null) {
                    return;
                }
                switch (outcome) {
                    case SUCCESS:
                        eetReceiptCallbacks.onSuccess(receiptId);
                        break;
                    case NON_CRITICAL_ERROR:
                        eetReceiptCallbacks.onNonCriticalError(receiptId, message);
                        break;
                    case CONNECTION_ERROR:
                        eetReceiptCallbacks.onConnectionError(receiptId, message);
                        break;
                    case SERVER_ERROR:
                        // Server errors, critical errors and both verification outcomes are
                        // reported without a receipt id.
                        eetReceiptCallbacks.onServerError(message);
                        break;
                    case CRITICAL_ERROR:
                        eetReceiptCallbacks.onCriticalError(message);
                        break;
                    case VERIFICATION_SUCCESS:
                        eetReceiptCallbacks.onVerificationSuccess();
                        break;
                    case VERIFICATION_ERROR:
                        eetReceiptCallbacks.onVerificationError(message);
                        break;
                    default:
                        eetReceiptCallbacks.onAppError(message);
                        break;
                }
            }
        });
    }

    /**
     * Bound clients call getService and then invoke the service's public methods directly.
     */
    public class EetBinder extends Binder {
        public EetService getService() {
            return EetService.this;
        }
    }

    /**
     * Called only from deliver, on the main thread.
     */
    public interface EetReceiptCallbacks {
        void onSuccess(String receiptId);

        void onNonCriticalError(String receiptId, String errorMessage);

        void onConnectionError(String receiptId, String errorMessage);

        void onServerError(String errorMessage);

        void onCriticalError(String errorMessage);

        void onAppError(String errorMessage);

        void onVerificationSuccess();

        void onVerificationError(String errorMessage);
    }

    /**
     * Called on the main thread once per createDemoReceipt call, provided callbacks are set at
     * that moment.
     */
    public interface EetDemoReceiptCallbacks {
        void onDemoSuccess(FullReceipt receipt);

        void onDemoError();
    }
}
