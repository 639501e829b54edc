/*
 * Sends realtime messages over a socket by handing each call to a MessageServer created on the
 * given port. Callers queue messages with queueMessage and control the server with start and
 * interrupt. Each of these calls logs the server at debug level before delegating.
 */
package com.landetia.futureLtng.util.realtimeoutputstream;

import com.landetia.net.Message;
import com.landetia.net.MessageServer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  This factory passes realtime data over a socket connection. It is implemented
 *  using the {@link com.landetia.net.MessageServer} class.
 */
public class SocketOutputFactory extends RealtimeOutputFactory {

    private static final Logger logger = LoggerFactory.getLogger(SocketOutputFactory.class);
    private final MessageServer server;

    public SocketOutputFactory(String IP, int port) {
        server = new MessageServer(port);
    }

    /**
     * Defines the timeout period in milliseconds of the server socket.
     * @param milliseconds
     * @throws java.io.IOException
     */
    public void setTimeoutMsec(int milliseconds) throws IOException {
        // Passes the timeout straight to the server; any IOException from it reaches the caller.
        server.setTimeoutMsec(milliseconds);
    }

    @Override
    public void queueMessage(Message msg) {
        // The debug check skips formatting the message type and content length when debug logging
        // is off.
        if (logger.isDebugEnabled()) {
            String fmt = "Queuing msg type: %s  len: %s  on server: %s";
            Object[] args = {msg.getType(), msg.getContent().length, server};
            logger.debug(String.format(fmt, args));
        }
        server.queueMessage(msg);
    }

    @Override
    public void start() {
        if (logger.isDebugEnabled()) {
            String fmt = "Starting server: %s";
            logger.debug(String.format(fmt, server));
        }
        server.start();
    }

    @Override
    public void interrupt() {
        if (logger.isDebugEnabled()) {
            String fmt = "Stopping server: %s";
            logger.debug(String.format(fmt, server));
        }
        server.interrupt();
    }
}
