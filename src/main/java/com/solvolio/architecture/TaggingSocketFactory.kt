/*
 * Socket factory that wraps the platform default factory and, for each socket the base class
 * passes to configureSocket, sets the current thread's traffic stats tag and returns the socket
 * unchanged.
 */
package com.solvolio.architecture

import android.net.TrafficStats
import com.solvolio.utility.net.DelegatingSocketFactory
import java.net.Socket
import javax.net.SocketFactory

class TaggingSocketFactory : DelegatingSocketFactory(SocketFactory.getDefault()) {

    override fun configureSocket(socket: Socket): Socket {
        TrafficStats.setThreadStatsTag(1)
        return socket
    }
}
