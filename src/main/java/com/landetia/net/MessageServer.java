package com.landetia.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message server that accepts client connections.
 * <p>Creates MessageSender objects for each client connection.
 * Uses MessageSender to send messages to clients.
 * 
 * </p>
 * @see MessageSender
 */
public class MessageServer implements MessageListener, Runnable
{
    
    private static final Logger
        logger = LoggerFactory.getLogger(MessageServer.class);
    
    /**
     * Each client connection that is accepted will create
     * a listener thread.
     */
    ArrayList<MessageSender> listeners;
    /** The port to listen on for connections. */
    private final int port;
    /** Server listening thread */
    private Thread waitForConnectionThread;
    
    /** Accept timeout in milliseconds for the server socket. */
    private int socketTimeoutMsec = 5000;
    
    /** 
     * Create a new message server.
     * @param port Server port to listen on.
     */
    public MessageServer(int port) {

        this.port = port;
        listeners = new ArrayList<>();
        
        waitForConnectionThread = new Thread(this);
    }
    /**
     * Set connection wait timeout in socket.
     * @param milliseconds Milliseconds for connection wait timeout on new sockets
     * @throws IOException if socket timeout setting fails
     */
    public void setTimeoutMsec(int milliseconds) throws IOException {
        // The timeout takes effect only when the server socket is next created. An already open
        // socket keeps its old timeout.
        socketTimeoutMsec = milliseconds;
    }
    /**
     * Summarized state and info
     * @return String represents the summary of the object
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder("TcpServer(");
        sb.append("port=");
        sb.append(port);
        sb.append(", running=");
        sb.append(waitForConnectionThread.isAlive());
        sb.append(", connections=");
        sb.append(listeners.size());
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Add a client that connected to the server.
     * @param listener Sender for the connected client.
     */
    private void addMessageSender(MessageSender listener) {
        synchronized (this) {
            if (listeners == null) {
                throw new NullPointerException();
            }
            listeners.add(listener);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void queueMessage(Message msg) {
        if (msg == null) {
            throw new NullPointerException();
        }
        // The loop runs over a copy, so removing dead senders during the loop does not disturb it.
        MessageSender [] la = getSenderArray();
        for (int i = 0; i < la.length; ++i) {
            MessageSender ms = la[i];
            // Senders whose thread has ended are removed only when the next message is queued.
            if (ms.isAlive()) {
                ms.queueMessage(msg);
            } else {
                removeMessageListener(ms); // Attempt client clean up.
            }
        }
    }
    
     private void removeMessageListener(MessageSender messageSender) {
        boolean removed = false;
        // Updating listeners needs to be synchronized.
        synchronized (this) {
            removed = listeners.remove(messageSender);
        }
        // Only the call that actually removed the sender interrupts it, so a sender is interrupted
        // once even if removals overlap.
        if (removed) {
            messageSender.interrupt();
        }
    }
    
    /** @return Copy of list of messages senders. */
    private MessageSender [] getSenderArray() {
        // If the list grows before the lock is taken, toArray allocates a larger array, so the
        // copy still holds every sender.
        MessageSender [] la = new MessageSender[listeners.size()];
        synchronized (this) {
            la = listeners.toArray(la);
        }
        return la;
    }
    
    /** Start listening for connections in a new thread. */
    public void start() {
        if (! waitForConnectionThread.isAlive()) {
            waitForConnectionThread.start();
        }
    }
    
    /**
     * Interrupt message server. Prevents waiting for new connections.
     * Disconnects connected clients. 
     */
    public void interrupt() {
        if (waitForConnectionThread.isAlive()) {
            waitForConnectionThread.interrupt();
        }
        // The senders are closed even when the accept thread has already ended.
        closeAllListeners();
    }
    
    private void closeAllListeners(){
        MessageSender [] la = getSenderArray();
        // The list is replaced, so later queueMessage calls reach none of the interrupted senders.
        listeners = new ArrayList<>(); // Clear old list.
        for (int i = 0; i < la.length; ++i) {
            la[i].interrupt();
        }
    }
    /**
     * Accept new connections and attach clients to new message threads.
     * <br/> This method should not be called directly.
     */
    @Override
    public void run() {
        
        ServerSocket server = null;
        
        while ( ! Thread.interrupted()) {
            
            if (server != null) {
                try {
                    if (logger.isDebugEnabled()) {
                        String msg = String.format("%s is waiting to accept connection", server);
                        logger.debug(msg);
                    }
                    // accept blocks for at most socketTimeoutMsec, so the interrupt flag is
                    // checked at least that often. A timeout is a SocketTimeoutException, which is
                    // logged below.
                    Socket clientSock = server.accept(); // Wait for client connect.
                    if (clientSock != null) {
                        if (logger.isDebugEnabled()) {
                            String msg = String.format("%s accepted connection from %s", server, clientSock);
                            logger.debug(msg);
                        }
                        // Add client connection.
                        MessageSender client = new MessageSender(clientSock);
                        // Each sender buffers up to 3 messages, the MessageSender default.
                        addMessageSender(client);
                        // Start client message thread.
                        client.start();
                    }
                } catch (IOException ioex) {
                    logger.error(ioex.getMessage()); // Server.accept() failure or timeout
                }
            } else {
                try {
                    // If binding fails, for example when the port is in use, the server socket is
                    // retried every 5 seconds until interrupted.
                    server = new ServerSocket(port);
                    server.setSoTimeout(socketTimeoutMsec);
                } catch (IOException ioex) {
                    server = null;
                    logger.error(ioex.getMessage());
                    try {
                        Thread.sleep(5000); // chill out before trying again
                    } catch (Exception ex) {
                        // The sleep clears the interrupt flag when it throws, so the loop must
                        // break here to stop.
                        break; // If interrupted while sleeping.
                    }
                }
            }
            
        } 
        
        // Clean up server's socket
        if (server != null) {
            try {
                server.close();
            } catch (IOException ex) {
                logger.error(ex.getMessage());
            }
        }
        
    }
    
}
