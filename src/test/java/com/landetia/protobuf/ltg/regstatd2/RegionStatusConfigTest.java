/*
 * Round-trips a RegionStatusConfig through its protobuf bytes. Its fields are wrapper messages, so
 * an unset field can be told apart from a zero value with has.... Truncated input must fail to
 * parse.
 */
package com.landetia.protobuf.ltg.regstatd2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.StringValue;
import com.landetia.protobuf.ltg.regstatd2.RegionStatusConfigOuterClass.RegionStatusConfig;

import org.junit.jupiter.api.Test;

class RegionStatusConfigTest {

    @Test
    void builtWrittenAndParsed() throws Exception {
        RegionStatusConfig c = RegionStatusConfig.newBuilder()
                .setMinStrokesPerRegion(Int32Value.of(25))
                .setIntegrationTimeMinutes(Int32Value.of(15))
                .setDofConfidenceMul(FloatValue.of(1.5f))
                .setReportPath(StringValue.of("/var/regstat"))
                .build();
        // Message equality compares field values, so the parsed copy must equal the built one.
        RegionStatusConfig p = RegionStatusConfig.parseFrom(c.toByteArray());
        assertEquals(c, p);
        assertEquals(25, p.getMinStrokesPerRegion().getValue());
        assertEquals(1.5f, p.getDofConfidenceMul().getValue());
        assertEquals("/var/regstat", p.getReportPath().getValue());
        // UpdateIntervalMinutes was never set, so the wrapper is absent rather than holding 0.
        assertFalse(p.hasUpdateIntervalMinutes());
        // The full name uses the proto package regstatd2, not the Java package.
        assertEquals("regstatd2.RegionStatusConfig", RegionStatusConfig.getDescriptor().getFullName());
        // A field 1 length prefix running past the end of the bytes.
        assertThrows(InvalidProtocolBufferException.class, () -> RegionStatusConfig.parseFrom(new byte[] {10, 5, 8}));
    }
}
