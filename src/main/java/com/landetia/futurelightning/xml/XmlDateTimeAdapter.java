/*
 * JAXB adapter that maps ISO 8601 strings to Joda DateTime and back by delegating both directions
 * to XmlDateTimeBinder, so XML binding and direct calls share one conversion.
 */
package com.landetia.futurelightning.xml;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.DateTime;

/**
 *
 * Adaptor for converting DateTime Objects from ISO 8601 and back
 */
public class XmlDateTimeAdapter extends XmlAdapter<String, DateTime> {

    @Override
    public DateTime unmarshal(final String newValue) {
        return XmlDateTimeBinder.parseDateTime(newValue);
    }

    @Override
    public String marshal(final DateTime newValue) {
        return XmlDateTimeBinder.printDateTime(newValue);
    }
}
