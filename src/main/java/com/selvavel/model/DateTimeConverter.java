package com.selvavel.model;

import org.joda.time.DateTime;
import org.svenson.converter.TypeConverter;

/**
 * Writes a DateTime as its ISO 8601 text and reads that text back, keeping its offset.
 */
public class DateTimeConverter implements TypeConverter {

    @Override
    public Object fromJSON(Object in) {
        return in == null ? null : DateTime.parse(in.toString());
    }

    @Override
    public Object toJSON(Object in) {
        return in == null ? null : in.toString();
    }
}
