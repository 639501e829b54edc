package com.landetia.futureLtng.util.realtimeoutputstream;

import com.landetia.net.Message;

/**
 * This factory keeps only the latest message queued to it.
 */
public class ByteArrayOutputFactory extends RealtimeOutputFactory {

    private Message lastMsg;

    /**
     * Retrieves the latest message queued to this factory.
     * 
     * @return the latest queued message
     */
    public Message getLastMessage() {
        return lastMsg;
    }

    @Override
    public void queueMessage(Message msg) {
        // Each call overwrites the previous message, so only the most recent one is kept; a null
        // message is stored as given.
        lastMsg = msg;
    }

    @Override
    public void start() {
        // nothing to start
    }

    @Override
    public void interrupt() {
        // nothing to stop
    }
}
