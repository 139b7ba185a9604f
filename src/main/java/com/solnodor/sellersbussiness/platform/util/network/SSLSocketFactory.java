/*
 * Plugs a JSSE socket factory into Apache HttpClient's layered socket model for https. It covers
 * both direct connections and TLS over an already open socket, such as a proxy tunnel. Both paths
 * hand the socket to the hostname verifier before returning it, and they close it if verification
 * fails.
 */
package com.solnodor.sellersbussiness.platform.util.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache "https" scheme socket factory over a javax.net.ssl.SSLSocketFactory (e.g. from an
 * SSLContext). The host name of each connection is checked with the hostname verifier.
 */
public class SSLSocketFactory implements LayeredSocketFactory {

    private final javax.net.ssl.SSLSocketFactory mFactory;
    /**
     * Starts as Apache's browser-compatible verifier until setHostnameVerifier replaces it.
     */
    private X509HostnameVerifier mHostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    public SSLSocketFactory(javax.net.ssl.SSLSocketFactory factory) {
        mFactory = factory;
    }

    public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
        mHostnameVerifier = hostnameVerifier;
    }

    @Override
    public Socket createSocket() throws IOException {
        return mFactory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        // With no socket given, a new unconnected one is created. The cast requires the wrapped
        // factory to produce SSLSocket instances.
        SSLSocket sslSock = (SSLSocket) (sock != null ? sock : createSocket());
        // Binds only when a local address or a positive port is requested. Math.max maps a
        // negative port to 0, meaning any free port.
        if (localAddress != null || localPort > 0) {
            sslSock.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // Connect and read timeouts come from the HttpParams, and 0 means no timeout.
        sslSock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        sslSock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        verify(host, sslSock);
        return sslSock;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket. With autoClose, closing the TLS socket also closes
        // the one beneath it.
        SSLSocket sslSock = (SSLSocket) mFactory.createSocket(socket, host, port, autoClose);
        verify(host, sslSock);
        return sslSock;
    }

    @Override
    public boolean isSecure(Socket sock) {
        // Every socket this factory returns is TLS.
        return true;
    }

    private void verify(String host, SSLSocket sslSock) throws IOException {
        try {
            mHostnameVerifier.verify(host, sslSock);
        } catch (IOException e) {
            // Closing here keeps a socket that fails verification from staying open, since the
            // exception replaces the return value.
            sslSock.close();
            throw e;
        }
    }
}
