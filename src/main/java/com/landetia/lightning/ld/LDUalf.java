/*
 * Holds one lightning-detection record in the tab-separated UALF text layout (versions 0 and 1)
 * and converts it to and from text. The nested Reader pulls bytes up to each line feed into a
 * reusable character buffer and records where each tab falls. It then reads the version from field
 * 1 and range-checks every field with its own integer and decimal parsers; bad lines are logged
 * and skipped. Formatter subclasses turn any LD into one line through two version-specific hooks,
 * and Writer encodes that line as US-ASCII onto a buffered stream. copy turns a generic LD into
 * this representation.
 */
package com.landetia.lightning.ld;

import com.landetia.circularcache.util.Utc;
import com.landetia.lightning.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles reading and writing UALF-format records (v0 and v1).
 */
public final class LDUalf extends LD
{
    /**
     * Sizes both the Reader's line buffer and the Formatter's initial builder capacity; the Reader
     * stops filling a line once 512 characters are stored.
     */
    public static final int MAX_LINE_LEN = 512;
    public static final int METERS_PER_KM = 1000;
    public static final int NANOS_PER_MICROS = 1000;
    public static final int NANOS_PER_MILLIS = 1000000;
    public static final int NANOS_PER_SECOND = 1000000000;
    /**
     * Multiplying nanoseconds by this gives microseconds, e.g. 4500 ns * 0.001 = 4.5 us.
     */
    public static final double NANOS_TO_MICROS_FACTOR = 1.0 / NANOS_PER_MICROS;

    /**
     * Ids match the value written in the first field of each record.
     */
    public enum Version
    {
        V0(0), V1(1);
        private final int id;
        private Version(int id) { this.id = id; }
        public int getId() { return id; }
        public byte asByte() { return (byte)id; }
        /**
         * Returns null for any id other than 0 or 1, so callers of getVersion must handle null.
         */
        public static Version forId(int id) {
            Version res;
            switch(id) {
            case 0: res = V0; break;
            case 1: res = V1; break;
            default: res = null; break;
            }
            return res;
        }
    }

    /** Network type field in v1 records. */
    public enum NetworkType
    {
        /** LF detections */
        LF(0),

        /** VHF detections */
        VHF(1);

        private final int id;
        private NetworkType(int id) { this.id = id; }
        public int getId() { return id; }
        public byte asByte() { return (byte)id; }
        /**
         * Returns null for any id other than 0 or 1; the Reader only accepts 0 or 1 for this
         * field.
         */
        public static NetworkType forId(int id) {
            NetworkType res;
            switch(id) {
            case 0: res = LF; break;
            case 1: res = VHF; break;
            default: res = null; break;
            }
            return res;
        }
    }

    /**
     * Shared instance; it keeps no state of its own and edits the record it is given.
     */
    public static final LDTimeChanger<LDUalf> TIME_CHANGER = new TimeChanger();

    /**
     * Holds the Version id as a byte; netType likewise holds the NetworkType id.
     */
    private byte ver;
    private byte netType;
    /**
     * Nanoseconds since the epoch in UTC, built by the Reader as whole-second millis * 1e6 plus
     * the nanosecond field.
     */
    private long nanoTime;
    private float latDeg;
    private float lonDeg;
    /**
     * Stored in metres, while the LD accessors use kilometres.
     */
    private float altitudem;
    private short peakKa;
    /**
     * VHF peak in tenths of dBm, only filled from v1 records; otherwise zero.
     */
    private short peak10dBm;
    private byte multi;
    private byte nsensors;
    private byte freedom;
    private float ellDeg;
    private float smajKm;
    private float sminKm;
    private float chiSq;
    /**
     * Both waveform times are kept in microseconds and turned into nanoseconds by their getters.
     */
    private float riseUs;
    private float peak20Us;
    private float mrrKaUs;
    private boolean isCloud;
    private boolean usedAngle;
    private boolean usedSignal;
    private boolean usedTiming;
    private boolean isReal;

    /**
     * 32767 is 0x7FFF, the low fifteen bits; getProperties may add bit 0x8000 on top.
     */
    public static final int PROPERTIES = 32767;

    /**
     * Used by the Reader, which fills the fields directly while parsing.
     */
    protected LDUalf() {}

    public LDUalf(LD data)
    {
        assert data != null;
        this.copy(data);
    }

