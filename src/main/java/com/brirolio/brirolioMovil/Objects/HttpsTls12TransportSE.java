/*
 * ksoap2 HTTPS transport whose connections use a Tls12SocketFactory and ask the server to keep the
 * connection alive.
 */
package com.brirolio.brirolioMovil.Objects;

import java.io.IOException;

import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsServiceConnectionSEIgnoringConnectionClose;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;

public class HttpsTls12TransportSE extends HttpsTransportSE {

    public HttpsTls12TransportSE(String host, int port, String file, int timeout) {
        super(host, port, file, timeout);
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        // Builds a fresh connection on each call from the host, port, file and timeout given to
        // the constructor.
        ServiceConnection connection = new HttpsServiceConnectionSEIgnoringConnectionClose(host, port, file, timeout);
        connection.setRequestProperty("Connection", "keep-alive");
        ((HttpsServiceConnectionSE) connection).setSSLSocketFactory(new Tls12SocketFactory());
        return connection;
    }
}
