package com.landetia.futureLtng.util.realtimeoutputstream;

import com.landetia.net.Message;

/**
 * Abstract OutputFactory class which allows each subclass to implement the
 * queueMessage function as if it were a simple one-off data write (e.g. such as
 * to a file), leaving the underlying I/O handling to each subclass.
 */
public abstract class RealtimeOutputFactory {

    /**
     * Enumeration of all the supported realtime output stream types
     */
    public enum RealtimeOptions {
        /**
         * Lists the supported stream types. This class does not map a constant to a subclass, so a
         * new type also needs its own subclass.
         */
        SOCKET, BYTE_ARRAY_STREAM
    }

    /**
     * Writes a packet of data to the realtime output stream.
     * 
     * @param msg 
     *            Packet of data to be written to the specified realtime output
     *            stream
     */
    public abstract void queueMessage(Message msg);

    /**
     * Starts the realtime output stream
     */
    public abstract void start();

    /**
     * Stops the realtime output stream
     */
    public abstract void interrupt();
}
