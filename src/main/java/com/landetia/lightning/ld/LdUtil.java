/*
 * Converts a protobuf Ld message into an LDFull. It reads the location, calculation flags,
 * quality, error ellipse and waveform sub-messages and passes their values positionally to the
 * LDFull constructor. Units change along the way: the ellipse axes, rise time and peak-to-zero are
 * divided by 1000, the signal becomes a rounded integer in tenths, and the multiplicity, sensor
 * and freedom counts are capped at 127 to fit a byte.
 */
package com.landetia.lightning.ld;

import com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass;
import com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass;
import com.landetia.protobuf.ltg.ld.LdOuterClass;
import com.landetia.protobuf.ltg.ld.LdWaveformOuterClass;
import com.landetia.protobuf.ltg.math.ErrorEllipseOuterClass;
import com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass;

public final class LdUtil {

    private LdUtil() {
    }

    public static LD toLD(LdOuterClass.Ld msg) {

        GeoCoordinateOuterClass.GeoCoordinate location = msg.getLocation();
        LdLocationCalcInfoOuterClass.LdLocationCalcInfo calcInfo = msg.getCalcInfo();
        LdLocationQualityOuterClass.LdLocationQuality quality = msg.getQuality();
        ErrorEllipseOuterClass.ErrorEllipse errEllipse = quality.getErrEllipse();
        LdWaveformOuterClass.LdWaveform waveform = msg.getWaveform();

        long nanoTime = msg.getTime().getTime();
        float lat = location.getLatitude();
        float lon = location.getLongitude();
        // For example, a signal of -12.34 gives round(-123.4) = -123.
        int llpSignalX10 = Math.round(10.0f * msg.getSignal().getValue());
        // The upper cap stops the byte cast from wrapping to a negative count; negative inputs
        // pass through unchanged.
        byte multiplicity = (byte) Math.min(127, msg.getMultiplicity().getValue());
        byte nSensors = (byte) Math.min(127, quality.getNumberSensorsUsed().getValue());
        byte freedom = (byte) Math.min(127, quality.getDof().getValue());
        // Only event type number 4 sets isCloud; every other number is treated as not cloud.
        boolean isCloud = msg.getEventType().getNumber() == 4;
        boolean usedAngle = calcInfo.getAngleUsed().getValue();
        boolean usedSignal = calcInfo.getSignalUsed().getValue();
        boolean usedTime = calcInfo.getTimeUsed().getValue();

        float ellAzimuth = errEllipse.getAngle();
        // Both axes are scaled down by 1000, so 2500 becomes 2.5.
        float ellSmaj = errEllipse.getSemiMajorAxis() / 1000.0f;
        float ellSmin = errEllipse.getSemiMinorAxis() / 1000.0f;
        float chiSquare = quality.getChiSquare().getValue();
        // The waveform deltas are divided by 1000 the same way.
        float risetime = waveform.getRiseTime().getDelta() / 1000.0f;
        float peakToZero = waveform.getPeakToZero().getDelta() / 1000.0f;
        float maxRateOfRise = waveform.getMaxRateRise().getValue();
        // The simulated flag is inverted, so a message with it unset is real.
        boolean isReal = !msg.getSimulated().getValue();

        // The arguments are positional and must follow LDFull's constructor order; one boolean is
        // always passed as false.
        return new LDFull(nanoTime, lat, lon, llpSignalX10, multiplicity,
                nSensors, freedom, isCloud, usedAngle, usedSignal, usedTime, ellAzimuth,
                ellSmaj, ellSmin, chiSquare, risetime, peakToZero, maxRateOfRise, false, isReal);
    }
}
