package com.landetia.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Generic message format
 * <p>
 * <ol>
 *  <li>Message type. Int.    (4 Bytes)</li>
 *  <li>Content length in bytes. (4 Bytes)</li>
 *  <li>Content. (can be any size)</li>
 * </ol>
 * Fixed length header (8 Bytes total).
 * 
 * </p>
 */
public class MessageAdapter implements Message
{
    /** Message type. See {@link #getType()} */
    private int type;
    /** Message content. See {@link #getContent()} */
    private byte[] content;
    
    /**
     * Get message type code.
     *
     * @see #KEEP_ALIVE
     * @see #LIGHTNING_FORECAST_NETCDF
     * @see #LIGHTNING_FORECAST_CSV
     *
     * @return Message type code.
     */
    @Override
    public int getType() {
        return type;
    }
    
    /** @return Message content */
    @Override
    public byte[] getContent() {
        return content;
    }
    
    
    /** Create a new keep alive message. */
    public MessageAdapter() {
        type = KEEP_ALIVE;
        // A keep alive must have empty content, because isLengthValid accepts only length 0 for
        // it.
        content = new byte[0];
    }
    
    /**
     * Create a new message with specific type and content.
     * @param type Message type code.
     * @param content Message content.
     */
    protected MessageAdapter(int type, byte[] content) {
        this.type = type;
        // The array is stored as given, not copied, and its length is not checked here. The
        // factories and write() do the checking.
        this.content = content;
    }
    
    /**
     * Create a new keep alive message.
     * @return A keep alive message
     */
    public static Message createKeepAlive() {
        return new MessageAdapter();
    }
    
    /**
     * Create a new lightning forecast message in NetCDF format.
     * @param content NetCDF content
     * @return A lightning forecast message in NetCDF format.
     */
    public static Message createLightningForecastNetcdf(byte[] content) {
        // A null content array throws NullPointerException here.
        if (isLengthValid(LIGHTNING_FORECAST_NETCDF, content.length)) {
            return new MessageAdapter(LIGHTNING_FORECAST_NETCDF, content);
        } else {
            throw new IllegalArgumentException("Content length of " +
                    content.length + " is invalid for a NETCDF message");
        }
    }
    
     /**
     * Create a new lightning forecast message in CSV format.
     * @param content CSV content
     * @return A lightning forecast message in CSV format.
     */
    public static Message createLightningForecastCsv(byte[] content) {
        if (isLengthValid(LIGHTNING_FORECAST_CSV, content.length)) {
            return new MessageAdapter(LIGHTNING_FORECAST_CSV, content);
        } else {
            throw new IllegalArgumentException("Content length of " +
                    content.length + " is invalid for a CSV message");
        }
    }
    
    /**
     * Check if content length is valid for message type.
     * @param type Message type.
     * @param length Message content length.
     * @return True if the length is valid for the given type.
     */
    public static boolean isLengthValid(int type, int length) {
        switch (type) {
            case KEEP_ALIVE:
                return length == 0;
            case LIGHTNING_FORECAST_NETCDF:
                // NETCDF content must be 1 to 200,000,000 bytes, so an empty NETCDF message is
                // rejected both when it is created and when it is read.
                return 0 < length && length <= 200_000_000;
            case LIGHTNING_FORECAST_CSV:
                // CSV content may be larger, up to 500,000,000 bytes, but it likewise must not be
                // empty.
                return 0 < length && length <= 500_000_000;
        }
        // An unknown type is invalid at every length.
        return false;
    }
    /**
     * Check if a message type is known.
     * @param type Message type.
     * @return True if the message type is known.
     */
    public static boolean isTypeKnown(int type) {
        // This assumes the type codes are contiguous from KEEP_ALIVE to LIGHTNING_FORECAST_CSV. A
        // new type must fall inside this range, or this check must change.
        return KEEP_ALIVE <= type && type <= LIGHTNING_FORECAST_CSV;
    }
    /**
     * Read a message from a binary stream.
     * @param src Binary input stream.
     * @return Message from stream.
     * @throws IOException for invalid message
     */
    public static Message read(DataInputStream src) throws IOException {
        try {
            // readInt reads 4 bytes big-endian. If the stream ends before the header, EOFException
            // ends the read without an error.
            int type = src.readInt(); // throws EOFException
            if (!isTypeKnown(type)) {
                throw new IOException("Unknown message type (" + type + ") found in stream");
            }
            int length = src.readInt();
            // The length is checked before allocating, so the array never exceeds 500,000,000
            // bytes and a negative length never reaches new byte[].
            if (!isLengthValid(type, length)) {
                throw new IOException("Invalid length (" + length + ") for message type (" +
                    type + ") found in stream");
            }
            byte[] bytes = new byte[length];
            int ofs = 0;
            int len = bytes.length;
            // A keep alive has length 0, so this loop is skipped and the message gets an empty
            // array.
            while (ofs != bytes.length) {
                // read may return fewer bytes than asked, so the loop repeats until the array is
                // full. len is what remains, so ofs + len always equals the array length. For 10
                // bytes, a first read of 6 leaves ofs=6 and len=4.
                int nbytes = src.read(bytes, ofs, len);
                if (nbytes < 0) {
                    // Stream ended in the middle of the content.
                    throw new EOFException();
                }
                ofs += nbytes;
                len -= nbytes;
            }
            return new MessageAdapter(type, bytes);
        } catch (EOFException ex) {
            // Any EOF returns null, whether it comes in the header or partway through the content.
            // Callers see a truncated message the same way as a clean end of stream.
            return null;
        }
    }

    /**
     * Write a message to a binary output stream.
     * @param dst Binary output stream.
     * @param msg Message to write.
     * @throws IOException For invalid message
     */
    public static void write(DataOutputStream dst, Message msg) throws IOException {
        int type = msg.getType();
        if (!isTypeKnown(type)) {
            throw new IOException("Attempt to write unknown message type (" + type + ") to stream");
        }
        byte[] content = msg.getContent();
        int length = content.length;
        // write applies the same type and length rules as read, so anything written can be read
        // back. Both are checked before any byte is written.
        if (!isLengthValid(type, length)) {
            throw new IOException("Invalid length (" + length + ") for message type (" +
                type + ") - unable to write to stream");
        }
        dst.writeInt(type);
        dst.writeInt(length);
        // The 8-byte header comes before the content, so 100 bytes of content take 108 bytes in
        // the stream.
        dst.write(content);
    }
    
    /**
     * Write a message to a Writer.
     * <br/> For diagnostics only.
     * @param out Writer.
     * @param msg Message to dump.
     * @param showContents show message contents in hex if true
     */
    public static void dumpMessage(PrintWriter out, Message msg, boolean showContents) {
        byte contents[] = msg.getContent();
        out.print("\nMessage Type:   " + msg.getType());
        out.print("\nContent Length: " + contents.length);
        if (showContents) {
            int bytesPerLine = 16;
            for (int i = 0; i < contents.length; i++) {
                if (i % bytesPerLine == 0) {
                    out.print("\n  ");
                }
                out.print(" ");
                // Masking with 0xFF maps the signed byte to 0..255, so byte -1 prints as "ff" and
                // not "ffffffff".
                String nextByte = Integer.toHexString(contents[i] & 0xFF);
                // Single hex digits are zero-padded, so every byte prints as exactly two
                // characters.
                if (nextByte.length() == 1) {
                    out.print("0");
                }
                out.print(nextByte);
            }
        }
        out.println();
    }
    
}
