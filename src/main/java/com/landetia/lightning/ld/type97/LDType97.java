package com.landetia.lightning.ld.type97;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDReader;
import com.landetia.lightning.ld.LDTimeChanger;
import com.landetia.lightning.ld.LDWriter;
import com.landetia.lightning.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightning event read from or written to a binary Type 97 stream.
 *
 * A Type 97 stroke packet starts with the packet type byte (0x97) and a
 * 32-bit little-endian packet time word, followed by 8-byte stroke records.
 */

public final class LDType97 extends LD
{
    private static final Logger LOG = LoggerFactory.getLogger(LDType97.class);

    /**
     * Flags of the LD properties set by this type.
     */
    public final static int PROPERTIES = 8207;

    private long millisTime; // Event time, in millis since Unix Epoch
    private float latDeg; // Latitude, in degrees
    private float lonDeg; // Longitude, in degrees
    private float signalKa; // Signal amplitude, in kiloAmperes
    private byte mult; // Event multiplicity
    private boolean cloud; // Cloud or ground stroke?
    private boolean quality; // Quality of bearing triangulation

    protected LDType97() { }

    public LDType97(final LD data)
    {
        super();
        copy(data);
    }

    @Override
    public void copy(final LD data)
    {
        // Narrowed to float, so later reads return the float-rounded value.
        latDeg = (float) data.getLatDeg();
        lonDeg = (float) data.getLonDeg();
        millisTime = data.getTimeMillis();
        // The cast drops the fraction, so 12.7 kA is stored as 12 kA.
        signalKa = (int) data.getSignalKA();
        mult = (byte) data.getMultiplicity();
        cloud = data.isCloud();
        quality = hasQuality(data);
    }

    /**
     * Get latitude of event.
     *
     * @return Latitude, in degrees.
     */
    @Override
    public double getLatDeg()
    {
        return latDeg;
    }

    /**
     * Get longitude of event.
     *
     * @return Longitude, in degrees.
     */
    @Override
    public double getLonDeg()
    {
        return lonDeg;
    }

    /**
     * Get latitude of event.
     *
     * @return Latitude, in radians.
     */
    @Override
    public double getLatRad()
    {
        return convertDegToRad(latDeg);
    }

    /**
     * Get longitude of event.
     *
     * @return Longitude, in radians.
     */
    @Override
    public double getLonRad()
    {
        return convertDegToRad(lonDeg);
    }

    /**
     * Get event timestamp.
     *
     * @return Event timestamp, in milliseconds
     * since January 1, 1970 00:00:00 UTC.
     */
    @Override
    public long getTimeMillis()
    {
        return millisTime;
    }

    /**
     * Get signal amplitude.
     *
     * @return Signal amplitude, in kiloAmperes.
     */
    @Override
    public double getSignalKA()
    {
        return signalKa;
    }

    /**
     * Get signal amplitude.
     *
     * @return Signal amplitude, in logarithmic lightning parameter.
     */
    @Override
    public double getSignalLLP()
    {
        return convertKAToLLP(getSignalKA());
    }

    /**
     * Get event multiplicity.
     *
     * @return Event multiplicity.
     */
    @Override
    public int getMultiplicity()
    {
        return mult;
    }

    /**
     * Get event type.
     *
     * @return {@code true} if ground stroke, or {@code false} if cloud stroke.
     */
    @Override
    public boolean isGround()
    {
        return !cloud;
    }
    
    /**
     * Get bearing quality
     */
    public boolean isQuality()
    {
    	return quality;
    }

    /**
     * Stores signal amplitude.
     *
     * @param kiloAmperes Signal amplitude, in kiloAmperes.
     */
    private void setSignalKA(final int kiloAmperes)
    {
        signalKa = kiloAmperes * 1.0f;
    }

    /**
     * Stores longitude of event.
     *
     * @param decimalDegrees Longitude of event, in degrees.
     */
    private void setLongitude(final double decimalDegrees)
    {
        lonDeg = (float) decimalDegrees;
    }

    /**
     * Stores latitude of event.
     *
     * @param decimalDegrees Latitude of event, in degrees.
     */
    private void setLatitude(final double decimalDegrees)
    {
        latDeg = (float) decimalDegrees;
    }

    /**
     * Stores event timestamp.
     *
     * @param recordTime Event time, in milliseconds since January 1, 1970 00:00:00 UTC.
     */
    private void setTimeMillis(final long recordTime)
    {
        millisTime = recordTime;
    }

