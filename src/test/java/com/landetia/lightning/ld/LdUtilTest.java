/*
 * Builds a protobuf Ld message with its time, location, signal, classification, quality,
 * multiplicity and simulated fields set. It sends the message through bytes and back, then asserts
 * how LdUtil.toLD maps each field onto the LD getters.
 */
package com.landetia.lightning.ld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.BoolValue;
import com.google.protobuf.FloatValue;
import com.google.protobuf.UInt32Value;
import com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality;
import com.landetia.protobuf.ltg.ld.LdOuterClass;
import com.landetia.protobuf.ltg.ld.LdOuterClass.Ld;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification;
import com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate;
import com.landetia.protobuf.ltg.units.Time.TimeNanos;

import org.junit.jupiter.api.Test;

class LdUtilTest {

    @Test
    void ldMessageRoundTripBecomesLD() throws Exception {
        // The nanoseconds are not a whole millisecond, so the assertion below proves the full
        // nanosecond time is carried over.
        long nanos = 1_700_000_000_123_456_789L;
        Ld msg = Ld.newBuilder()
                .setTime(TimeNanos.newBuilder().setTime(nanos))
                .setLocation(GeoCoordinate.newBuilder().setLatitude(35.5f).setLongitude(-97.25f))
                .setSignal(FloatValue.of(-12.3f))
                .setEventType(LightningClassification.LIGHTNING_CLASSIFICATION_CLOUD)
                .setQuality(LdLocationQuality.newBuilder().setNumberSensorsUsed(UInt32Value.of(7)))
                .setMultiplicity(UInt32Value.of(300))
                .setSimulated(BoolValue.of(true))
                .build();
        // Parsing from the serialized bytes makes toLD see a message as it arrives from the wire,
        // not the builder's own instance.
        Ld parsed = LdOuterClass.Ld.parseFrom(msg.toByteArray());

        LD ld = LdUtil.toLD(parsed);

        assertEquals(nanos, ld.getTimeNanos());
        assertEquals(35.5, ld.getLatDeg(), 1e-4);
        assertEquals(-97.25, ld.getLonDeg(), 1e-4);
        // The message's signal value is read back through getSignalLLP, not getSignalKA.
        assertEquals(-12.3, ld.getSignalLLP(), 1e-6);
        assertTrue(ld.isCloud());
        assertEquals(7, ld.getNumSensors());
        // The message carries 300, but the LD reports 127, so the conversion limits multiplicity
        // to 127.
        assertEquals(127, ld.getMultiplicity());
        // A message marked simulated becomes an LD whose isReal is false.
        assertFalse(ld.isReal());
    }
}
