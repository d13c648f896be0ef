/*
 * Decorates another SSL socket factory. Every createSocket overload forwards to the wrapped
 * factory and passes the new socket through tls12, while the cipher suite queries go straight to
 * the wrapped factory unchanged. An instance can be installed wherever an SSLSocketFactory is
 * expected, such as an HTTPS connection.
 */
package com.brirolio.brirolioMovil.Objects;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory (the default one if none is given) and enables TLS 1.2 on every
 * socket it makes.
 */
public class Tls12SocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    /**
     * The default factory is captured once, at construction, so this instance does not pick up a
     * default set later.
     */
    public Tls12SocketFactory() {
        this(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    public Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return tls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return tls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return tls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return tls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return tls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * setEnabledProtocols replaces the whole list, so each SSL socket from here offers TLSv1.2
     * alone, not older or newer versions. A platform without TLSv1.2 makes it throw
     * IllegalArgumentException to the createSocket caller. A non-SSL socket is returned untouched.
     */
    private Socket tls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }
}