    /**
     * An LDUalf source has its raw fields copied, keeping its version, network type and VHF peak.
     * Any other LD becomes a v0, LF record with no VHF peak, and its values are converted and
     * narrowed. For example, altitude 1.25 km becomes 1250 m, and rise time 4500 ns becomes 4.5
     * us. The five flags are read through the accessors in both cases.
     */
    @Override
    public void copy(LD data)
    {
        final LDUalf ualfData = ((data instanceof LDUalf) ? (LDUalf)data : null);
        if (ualfData == null) {
            this.ver = Version.V0.asByte();
            this.netType = NetworkType.LF.asByte();
            this.nanoTime = data.getTimeNanos();
            this.latDeg = (float)data.getLatDeg();
            this.lonDeg = (float)data.getLonDeg();
            this.altitudem = (float)(data.getAltitudeKm() * METERS_PER_KM);
            // The short cast drops the fraction toward zero, e.g. -12.7 kA is stored as -12.
            this.peakKa = (short)data.getSignalKA();
            this.peak10dBm = 0;
            this.multi = (byte)data.getMultiplicity();
            this.nsensors = (byte)data.getNumSensors();
            this.freedom = (byte)data.getFreedom();
            this.ellDeg = (float)data.getEllipseAngleDeg();
            this.smajKm = (float)data.getSemiMajorEllipseKm();
            this.sminKm = (float)data.getSemiMinorEllipseKm();
            this.chiSq = (float)data.getChiSquare();
            this.riseUs = (float)(data.getRisetimeNanos() * NANOS_TO_MICROS_FACTOR);
            this.peak20Us = (float)(data.getPeakToZeroNanos() * NANOS_TO_MICROS_FACTOR);
            this.mrrKaUs = (float)data.getMaxRateRiseKAUsec();
        }
        else {
            this.ver = ualfData.ver;
            this.netType = ualfData.netType;
            this.nanoTime = ualfData.nanoTime;
            this.latDeg = ualfData.latDeg;
            this.lonDeg = ualfData.lonDeg;
            this.altitudem = ualfData.altitudem;
            this.peakKa = ualfData.peakKa;
            this.peak10dBm = ualfData.peak10dBm;
            this.multi = ualfData.multi;
            this.nsensors = ualfData.nsensors;
            this.freedom = ualfData.freedom;
            this.ellDeg = ualfData.ellDeg;
            this.smajKm = ualfData.smajKm;
            this.sminKm = ualfData.sminKm;
            this.chiSq = ualfData.chiSq;
            this.riseUs = ualfData.riseUs;
            this.peak20Us = ualfData.peak20Us;
            this.mrrKaUs = ualfData.mrrKaUs;
        }
        this.isCloud = data.isCloud();
        this.usedAngle = data.usedAngle();
        this.usedSignal = data.usedSignal();
        this.usedTiming = data.usedTime();
        this.isReal = data.isReal();
    }

    /**
     * May be null when ver holds an id outside 0..1.
     */
    public final Version getVersion() { return Version.forId(this.ver); }

    public final int getVersionId() { return this.ver; }

    public final NetworkType getNetworkType() { return NetworkType.forId(this.netType); }

    public final int getNetworkTypeId() { return this.netType; }

    @Override
    public final double getLatRad()
    {
        return convertDegToRad(this.latDeg);
    }

    @Override
    public final double getLonRad()
    {
        return convertDegToRad(this.lonDeg);
    }

    @Override
    public final double getLatDeg() { return this.latDeg; }

    @Override
    public final double getLonDeg() { return this.lonDeg; }

    @Override
    public final long getTimeMillis()
    {
        // Integer division drops sub-millisecond nanos, e.g. 1500000123 ns gives 1500 ms.
        return this.nanoTime / NANOS_PER_MILLIS;
    }

    @Override
    public final long getTimeNanos()
    {
        return this.nanoTime;
    }

    @Override
    public final double getSignalLLP()
    {
        return convertKAToLLP(this.peakKa);
    }

    @Override
    public final double getSignalKA()
    {
        return this.peakKa;
    }

    /** VHF peak signal in tenths of dBm; zero for v0 records. */
    public final int getSignalVHFTenthsdBm() { return this.peak10dBm; }

    @Override
    public final int getMultiplicity()
    {
        return this.multi;
    }

    @Override
    public final int getRisetimeNanos()
    {
        // Float microseconds times 1000, truncated, e.g. 4.5 us gives 4500 ns.
        return (int)(this.riseUs * NANOS_PER_MICROS);
    }

    @Override
    public final double getSemiMajorEllipseKm()
    {
        return this.smajKm;
    }

    @Override
    public final double getSemiMinorEllipseKm()
    {
        return this.sminKm;
    }

