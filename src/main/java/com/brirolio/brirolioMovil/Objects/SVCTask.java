/*
 * Posts a hand-built SOAP 1.1 envelope over HttpURLConnection in the background and reports the
 * outcome to a ServiceInterface on the UI thread. doInBackground builds the XML from the Argument
 * array with buildRequest and sends it with the SOAPAction header. On HTTP 200 it reads the whole
 * reply and flattens it through marshalXml into a SoapObject kept in the response field.
 * onPostExecute passes that field to onSuccess when the result is 0, or calls onFailure with 1 for
 * any other status or any exception, and the ID goes unchanged to either callback.
 */
package com.brirolio.brirolioMovil.Objects;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SVCTask extends AsyncTask<Argument, Integer, Long> {


    private String SOAP_ACTION;
    private String METHOD_NAME;
    /**
     * Used by the five-argument constructor; the six-argument one replaces it.
     */
    private String URL = "http://qr.payments.example/Enrolamiento.svc";
    private String NAMESPACE;
    private ServiceInterface delegate;
    private ServiceType ID;
    private SoapObject response;
    private String SOAP_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?> <soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"> <soapenv:Header /> <soapenv:Body> ";
    private String SOAP_FOOTER = "</soapenv:Body> </soapenv:Envelope>";

    public SVCTask(String SOAP_ACTION, String METHOD_NAME, String NAMESPACE, ServiceType ID, ServiceInterface delegate) {
        this.SOAP_ACTION = SOAP_ACTION;
        this.METHOD_NAME = METHOD_NAME;
        this.NAMESPACE = NAMESPACE;
        this.ID = ID;
        this.delegate = delegate;
    }

    public SVCTask(String SOAP_ACTION, String METHOD_NAME, String NAMESPACE, String URL, ServiceType ID, ServiceInterface delegate) {
        this.SOAP_ACTION = SOAP_ACTION;
        this.METHOD_NAME = METHOD_NAME;
        this.NAMESPACE = NAMESPACE;
        this.ID = ID;
        this.URL = URL;
        this.delegate = delegate;
    }

    @Override
    protected Long doInBackground(Argument... arguments) {
        try {
            StringBuilder requestResponseString = new StringBuilder();
            String line;
            URL url = new URL(URL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            String xml = buildRequest(arguments);
            connection.setRequestProperty("SOAPAction", SOAP_ACTION);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            // getBytes uses the platform default charset, which on Android is UTF-8 and so matches
            // the encoding the header declares.
            output.write(xml.getBytes());
            output.close();
            Helper.printLog(this, xml);
            Helper.printLog(this, "sent request");
            // Reading the status code waits for the server's reply.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                    requestResponseString.append(line);
                }
                reader.close();
                // response is set only on this path, and onPostExecute reads it only when the
                // result is 0.
                response = marshalXml(requestResponseString.toString());
                Helper.printLog(this, responseCode);
                return 0L;
            } else {
                Helper.printLog(this, "Error " + responseCode + " en el servicio web");
                connection.disconnect();
                return 1L;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1L;
        }
    }

    /**
     * Only values are escaped; element names go in as given, and String.valueOf turns a null value
     * into "null". With METHOD_NAME "Login" and one argument user = "a&b", the body between header
     * and footer is "<tem:Login> <user>a&amp;b</user> </tem:Login>", with single spaces from the
     * format string.
     */
    private String buildRequest(Argument[] arguments) {
        StringBuilder request = new StringBuilder();
        String method = String.format("<tem:%s>", METHOD_NAME);
        String methodEnd = String.format("</tem:%s>", METHOD_NAME);
        for(Argument a : arguments) {
            request.append(String.format("<%s>%s</%s>", a.argName, escapeXml(String.valueOf(a.arg)), a.argName));
        }
        return String.format("%s %s %s %s %s", SOAP_HEADER, method, request.toString(), methodEnd, SOAP_FOOTER);
    }

    /**
     * Replaces the five XML special characters with entities, so O'Neil & <x> becomes O&apos;Neil
     * &amp; &lt;x&gt;.
     */
    private static String escapeXml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reduces the reply to a flat map from element name to its text, ignoring nesting, so a
     * repeated name keeps only its last text. With namespace awareness on, getName gives the local
     * name without prefix. Text between a closing tag and the next opening tag is filed under the
     * cleared tag name.
     */
    private SoapObject marshalXml(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();
        Map<String, String> dataMap = new HashMap<>();
        String tag = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tag = xpp.getName();
                    break;
                case XmlPullParser.TEXT:
                    dataMap.put(tag, xpp.getText());
                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
            }
            eventType = xpp.next();
        }
        SoapObject output = new SoapObject();
        Helper.printLog(this, "parsed map");
        for(Map.Entry<String, String> entry : dataMap.entrySet()) {
            Helper.printLog(this, entry.getKey() + " - " + entry.getValue());
            // Each pair is stored both as attribute and as property, so callers can read it either
            // way by name.
            output.addAttribute(entry.getKey(), entry.getValue());
            output.addProperty(entry.getKey(), entry.getValue());
        }
        return output;
    }

    @Override
    protected void onPostExecute(Long aLong) {
        // 0 is returned only after a 200 reply was parsed.
        if (aLong == 0) {
            delegate.onSuccess(response, ID);
        } else {
            delegate.onFailure(aLong, ID);
        }
    }




}
