/*
 * Lets a subclass adjust every socket another factory makes. Each createSocket overload forwards
 * its arguments unchanged to the delegate and hands the result to configureSocket, whose return
 * value is what the caller gets. An IOException from either step reaches the caller.
 */
package com.solvolio.utility.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import javax.net.SocketFactory;

/**
 * A socket factory that makes its sockets with another factory and passes each one through
 * {@link #configureSocket} before returning it.
 */
public abstract class DelegatingSocketFactory extends SocketFactory {

    private final SocketFactory m_delegate;

    public DelegatingSocketFactory(SocketFactory delegate) {
        m_delegate = delegate;
    }

    /**
     * May return the same socket or another one. The no-argument overload passes an unconnected
     * socket; the others pass one the delegate has already connected, as the SocketFactory
     * contract requires.
     */
    protected abstract Socket configureSocket(Socket socket) throws IOException;

    @Override
    public Socket createSocket() throws IOException {
        return configureSocket(m_delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configureSocket(m_delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return configureSocket(m_delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(m_delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return configureSocket(m_delegate.createSocket(address, port, localAddress, localPort));
    }
}
