package com.obdeno.eet.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSDataRef;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.validate.NoOpValidator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the EET tax server of the Czech Financial Administration (Communicator.EET_URL,
 * service OdeslaniTrzby), which can't be reached from here. A small HTTP server on loopback that
 * does the server's checks on each eet:Trzba: the WS-Security signature with the certificate the
 * request carries (else Chyba 4), BKP against PKP (else Chyba 5), the form of the DIČ (else
 * Chyba 6); on a receipt that passes, PKP against the data with the certificate's key (else
 * Varovani 3) and the DIČ against the certificate's subject (else Varovani 1); then Chyba 0 in
 * verification mode (overeni), otherwise Potvrzeni with a new FIK. A failure of its own gives
 * Chyba -1. Every answer is signed with the server's own key (eet-server.p12, its certificate is
 * the one in the app's trust store). Start it with new EetStandInServer(port), 0 for any port,
 * and point the app at getUrl() through the system property eet.url.
 */
public class EetStandInServer {

    private static final String EET_XMLNS = "http://fs.mfcr.cz/eet/schema/v3";
    private static final String SOAP_XMLNS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String KEY_STORE = "/eet-server.p12";
    private static final String KEY_ALIAS = "eet";
    private static final String PASSWORD = "eetserver";

    private final HttpServer server;
    private final Merlin crypto = new Merlin();

    public EetStandInServer(int port) throws Exception {
        WSSConfig.init();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(EetStandInServer.class.getResourceAsStream(KEY_STORE), PASSWORD.toCharArray());
        crypto.setKeyStore(keyStore);

        // Serves plain HTTP on the loopback address only, whereas the real EET service is reached
        // over HTTPS, so no TLS handshake or check of the server's certificate happens on this
        // connection.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
                    Document answer;
                    try {
                        answer = answer(request);
                    } catch (Exception e) {
                        answer = odpoved(request, "-1", "Docasna technicka chyba zpracovani - odeslete prosim datovou zpravu pozdeji", Collections.<String[]>emptyList());
                    }
                    byte[] bytes = sign(answer);
                    exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                } catch (Exception e) {
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/eet/services/EETServiceSOAP/v3";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Document answer(Document request) throws Exception {
        Element data = first(request, "Data");
        String dic = data.getAttribute("dic_popl");
        String pkp = first(request, "pkp").getTextContent();
        X509Certificate certificate = signer(request);

        if (certificate == null) {
            return odpoved(request, "4", "Neplatny podpis SOAP zpravy", Collections.<String[]>emptyList());
        }
        byte[] pkpBytes = Base64.getDecoder().decode(pkp);
        String bkp = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(pkpBytes)).replaceAll("(.{8})(?!$)", "$1-");
        if (!bkp.equalsIgnoreCase(first(request, "bkp").getTextContent())) {
            return odpoved(request, "5", "Neplatny kontrolni bezpecnostni kod poplatnika (BKP)", Collections.<String[]>emptyList());
        }
        if (!dic.matches("CZ[0-9]{8,10}")) {
            return odpoved(request, "6", "DIC poplatnika ma chybnou strukturu", Collections.<String[]>emptyList());
        }