    @Override
    public final double getEllipseAngleRad()
    {
        return convertDegToRad(this.ellDeg);
    }

    @Override
    public double getEllipseAngleDeg() { return this.ellDeg; }

    @Override
    public final double getChiSquare()
    {
        return this.chiSq;
    }

    @Override
    public int getPeakToZeroNanos()
    {
        return (int)(this.peak20Us * NANOS_PER_MICROS);
    }

    @Override
    public double getMaxRateRiseKAUsec()
    {
        return this.mrrKaUs;
    }

    @Override
    public int getNumSensors()
    {
        return this.nsensors;
    }

    @Override
    public int getFreedom()
    {
        return this.freedom;
    }

    /**
     * E.g. 1250 m gives 1.25 km.
     */
    @Override
    public double getAltitudeKm() { return this.altitudem / (double)METERS_PER_KM; }

    @Override
    public boolean isReal()
    {
        return this.isReal;
    }

    @Override
    public boolean isGround()
    {
        // Ground is simply the negation of the stored cloud flag.
        return !this.isCloud;
    }

    @Override
    public boolean usedAngle()
    {
        return this.usedAngle;
    }

    @Override
    public boolean usedTime()
    {
        return this.usedTiming;
    }

    @Override
    public boolean usedSignal()
    {
        return this.usedSignal;
    }

    @Override
    public final int getProperties()
    {
        // Initialize all returned properties to true; we know they will all be present.
        int rc = PROPERTIES;
        // If altitude is at least a lower limit, indicate that as a present property.
        if (this.altitudem >= -500.0) {
            // Parsed v0 records carry altitude 0, so they always get this bit. -500 m is also the
            // lowest altitude the v1 parser accepts.
            rc |= 0x8000;
        }
        return rc;
    }

    public static LDReader<LDUalf> openReader(InputStream in) {
        return new Reader(in);
    }

    /**
     * The Formatter passed in decides which version's layout is written.
     */
    public static LDWriter openWriter(OutputStream out, boolean flush, Formatter fmt) {
        return new Writer(out, flush, fmt);
    }

    @Override
    public String toString()
    {
        // Index 1 is the nanosecond-of-second part, so the time line shows full nanosecond
        // precision after the seconds.
        final Object[] args = new Object[] {
                new Date(this.getTimeMillis()), (int)(this.getTimeNanos() % NANOS_PER_SECOND),
                this.getLatDeg(), this.getLonDeg(), this.getSignalLLP(), this.getMultiplicity(),
                this.getSemiMajorEllipseKm(), this.getSemiMinorEllipseKm(), this.getEllipseAngleDeg()
        };
        // The nine-zero pattern pads the nanos, e.g. 123 becomes 000000123, so it reads as a
        // fraction after the seconds and dot. The date part uses MessageFormat's default time zone
        // and locale, not UTC.
        return MessageFormat.format("{0,date,yyyy-MM-dd HH:mm:ss.}{1,number,000000000} " +
                                    "{2,number,##0.0000} {3,number,###0.0000} " +
                                    "{4,number,+####0.0;-####0.0} {5,number,#0} " +
                                    "{6,number,#0.0} {7,number,#0.0} {8,number,##0}", args);
    }

    /**
     * Changes the record in place and returns the same object, clearing isReal so records with
     * shifted time are marked as not real.
     */
    protected static final class TimeChanger implements LDTimeChanger<LDUalf>
    {
        @Override
        public LDUalf alterTimeNanos(LDUalf ld, long nanoTime)
        {
            ld.nanoTime = nanoTime;
            ld.isReal = false;
            return ld;
        }

    }

    /**
     * v0 lines have nothing between version and year, and only a kA peak after longitude, with no
     * altitude and no VHF peak.
     */
    public static final class FormatterV0 extends Formatter
    {
        public FormatterV0() { this(Formatter.CRLF); }

        public FormatterV0(String lineEnding) { super(Version.V0, lineEnding); }

        @Override
        protected void afterVersion(LD data, LDUalf asUalf) {
            /* v0 has no extra fields here */
        }

        @Override
        protected void afterTimeAndPosition(LD data, LDUalf asUalf)
        {
            // Math.round rounds half up, e.g. -12.5 gives -12 and -12.7 gives -13.
            this.sb.append((int)Math.round(data.getSignalKA())).append(Formatter.SEP);
        }
    }

    /**
     * v1 lines add network type after the version, and altitude, kA peak and VHF peak after
     * longitude.
     */
    public static final class FormatterV1 extends Formatter
    {
        public FormatterV1() { this(Formatter.CRLF); }

