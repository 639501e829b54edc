package com.landetia.futureltng.futureltngdataingestion;

import com.landetia.circularcache.DataListener;
import com.landetia.formats.dff;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.service.LDSourceService;
import com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1.DataIngestionConfig;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class listens for incoming lightning data over TCP through
 * LDSourceService and provides synchronized access to the buffered dffs.
 */
public class lightningListener implements Closeable {

    /**
     * Multiplied by dffBuffer for the initial deque capacity, for example 15 * 100 = 1500 slots.
     * The deque still grows past this.
     */
    public static final int CACHE_MIN = 15;
    /**
     * Matches the record read by parseDffs: six 4-byte ints, four shorts, four bytes, two shorts
     * and a 4-byte ptz, totalling 44 bytes.
     */
    public static final int DFF_SIZE = 44;
    private static final long NANOS_PER_SEC = 1_000_000_000L;

    private int dffAgeSec;
    private final String ldUrl;
    private final ArrayDeque<dff> buffer;

    private static final Logger logger = LoggerFactory.getLogger(lightningListener.class);

    /**
     * Start the listener. Closeable lightningListener::close can be used
     * to shut it down.
     *
     * @param dic the configuration class, with the live data address, port,
     * age and buffer size.
     */
    public lightningListener(DataIngestionConfig dic) {
        this(dic.getLiveDataIP(), dic.getLiveDataPort(), dic.getLiveDataAgeSeconds(),
                dic.getLiveDataDffBuffer());
    }

    /**
     * Start the listener. Closable lightningListener::close can be used
     * to shut it down.
     *
     * @param IP address from which dffs are received.
     * @param port port from which dffs are received.
     * @param dffAgeSeconds maximum age of dffs accepted by parseDffs.
     * @param dffBuffer factor for the initial buffer capacity.
     */
    public lightningListener(String IP, int port, int dffAgeSeconds, int dffBuffer) {
        dffAgeSec = dffAgeSeconds;

        // For example, an IP and port give "dff:tcp:IP:port".
        ldUrl = "dff:tcp:" + IP + ":" + port;
        buffer = new ArrayDeque<>(CACHE_MIN * dffBuffer);
        // Conversion runs outside the lock and only the add is synchronized. This uses the same
        // lock as getLatestDffs.
        DataListener<LD> sockToQ = new DataListener<LD>() {
            @Override
            public void onData(LD ld) {
                dff tmp = toDff(ld);
                synchronized (buffer) {
                    buffer.add(tmp);
                }
            }
        };
        LDSourceService.startInstance(ldUrl, Collections.singletonList(sockToQ));

    } // end of constructor

    final dff toDff(LD ld) {
        dff d = new dff();
        long nanosSince1970 = ld.getTimeNanos();
        // Seconds are narrowed to int. For example, 1_500_000_000_250 ns gives 1500 s and 250 ns.
        // A negative time gives a negative remainder.
        int secSince1970 = (int) (nanosSince1970 / 1_000_000_000);
        int nanosInSec = (int) (nanosSince1970 % NANOS_PER_SEC);
        d.setTimeStamp(secSince1970);
        d.setNs(nanosInSec);
        d.setLat((float) ld.getLatDeg());
        d.setLon((float) ld.getLonDeg());
        // The dff's raw signal, in tenths, as LDdff stores it: -25.0 becomes -250.
        d.setRnss(Math.round((float) ld.getSignalLLP() * 10.0f));
        // Flag bits: cloud sets 0x1c0 (three bits), real sets 0x2, angle 0x8, time 0x10 and signal
        // 0x20.
        d.setFlags((ld.isCloud() ? 0x1c0 : 0) | (ld.isReal() ? 0x2 : 0) | (ld.usedAngle() ? 0x8 : 0)
                | (ld.usedSignal() ? 0x20 : 0) | (ld.usedTime() ? 0x10 : 0));
        d.setChiSqr(ld.getChiSquare());
        d.setSMA(ld.getSemiMajorEllipseKm());
        d.setSmi(ld.getSemiMinorEllipseKm());
        d.setEllAngle(ld.getEllipseAngleDeg());
        d.setDof((byte) ld.getFreedom());
        d.setMult((byte) ld.getMultiplicity());
        d.setNDfr((byte) ld.getNumSensors());
        d.setSecIndx((byte) 0);
        // Rounds to the nearest 50 ns unit for non-negative values. For example, 130 ns becomes 3.
        d.setPrimitiveRise((short) ((ld.getRisetimeNanos() + 25) / 50));
        // Stores 0.2 units, adding half a unit before truncating so non-negative values round to
        // nearest.
        d.setMaxRateOfRise((short) ((ld.getMaxRateRiseKAUsec() + 0.1) / 0.2));
        // Stores 200 ns units with the same half-unit rounding.
        d.setPrimitivePtz((short) ((ld.getPeakToZeroNanos() + 100) / 200));
        return d;
    }

    @Override
    public void close() {
        LDSourceService.stopInstance();
        buffer.clear();
    }

