// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE, written for this project:
// POSTs a SOAP 1.1 envelope and parses the reply into it. HttpsTransportSE reuses call().
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

    private static final int DEFAULT_TIMEOUT = 20000;

    /** When true, call() keeps the request XML in requestDump. */
    public boolean debug;
    public String requestDump;

    protected String url;
    protected int timeout;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT);
    }

    /** timeout in milliseconds, used for both connect and read. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(url, timeout);
    }

    /**
     * Sends the envelope and reads the reply into it (see SoapSerializationEnvelope.getResponse).
     * Throws IOException for an HTTP status other than 200, and with the faultstring for a SOAP
     * Fault (also when it comes with status 500).
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = factory.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        byte[] requestData = request.toByteArray();
        // Only the request is kept here, since this stub has no responseDump; ksoap2-android's
        // debug mode also keeps the reply text in responseDump.
        requestDump = debug ? new String(requestData, StandardCharsets.UTF_8) : null;

        ServiceConnection connection = getServiceConnection();
        try {
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Connection", "close");
            OutputStream out = connection.openOutputStream();
            out.write(requestData);
            out.close();

            int status = connection.getResponseCode();
            if (status != 200 && status != 500) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = status == 200 ? connection.openInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            XmlPullParser parser = factory.newPullParser();
            try {
                parser.setInput(in, null);
                envelope.parse(parser);
            } catch (XmlPullParserException e) {
                if (status == 500) {
                    throw new IOException("HTTP request failed, HTTP status: 500", e);
                }
                throw e;
            } finally {
                in.close();
            }
            if (status == 500) {
                // A 500 counts only as a SOAP Fault, which parse() has already thrown.
                throw new IOException("HTTP request failed, HTTP status: 500");
            }
        } finally {
            connection.disconnect();
        }
    }
}
