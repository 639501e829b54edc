package com.landetia.lightning.ld.type97;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Packetizes bytes into a message packet and unencapsulates message bytes from packet.
 */
public final class MessagePacketizer implements Serializable
{
    public final static int MAX_LEN = 512;
    public final static byte STX = 0x7D;
    public final static byte ETX = 0x7E;
    public final static byte DLE = 0x10;

    public final static boolean CKSUM_INCLUDED = true;

    private final ByteBuffer buf;
    private boolean available;
    private int csum;
    private boolean needStx;
    private boolean isPrevDle;

    /**
     * Creates message packetizer.
     */
    public MessagePacketizer()
    {
        buf = ByteBuffer.wrap(new byte[MAX_LEN + 1]); // Room for the trailing checksum byte
        buf.order(ByteOrder.LITTLE_ENDIAN);

        csum = 0;
        needStx = true;
        isPrevDle = false;
        available = false;
    }

    /**
     * Reads message from packet stream and unencapsulates packet bytes.
     *
     * @param in Stream to read packet from.
     * @return {@code ByteBuffer} containing message bytes, or {@code null} if end of stream reached.
     * @throws IOException thrown if read fails.
     */
    public ByteBuffer read(final InputStream in) throws IOException
    {
        // The previous message was handed out in this same buffer and state is reset only now, so
        // the caller must finish with it before reading again.
        if(available)
        {
            available = false;
            csum = 0;
            needStx = true;
            isPrevDle = false;
            buf.clear();
        }

        // note: The buffer capacity already includes one spot for the "sum" hash code at the end of the packet
        final int dimax = buf.capacity();

        int nb; // int byte
        // A frame is STX, data with STX/ETX/DLE escaped by DLE, an XOR checksum byte, then ETX.
        // Bytes outside a frame are ignored.
        while((nb = in.read()) != -1)
        {
            final byte sb = (byte)nb;

            // Previous byte was DLE: take this byte literally
            if(isPrevDle)
            {
               isPrevDle = false;

               // Only relevant if we've started parsing the packet already
               if(needStx)
                   continue;

                // Not enough room left in packet...
                if(buf.position() >= dimax)
                {
                    // An overlong frame is dropped and reading resumes at the next STX.
                    needStx = true;
                    continue;
                }

                // DLE passed through -> just another packet byte
                buf.put(sb);
                csum ^= sb;

                // End If Previous Was DLE
            }
            // Current byte is DLE
            else if(sb == DLE)
            {
                isPrevDle = true;
                // End If Is DLE
            }
            // Not DLE, but is packet terminator
            else if(sb == ETX)
            {
                // Not parsing an active packet
                if(needStx)
                    continue;

                // Have message bytes?
                if(buf.position() > 0)
                {
                    // Drop the checksum from the buffer
                    buf.position(buf.position() - 1);

                    // Packet bytes including the checksum XOR to 0
                    if(CKSUM_INCLUDED && 0 == csum)
                    {
                        // Position now marks the end of the message bytes without the checksum,
                        // and parsePacket relies on that.
                        available = true;

                        // End If Final Message Is Valid
                        return buf;
                    }

                    // A checksum mismatch drops the frame.
                    needStx = true;
                    // End If Packet Has Content
                }
                else
                {
                    needStx = true;
                }

                // ETX And Buffer Empty Or Sanity Check Failed
                continue;
                // End If Char Is Packet Terminator
            }
            // Not DLE, not packet terminator, but is packet start
            else if(sb == STX)
            {
               // An unescaped STX always restarts and discards any partial frame.
               csum = 0;
               needStx = false;
               buf.clear();
               // End If Packet Start
            }
            // Not Packet Start
            else
            {
                // Outside of a packet
                if (needStx)
                    continue;

                // Not enough room left in packet...
                if(buf.position() >= dimax)
                {
                    needStx = true;
                    continue;
                }

                // Valid data -> Just another packet byte
               buf.put(sb);
                csum ^= sb;
               // End If Nothing Special
            } // End If-Else Are We Packet Start/Terminator, DLE Or Data?

        } // End While More Bytes To Read

        return null;
    } // End read(InputStream)

    /**
     * Creates buffer to use for packet construction.
     * <b>WARNING: Must call {@link MessagePacketizer#write(OutputStream, boolean) write(...)} before next use.</b>
     *
     * @return {@code ByteBuffer} to fill with the bytes of the message.
     */
    public ByteBuffer beginWrite()
    {
        // Returns the shared internal buffer cleared to position 0. The caller fills it, then
        // calls write.
        buf.clear();
        return buf;
    } // End beginWrite()


    /**
     * Appends current message in message buffer {@code ByteBuffer} and writes to stream.
     *
     * @see MessagePacketizer#beginWrite() Opens this method
     * @param out Stream to write into.
     * @param flush Flush data from stream.
     * @throws IOException thrown if write fails.
     */
    public void write(final OutputStream out, final boolean flush) throws IOException
    {
        // The limit applies to the filled message length before the checksum is added.
        if(buf.position() > MAX_LEN)
            throw new NotSerializableException(
                new StringBuilder().append("message is too big (")
                                   .append(buf.position())
                                   .append(" > ").append(MAX_LEN)
                                   .append(")")
                                   .toString());

        // Don't include trailing space after message as part of packet
        buf.flip();

        // The checksum covers the raw message bytes and is itself escaped, so the reader's XOR
        // over message plus checksum is 0.
        byte tmpCksum = 0;
        out.write(STX);
        while(buf.position() < buf.limit())
        {
            final byte nb = buf.get();
            tmpCksum ^= nb;
            writeAndQuoteByte(out, nb);
        }
        writeAndQuoteByte(out, tmpCksum);
        out.write(ETX);

        if(flush)
            out.flush();
    } // End write(OutputStream,boolean)

    private static void writeAndQuoteByte(final OutputStream out, final byte nb)
        throws IOException
    {
        // e.g. 0x7E is sent as 0x10 0x7E.
        switch (nb)
        {
          case DLE:
          case STX:
          case ETX:
             out.write(DLE);
            // Fallthrough intentional
          default:
             out.write(nb);
            break;
        } // End Switch Byte Read
    } // End writeAndQuoteByte(OutputStream,byte)
} // End class MessagePacketizer
