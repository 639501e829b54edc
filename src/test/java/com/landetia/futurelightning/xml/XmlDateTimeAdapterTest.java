/*
 * Checks that XmlDateTimeAdapter turns ISO text with any offset into a UTC DateTime and writes any
 * DateTime back as UTC text ending in Z. It must also pass null through and reject text that is
 * not ISO.
 */
package com.landetia.futurelightning.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class XmlDateTimeAdapterTest {

    @Test
    void isoTextToUtcAndBack() {
        XmlDateTimeAdapter a = new XmlDateTimeAdapter();
        DateTime t = a.unmarshal("2020-06-01T14:00:00+02:00");
        assertEquals(new DateTime(2020, 6, 1, 12, 0, DateTimeZone.UTC), t);
        assertEquals(DateTimeZone.UTC, t.getZone());
        // A DateTime in another zone is moved to UTC before formatting, keeping the instant.
        assertEquals("2020-06-01T12:00:00Z", a.marshal(t.withZone(DateTimeZone.forOffsetHours(-5))));
        assertNull(a.unmarshal(null));
        assertThrows(IllegalArgumentException.class, () -> a.unmarshal("1 June 2020"));
    }
}
