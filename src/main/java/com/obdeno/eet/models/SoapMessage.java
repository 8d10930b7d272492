package com.obdeno.eet.models;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SOAP envelope to send to EET.
 */
public class SoapMessage {

    public Document getDocument() {
        throw new UnsupportedOperationException("SoapMessage.getDocument: issue 5");
    }

    public Element getBody() {
        throw new UnsupportedOperationException("SoapMessage.getBody: issue 5");
    }
}
