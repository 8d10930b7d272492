/*
 * Hooks the WSS4J signature trust check to write a debug log entry on each call, then delegates
 * unchanged to SignatureTrustValidator, returning its credential or propagating its
 * WSSecurityException.
 */
package com.obdeno.eet.eet;

import android.util.Log;

import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.validate.Credential;
import org.apache.ws.security.validate.SignatureTrustValidator;

public class EetSignatureValidator extends SignatureTrustValidator {

    private static final String TAG = "EetSignatureValidator";

    @Override
    public Credential validate(Credential credential, RequestData data) throws WSSecurityException {
        Log.d(TAG, "validate");
        return super.validate(credential, data);
    }
}
