/*
 * Sends HTTP requests for the app through one shared OkHttp client: plain GETs, JSON POSTs,
 * streamed file downloads and SOAP receipt submissions. getInstance builds the single instance
 * lazily from the application context, and the client's timeouts apply to every call. get and post
 * throw an IOException for any non-successful status, so getFile only ever streams a successful
 * response. sendEetReceipt returns the raw response whatever its status, leaving the caller to
 * read and close it.
 */
package com.obdeno.eet.helpers;

import android.content.Context;

import com.obdeno.eet.log.AppLog;
import com.obdeno.eet.models.SoapMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Communicator {
    /**
     * Volatile so that a thread reading the field outside the lock sees a fully constructed
     * instance in the double-checked locking below.
     */
    private static volatile Communicator instance;
    private static final String TAG = "Communicator";
    private static final String EET_URL = "https://pg.eet.cz:443/eet/services/EETServiceSOAP/v3";
    /**
     * Milliseconds, so 10 seconds, applied separately to the connect, write and read phases.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final MediaType MEDIA_TYPE_APP_JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    private Context context;

    /**
     * Only the first call's context is used, and later calls return the existing instance whatever
     * context they pass. The application context is stored so the singleton does not hold on to an
     * activity.
     */
    public static Communicator getInstance(Context context) {
        if (instance == null) {
            synchronized (Communicator.class) {
                if (instance == null) {
                    instance = new Communicator(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Calling the constructor directly creates a separate client and stores the given context as
     * passed.
     */
    public Communicator(Context context) {
        this.context = context;
        client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Downloads url into targetFile in 4096-byte chunks, reporting percentage progress as it goes.
     * Progress is reported only when both progressListener and message are non-null, and each
     * report comes before its chunk is written.
     */
    public void getFile(String url, File targetFile, ProgressListener progressListener, String message) throws Exception {
        InputStream is = null;
        OutputStream os = null;
        // get throws for a failed status before any stream or file is opened, so the finally block
        // then has nothing to close.
        Response response = get(url);
        try {
            is = response.body().byteStream();
            os = new FileOutputStream(targetFile);
            long totalLength = response.body().contentLength();

            byte data[] = new byte[4096];
            long downloadedLength = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                downloadedLength = downloadedLength + count;
                if (progressListener != null && message != null) {
                    // contentLength is -1 when the server sends no length, so -1 is passed as the
                    // progress to signal an unknown total.
                    if (totalLength > 0) {
                        // Multiplying in long before dividing keeps partial percentages from
                        // truncating to zero. Example: totalLength 8192, after the first 4096
                        // bytes 100*4096/8192 = 50.
                        progressListener.onProgressUpdate((int) ((100 * downloadedLength) / totalLength), message);
                    } else {
                        progressListener.onProgressUpdate(-1, message);
                    }
                }
                os.write(data, 0, count);
            }
            AppLog.logMessage(TAG, "File downloaded: " + targetFile.getName() + ", length: " + totalLength);
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output file be closed; close errors are discarded.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Serializes the SOAP document, logs it and writes it to the app log file, then posts it as
     * UTF-8 XML with the SOAPAction header. The target URL comes from the eet.url system property
     * when set, otherwise from EET_URL.
     */
    public Response sendEetReceipt(SoapMessage soapMessage) throws Exception {
        // Serializes the SOAP document to a string.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(soapMessage.getDocument());
        StringWriter stringWriter = new StringWriter();
        StreamResult result = new StreamResult(stringWriter);
        transformer.transform(source, result);
        final String requestBody = stringWriter.toString();
        AppLog.logMessage(TAG, "Request to: " + EET_URL + ", data: " + requestBody);
        AppLog.logToFile(context, TAG, requestBody);
        Request request = new Request.Builder()
                .url(System.getProperty("eet.url", EET_URL))
                .addHeader("SOAPAction", "http://fs.mfcr.cz/eet/OdeslaniTrzby")
                .post(RequestBody.create(MediaType.parse("text/xml;charset=UTF-8"), requestBody))
                .build();
        // The response is returned without a status check, unlike get and post.
        return client.newCall(request).execute();
    }

    public Response get(String url) throws Exception {
        AppLog.logMessage(TAG, "Request to: " + url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Response response = client.newCall(request).execute();
        if (response == null) {
            throw new IOException("Response is null");
        }
        // Reading the body into the exception message consumes it.
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected result " + response + "\n " + response.body().string());
        }
        return response;
    }

    /**
     * Posts data serialized as JSON text with a UTF-8 JSON content type; a non-successful status
     * raises an IOException carrying the status and response body.
     */
    public Response post(String url, JSONObject data) throws Exception {
        final String requestBody = data.toString();
        AppLog.logMessage(TAG, "Request to: " + url + ", data: " + requestBody);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MEDIA_TYPE_APP_JSON, requestBody))
                .build();
        Response response = client.newCall(request).execute();
        if (response == null) {
            throw new IOException("Response is null");
        }
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected result " + response + "\n " + response.body().string());
        }
        return response;
    }

}
