// Stand-in for ksoap2-android's org.ksoap2.transport.HttpsServiceConnectionSEIgnoringConnectionClose,
// written for this project: an HTTPS connection that drops a request for "Connection: close", so
// the connection can be kept alive.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpsServiceConnectionSEIgnoringConnectionClose extends HttpsServiceConnectionSE {

    public HttpsServiceConnectionSEIgnoringConnectionClose(String host, int port, String file, int timeout)
            throws IOException {
        super(host, port, file, timeout);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        if ("Connection".equalsIgnoreCase(key) && "close".equalsIgnoreCase(value)) {
            return;
        }
        super.setRequestProperty(key, value);
    }
}
