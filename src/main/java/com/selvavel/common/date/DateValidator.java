package com.selvavel.common.date;

import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public final class DateValidator {

    private static final Pattern ZONE = Pattern.compile("(Z|[+-]\\d{2}(:?\\d{2})?)$");

    private DateValidator() {
    }

    /**
     * Parses an ISO 8601 date, or date and time. A time must carry its offset or "Z", so that it
     * is never read in some default zone. Throws IllegalArgumentException for any other text.
     */
    public static DateTime parseDate(String date) {
        if (date.contains("T") && !ZONE.matcher(date).find()) {
            throw new IllegalArgumentException("A time needs a time zone: " + date);
        }
        return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(date);
    }
}