        List<String[]> varovani = new ArrayList<>();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(certificate.getPublicKey());
        signature.update((dic + "|" + data.getAttribute("id_provoz") + "|" + data.getAttribute("id_pokl") + "|" + data.getAttribute("porad_cis")
                + "|" + data.getAttribute("dat_trzby") + "|" + data.getAttribute("celk_trzba")).getBytes(StandardCharsets.UTF_8));
        if (!signature.verify(pkpBytes)) {
            varovani.add(new String[]{"3", "Chybna hodnota PKP"});
        }
        boolean dicInCertificate = false;
        for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
            dicInCertificate |= rdn.getType().equalsIgnoreCase("CN") && dic.equals(rdn.getValue());
        }
        if (!dicInCertificate) {
            varovani.add(new String[]{"1", "DIC poplatnika v datove zprave se neshoduje s DIC v certifikatu"});
        }

        if ("true".equals(first(request, "Hlavicka").getAttribute("overeni"))) {
            return odpoved(request, "0", "Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat", varovani);
        }
        return odpoved(request, null, null, varovani);
    }

    /**
     * The certificate whose key signed the request's Body, or null when the signature is missing
     * or doesn't check out. Any certificate is taken: the real server's check of the issuing
     * authority has nothing to stand on here.
     */
    private X509Certificate signer(Document request) {
        try {
            WSSConfig config = WSSConfig.getNewInstance();
            config.setValidator(WSSecurityEngine.SIGNATURE, NoOpValidator.class);
            WSSecurityEngine engine = new WSSecurityEngine();
            engine.setWssConfig(config);
            List<WSSecurityEngineResult> results = engine.processSecurityHeader(request, null, null, new Merlin());
            Element body = (Element) request.getElementsByTagNameNS(SOAP_XMLNS, "Body").item(0);
            for (WSSecurityEngineResult result : results == null ? Collections.<WSSecurityEngineResult>emptyList() : results) {
                if (WSConstants.SIGN == (Integer) result.get(WSSecurityEngineResult.TAG_ACTION)) {
                    for (WSDataRef dataRef : (List<WSDataRef>) result.get(WSSecurityEngineResult.TAG_DATA_REF_URIS)) {
                        if (dataRef.getProtectedElement() == body) {
                            return (X509Certificate) result.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
                        }
                    }
                }
            }
        } catch (WSSecurityException e) {
            // an invalid signature
        }
        return null;
    }

    /**
     * eet:Odpoved: Hlavicka echoing uuid_zpravy and bkp, then Chyba (kod given) or Potvrzeni with
     * a new FIK, then the warnings.
     */
    private Document odpoved(Document request, String kod, String message, List<String[]> varovani) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document answer = factory.newDocumentBuilder().newDocument();
        Element envelope = answer.createElementNS(SOAP_XMLNS, "soap:Envelope");
        envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:soap", SOAP_XMLNS);
        answer.appendChild(envelope);
        envelope.appendChild(answer.createElementNS(SOAP_XMLNS, "soap:Header"));
        Element body = answer.createElementNS(SOAP_XMLNS, "soap:Body");
        envelope.appendChild(body);
        Element odpoved = answer.createElementNS(EET_XMLNS, "eet:Odpoved");
        odpoved.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:eet", EET_XMLNS);
        body.appendChild(odpoved);

        Element hlavicka = answer.createElementNS(EET_XMLNS, "eet:Hlavicka");
        hlavicka.setAttribute("uuid_zpravy", first(request, "Hlavicka").getAttribute("uuid_zpravy"));
        hlavicka.setAttribute("bkp", first(request, "bkp").getTextContent());
        hlavicka.setAttribute(kod == null ? "dat_prij" : "dat_odmit", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()));
        odpoved.appendChild(hlavicka);

        if (kod == null) {
            Element potvrzeni = answer.createElementNS(EET_XMLNS, "eet:Potvrzeni");
            potvrzeni.setAttribute("fik", UUID.randomUUID() + "-" + String.format("%02x", ThreadLocalRandom.current().nextInt(256)));
            odpoved.appendChild(potvrzeni);
        } else {
            Element chyba = answer.createElementNS(EET_XMLNS, "eet:Chyba");
            chyba.setAttribute("kod", kod);
            chyba.setTextContent(message);
            odpoved.appendChild(chyba);
        }
        for (String[] warning : varovani) {
            Element element = answer.createElementNS(EET_XMLNS, "eet:Varovani");
            element.setAttribute("kod_varov", warning[0]);
            element.setTextContent(warning[1]);
            odpoved.appendChild(element);
        }
        return answer;
    }

    private byte[] sign(Document answer) throws Exception {
        WSSecHeader header = new WSSecHeader();
        header.setMustUnderstand(true);
        header.insertSecurityHeader(answer);
        WSSecSignature signature = new WSSecSignature();
        signature.setUserInfo(KEY_ALIAS, PASSWORD);
        signature.setKeyIdentifierType(WSConstants.BST_DIRECT_REFERENCE);
        signature.setUseSingleCertificate(true);
        signature.setSignatureAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        signature.setDigestAlgo(WSConstants.SHA256);
        signature.setSigCanonicalization(WSConstants.C14N_EXCL_OMIT_COMMENTS);
        signature.setParts(Collections.singletonList(new WSEncryptionPart("Body", SOAP_XMLNS, "Element")));
        signature.build(answer, crypto, header);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(out));
        return out.toByteArray();
    }

    private static Element first(Document document, String name) {
        return (Element) document.getElementsByTagNameNS(EET_XMLNS, name).item(0);
    }
}
