package com.landetia.dropwizard.spring;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.dropwizard.dto.ErrorMessageDto;
import com.landetia.dropwizard.error.RequestInvalidException;
import com.landetia.dropwizard.util.DateTimeUtils;

import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class AbstractRestResourceTest {

    static final long T = new DateTime(2020, 6, 1, 12, 0, DateTimeZone.UTC).getMillis();

    @Test
    void wmsTimesParse() {
        assertEquals(T + 30_250, AbstractRestResource.parseEndTimeFromWmsTime("2020-06-01T12:00:30.25059Z").getTime());
        assertEquals(T, AbstractRestResource.parseEndTimeFromWmsTime("2020-06-01T11:00Z/20200601T1200").getTime());
        assertEquals(T, AbstractRestResource.parseEndTimeFromWmsTime("PT1H/2020-06-01 12:00").getTime());
        long now = System.currentTimeMillis();
        assertTrue(AbstractRestResource.parseEndTimeFromWmsTime(" latest ").getTime() >= now);

        assertArrayEquals(new long[] {T - 60_000, T}, AbstractRestResource.parseTimeSpanFromWmsTime("2020-06-01T12:00Z", 60_000));
        assertArrayEquals(new long[] {T - 3_600_000, T}, AbstractRestResource.parseTimeSpanFromWmsTime("2020-06-01T11:00Z/2020-06-01T12:00Z", 1));
        assertArrayEquals(new long[] {T - 90_000_000, T}, AbstractRestResource.parseTimeSpanFromWmsTime("P1DT1H/2020-06-01T12:00:00Z", 1));
        assertEquals("2020-06-01T12:00:00Z", DateTimeUtils.formatTimeIso(T + 999));
        assertNull(DateTimeUtils.parseDateTimeFromIso("1999-06-01T12:00Z"));
    }

    @Test
    void malformedTimesAndZonesAnswer400() {
        RequestInvalidException e = assertThrows(RequestInvalidException.class,
                () -> AbstractRestResource.parseEndTimeFromWmsTime("June 1st"));
        Response r = e.getResponse();
        assertEquals(400, r.getStatus());
        assertEquals("Unsupported/unparseable time parameter: June 1st", ((ErrorMessageDto) r.getEntity()).getMessage());
        assertThrows(RequestInvalidException.class, () -> AbstractRestResource.parseTimeSpanFromWmsTime("2020/06/01", 1));

        assertNull(AbstractRestResource.checkTimeZone(" UTC "));
        assertEquals("America/Chicago", AbstractRestResource.checkTimeZone("America/Chicago"));
        assertThrows(RequestInvalidException.class, () -> AbstractRestResource.checkTimeZone("Mars/Olympus"));

        Response bad = new AbstractRestResource() { }.handleIllegalArgumentException(new IllegalArgumentException("bad box"), null);
        ErrorMessageDto dto = (ErrorMessageDto) bad.getEntity();
        assertEquals(400, dto.getCode());
        assertEquals("bad box (bad box)", dto.getMessage());
    }
}