    /**
     * Stores event multiplicity.
     *
     * @param multiplicity Event multiplicity.
     */
    private void setMultiplicity(final byte multiplicity)
    {
        mult = multiplicity;
    }

    /**
     * Stores whether this is a ground stroke or a cloud stroke.
     *
     * @param isCloud {@code true} if cloud stroke, or {@code false} if ground stroke.
     */
    private void setCloud(final boolean isCloud)
    {
        cloud = isCloud;
    }

    /**
     * Stores the bearing triangulation quality
     * 
     * @param isGood {@code true} if good bearing, or otherwise
     */
    private void setQuality(final boolean isGood)
    {
        quality = isGood;
    }    
    
    /**
     * Determine the quality of a bearing triangulation
     * 
     * @param data The LD to check bearing quality of
     * @return {@code true} if good bearing, or otherwise
     */
    public static boolean hasQuality(final LD data)
    {
        boolean qualFlag;
        
    	if (data instanceof LDType97)
    	{
    		final LDType97 other = (LDType97) data;
    		qualFlag = other.isQuality();
    	}
    	else
    	{ // Derive LP2000 quality from error ellipse and chi-square
    		// Both limits are inclusive: a 10.0 km semi-major axis with chi-square 7.0 still
    		// counts as good.
    		qualFlag = (data.getSemiMajorEllipseKm() <= 10.0) && (data.getChiSquare() <= 7.0);
    	}
    	
    	return qualFlag;
    }
    
    /**
     * Get the flag indicating which LD properties are set.
     *
     * @return {@link #PROPERTIES}
     */
    @Override
    public int getProperties()
    {
        return PROPERTIES;
    }

    /**
     * Returns a debug-friendly string representation of this object.
     *
     * @return A debug-friendly string representation of this object.
     */
    @Override
    public String toString()
    {
        // The second argument is tenths of a second, e.g. a time ending in 234 ms prints as .2.
        final Object[] args =
        	new Object[]
                {
                    new Date(getTimeMillis()),
                    (getTimeMillis() % 1000) / 100,
                    getLatDeg(),
                    getLonDeg(),
                    getSignalKA(),
                    getMultiplicity()
                };

        final String str =
            MessageFormat.
                format("{0,date,yyyy-MM-dd HH:mm:ss}." +
                       "{1,number,0} " +
                       "{2,number,#0.000} " +
                       "{3,number,##0.000} " +
                       "{4,number,+####0.0;-####0.0} " +
                       "{5,number,00} ",
                args);

        return str + isQuality() + " " + isCloud();
    }

    /**
     * Opens reader for Type 97 stream.
     *
     * @param in Stream to read from.
     * @return {@code LDReader} for parsing Type 97 stream.
     */
    public static LDReader<LDType97> openReader(final InputStream in)
    {
        return new Reader(in);
    }

    /**
     * Opens writer for Type 97 stream.
     *
     * @param out Stream to write into.
     * @param flush Whether the flush buffer with every write.
     * @return {@code LDWriter} for writing Type 97 stream.
     */
    public static LDWriter openWriter(final OutputStream out, final boolean flush)
    {
        return new Writer(out, flush);
    }

    /**
     * Parse data packet into a queue of multiple {@code LDType97} objects.
     *
     * @param into The queue storing parsed {@code LDType97} objects.
     * @param buf The raw data packet to be parsed.
     * @return The number of {@code LDType97}'s parsed.
     */
    private static int parsePacket(final LinkedList<LDType97> into, final ByteBuffer buf)
    {
        final boolean trace = LOG.isTraceEnabled();
        if(trace)
        {
            // Logged before the flip, while position still marks the end of the message bytes.
            LOG.trace("Packet contents: \"{}\"", bytesToHexString(buf.array(), 0, buf.position()));
        }

        int parsedNum = 0;
        int expectNum = 0;

        // The packetizer returns the buffer positioned after the message, so flip makes it
        // readable from the type byte.
        buf.flip();

        // Read the packet type byte
        final int firstByte = buf.get() & 0xFF;
        switch (firstByte)
        {
          // These packet types are recognized but carry no strokes, so nothing is queued and
          // expectNum stays 0, which avoids the warning.
          case 0x96:
          case 0xD0:
          case 0xD1:
            if(trace)
            {
                LOG.trace("Received valid LP2000 realtime data, but not Type 97 stroke data." +
                          "Packet Type 0x" + Integer.toHexString(firstByte));
            }
            break;
          case 0x97:
            if (trace) { LOG.trace("Beginning to parse binary Type 97 packet."); }
            // After the type byte comes the 32-bit packet time, so stroke records start at offset
            // 5.
            int packetTimeWord = Type97Utils.readLittle32(buf);
            long packetTimeMillis = Type97Utils.extractPacketTimeMillis(packetTimeWord);
            
            final int unparsedLen = buf.remaining();
            // Trailing bytes shorter than a full 8-byte record are not parsed.
            expectNum = unparsedLen / 8; // Each Type 97 LD is 8 bytes long

            while (buf.remaining() >= 8)
            {
                // Each call consumes exactly 8 bytes, so this loop runs expectNum times.
                final LDType97 curLD = parseLDType97Bytes(buf, trace, packetTimeMillis);
                into.add(curLD);
                ++parsedNum;
            } // End ForEach LD byte set
            break;
          default:
            if(trace)
            {
                LOG.trace("Unrecognized data--doesn't match any LP2000 data types: " +
                          Integer.toHexString(firstByte));
            }
            break;
        } // End Switch Packet Type
        
        if (parsedNum != expectNum)
            LOG.warn("Rcvd packet type {}, parsed only {} LDs, expected {}",
                     Integer.toHexString(firstByte), parsedNum, expectNum);

        return parsedNum;
    }