        public FormatterV1(String lineEnding) { super(Version.V1, lineEnding); }

        @Override
        protected void afterVersion(LD data, LDUalf asUalf)
        {
            // Data that is not LDUalf is written as LF, id 0.
            final int netTypeId = ((asUalf == null) ? NetworkType.LF.getId() : asUalf.netType);
            this.sb.append(netTypeId).append(Formatter.SEP);
        }

        @Override
        protected void afterTimeAndPosition(LD data, LDUalf asUalf)
        {
            // Kilometres to whole metres, truncated, e.g. 1.2345 km gives 1234.
            this.sb.append((int)(data.getAltitudeKm()*METERS_PER_KM)).append(Formatter.SEP);
            // LF records and foreign data fill the kA slot and write 0 for VHF. VHF records write
            // 0 kA and their tenths-of-dBm peak.
            if (asUalf == null || asUalf.getNetworkType() == NetworkType.LF) {
                this.sb.append((int)data.getSignalKA()).append(Formatter.SEP);
                this.sb.append(0).append(Formatter.SEP);
            }
            else {
                this.sb.append(0).append(Formatter.SEP);
                this.sb.append(asUalf.peak10dBm).append(Formatter.SEP);
            }
        }
    }

    /**
     * Each write formats one record and sends its bytes to a buffered stream. Without the flush
     * flag, bytes can stay in the buffer until the stream is flushed elsewhere.
     */
    protected static final class Writer extends LDWriter
    {
        private static final Charset ASCII = Charset.forName("US-ASCII");

        private final Formatter fmt;

        protected Writer(OutputStream out, boolean flush, Formatter fmt) {
            super(IOUtil.toBufferedOutputStream(out), flush);
            this.fmt = fmt;
        }

        @Override
        public void write(LD data) throws IOException
        {
            // getBytes with a Charset swaps any character US-ASCII cannot map for the charset's
            // replacement byte.
            byte[] bytes = this.fmt.format(data).getBytes(ASCII);
            this.out.write(bytes);
            if (this.hasFlush()) {
                this.out.flush();
            }
        }

    }

    /**
     * One instance owns its buffer, tab table, calendar and current record, and reuses them for
     * every line.
     */
    protected static final class Reader extends LDReader<LDUalf>
    {
        private static final Logger log = LoggerFactory.getLogger(Reader.class);

        /**
         * Field-end counts per line, counting the tabs plus the closing line feed. v0 has version,
         * seven time fields, two position fields, the kA peak, three counts, four quality fields,
         * three waveform fields and four flags, which makes 25. v1 adds three more, which makes
         * 28.
         */
        private static final int END_POS_V0 = 25;
        private static final int END_POS_V1 = 28;
        /**
         * Size of the tab-position table; markFieldEnd keeps counting past it but stores no more
         * positions.
         */
        private static final int MAX_NUM_FIELDS = 30;
        /** Characters are restricted to ASCII ZERO to ASCII NINE when parsing integers. */
        private static final int ASCII_ZERO = '0';

        /** Characters of the current input line. */
        private final char[] carr = new char[MAX_LINE_LEN];
        /**
         * UTC calendar, cleared for every line so no field from the previous line carries over.
         */
        private final GregorianCalendar cal = new GregorianCalendar(Utc.TZ, Locale.ROOT);
        /** Positions of the tabs in the string of characters. */
        private final int[] tabposs = new int[MAX_NUM_FIELDS];

        /**
         * cpos is the next write index in carr and also the length of the current line, as cbStr
         * uses it.
         */
        private int cpos = 0;
        private int tabidx;
        /**
         * The record being built; it stays null when a line is rejected, and read loops on that.
         */
        private LDUalf ld = null;

        public Reader(InputStream in)
        {
            // BufferedInputStream not strictly required, but efficient since we read byte by byte.
            super(IOUtil.toBufferedInputStream(in));
        }

        /**
         * Loops until a line parses. Lines that fail are logged and dropped, and the next line is
         * read.
         */
        @Override
        public LDUalf read() throws IOException
        {
            this.ld = null;

            while (this.ld == null) {
                // readIntoBuffer returns false when no line feed ended the line, and that ends
                // reading with null.
                if (!this.readIntoBuffer()) {
                    // EOF returns null.
                    return null;
                }
                // Log first error and skip to next line.
                this.parseToLD();
            }
            return this.ld;
        }