    /**
     * Drains the buffer by copying and clearing under one lock, so each dff is returned by exactly
     * one call.
     */
    public List<dff> getLatestDffs(DateTime now) throws IOException {
        List<dff> out;
        synchronized (buffer) {
            out = new ArrayList<>(buffer);
            buffer.clear();
        }
        String lmsg = String.format("size of outgoing dff list = %8d dffs%n", out.size());
        logger.info(lmsg);
        return out;
    }

    /**
     * This routine extracts dff's from an incoming array of bytes.
     *
     * @param raw_input big-endian dff records of DFF_SIZE bytes each
     * @param now reference time; dffs older than the configured age are dropped
     * @return List of dff's.
     */
    protected List<dff> parseDffs(byte raw_input[], DateTime now) {
        // Records with a timestamp at or after this cutoff are kept, so a record exactly dffAgeSec
        // old passes.
        DateTime oldest = now.minusSeconds(dffAgeSec);

        // Integer division, so a trailing partial record is not counted here.
        String lmsg = String.format("size of raw input = %8d dffs (%8d bytes)%n",
                raw_input.length / DFF_SIZE, raw_input.length);
        logger.info(lmsg);

        //convert to unsigned bytes   
        int uns[] = new int[raw_input.length];
        // Maps signed bytes to 0..255, so -1 becomes 255, before shifting them into wider values.
        for (int i = 0; i < raw_input.length; i++) {
            if (0 > raw_input[i]) {
                uns[i] = 256 + raw_input[i];
            } else {
                uns[i] = raw_input[i];
            }
        } // end convert byte array to unsigned

        List<dff> out = new ArrayList<>(); // array of dff's

        // load the dff class
        for (int i = 0; i + DFF_SIZE <= raw_input.length; i += DFF_SIZE) {
            dff d = new dff();
            int j = i;
            //d.time
            int tstamp = (uns[j] << 24) + (uns[j + 1] << 16) + (uns[j + 2] << 8) + uns[j + 3];
            d.setTimeStamp(tstamp);
            j += 4;
            //d.ns
            int ns = (uns[j] << 24) + (uns[j + 1] << 16) + (uns[j + 2] << 8) + uns[j + 3];
            d.setNs(ns);
            j += 4;
            //d.lat - no byteswapping!
            int ilat = (uns[j] << 24) + (uns[j + 1] << 16) + (uns[j + 2] << 8) + uns[j + 3];
            // The big-endian bits are reinterpreted as an IEEE 754 float, not converted
            // numerically.
            d.setLat(Float.intBitsToFloat(ilat));
            j += 4;
            //d.lon - no byteswapping!
            int ilon = (uns[j] << 24) + (uns[j + 1] << 16) + (uns[j + 2] << 8) + uns[j + 3];
            d.setLon(Float.intBitsToFloat(ilon));
            j += 4;
            //d.rnss
            int rnss = (uns[j] << 24) + (uns[j + 1] << 16) + (uns[j + 2] << 8) + uns[j + 3];
            d.setRnss(rnss);
            j += 4;
            //d.flags
            int flags = (uns[j] << 24) + (uns[j + 1] << 16) + (uns[j + 2] << 8) + uns[j + 3];
            d.setFlags(flags);
            j += 4;
            //d.chi 
            short chi = (short) (((short) uns[j] << 8) + (short) uns[j + 1]);
            d.setPrimitiveChi(chi);
            j += 2;
            //d.sma
            short maj = (short) (((short) uns[j] << 8) + (short) uns[j + 1]);
            d.setPrimitiveSMA(maj);
            j += 2;
            //d.smi
            short min = (short) (((short) uns[j] << 8) + (short) uns[j + 1]);
            d.setPrimitiveSmi(min);
            j += 2;
            //d.ea
            short ang = (short) (((short) uns[j] << 8) + (short) uns[j + 1]);
            d.setPrimitiveAngle(ang);
            j += 2;
            //d.dof
            d.setDof((byte) uns[j++]);
            //d.mult
            d.setMult((byte) uns[j++]);
            //d.nsta
            d.setNDfr((byte) uns[j++]);
            //d.ngrp
            d.setSecIndx((byte) uns[j++]);

            //d.rise
            short rise = (short) (((short) uns[j] << 8) + (short) uns[j + 1]);
            d.setPrimitiveRise(rise);
            j += 2;
            //d.mror
            short mrr = (short) (((short) uns[j] << 8) + (short) uns[j + 1]);
            d.setMaxRateOfRise(mrr);
            j += 2;
            //d.ptz
            int ptz = (uns[j] << 24) + (uns[j + 1] << 16) + (uns[j + 2] << 8) + uns[j + 3];
            d.setPrimitivePtz(ptz);
            // Seconds are widened to long before multiplying, so the ms value cannot overflow int.
            long thisTime = ((long) tstamp) * 1000L;
            if (thisTime >= oldest.getMillis()) {
                out.add(d);
            } else {
                logger.debug("Ignoring DFF with time of: " + new DateTime(thisTime, DateTimeZone.UTC)
                        + " cut off time is: " + oldest);
            }
        } //end of load dff info

        lmsg = String.format("size of outgoing dff list = %8d dffs%n", out.size());
        logger.info(lmsg);

        return out;
    }

}
