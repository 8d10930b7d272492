package com.obdeno.eet.models;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SOAP 1.1 envelope to send to EET, or one received from it.
 */
public class SoapMessage {
    public static final String SOAP_XMLNS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final Document document;
    private final Element body;

    /**
     * An empty envelope with a Header (WS-Security goes there) and a Body.
     */
    public SoapMessage() throws Exception {
        document = newDocumentBuilder().newDocument();
        Element envelope = document.createElementNS(SOAP_XMLNS, "soap:Envelope");
        envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:soap", SOAP_XMLNS);
        document.appendChild(envelope);
        envelope.appendChild(document.createElementNS(SOAP_XMLNS, "soap:Header"));
        body = document.createElementNS(SOAP_XMLNS, "soap:Body");
        envelope.appendChild(body);
    }

    /**
     * Parses a received envelope; body is null when it has none.
     */
    public SoapMessage(InputStream inputStream) throws Exception {
        document = newDocumentBuilder().parse(inputStream);
        body = (Element) document.getElementsByTagNameNS(SOAP_XMLNS, "Body").item(0);
    }

    private static DocumentBuilder newDocumentBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    public Document getDocument() {
        return document;
    }

    public Element getBody() {
        return body;
    }
}