        /** Resets global vars for scanning through a new input line. */
        private void resetFields()
        {
            this.tabidx = 0;
            // Position -1 makes field 1 start at index 0, since a field starts one past the
            // previous field end.
            this.tabposs[this.tabidx] = -1;
            this.cpos = 0;
            this.cal.clear();
        }

        /**
         * Tabs are stored in carr along with the text, so tabposs[k] is the index just past field
         * k. For "1\t2024\t…" the table holds -1, 1, 6. Carriage returns are dropped, and the line
         * feed closes the last field.
         */
        private boolean readIntoBuffer() throws IOException
        {
            boolean eol = false;
            this.resetFields();

            int ch;
            while ((ch = this.in.read()) != -1) {
                switch (ch) {
                case '\t':
                    this.markFieldEnd();
                    this.carr[this.cpos++] = (char)ch;
                    break;
                case '\r':
                    break;
                case '\n':
                    this.markFieldEnd();
                    eol = true;
                    return eol; // end of line
                default:
                    // Each byte becomes one char, so no multi-byte decoding takes place.
                    this.carr[this.cpos++] = (char)(ch & 0xFF);
                    break;
                }
                // Checked after each store, so at most 512 characters are kept before reading of
                // the line stops.
                if (this.cpos >= this.carr.length) {
                    log.warn("Line too long, read {} chars with no CR/LF", this.cpos);
                    break;
                }
            }
            return eol;
        }

        /** Counts a field end and records its position while it fits in the position table. */
        private void markFieldEnd()
        {
            // The count goes up even when the table is full, so the field-count checks still see
            // the real number.
            if (++this.tabidx < this.tabposs.length) {
                this.tabposs[this.tabidx] = this.cpos;
            }
        }

        /**
         * read uses the ld field rather than this return value.
         */
        private LDUalf parseToLD()
        {
            this.ld = null;
            if (this.tabidx < 2) {
                // Need at least two because record version includes itself and the tab after it
                log.warn("Too few fields {} on line: {}", this.tabidx, this.cbStr());
            }
            else {
                try {
                    int pos = 0;
                    // A version outside 0..1 throws NumberFormatException from intField, which the
                    // catch below logs.
                    final int ver = this.intField(++pos, "version", 0, 1);
                    switch (ver) {
                    case 0:
                        this.parseVers0(pos);
                        break;
                    case 1:
                        this.parseVers1(pos);
                        break;
                    default:
                        log.warn("Unsupported version {} on line: {}", ver, this.cbStr());
                    }
                }
                catch (NumberFormatException e) {
                    // Log warning and return null, but process continues
                    log.warn(e.getMessage());
                    this.ld = null;
                }
            }
            return this.ld;
        }

        /**
         * The line must have exactly 25 fields. Each parser pre-increments pos before reading a
         * field and returns the last field number it used, so the next parser continues from
         * there.
         */
        private int parseVers0(int pos) throws NumberFormatException
        {
            if (this.tabidx != END_POS_V0) {
                throw new NumberFormatException("Cannot parse UALF0 record, got " + this.tabidx
                        + " fields, expected " + END_POS_V0 + ", line: " + this.cbStr());
            }
            this.ld = new LDUalf();
            this.ld.ver = Version.V0.asByte();
            this.ld.netType = NetworkType.LF.asByte();
            pos = this.parseTimeAndPosition(pos);
            // v0 has no altitude field, so altitude is fixed at 0, which makes getProperties set
            // bit 0x8000.
            this.ld.altitudem = 0.0f;
            this.ld.peakKa = (short)this.intField(++pos, "peakKa", -9999, 9999);
            this.ld.peak10dBm = 0;
            this.parseAfterPeakCurrent(pos);
            return pos;
        }

        private int parseVers1(int pos) throws NumberFormatException
        {
            if (this.tabidx != END_POS_V1) {
                throw new NumberFormatException("Cannot parse UALF1 record, got " + this.tabidx
                        + " fields, expected " + END_POS_V1 + ", line: " + this.cbStr());
            }
            this.ld = new LDUalf();
            this.ld.ver = Version.V1.asByte();
            // The network type is read as the second field, before the time fields.
            this.ld.netType = (byte)this.intField(++pos, "networkType", 0, 1);
            pos = this.parseTimeAndPosition(pos);
            // Parsed as metres and stored directly in altitudem.
            this.ld.altitudem = this.floatField(++pos, "altitude", -500.0, 100000.0);
            this.ld.peakKa = (short)this.intField(++pos, "peakKa", -9999, 9999);
            this.ld.peak10dBm = (short)this.intField(++pos, "peak10xdBm", -9999, 9999);
            this.parseAfterPeakCurrent(pos);
            return pos;
        }

