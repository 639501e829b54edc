package com.landetia.net;

/**
 * Interface for message listeners and servers.
 */
public interface MessageListener {
    
    /**
     * Queue a message for sending or writing by listener thread.
     * @param msg Message to queue.
     */
    public void queueMessage(Message msg);
    
}
