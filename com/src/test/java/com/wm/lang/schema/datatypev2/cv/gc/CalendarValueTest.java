/*
 * Checks how calendar value types split a lexical value into named date fields with
 * getFieldValues, and the type code each reports. Malformed or out-of-range values throw
 * NSException, and parts missing from the value give no field in the result.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.lang.ns.NSException;

import org.junit.jupiter.api.Test;

class CalendarValueTest {

    /**
     * The input doubles as the assertion message, so a failing case is named.
     */
    static void assertFields(String expected, CalendarValue type, String value) throws NSException {
        assertEquals(expected, type.getFieldValues(value).toString(), value);
    }

    @Test
    void splitsTimes() throws Exception {
        VTime time = new VTime();
        assertEquals(7, time.getType());
        // Fractional seconds stay as text and the offset becomes dateTimeZone.
        assertFields("{dateHour=10, dateMinute=30, dateSecond=15.5, dateTimeZone=+05:00}", time, "10:30:15.5+05:00");
        // Z sets dateIsUTC instead of a time zone, and second 60 is accepted.
        assertFields("{dateHour=23, dateMinute=59, dateIsUTC=true, dateSecond=60}", time, "23:59:60Z");
        assertFields("{dateHour=10, dateMinute=30, dateSecond=15}", time, "10:30:15");
        assertFields("{dateHour=24, dateMinute=00, dateSecond=00, dateTimeZone=+12:00}", time, "24:00:00+12:00");
        // Hour 25, a missing seconds part and null are each rejected.
        for (String bad : new String[] { "25:00:00", "10:30", null }) {
            assertThrows(NSException.class, () -> time.getFieldValues(bad));
        }
    }

    @Test
    void splitsMonths() throws Exception {
        VgMonth month = new VgMonth();
        assertEquals(13, month.getType());
        assertFields("{dateMonth=05, dateTimeZone=+02:00}", month, "--05+02:00");
        // The form with -- before the offset yields the same fields.
        assertFields("{dateMonth=05, dateTimeZone=+02:00}", month, "--05--+02:00");
        assertFields("{dateMonth=12, dateIsUTC=true}", month, "--12Z");
        assertFields("{dateMonth=05}", month, "--05");
        assertThrows(NSException.class, () -> month.getFieldValues("--13"));
    }

    @Test
    void splitsDurations() throws Exception {
        VDurationYearMonth yearMonth = new VDurationYearMonth();
        assertEquals(5, yearMonth.getType());
        assertFields("{dateyear=1, dateMonth=2}", yearMonth, "P1Y2M");
        // A leading minus negates every field.
        assertFields("{dateyear=-1, dateMonth=-2}", yearMonth, "-P1Y2M");
        // Days are refused in a year-month duration, and years in a day-time one.
        assertThrows(NSException.class, () -> yearMonth.getFieldValues("P1Y2M3D"));
        VDurationDayTime dayTime = new VDurationDayTime();
        assertFields("{dateDay=3, dateHour=10, dateMinute=30, dateSecond=12.3}", dayTime, "P3DT10H30M12.3S");
        // The omitted hours part gives no dateHour field.
        assertFields("{dateDay=-1, dateMinute=-2}", dayTime, "-P1DT2M");
        assertThrows(NSException.class, () -> dayTime.getFieldValues("P1Y"));
    }
}