        private int parseTimeAndPosition(int pos)
        {
            final GregorianCalendar cal = this.cal;
            final LDUalf ld = this.ld;
            // Calendar months are zero-based, so month 1..12 is stored as 0..11. The calendar is
            // lenient by default, so second 60 or day 31 in a 30-day month rolls forward into the
            // next minute or month.
            cal.set(Calendar.YEAR, this.intField(++pos, "year", 1980, 2262));
            cal.set(Calendar.MONTH, this.intField(++pos, "month", 1, 12) - 1);
            cal.set(Calendar.DAY_OF_MONTH, this.intField(++pos, "day", 1, 31));
            cal.set(Calendar.HOUR_OF_DAY, this.intField(++pos, "hour", 0, 23));
            cal.set(Calendar.MINUTE, this.intField(++pos, "minute", 0, 59));
            cal.set(Calendar.SECOND, this.intField(++pos, "second", 0, 60));
            long nanos = this.intField(++pos, "nanos", 0, 999999999);
            // The calendar holds no milliseconds after clear, so this is whole seconds plus the
            // field. E.g. 1000 ms and nanos 250 give 1000000250 ns.
            this.ld.nanoTime = nanos + this.cal.getTimeInMillis() * NANOS_PER_MILLIS;
            ld.latDeg = this.floatField(++pos, "latDeg", -90.0, +90.0);
            ld.lonDeg = this.floatField(++pos, "lonDeg", -180.0, +180.0);
            return pos;
        }

        /**
         * Parses the 14 fields common to both versions and marks the record as real.
         */
        private int parseAfterPeakCurrent(int pos)
        {
            final LDUalf ld = this.ld;
            ld.multi = (byte)this.intField(++pos, "multiplicity", 0, 99);
            ld.nsensors = (byte)this.intField(++pos, "nsensors", 2, 99);
            ld.freedom = (byte)this.intField(++pos, "freedom", 0, 99);
            ld.ellDeg = this.floatField(++pos, "ellAngle", 0.0, 180.0);
            ld.smajKm = this.floatField(++pos, "ellSmajKm", 0.0, 50.0);
            ld.sminKm = this.floatField(++pos, "ellSminKm", 0.0, 50.0);
            ld.chiSq = this.floatField(++pos, "chiSquared", 0.0, 999.9);
            ld.riseUs = this.floatField(++pos, "riseTimeUs", 0.0, 99.9);
            ld.peak20Us = this.floatField(++pos, "peakToZeroUs", 0.0, 999.9);
            // Negative rates of rise pass the range check but are stored as 0, e.g. -3.2 becomes
            // 0.0.
            ld.mrrKaUs = Math.max(0.0f, this.floatField(++pos, "maxRateRiseKaUs", -999.9, 999.9));
            ld.isCloud = (1 == this.intField(++pos, "isCloud", 0, 1));
            ld.usedAngle = (1 == this.intField(++pos, "usedAngle", 0, 1));
            ld.usedSignal = (1 == this.intField(++pos, "usedSignal", 0, 1));
            ld.usedTiming = (1 == this.intField(++pos, "usedTiming", 0, 1));
            ld.isReal = true;
            return pos;
        }

        /**
         * Reads decimal digits between two recorded tab positions, with an optional leading minus
         * and no plus sign. E.g. "-12" builds 1 then 12, then negates to -12. An empty field or a
         * lone minus sign yields 0, which is then range-checked.
         */
        private int intField(int fieldNum, String fieldName, int minVal, int maxVal)
            throws NumberFormatException
        {
            int result = 0;
            int start = this.tabposs[fieldNum - 1] + 1;
            int end = this.tabposs[fieldNum];
            boolean neg = false;
            if (this.carr[start] == '-') {
                neg = true;
                ++start;
            }
            for (int i = start; i < end; ++i) {
                int digit = this.carr[i] - ASCII_ZERO;
                if (digit < 0  ||  digit > 9) {
                    throw new NumberFormatException("Invalid char " + this.carr[i]
                            + " in field " + fieldNum + "/" + fieldName + ", line: " + this.cbStr());
                }
                result *= 10;
                result += digit;
            }
            if (neg) {
                result = 0 - result;
            }
            if (result < minVal  ||  result > maxVal) {
                throw new NumberFormatException("Value " + result + " outside range ["
                        + minVal + "," + maxVal + "]  in field " + fieldNum
                        + "/" + fieldName + ", line: " + this.cbStr());
            }
            return result;
        }

