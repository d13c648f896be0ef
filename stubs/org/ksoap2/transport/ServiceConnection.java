// Stand-in for ksoap2-android's org.ksoap2.transport.ServiceConnection, written for this project:
// the one HTTP POST exchange a transport makes.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This stub declares only these calls; ksoap2-android's ServiceConnection also has connect() and
 * getResponseProperties().
 */
public interface ServiceConnection {

    void setRequestProperty(String key, String value);

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    /** The reply body of a successful (2xx) reply. */
    InputStream openInputStream() throws IOException;

    /** The reply body of an error reply, or null when there is none. */
    InputStream getErrorStream();

    void disconnect();
}
