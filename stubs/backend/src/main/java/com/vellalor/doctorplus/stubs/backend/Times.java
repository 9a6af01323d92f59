// Part of the stand-in for the clinic's backend server: time formatting in the clinic's zone.
package com.vellalor.doctorplus.stubs.backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

final class Times {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private Times() {
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** "yyyy-MM-dd HH:mm:ss", or "" for 0. */
    static String dateTime(long millis) {
        return millis == 0 ? "" : DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }

    static String date(long millis) {
        return millis == 0 ? "" : DATE.format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }

    static LocalDate localDate(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }
}
