package com.landetia.lightning.ld.type97;

import java.nio.ByteBuffer;
import java.util.GregorianCalendar;

public final class Type97Utils
{
    /**
     * Built in the JVM default time zone, so encoded packet times depend on that zone.
     */
    static final long TYPE_97_BASE_TIME_MILLIS =
        new GregorianCalendar(1980, 1, 29).getTime().getTime();

    private Type97Utils() { /* Hidden utils constructor */ }

    /**
     * Read little-endian byte-packed 32 bits from buffer
     * 
     * @param buf The data buffer to read from
     * @return An integer representing the little-endian data
     */
    public static int readLittle32(final ByteBuffer buf)
    {
        int accumulator = 0;

        // Extract 32 bits lsb to msb
        for (int index = 0; index < 4; ++index)
        {
            // e.g. bytes 01 02 03 04 give 0x04030201.
            accumulator |= (buf.get() & 0xFF) << (index * 8);
        }
        
        return accumulator;
    }
    
    /**
     * Extract kilo-Amperes amplitude from KaLongitude chunk
     * 
     * @param klcWord Raw amp and lon word
     * @return Kilo-Amperes
     */
    public static int extractKA(final int klcWord)
    {
        // e.g. a top byte of 0x85 decodes to -10 kA. Results are always even, from -254 to 254.
        int kAmp = ((klcWord >>> 24) & 0x7F) * 2; // Bits 24-30, stored halved
        
        int sign = ((klcWord >>> 31) & 1); // MSB

        if (sign == 1)
            kAmp = -kAmp;
        
        return kAmp;
    }
    
    /**
     * Extract longitude in degrees from KaLongitude chunk
     * 
     * @param klcWord Raw amp and lon word
     * @return Degrees longitude
     */
    public static double extractLongitude(final int klcWord)
    {
        int lon = klcWord & 0xFFFFFF; // Low 24bits
        
        // Raw 0 maps to -180 degrees. Bit 0 also holds the cloud flag.
        return lon * 2.14576721191e-05 - 180D;
    }
    
    /**
     * Extract whether a stroke is a cloud stroke
     * 
     * @param klcWord Raw amp and lon word
     * @return {@code true} if cloud stroke, or {@code false} if ground stroke
     */
    public static boolean extractCloud(final int klcWord)
    {
        return (klcWord & 1) == 1; // Lowest bit
    }
    
    /**
     * Extract deciseconds, rounded down to nearest 100ms
     * 
     * @param dmqlWord Raw d-mult-qual-lat word
     * @return Deciseconds
     */
    public static int extractDecisecond(final int dmqlWord)
    {
        // The unsigned shift keeps the result in 0 to 15.
        return (dmqlWord >>> 28); // High 4bits
    }
    
    /**
     * Extract amplitude multiplicity
     * 
     * @param dmqlWord Raw d-mult-qual-lat word
     * @return Multiplicity
     */
    public static byte extractMultiplicity(final int dmqlWord)
    {
        return  (byte)((dmqlWord >>> 24) & 0xF); // Bits 24-27
    }
    
    /**
     * Extract bearing triangulation quality
     * 
     * @param dmqlWord Raw d-mult-qual-lat word
     * @return {@code true} if good data, or {@code false} if poor bearing
     */
    public static boolean extractQuality(final int dmqlWord)
    {
        return ((dmqlWord >>> 23) & 1) != 1; // Bit 23 from right, inverted
    }
    
    /**
     * Extract latitude in degrees from Dmql chunk
     * 
     * @param dmqlWord Raw d-mult-qual-lat word
     * @return Degrees latitude
     */
    public static double extractLatitude(final int dmqlWord)
    {
        int lat = dmqlWord & 0x7FFFFF; // Low 23bits

        // Raw 0 maps to -90 degrees.
        return lat * 2.14576721191e-05 - 90D;
    }
    
