// Stand-in for ksoap2-android's org.ksoap2.transport.HttpsTransportSE, written for this project:
// HttpTransportSE to https://host:port/file, through an overridable getServiceConnection().
package org.ksoap2.transport;

import java.io.IOException;

public class HttpsTransportSE extends HttpTransportSE {

    protected final String host;
    protected final int port;
    protected final String file;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super(httpsUrl(host, port, file), timeout);
        this.host = host;
        this.port = port;
        this.file = file;
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        return new HttpsServiceConnectionSE(host, port, file, timeout);
    }

    static String httpsUrl(String host, int port, String file) {
        // Adds a leading slash to file when it lacks one, which ksoap2-android's HttpsTransportSE
        // does not do.
        return "https://" + host + ":" + port + (file.startsWith("/") ? file : "/" + file);
    }
}