        /**
         * Builds the value as digits before the point, then adds each later digit times a falling
         * factor. E.g. "12.34" gives 12 + 0.3 + 0.04. At most one point is allowed, and exponents
         * are not accepted. An empty field yields 0.0.
         */
        private float floatField(int fieldNum, String fieldName, double minVal, double maxVal)
            throws NumberFormatException
        {
            double result = 0.0;
            int i;
            int start = this.tabposs[fieldNum - 1] + 1;
            int end = this.tabposs[fieldNum];
            boolean beforeDecPt = true;
            double decFactor = 1.0;
            boolean neg = false;

            if (this.carr[start] == '-') {
                neg = true;
                ++start;
            }
            for (i = start; i < end; ++i) {
                if (this.carr[i] == '.') {
                    if (!beforeDecPt) {
                        throw new NumberFormatException("Invalid char " + this.carr[i]
                                + " in field " + fieldNum + ", line: " + this.cbStr());
                    }
                    beforeDecPt = false;
                }
                else {
                    final int digit = this.carr[i] - ASCII_ZERO;
                    if (digit < 0  ||  digit > 9) {
                        throw new NumberFormatException("Invalid char " + this.carr[i]
                                + " in field " + fieldNum + ", line: " + this.cbStr());
                    }
                    if (beforeDecPt) {
                        result *= 10.0;
                        result += digit;
                    }
                    else {
                        decFactor /= 10.0;
                        result += digit * decFactor;
                    }
                }
            }
            if (neg) {
                // 0 - 0.0 would give +0.0, so -0.0 is set explicitly. -0.0 still passes a 0.0
                // lower bound, because -0.0 < 0.0 is false.
                result = (result == 0.0 ? -0.0 : 0 - result);
            }
            if (result < minVal  ||  result > maxVal) {
                throw new NumberFormatException("Value " + result + " outside range ["
                        + minVal + "," + maxVal + "]  in field " + fieldNum
                        + "/" + fieldName + ", line: " + this.cbStr());
            }
            return (float)result;
        }

        /**
         * The current line's text for log messages, tabs included and carriage returns removed.
         */
        String cbStr()
        {
            return new String(this.carr, 0, this.cpos);
        }

    }

    /**
     * Builds one line per call into a reused builder. Fields always go in the same order: version,
     * the afterVersion hook, time and position, the afterTimeAndPosition hook, counts, quality
     * metrics, waveform metrics, flags, then the line ending.
     */
    public static abstract class Formatter
    {
        /** CRLF, the UALF line-ending sequence. */
        public static final String CRLF   = "\r\n";
        public static final char SEP      = '\t';

        protected final GregorianCalendar cal;
        /**
         * Root-locale symbols give a '.' decimal point whatever the default locale is. Each
         * private method sets the fraction digits before it formats, because the previous call
         * leaves them changed.
         */
        protected final DecimalFormat numFmt = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        protected final StringBuilder sb;
        protected final Version version;
        protected final String lineEnding;

        protected Formatter(Version version, String lineEnding) {
            this.cal = new GregorianCalendar(Utc.TZ, Locale.ROOT);
            this.sb = new StringBuilder(MAX_LINE_LEN);
            this.version = version;
            this.lineEnding = lineEnding;
            // Half-even rounding, e.g. 0.125 to two digits gives 0.12 rather than 0.13.
            this.numFmt.setRoundingMode(RoundingMode.HALF_EVEN);
        }

        protected abstract void afterVersion(LD data, LDUalf asUalf);

        protected abstract void afterTimeAndPosition(LD data, LDUalf asUalf);

        // Synchronized because the calendar, number format and buffer are shared per instance.
        public final synchronized String format(LD data)
        {
            // Hooks receive null for data that is not LDUalf and fall back to defaults.
            final LDUalf asUalf = ((data instanceof LDUalf) ? (LDUalf)data : null);
            this.sb.setLength(0);
            this.cal.clear();
            this.sb.append(this.version.getId()).append(SEP);
            this.afterVersion(data, asUalf);
            this.formatTimeAndPosition(data);
            this.afterTimeAndPosition(data, asUalf);
            this.formatMultiplicityThruFreedom(data);
            this.formatQualityMetrics(data);
            this.formatWaveformMetrics(data);
            this.formatFlags(data);
            this.sb.append(this.lineEnding);
            return this.sb.toString();
        }

