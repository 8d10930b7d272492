/*
 * A sales receipt record, stored in the eet_receipt table and written into a SOAP request body.
 * The signing constructor reads identifiers, the mode and the check flag from SettingsDao and
 * stamps the sale time. It then joins six fields with pipes and derives two codes from that text:
 * an RSA signature in Base64 (pkp) and a dash-grouped hex SHA-1 of the signature (bkp).
 * appendToSoapBody writes header, data and code elements into a SoapMessage's document. The
 * sending time and the confirmation values are set later, and the Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.obdeno.eet.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdeno.eet.R;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.database.dao.SettingsDao;
import com.obdeno.eet.helpers.DateHelper;
import com.obdeno.eet.helpers.ParcelableHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@DatabaseTable(tableName = "eet_receipt")
public class EetReceipt extends BaseModel implements Parcelable {
    /**
     * Every element that appendToSoapBody creates uses this namespace, and it is bound to the eet
     * prefix on the root element.
     */
    public static final String EET_XMLNS = "http://fs.mfcr.cz/eet/schema/v3";
    /**
     * Codes stored in rezim; convertEetModeToDisplayValue maps these two to text and any other
     * code to the error string.
     */
    public static final String REZIM_BEZNY = "0";
    public static final String REZIM_ZJEDNODUSENY = "1";
    /**
     * Joins the six signed fields; changing it changes every pkp and bkp computed afterwards.
     */
    private static final char PKP_SEPARATOR = '|';

    /**
     * A random UUID set by generateUUID and sent as the header's uuid_zpravy attribute.
     */
    @DatabaseField(canBeNull = false)
    private String uuid_zpravy;

    /**
     * The signing constructor leaves this null; setDat_odesl fills it, and appendToSoapBody writes
     * it without a null check.
     */
    @DatabaseField(canBeNull = true)
    private String dat_odesl;

    /**
     * Set to true by the signing constructor; setPrvni_zaslani can change it later.
     */
    @DatabaseField(canBeNull = false)
    private Boolean prvni_zaslani;

    /**
     * Read from the EET_OVEROVACI_MOD setting; when null, the header leaves the overeni attribute
     * out.
     */
    @DatabaseField(canBeNull = true)
    private Boolean overeni;

    @DatabaseField(canBeNull = false)
    private String dic_popl;

    /**
     * Optional; appendToSoapBody adds it only when it is non-empty, and it is not signed.
     */
    @DatabaseField(canBeNull = true)
    private String dic_poverujiciho;

    @DatabaseField(canBeNull = false)
    private String id_provoz;

    @DatabaseField(canBeNull = false)
    private String id_pokl;

    /**
     * Comes from the caller and is signed as the exact text given.
     */
    @DatabaseField(canBeNull = false)
    private String porad_cis;

    /**
     * ISO 8601 text of the construction time and the fifth signed field.
     */
    @DatabaseField(canBeNull = false)
    private String dat_trzby;

    /**
     * Signed as text, so its exact formatting, decimal places included, is part of the signature
     * input.
     */
    @DatabaseField(canBeNull = false)
    private String celk_trzba;

    /**
     * This field and the optional amounts after it are sent only when non-empty, and none of them
     * is part of the signed string.
     */
    @DatabaseField(canBeNull = true)
    private String zakl_nepodl_dph;

    @DatabaseField(canBeNull = true)
    private String zakl_dan1;

    @DatabaseField(canBeNull = true)
    private String dan1;

    @DatabaseField(canBeNull = true)
    private String zakl_dan2;

    @DatabaseField(canBeNull = true)
    private String dan2;

    @DatabaseField(canBeNull = true)
    private String zakl_dan3;

    @DatabaseField(canBeNull = true)
    private String dan3;

    @DatabaseField(canBeNull = true)
    private String cest_sluz;

    @DatabaseField(canBeNull = true)
    private String pouzit_zboz1;

    @DatabaseField(canBeNull = true)
    private String pouzit_zboz2;

    @DatabaseField(canBeNull = true)
    private String pouzit_zboz3;

    @DatabaseField(canBeNull = true)
    private String urceno_cerp_zuct;

    @DatabaseField(canBeNull = true)
    private String cerp_zuct;

    /**
     * Read from EET_REZIM_TRZBY; it is sent but not signed.
     */
    @DatabaseField(canBeNull = false)
    private String rezim;

    /**
     * Base64 of the raw RSA signature on a single line; the three fields after it are fixed
     * labels.
     */
    @DatabaseField(canBeNull = false)
    private String pkp;
    @DatabaseField(canBeNull = false)
    private String pkp_encoding;
    @DatabaseField(canBeNull = false)
    private String pkp_digest;
    @DatabaseField(canBeNull = false)
    private String pkp_cipher;

    /**
     * Indexed column holding 40 hex digits in five dash-separated groups of eight.
     */
    @DatabaseField(canBeNull = false, index = true)
    private String bkp;
    @DatabaseField(canBeNull = false)
    private String bkp_encoding;
    @DatabaseField(canBeNull = false)
    private String bkp_digest;

    /**
     * Together with fik, filled only by addConfirmation and null until then.
     */
    @DatabaseField(canBeNull = true)
    private String dat_prij;

    @DatabaseField(canBeNull = true)
    private String fik;

    public EetReceipt() {
    }

    /**
     * Builds and signs a new receipt; a failed settings read or signing step throws out of the
     * constructor.
     */
    public EetReceipt(Context context, PrivateKey privateKey, String celk_trzba, String porad_cis) throws SQLException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, SignatureException {
        SettingsDao settingsDao = DbHelper.getInstance(context).getSettingsDao();
        // The message id does not feed the signature, so it can be regenerated later without
        // re-signing.
        generateUUID();
        this.prvni_zaslani = true;
        this.overeni = settingsDao.getSettingBoolean("EET_OVEROVACI_MOD");
        this.dic_popl = settingsDao.getSetting("EET_DIC_POPLATNIKA");
        this.dic_poverujiciho = settingsDao.getSetting("EET_DIC_POVERUJICIHO_POPLATNIKA");
        this.id_provoz = settingsDao.getSetting("EET_OZNACENI_PROVOZOVNY");
        this.id_pokl = settingsDao.getSetting("EET_OZNACENI_POKLADNIHO_ZARIZENI");
        this.porad_cis = porad_cis;
        // Read once, so the stored value and the signed value are the same text.
        this.dat_trzby = DateHelper.formatDateIso8601(new Date());
        this.celk_trzba = celk_trzba;
        this.rezim = settingsDao.getSetting("EET_REZIM_TRZBY");

        // Example: fields A, B, C, 7, T and 100.00 give "A|B|C|7|T|100.00"; Java string
        // concatenation turns a null field into the text "null".
        String plaintext = this.dic_popl + PKP_SEPARATOR + this.id_provoz + PKP_SEPARATOR + this.id_pokl + PKP_SEPARATOR + this.porad_cis +
                PKP_SEPARATOR + this.dat_trzby + PKP_SEPARATOR + this.celk_trzba;

        // Must run after every signed field is set, because it signs the text built just above.
        computePkpBkp(privateKey, plaintext);
    }

    protected EetReceipt(Parcel in) {
        // Base fields come first, matching super.writeToParcel at the start of writeToParcel.
        super(in);
        uuid_zpravy = in.readString();
        dat_odesl = in.readString();
        // The Booleans go through ParcelableHelper and pair with its write calls in writeToParcel.
        prvni_zaslani = ParcelableHelper.createBoolean(in);
        overeni = ParcelableHelper.createBoolean(in);
        dic_popl = in.readString();
        dic_poverujiciho = in.readString();
        id_provoz = in.readString();
        id_pokl = in.readString();
        porad_cis = in.readString();
        dat_trzby = in.readString();
        celk_trzba = in.readString();
        zakl_nepodl_dph = in.readString();
        zakl_dan1 = in.readString();
        dan1 = in.readString();
        zakl_dan2 = in.readString();
        dan2 = in.readString();
        zakl_dan3 = in.readString();
        dan3 = in.readString();
        cest_sluz = in.readString();
        pouzit_zboz1 = in.readString();
        pouzit_zboz2 = in.readString();
        pouzit_zboz3 = in.readString();
        urceno_cerp_zuct = in.readString();
        cerp_zuct = in.readString();
        rezim = in.readString();
        pkp = in.readString();
        pkp_encoding = in.readString();
        pkp_digest = in.readString();
        pkp_cipher = in.readString();
        bkp = in.readString();
        bkp_encoding = in.readString();
        bkp_digest = in.readString();
        dat_prij = in.readString();
        fik = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to the class must be written here and read in the Parcel constructor at
        // the same position.
        super.writeToParcel(dest, flags);
        dest.writeString(uuid_zpravy);
        dest.writeString(dat_odesl);
        ParcelableHelper.writeBoolean(dest, prvni_zaslani);
        ParcelableHelper.writeBoolean(dest, overeni);
        dest.writeString(dic_popl);
        dest.writeString(dic_poverujiciho);
        dest.writeString(id_provoz);
        dest.writeString(id_pokl);
        dest.writeString(porad_cis);
        dest.writeString(dat_trzby);
        dest.writeString(celk_trzba);
        dest.writeString(zakl_nepodl_dph);
        dest.writeString(zakl_dan1);
        dest.writeString(dan1);
        dest.writeString(zakl_dan2);
        dest.writeString(dan2);
        dest.writeString(zakl_dan3);
        dest.writeString(dan3);
        dest.writeString(cest_sluz);
        dest.writeString(pouzit_zboz1);
        dest.writeString(pouzit_zboz2);
        dest.writeString(pouzit_zboz3);
        dest.writeString(urceno_cerp_zuct);
        dest.writeString(cerp_zuct);
        dest.writeString(rezim);
        dest.writeString(pkp);
        dest.writeString(pkp_encoding);
        dest.writeString(pkp_digest);
        dest.writeString(pkp_cipher);
        dest.writeString(bkp);
        dest.writeString(bkp_encoding);
        dest.writeString(bkp_digest);
        dest.writeString(dat_prij);
        dest.writeString(fik);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EetReceipt> CREATOR = new Creator<EetReceipt>() {
        public EetReceipt createFromParcel(Parcel in) {
            return new EetReceipt(in);
        }

        public EetReceipt[] newArray(int size) {
            return new EetReceipt[size];
        }
    };

    /**
     * Replaces only the message id; pkp and bkp stay as they were signed.
     */
    public void generateUUID() {
        this.uuid_zpravy = UUID.randomUUID().toString();
    }

    /**
     * Signs the UTF-8 bytes of plaintext with SHA256withRSA for pkp, then hashes the raw signature
     * bytes with SHA-1 for bkp.
     */
    private void computePkpBkp(PrivateKey privateKey, String plaintext) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, UnsupportedEncodingException {
        // compute PKP signature and encode it as Base64
        Signature signature = Signature.getInstance("SHA256withRSA"); // algorithm for signature generation
        signature.initSign(privateKey); // initialize with private key
        signature.update(plaintext.getBytes("UTF-8")); // feed the plain text to be signed
        byte[] rsa_text = signature.sign(); // get signature bytes
        // NO_WRAP keeps the Base64 text free of line breaks, so it fits in one XML text node.
        this.pkp = Base64.encodeToString(rsa_text, Base64.NO_WRAP); // encode signature with Base64
        this.pkp_encoding = "base64"; // set the PKP value (signature) encoding
        this.pkp_digest = "SHA256"; // set the hash algorithm for signature computation
        this.pkp_cipher = "RSA2048"; // set the signature algorithm

        // compute BKP, which is SHA-1 digest of PKP and format it as Base16
        MessageDigest digest = MessageDigest.getInstance("SHA-1"); // create SHA-1 crypto algorithm
        // The hash is taken over the raw signature bytes, not over the Base64 text.
        byte[] hash_sha1 = digest.digest(rsa_text); // perform hashing
        // The 20 hash bytes become 40 lowercase hex characters.
        char[] hash_sha1_base16 = Hex.encodeHex(hash_sha1);
        StringBuilder bkpBuilder = new StringBuilder();
        // Counting from 1 puts a dash after characters 8, 16, 24 and 32, so
        // "aaaaaaaa-bbbbbbbb-cccccccc-dddddddd-eeeeeeee" shows the 44-character shape, with no
        // trailing dash.
        for (int i = 1; i <= hash_sha1_base16.length; i++) {
            bkpBuilder.append(hash_sha1_base16[i - 1]);
            if (i == 8 || i == 16 || i == 24 || i == 32) {
                bkpBuilder.append('-');
            }
        }
        this.bkp = bkpBuilder.toString();
        this.bkp_encoding = "base16";
        this.bkp_digest = "SHA1";
    }

    /**
     * Adds one Trzba element to the message body with three children in order: Hlavicka, Data,
     * KontrolniKody. The elements are namespaced, while every attribute is created without a
     * namespace through createAttribute.
     */
    public void appendToSoapBody(SoapMessage soapMessage) {
        Document doc = soapMessage.getDocument();

        Element tagTrzba = doc.createElementNS(EET_XMLNS, "eet:Trzba"); // this is the tag we're going to create in the document
        tagTrzba.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:eet", EET_XMLNS); // declare the "eet" namespace prefix on it
        // The root is attached to the body first, and its children are appended as each is
        // finished.
        soapMessage.getBody().appendChild(tagTrzba); // append custom tag to the body

        Element tagHlavicka = doc.createElementNS(EET_XMLNS, "eet:Hlavicka");
        Attr attr;
        // The header attributes are written in this order: uuid_zpravy, prvni_zaslani, dat_odesl,
        // then overeni when it is present.
        attr = doc.createAttribute("uuid_zpravy");
        attr.setValue(this.uuid_zpravy);
        tagHlavicka.setAttributeNode(attr);

        attr = doc.createAttribute("prvni_zaslani");
        attr.setValue(String.valueOf(this.prvni_zaslani));
        tagHlavicka.setAttributeNode(attr);

        attr = doc.createAttribute("dat_odesl");
        attr.setValue(this.dat_odesl);
        tagHlavicka.setAttributeNode(attr);

        // A null overeni leaves the attribute out instead of writing any text.
        if (this.overeni != null) {
            attr = doc.createAttribute("overeni");
            attr.setValue(String.valueOf(this.overeni));
            tagHlavicka.setAttributeNode(attr);
        }
        tagTrzba.appendChild(tagHlavicka);

        Element tagData = doc.createElementNS(EET_XMLNS, "eet:Data");
        // Required data attributes are written unconditionally; optional ones are written only
        // when non-empty.
        attr = doc.createAttribute("dic_popl");
        attr.setValue(this.dic_popl);
        tagData.setAttributeNode(attr);
        if (!TextUtils.isEmpty(this.dic_poverujiciho)) { // omit adding "dic_poverujiciho" if not used
            attr = doc.createAttribute("dic_poverujiciho");
            attr.setValue(this.dic_poverujiciho);
            tagData.setAttributeNode(attr);
        }
        attr = doc.createAttribute("id_provoz");
        attr.setValue(this.id_provoz);
        tagData.setAttributeNode(attr);
        attr = doc.createAttribute("id_pokl");
        attr.setValue(this.id_pokl);
        tagData.setAttributeNode(attr);
        attr = doc.createAttribute("porad_cis");
        attr.setValue(this.porad_cis);
        tagData.setAttributeNode(attr);
        attr = doc.createAttribute("dat_trzby");
        attr.setValue(this.dat_trzby);
        tagData.setAttributeNode(attr);
        attr = doc.createAttribute("celk_trzba");
        attr.setValue(this.celk_trzba);
        tagData.setAttributeNode(attr);

        // TextUtils.isEmpty is true for both null and "", so either way the attribute is left out.
        if (!TextUtils.isEmpty(this.zakl_nepodl_dph)) {
            attr = doc.createAttribute("zakl_nepodl_dph");
            attr.setValue(this.zakl_nepodl_dph);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.zakl_dan1)) {
            attr = doc.createAttribute("zakl_dan1");
            attr.setValue(this.zakl_dan1);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.dan1)) {
            attr = doc.createAttribute("dan1");
            attr.setValue(this.dan1);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.zakl_dan2)) {
            attr = doc.createAttribute("zakl_dan2");
            attr.setValue(this.zakl_dan2);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.dan2)) {
            attr = doc.createAttribute("dan2");
            attr.setValue(this.dan2);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.zakl_dan3)) {
            attr = doc.createAttribute("zakl_dan3");
            attr.setValue(this.zakl_dan3);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.dan3)) {
            attr = doc.createAttribute("dan3");
            attr.setValue(this.dan3);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.cest_sluz)) {
            attr = doc.createAttribute("cest_sluz");
            attr.setValue(this.cest_sluz);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.pouzit_zboz1)) {
            attr = doc.createAttribute("pouzit_zboz1");
            attr.setValue(this.pouzit_zboz1);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.pouzit_zboz2)) {
            attr = doc.createAttribute("pouzit_zboz2");
            attr.setValue(this.pouzit_zboz2);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.pouzit_zboz3)) {
            attr = doc.createAttribute("pouzit_zboz3");
            attr.setValue(this.pouzit_zboz3);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.urceno_cerp_zuct)) {
            attr = doc.createAttribute("urceno_cerp_zuct");
            attr.setValue(this.urceno_cerp_zuct);
            tagData.setAttributeNode(attr);
        }
        if (!TextUtils.isEmpty(this.cerp_zuct)) {
            attr = doc.createAttribute("cerp_zuct");
            attr.setValue(this.cerp_zuct);
            tagData.setAttributeNode(attr);
        }
        // rezim is written last, after the optional amounts.
        attr = doc.createAttribute("rezim");
        attr.setValue(this.rezim);
        tagData.setAttributeNode(attr);
        tagTrzba.appendChild(tagData);


        // Holds pkp and then bkp, each carrying its label attributes and its code as text content.
        Element tagKontrolniKody = doc.createElementNS(EET_XMLNS, "eet:KontrolniKody");

        Element tagPkp = doc.createElementNS(EET_XMLNS, "eet:pkp");
        attr = doc.createAttribute("encoding");
        attr.setValue(this.pkp_encoding);
        tagPkp.setAttributeNode(attr);
        attr = doc.createAttribute("digest");
        attr.setValue(this.pkp_digest);
        tagPkp.setAttributeNode(attr);
        attr = doc.createAttribute("cipher");
        attr.setValue(this.pkp_cipher);
        tagPkp.setAttributeNode(attr);
        // The Base64 signature is stored as text content, not as an attribute.
        tagPkp.appendChild(doc.createTextNode(this.pkp));
        tagKontrolniKody.appendChild(tagPkp);
        Element tagBkp = doc.createElementNS(EET_XMLNS, "eet:bkp");
        attr = doc.createAttribute("encoding");
        attr.setValue(this.bkp_encoding);
        tagBkp.setAttributeNode(attr);
        attr = doc.createAttribute("digest");
        attr.setValue(this.bkp_digest);
        tagBkp.setAttributeNode(attr);
        // bkp uses the same layout as pkp but without a cipher attribute.
        tagBkp.appendChild(doc.createTextNode(this.bkp));
        tagKontrolniKody.appendChild(tagBkp);
        tagTrzba.appendChild(tagKontrolniKody);
    }

    /**
     * Not part of the signed string, so it can change without recomputing pkp or bkp.
     */
    public void setDat_odesl(String dat_odesl) {
        this.dat_odesl = dat_odesl;
    }

    /**
     * This and the setters below change only unsigned optional amounts, so pkp and bkp stay
     * unchanged.
     */
    public void setZakl_nepodl_dph(String zakl_nepodl_dph) {
        this.zakl_nepodl_dph = zakl_nepodl_dph;
    }

    public void setZakl_dan1(String zakl_dan1) {
        this.zakl_dan1 = zakl_dan1;
    }

    public void setDan1(String dan1) {
        this.dan1 = dan1;
    }

    public void setZakl_dan2(String zakl_dan2) {
        this.zakl_dan2 = zakl_dan2;
    }

    public void setDan2(String dan2) {
        this.dan2 = dan2;
    }

    public void setZakl_dan3(String zakl_dan3) {
        this.zakl_dan3 = zakl_dan3;
    }

    public void setDan3(String dan3) {
        this.dan3 = dan3;
    }

    public void setCest_sluz(String cest_sluz) {
        this.cest_sluz = cest_sluz;
    }

    public void setPouzit_zboz1(String pouzit_zboz1) {
        this.pouzit_zboz1 = pouzit_zboz1;
    }

    public void setPouzit_zboz2(String pouzit_zboz2) {
        this.pouzit_zboz2 = pouzit_zboz2;
    }

    public void setPouzit_zboz3(String pouzit_zboz3) {
        this.pouzit_zboz3 = pouzit_zboz3;
    }

    public void setUrceno_cerp_zuct(String urceno_cerp_zuct) {
        this.urceno_cerp_zuct = urceno_cerp_zuct;
    }

    public void setCerp_zuct(String cerp_zuct) {
        this.cerp_zuct = cerp_zuct;
    }

    /**
     * Stores both values together; appendToSoapBody sends neither of them.
     */
    public void addConfirmation(String dat_prij, String fik) {
        this.dat_prij = dat_prij;
        this.fik = fik;
    }

    public String getUuid_zpravy() {
        return uuid_zpravy;
    }

    public String getBkp() {
        return bkp;
    }

    public String getDat_prij() {
        return dat_prij;
    }

    public String getFik() {
        return fik;
    }

    public Boolean getOvereni() {
        return overeni;
    }

    public String getDic_popl() {
        return dic_popl;
    }

    public String getDic_poverujiciho() {
        return dic_poverujiciho;
    }

    public String getId_provoz() {
        return id_provoz;
    }

    public String getId_pokl() {
        return id_pokl;
    }

    public String getPorad_cis() {
        return porad_cis;
    }

    public String getDat_trzby() {
        return dat_trzby;
    }

    public String getPkp() {
        return pkp;
    }

    public String getRezim() {
        return rezim;
    }

    /**
     * Sent only in the header and not signed, so changing it leaves pkp and bkp unchanged.
     */
    public void setPrvni_zaslani(Boolean prvni_zaslani) {
        this.prvni_zaslani = prvni_zaslani;
    }

    public String getDat_odesl() {
        return dat_odesl;
    }

    /**
     * eetMode must be non-null, since a switch on a null String throws NullPointerException;
     * unknown codes map to the generic error string.
     */
    public static String convertEetModeToDisplayValue(Context context, String eetMode) {
        switch (eetMode) {
            case EetReceipt.REZIM_BEZNY:
                return context.getString(R.string.eet_mode_normal);
            case EetReceipt.REZIM_ZJEDNODUSENY:
                return context.getString(R.string.eet_mode_simple);
            default:
                return context.getString(R.string.error);
        }
    }
}