    /**
     * Parse the next 8 bytes into a new {@code LDType97} object.
     *
     * @param buf The raw data packet to be parsed.
     * @param trace Is the debugging trace log enabled?
     * @param packetTimeMillis The time of the data packet, in millis since the Unix epoch.
     * @return A newly allocated {@code LDType97} representing the parsed LD.
     */
    private static LDType97 parseLDType97Bytes(final ByteBuffer buf,
                                               final boolean trace,
                                               final long packetTimeMillis)
    {
        // Read 8 bytes from this message, one lightning event

        final LDType97 curLD = new LDType97();

        // The two words must be read in this order: amplitude/longitude/cloud first, then
        // decisecond/multiplicity/quality/latitude.
        int kLC = Type97Utils.readLittle32(buf);
        
        curLD.setSignalKA(Type97Utils.extractKA(kLC));
        
        curLD.setLongitude(Type97Utils.extractLongitude(kLC));
        
        curLD.setCloud(Type97Utils.extractCloud(kLC));

        int dMQL = Type97Utils.readLittle32(buf);
        
        int decisecond = Type97Utils.extractDecisecond(dMQL);
        // The 4-bit decisecond adds 0 to 1500 ms to the whole-second packet time, e.g. 7 adds 700
        // ms.
        curLD.setTimeMillis(packetTimeMillis + decisecond * 100);

        byte multiplicity = Type97Utils.extractMultiplicity(dMQL);
        curLD.setMultiplicity(multiplicity);
        
        boolean quality = Type97Utils.extractQuality(dMQL);
        curLD.setQuality(quality);
        
        double latitude = Type97Utils.extractLatitude(dMQL);
        curLD.setLatitude(latitude);

        if (trace) { LOG.trace(curLD.toString()); }
        return curLD;
    }

    static String bytesToHexString(final byte[] ba, final int ofs, final int len)
    {
        return HexDump.bytesToHexString(ba, ofs, len);
    }

    static String bytesToHexString(final byte dataByte, final int ofs, final int len)
    {
        // ofs and len index into this one-element array, so output appears only for ofs 0 with len
        // 1 or a negative len.
        final byte[] oneOff = new byte[] { dataByte };
        return bytesToHexString(oneOff, ofs, len);
    }

    /**
     * Simple class for reading data from Type 97 data stream.
     *
     */
    protected static final class Reader extends LDReader<LDType97>
    {
        private final MessagePacketizer packetizer;
        private final LinkedList<LDType97> ldQueue;

        /**
         * Creates Type 97 data reader from given stream.
         *
         * @param in Stream to read.
         */
        public Reader(final InputStream in)
        {
            super(IOUtil.toBufferedInputStream(in));
            ldQueue = new LinkedList<>();
            packetizer = new MessagePacketizer();
        }

        /**
         * Reads next LD from Type 97 stream.
         *
         * @return {@code LDType97} parsed from Type 97 stream, or {@code null} if end of stream reached.
         * @throws IOException
         */
        @Override
        public LDType97 read() throws IOException
        {
            // Events left over from an earlier packet are returned before more input is read.
            if(ldQueue.size() > 0)
                return ldQueue.removeFirst();

            final Thread myThread = Thread.currentThread();
            // Packets that yield no strokes are skipped. An interrupt ends the loop with the same
            // null as end of stream.
            while(ldQueue.size() == 0 && !myThread.isInterrupted())
            {
                // The buffer belongs to the packetizer and is reset on its next read, so it is
                // fully parsed before the loop continues.
                final ByteBuffer buf = packetizer.read(in);

                if(null == buf || myThread.isInterrupted())
                    break;

                // Parse into a queue of LDType97's, before popping off the first one
                parsePacket(ldQueue, buf);
            } // End While No Events Available

            return (ldQueue.size() > 0)? ldQueue.removeFirst() : null;
        } // End ReadFromQueue()
    }

