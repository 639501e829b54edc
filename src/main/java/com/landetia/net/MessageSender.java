package com.landetia.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends messages to a client from a queue.
 * <br/>Typically the queue is managed by a MessageServer.
 * @see MessageServer
 */
public class MessageSender implements MessageListener, Runnable {
    
    private static final Logger
        logger = LoggerFactory.getLogger(MessageSender.class);
     
    /** Maximum number of messages to save in buffer before discarding new messages */
    private int maxBuffer;
    /** Buffer of messages */
    private ArrayDeque<Message> buffer;
    /** Thread writing to client over socket */
    private Thread writeThread;
    /** Client connection */
    private Socket socket;
    
    
    /**
     * Create a new sender that buffers 3 messages by default.
     * @param clientSock Client socket.
     */
    public  MessageSender(Socket clientSock) {
        this(clientSock, 3);
    }
    
    /**
     * Create a new sender with specific options.
     * @param clientSock Client socket.
     * @param maxMsgsToBuffer Number of messages to buffer to ensure delivery to client.
     */
    public MessageSender(Socket clientSock, int maxMsgsToBuffer) {
        
        maxBuffer = maxMsgsToBuffer;
        socket = clientSock;
        
        buffer = new ArrayDeque<>();
        
        // The thread is only created here. Nothing is sent until start() is called.
        writeThread = new Thread(this);
        
    }
     
    /**
     * {@inheritDoc}
     */
    @Override
    public void queueMessage(Message msg) {
        synchronized (this) {
            // New messages are discarded while the buffer is full.
            if (buffer.size() < maxBuffer) {
                // When the buffer is full, the newest message is dropped and the older queued ones
                // are kept. A maxBuffer of 0 or less drops every message.
                buffer.addLast(msg);
            }
        }
    }
    
    /**
     * Write messages from queue.
     * <br/>Note that if a write to the client fails the thread will exit.
     * <br/>Note that this method should not be called directly.
     * Synchronize class instance as needed.
     */
    @Override
    public void run() {
        final Message keepAlive = MessageAdapter.createKeepAlive();
        
        DataOutputStream out;
        try {
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException ex) {
            String emsg = String.format("Write failed - disconnecting: %s",
                socket.getRemoteSocketAddress());
            logger.error(emsg);
            logger.error(ex.getMessage());
            // With maxBuffer at 0, later queueMessage calls for this dead connection drop their
            // messages instead of piling them up.
            maxBuffer=0; // Don't buffer messages since no socket connection.
            buffer.clear();
            return;
        }
        // Starting at 0 makes the first idle pass send a keep alive at once, because now - 0 is at
        // least DELAY.
        long lastMsg = 0;
        final int DELAY = 1000;
        while (! Thread.interrupted()) {
            long now = System.currentTimeMillis();
            // Queued messages are sent back to back with no sleep. The loop sleeps only when the
            // queue is empty.
            Message toSend = dequeueMessage();
            if (toSend != null) {
                lastMsg = now;
                try {
                    MessageAdapter.write(out, toSend);
                } catch (IOException ex) {
                    String emsg = String.format("Write failed - disconnecting: %s",
                        socket.getRemoteSocketAddress());
                    logger.error(emsg);
                    logger.error(ex.getMessage());
                    break;
                }
            } else {
                // Write a keep alive message when not actively sending messages.
                // This also serves as a connection established event.
                try {
                    long dtime = now - lastMsg;
                    // A keep alive goes out only after DELAY ms with nothing sent. After a real
                    // message, the next keep alive follows about one sleep later.
                    if (DELAY <= dtime) {
                        lastMsg = now;
                        MessageAdapter.write(out, keepAlive);
                    }
                } catch (IOException ex) {
                    String emsg = String.format("Write failed - disconnecting: %s",
                        socket.getRemoteSocketAddress());
                    logger.error(emsg);
                    logger.error(ex.getMessage());
                    break;
                }
                try {
                    // An interrupt during sleep throws and clears the interrupt flag, so the loop
                    // must break here. The while check would not see the interrupt.
                    Thread.sleep(DELAY);
                } catch (InterruptedException ex) {
                    String emsg = String.format("Write failed - disconnecting: %s",
                        socket.getRemoteSocketAddress());
                    logger.error(emsg);
                    logger.error(ex.getMessage());
                    break;
                }
            }
        }
        maxBuffer=0; // Don't buffer messages since no socket connection.
        buffer.clear();
        try {
            // Closing a socket's output stream also closes the socket.
            out.close();
        } catch (IOException ex) {
            logger.error(ex.getMessage());
        }
    }
    /**
     * Remove and return first available message in queue.
     * @return First available message in queue. Null if no messages in queue.
     */
    private Message dequeueMessage() {
        synchronized (this) {
            if (! buffer.isEmpty()) {
                // Messages leave in the order they were queued.
                return buffer.removeFirst();
            }
        }
        return null;
    }
    
    /** Start message writing thread */
    public void start() {
        // A thread cannot run twice. Once it has ended, start() throws
        // IllegalThreadStateException, so a sender is not reusable.
        if (! writeThread.isAlive()) {
            writeThread.start();
        }
    }
    /** Interrupt message writing thread */
    public void interrupt() {
        writeThread.interrupt();
    }
    /** @return True if message writing thread is active */
    public boolean isAlive() {
        return writeThread.isAlive();
    }
    
    /**
     * Summarized state and info
     * @return String represents the summary of the object
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder("MessageSender(");
        sb.append("ip=");
        sb.append(socket.getRemoteSocketAddress().toString());
        sb.append(", port=");
        sb.append(socket.getPort());
        sb.append(", running=");
        sb.append(isAlive());
        sb.append(", queued=");
        sb.append(buffer.size());
        sb.append(")");
        return sb.toString();
    }
}
