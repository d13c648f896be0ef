// Stand-in for ksoap2-android's org.ksoap2.transport.HttpsServiceConnectionSE, written for this
// project: the HTTPS connection to https://host:port/file, whose socket factory can be replaced.
package org.ksoap2.transport;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE extends ServiceConnectionSE {

    public HttpsServiceConnectionSE(String host, int port, String file, int timeout) throws IOException {
        super(HttpsTransportSE.httpsUrl(host, port, file), timeout);
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
    }
}
