/*
 * Holds one lightning detection in compact fixed-point fields and converts it to and from a
 * 44-byte big-endian binary record. copy packs any LD into the fields as scaled integers, and the
 * getters unpack them. Reader fills the fields straight from each record, and Writer emits them in
 * the same order, converting any other LD first. TimeChanger rewrites the timestamp in place and
 * clears the real flag.
 */
package com.landetia.lightning.ld;

import com.landetia.lightning.util.IOUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public final class LDdff extends LD {
    /**
     * 8 bytes time, 8 lat/lon, 4 signal, 4 flags, 8 for four quality shorts, 4 single bytes, 4 for
     * two waveform shorts and 4 packed extension bytes, totalling 44.
     */
    public static final int SIZEOF_DFF = 44;
    public static final LDTimeChanger<LDdff> TIME_CHANGER = new TimeChanger();
    /**
     * Nanoseconds; the record splits it into whole seconds and the remaining nanoseconds.
     */
    private long nanoTime;
    /**
     * Radians held as float; the record stores degrees.
     */
    private float latitude;
    private float longitude;
    private float altitudeKm;
    private int signalStrength;
    private int flags;
    private short chiSquare;
    private short ellMajor;
    private short ellMinor;
    private short ellAngle;
    private short risetime;
    private short maxRateRise;
    private short peakToZero;
    private byte freedom;
    private byte multiplicity;
    private byte numSensors;

    /**
     * Always reported; getProperties adds bit 0x8000 only when an altitude is present.
     */
    public static final int PROPERTIES = 0x7FFF;


    protected LDdff() {

    }

    public LDdff(LD data) {
        assert data != null;
        copy(data);
    }

    @Override
    public final void copy(LD data) {
        int dprops = data.getProperties();

        latitude = (float) data.getLatRad();
        longitude = (float) data.getLonRad();
        nanoTime = data.getTimeNanos();

        // Kept in tenths: -23.47 rounds to -235 and reads back as -23.5.
        signalStrength = Math.round((float) data.getSignalLLP() * 10.0f);
        multiplicity = (byte) data.getMultiplicity();
        numSensors = (byte) data.getNumSensors();
        freedom = (byte) data.getFreedom();
        // Cloud sets bits 6, 7 and 8 together, and isGround tests all three; bit 1 is real, 3
        // angle, 4 time and 5 signal.
        flags = ((data.isCloud() ? 1 << 8 | 1 << 7 | 1 << 6 : 0) |
                (data.isReal() ? 1 << 1 : 0) | (data.usedAngle() ? (1 << 3) : 0) |
                (data.usedSignal() ? (1 << 5) : 0) | (data.usedTime() ? (1 << 4) : 0));
        // Chi-square and both ellipse axes are kept in tenths, so a 2.34 km axis becomes 23.
        chiSquare = (short) (Math.round((float) data.getChiSquare() * 10.f));
        ellMajor = (short) Math.round((float) data.getSemiMajorEllipseKm() * 10.f);
        ellMinor = (short) Math.round((float) data.getSemiMinorEllipseKm() * 10.f);
        // radians to tenths of a degree
        ellAngle = (short) Math.round((float) (data.getEllipseAngleRad() * 572.9577951308232));
        // Rounds to the nearest 50 ns step: 1230 ns gives 1255/50 = 25, read back as 1250 ns.
        risetime = (short) ((data.getRisetimeNanos() + 25) / 50);
        // Stored relative to the signal; see toMaxRateRiseShort.
        maxRateRise = toMaxRateRiseShort(data.getMaxRateRiseKAUsec(), data.getSignalKA());
        // Rounds to the nearest 200 ns step: 4150 ns gives 4250/200 = 21, read back as 4200 ns.
        peakToZero = (short) ((data.getPeakToZeroNanos() + 100) / 200);

        // -1000 marks a missing altitude; getAltitudeKm and getProperties treat anything below -5
        // as missing.
        altitudeKm = (float) ((dprops & 0x8000) != 0 ? data.getAltitudeKm() : -1000.0);
    }

    @Override
    public double getLatRad() {
        return latitude;
    }

    @Override
    public double getLonRad() {
        return longitude;
    }

    @Override
    public double getLatDeg() {
        return convertRadToDeg(latitude);
    }

    @Override
    public double getLonDeg() {
        return convertRadToDeg(longitude);
    }

    @Override
    public long getTimeMillis() {
        return nanoTime / 1_000_000;
    }

    @Override
    public long getTimeNanos() {
        return nanoTime;
    }

    @Override
    public double getSignalLLP() {
        return signalStrength / 10.0;
    }

    @Override
    public double getSignalKA() {
        return convertLLPToKA(getSignalLLP());
    }

    @Override
    public int getMultiplicity() {
        return multiplicity;
    }

    @Override
    public int getRisetimeNanos() {
        return risetime * 50;
    }

    @Override
    public double getSemiMajorEllipseKm() {
        return ellMajor / 10.0;
    }

    @Override
    public double getSemiMinorEllipseKm() {
        return ellMinor / 10.0;
    }

    @Override
    public double getEllipseAngleRad() {
        // tenths of a degree to radians
        return ellAngle * 0.0017453292519943296;
    }

    @Override
    public double getEllipseAngleDeg() {
        return (ellAngle) / 10.0;
    }

    @Override
    public double getChiSquare() {
        return chiSquare / 10.0;
    }

    @Override
    public int getPeakToZeroNanos() {
        return peakToZero * 200;
    }

    @Override
    public double getMaxRateRiseKAUsec() {
        return toMaxRateRiseKAUsec(maxRateRise, getSignalKA());
    }

    /**
     * Reads the short as unsigned 0..65535 and scales it to 0..1.
     */
    static double maxRateOfRiseVal(short mrrShort) {
        return (mrrShort & 0xFFFF) / 65535.0;
    }

    /**
     * Inverse of toMaxRateRiseShort: a fraction f stands for a rise over 0.2/f microseconds, so
     * the rate is f/0.2 times signalKA.
     */
    static double toMaxRateRiseKAUsec(short mrrShort, double signalKA) {
        return maxRateOfRiseVal(mrrShort) / 0.2 * signalKA;
    }

    /**
     * Stores 0.2 µs divided by the time the signal would take to rise at this rate, capped at 1.
     * For example, 20 kA at 50 kA/µs takes 0.4 µs, giving 0.5 and then 32767; decoding gives about
     * 50 again. The sign is dropped by Math.abs.
     */
    static short toMaxRateRiseShort(double mrrKAUsec, double signalKA) {
        if (mrrKAUsec == 0.0 || signalKA == 0.0) {
            return 0;
        } else {
            double mrrMicroseconds = Math.abs(signalKA / mrrKAUsec);
            double factorOf200ns = (mrrMicroseconds < 0.2 ? 1.0 :
                    mrrMicroseconds <= 0.0 ? 0.0 : (0.2 / mrrMicroseconds));
            // Rises faster than 0.2 µs saturate at 65535, stored as short -1 and read back
            // unsigned.
            int ushortVal = (int) (factorOf200ns * 65535.0);
            return (short) (ushortVal & 0xFFFF);
        }
    }

    @Override
    public int getNumSensors() {
        return numSensors;
    }

    @Override
    public int getFreedom() {
        return freedom;
    }

    @Override
    public double getAltitudeKm() {
        double alt = altitudeKm;
        // Values below -5 km, including the -1000 marker, read as 0.
        if (alt < -5.0) {
            alt = 0.0;
        }
        return alt;
    }

    @Override
    public boolean isReal() {
        return (flags & 2) == 2;
    }

    @Override
    public boolean isGround() {
        // Ground only when none of the three cloud bits is set.
        return (flags & (1 << 6 | 1 << 7 | 1 << 8)) == 0;
    }

    @Override
    public boolean usedAngle() {
        return (flags & (1 << 3)) != 0;
    }

    @Override
    public boolean usedTime() {
        return (flags & (1 << 4)) != 0;
    }

    @Override
    public boolean usedSignal() {
        return (flags & (1 << 5)) != 0;
    }

    @Override
    public int getProperties() {
        int rc = PROPERTIES;
        if (altitudeKm >= -5.0) {
            rc |= 0x8000;
        }

        return rc;
    }

    @Override
    public String toString() {
        // Prints an ISO date and time with a nine-digit fraction, degrees, altitude in metres,
        // signal, both axes and their ratio (1.0 when the minor axis is zero), angle, chi-square,
        // sensor count, and C or G from isCloud.
        return String.format(Locale.ROOT, "%1$tF %1$tT.%2$09d %3$8.4f %4$9.4f %5$5d %6$+7.1f %7$2d %8$5.1f %9$4.1f %10$4.1f %11$5.1f %12$6.1f %13$2d %14$c",
                getTimeMillis(), getTimeNanos() % 1_000_000_000L, getLatDeg(), getLonDeg(), (int) (getAltitudeKm() * 1000.0), getSignalLLP(),
                multiplicity, getSemiMajorEllipseKm(), getSemiMinorEllipseKm(), (ellMinor > 0 ? getSemiMajorEllipseKm() / getSemiMinorEllipseKm() : 1.0), getEllipseAngleDeg(),
                getChiSquare(), getNumSensors(), (isCloud() ? 'C' : 'G'));
    }

    /**
     * Get a reader for DFF binary.
     *
     * @param in The DFF binary input stream.
     * @return The LDdff reader that reads from 'in'.
     */
    public static LDReader<LDdff> openReader(InputStream in) {
        return new Reader(in);
    }

    /**
     * Open writer for LDdff binary. The maximum rate of rise is written as a UINT16,
     * so writing it via this writer is lossy.
     *
     * @param out   The output stream to write to.
     * @param flush Whether to flush after each record.
     * @return A writer.
     */
    public static LDWriter openWriter(OutputStream out, boolean flush) {
        return new Writer(out, flush);
    }

    protected static final class Reader extends LDReader<LDdff> {
        /**
         * Reused for every record; read copies every value into a new LDdff before returning.
         */
        private final byte[] buf = new byte[SIZEOF_DFF];
        private final ByteBuffer bb = ByteBuffer.wrap(buf);

        protected Reader(InputStream in) {
            super(IOUtil.toBufferedInputStream(in));
            bb.order(ByteOrder.BIG_ENDIAN);
        }

        /**
         * Loops because read may return fewer bytes than asked. It returns false at end of stream,
         * which also drops a trailing partial record.
         */
        private boolean readIntoBuffer() throws IOException {
            // Resets the position left by the previous decode so the getters start at byte 0.
            bb.clear();
            for (int ofs = 0; ofs < SIZEOF_DFF; ) {
                int nread = in.read(bb.array(), ofs, SIZEOF_DFF - ofs);
                if (nread < 0) {
                    return false;
                }
                ofs += nread;
            }
            return true;
        }

        @SuppressWarnings("RedundantCast")
        @Override
        public LDdff read() throws IOException {
            if (!readIntoBuffer()) {
                // Null tells the caller the input is exhausted.
                return null;
            }

            LDdff dff = new LDdff();
            int tsecs = bb.getInt();
            int tnanos = bb.getInt();
            // The long literal makes the multiply long, so large second counts do not overflow
            // int.
            dff.nanoTime = tsecs * 1_000_000_000L + tnanos;
            // Degrees on disk are turned into radians to match what copy stores.
            dff.latitude = (float) (bb.getFloat() * 0.017453292519943295);
            dff.longitude = (float) (bb.getFloat() * 0.017453292519943295);
            dff.signalStrength = bb.getInt();
            dff.flags = bb.getInt();
            dff.chiSquare = bb.getShort();
            dff.ellMajor = bb.getShort();
            dff.ellMinor = bb.getShort();
            dff.ellAngle = bb.getShort();
            dff.freedom = bb.get();
            dff.multiplicity = bb.get();
            dff.numSensors = bb.get();
            bb.get(); // skip the control byte
            dff.risetime = bb.getShort();
            dff.maxRateRise = bb.getShort();

            // Low 15 bits hold the peak-to-zero steps; the high 16 bits hold altitude in metres
            // plus 5000.
            int ext = bb.getInt();
            dff.peakToZero = (short) (ext & 0x7FFF);
            int kval = (ext >>> 16) & 0xFFFF;
            // Below 50, that is under -4.95 km, counts as no altitude; 6200 would give 1.2 km.
            if (kval < 50) {
                dff.altitudeKm = -1000f;
            } else {
                dff.altitudeKm = (float) ((kval - 5000) / 1000.0);
            }

            return dff;
        }
    }

    protected static final class Writer extends LDWriter {

        private final DataOutputStream dout;

        protected Writer(OutputStream out, boolean flush) {
            super(IOUtil.toDataOutputStream(out), flush);
            // The cast relies on the super call having wrapped the stream with toDataOutputStream.
            this.dout = (DataOutputStream) getOutputStream();
        }

        @Override
        public void write(LD data) throws IOException {
            LDdff toWrite;
            // LDdff records go out as they are; any other LD is packed through copy with the same
            // rounding.
            if (data instanceof LDdff) {
                toWrite = (LDdff) data;
            } else {
                // convert
                toWrite = new LDdff(data);
            }

            writeDff(toWrite);

            if (hasFlush()) {
                dout.flush();
            }
        }

        private void writeDff(LDdff ld) throws IOException {
            // Quotient and remainder give seconds and nanoseconds, which Reader recombines as
            // tsecs * 1e9 + tnanos.
            int tsecs = (int) (ld.nanoTime / 1_000_000_000);
            dout.writeInt(tsecs);
            int tnanos = (int) (ld.nanoTime % 1_000_000_000);
            dout.writeInt(tnanos);
            // Written as degrees, which Reader expects.
            dout.writeFloat((float) ld.getLatDeg());
            dout.writeFloat((float) ld.getLonDeg());
            dout.writeInt(ld.signalStrength);
            dout.writeInt(ld.flags);
            dout.writeShort(ld.chiSquare);
            dout.writeShort(ld.ellMajor);
            dout.writeShort(ld.ellMinor);
            dout.writeShort(ld.ellAngle);
            dout.writeByte(ld.freedom);
            dout.writeByte(ld.multiplicity);
            dout.writeByte(ld.numSensors);
            dout.writeByte(0); // control byte, always zero
            dout.writeShort(ld.risetime);
            dout.writeShort(ld.maxRateRise);

            // Metres offset by 5000 and rounded, so 1.2 km gives 6200. The -1000 km marker goes
            // negative, is clamped to 0, and Reader then reads it as missing.
            int altIntVal = (int) ((ld.altitudeKm * 1000.0) + 5000.5);
            if (altIntVal < 0) {
                altIntVal = 0;
            } else if (altIntVal > 65535) {
                altIntVal = 65535;
            }

            // Packs peak-to-zero in the low half and altitude in the high half, the layout Reader
            // unpacks with >>> 16.
            dout.writeInt(ld.peakToZero | (altIntVal << 16));
        }
    }

    protected static final class TimeChanger implements LDTimeChanger<LDdff> {
        @Override
        public LDdff alterTimeNanos(LDdff ld, long nanoTime) {
            // Changes and returns the same object rather than a copy.
            ld.nanoTime = nanoTime;
            ld.flags = ld.flags & ~(1 << 1); // no longer real
            return ld;
        }
    }
}