    /**
     * Extract packet timestamp. The deciseconds of the individual
     * 8-byte chunks are added to this time separately.
     * 
     * @param tDate Timestamp word
     * @return Milliseconds since epoch
     */
    public static long extractPacketTimeMillis(final int tDate)
    {
        final long days = tDate >>> 17; // High 15bits
        final long hours = (tDate >>> 12) & 0x1F; // next 5bits
        final long minutes = (tDate >>> 6) & 0x3F; // next 6bits
        final long seconds = (tDate & 0x3F); // last 6 bits
        
        // e.g. 1 day, 2 h, 3 min and 4 s add 93784000 ms to the base.
        return TYPE_97_BASE_TIME_MILLIS +
            (days * 24 * 60 * 60 * 1000) +
            (hours * 60 * 60 * 1000) +
            (minutes * 60 * 1000) +
            (seconds * 1000);
    }
    
    public static ByteBuffer putLittle32(final ByteBuffer buf, final int msbWord)
    {
        // Write 32 bits lsb to msb
        buf.put((byte) msbWord);
        buf.put((byte) (msbWord >>> 8) );
        buf.put((byte) (msbWord >>> 16));
        buf.put((byte) (msbWord >>> 24));
        
        return buf;
    }

    public static ByteBuffer putKLCWord(final ByteBuffer buf, final int ka, final double lonDeg, final boolean cloud)
    {
        // Longitude fills the low 24 bits, then the cloud flag overwrites bit 0 and the amplitude
        // the top byte, so this order matters.
        int klcWord = insertLongitude(lonDeg);
        
        // Lowest bit carries the cloud flag
        if (cloud)
            klcWord |= 1 ;
        else 
            klcWord &= ~1;
        
        int kaTemp;
        // Integer division truncates toward zero, so 5 kA is stored as 2 and reads back as 4, and
        // -20 kA becomes 0x8A.
        final int ka2 = ka / 2; // Amplitude is stored halved
        
        if (ka2 > 127)
            kaTemp = 127; // Clamp to maximum magnitude
        else if (ka2 < -127)
            kaTemp = 255; // Sign bit plus maximum magnitude
        else if (ka2 < 0)
            kaTemp = 0x80 - ka2; // Sign bit plus magnitude
        else 
            kaTemp = ka2; // Positive flash
        
        klcWord |= (kaTemp << 24); 
        
        return putLittle32(buf, klcWord);
    }
    
    public static ByteBuffer putDmqlWord(final ByteBuffer buf, int decisec, byte mult, boolean quality, double latDeg)
    {
        int dmqlWord = insertLatitude(latDeg) ;        
        
        // Bit 23 set marks poor quality
        if (!quality)
            dmqlWord |= 1 << 23;

        int temp = decisec;
        temp <<= 4;
        // Multiplicity keeps only 4 bits, e.g. 17 is written as 1. decisec must be 0 to 15 to stay
        // in the top nibble.
        temp |= (mult & 0xF);
        dmqlWord |= temp << 24;
        
        return putLittle32(buf, dmqlWord);
    }

    public static ByteBuffer putTDateWord(final ByteBuffer buf, final long packetTimeMillis)
    {
        // The sub-second part is dropped here, because strokes carry their own decisecond.
        long timeVal = packetTimeMillis - TYPE_97_BASE_TIME_MILLIS;
        timeVal /= 1_000;
        
        final int seconds = (int) ( timeVal       % 60); // Lowest 6 bits
        timeVal /= 60;
        final int minutes = (int) ( timeVal       % 60);
        timeVal /= 60;
        final int hours   = (int) ( timeVal       % 24); // Next 5 bits
        timeVal /= 24;
        
        // Day counts above 15 bits are lost in the shifts below.
        int t97Time = (int) timeVal; // High 15 bits
        t97Time <<= 5; 
        t97Time |= hours;
        t97Time <<= 6;
        t97Time |= minutes; 
        t97Time <<= 6;
        t97Time |= seconds; 
        
        return putLittle32(buf, t97Time);
    }
    
    public static int insertLatitude(final double latDeg)
    {
        // The cast truncates toward zero, so -90 degrees gives 0.
        return (int) ((latDeg + 90D) / 2.14576721191e-05);
    }
    
    public static int insertLongitude(final double lonDeg)
    {
        return (int) ((lonDeg + 180D) / 2.14576721191e-05);
    }
    
}