    /**
     * Simple class for writing data to Type 97 data stream.
     *
     */
    protected static final class Writer extends LDWriter
    {
        private final MessagePacketizer packetizer;
        private final AtomicLong lastTime;

        private final AtomicReference<ByteBuffer> byteBufferAtomicReference;

        /**
         * Creates writer for Type 97 data stream.
         *
         * @param out Stream to write into.
         * @param flush Whether flush data on every write.
         */
        protected Writer(final OutputStream out, final boolean flush)
        {
            super(IOUtil.toBufferedOutputStream(out), flush);
            lastTime = new AtomicLong(0);
            byteBufferAtomicReference = new AtomicReference<>();
            packetizer = new MessagePacketizer();
        }

        /**
         * Writes given LD to Type 97 stream.
         *
         * @param data LD to write into stream.
         * @throws IOException
         */
        @Override
        public void write(final LD data) throws IOException
        {
            // Strokes are grouped into one packet per whole second of their time.
            final long timeSec = data.getTimeMillis() / 1000;
            ByteBuffer buf = byteBufferAtomicReference.get();

            // A change of second closes the current packet: it is framed and sent, and a new one
            // starts with this stroke's time in its header.
            if(lastTime.get() != timeSec)
            {
                LOG.debug("Write LD time:{} sec:{}",
                          data.getTimeMillis(),
                          timeSec);
                lastTime.set(timeSec);

                // This is null only before the first packet. The packet built last stays unsent
                // until a later second arrives.
                if(null != byteBufferAtomicReference.get())
                    packetizer.write(out,true);

                byteBufferAtomicReference.set(packetizer.beginWrite());
                buf = byteBufferAtomicReference.get();
                buf.put((byte) 0x97);

                // The header holds whole seconds only. Each stroke keeps its own decisecond below.
                Type97Utils.putTDateWord(buf, data.getTimeMillis());
            } // End First Msg In Pkt

            // A packet holds the 5-byte header plus 8 bytes per stroke and cannot grow past the
            // packetizer buffer.
            Type97Utils.putKLCWord(buf, (int) data.getSignalKA(), data.getLonDeg(), data.isCloud());
            
            Type97Utils.putDmqlWord(buf,
                (int)(data.getTimeMillis() / 100 % 10),
                (byte) data.getMultiplicity(),
                hasQuality(data),
                data.getLatDeg()
            );
        } // End write(LD)

        /**
         * Sends the packet still being built before the stream is closed.
         */
        @Override
        public void close()
        {
            try
            {
                if(null != byteBufferAtomicReference.getAndSet(null))
                    packetizer.write(out,true);
            }
            catch (IOException e)
            {
                LOG.warn("Failed to write last packet: {}", e.getMessage());
            }
            super.close();
        }


        /**
         * Advances the packet time without a stroke, so a header-only packet can be sent for a
         * quiet second.
         */
        @Override
        public void write(final long time) throws IOException
        {
            final long timeSec = time / 1000;

            if(lastTime.get() != timeSec)
            {
                LOG.debug("Write time:{} sec:{}",
                    time,
                    timeSec);
                lastTime.set(timeSec);

                if(null != byteBufferAtomicReference.get())
                    packetizer.write(out,true);

                byteBufferAtomicReference.set(packetizer.beginWrite());
                ByteBuffer buf = byteBufferAtomicReference.get();
                buf.put((byte) 0x97);

                Type97Utils.putTDateWord(buf, time);
            } // End First Msg In Pkt

        }
    } // End class Writer

    /**
     * @see LDTimeChanger
     */
    protected static final class TimeChanger implements LDTimeChanger<LDType97>
    {
        /**
         * Changes the time in place and returns the same object. Division truncates, e.g. 1999999
         * ns becomes 1 ms.
         */
        @Override
        public LDType97 alterTimeNanos(LDType97 ld, long nanoTime)
        {
            ld.millisTime = nanoTime / 1_000_000L;
            return ld;
        } // End alterTimeNanos
    } // End class TimeChanger

} // End class LDType97