        private void formatTimeAndPosition(LD data)
        {
            // The UTC calendar splits the millis into the date fields, with the month turned back
            // to 1..12 on the next lines.
            this.cal.setTimeInMillis(data.getTimeMillis());
            this.sb.append(this.cal.get(Calendar.YEAR)).append(SEP);
            this.sb.append(this.cal.get(Calendar.MONTH) + 1).append(SEP);
            this.sb.append(this.cal.get(Calendar.DAY_OF_MONTH)).append(SEP);
            this.sb.append(this.cal.get(Calendar.HOUR_OF_DAY)).append(SEP);
            this.sb.append(this.cal.get(Calendar.MINUTE)).append(SEP);
            this.sb.append(this.cal.get(Calendar.SECOND)).append(SEP);
            // Nanosecond-of-second without padding, e.g. 1000000250 ns writes 250, which the
            // Reader adds back to the whole seconds.
            this.sb.append(data.getTimeNanos() % NANOS_PER_SECOND).append(SEP);
            // Four decimals, e.g. 12.34567 gives 12.3457.
            this.numFmt.setMaximumFractionDigits(4);
            this.numFmt.setMinimumFractionDigits(4);
            this.sb.append(this.numFmt.format(data.getLatDeg())).append(SEP);
            this.sb.append(this.numFmt.format(data.getLonDeg())).append(SEP);
        }

        /**
         * Each count is capped at 99, the Reader's upper bound; low values are written as they
         * are.
         */
        private void formatMultiplicityThruFreedom(LD data)
        {
            int ival = data.getMultiplicity();
            if (ival > 99) {
                ival = 99;
            }
            this.sb.append(ival).append(SEP);
            ival = data.getNumSensors();
            if (ival > 99) {
                ival = 99;
            }
            this.sb.append(ival).append(SEP);
            ival = data.getFreedom();
            if (ival > 99) {
                ival = 99;
            }
            this.sb.append(ival).append(SEP);
        }

        private void formatQualityMetrics(LD data)
        {
            this.numFmt.setMaximumFractionDigits(2);
            this.numFmt.setMinimumFractionDigits(2);
            double dval = data.getEllipseAngleDeg();
            // Angles above 360 become 180, and those in (180,360] lose 180, e.g. 270 gives 90,
            // which keeps the Reader's 0..180 range.
            if (dval > 360.0)
                dval = 180.0;
            else if (dval > 180.0)
                dval -= 180.0;
            this.sb.append(this.numFmt.format(dval)).append(SEP);
            dval = data.getSemiMajorEllipseKm();
            if (dval > 50.0)
                dval = 50.0;
            this.sb.append(this.numFmt.format(dval)).append(SEP);
            dval = data.getSemiMinorEllipseKm();
            if (dval > 50.0)
                dval = 50.0;
            this.sb.append(this.numFmt.format(dval)).append(SEP);
            dval = data.getChiSquare();
            // Chi-square is capped at 999.99 with two decimals.
            if (dval > 999.99)
                dval = 999.99;
            this.sb.append(this.numFmt.format(dval)).append(SEP);
        }

        private void formatWaveformMetrics(LD data)
        {
            this.numFmt.setMinimumFractionDigits(1);
            this.numFmt.setMaximumFractionDigits(1);
            // Nanoseconds are shown as microseconds with one decimal, e.g. 4560 ns gives 4.56 and
            // then 4.6. Caps of 99900 and 999900 ns become 99.9 and 999.9 us, the Reader's limits.
            int ival = data.getRisetimeNanos();
            if (ival > 99900) {
                ival = 99900;
            }
            this.sb.append(this.numFmt.format(ival / 1000.0)).append(SEP);
            ival = data.getPeakToZeroNanos();
            if (ival > 999900) {
                ival = 999900;
            }
            this.sb.append(this.numFmt.format(ival / 1000.0)).append(SEP);
            double dval = data.getMaxRateRiseKAUsec();
            // Clamped to ±999.9. The Reader stores any negative value read back as 0.
            if (dval > 999.9) {
                dval = 999.9;
            }
            else if (dval < -999.9){
                dval = -999.9;
            }
            this.sb.append(this.numFmt.format(dval)).append(SEP);
        }

        /**
         * The last flag has no tab after it, because format appends the line ending next.
         */
        private void formatFlags(LD data)
        {
            this.sb.append(data.isCloud() ? 1 : 0).append(SEP);
            this.sb.append(data.usedAngle() ? 1 : 0).append(SEP);
            this.sb.append(data.usedSignal() ? 1 : 0).append(SEP);
            this.sb.append(data.usedTime() ? 1 : 0);
        }

    }

}
