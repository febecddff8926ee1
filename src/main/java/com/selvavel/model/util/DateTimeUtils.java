/*
 * Static helper that returns the current time with its zone set to UTC.
 */
package com.selvavel.model.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    public static DateTime nowUTC() {
        return DateTime.now(DateTimeZone.UTC);
    }
}
