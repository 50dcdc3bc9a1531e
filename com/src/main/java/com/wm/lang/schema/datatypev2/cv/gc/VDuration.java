/*
 * Splits a duration's lexical text into fields. Digits and dots accumulate until a designator
 * letter names the field, and after T an M means minutes, not months.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.util.Values;

/**
 * A duration, -?PnYnMnDTnHnMnS: each designator's number becomes a field, signed like the value.
 */
public abstract class VDuration extends CalendarValue {

    @Override
    public int getType() {
        return TYPE_DURATION;
    }

    @Override
    Values toFieldValues(String lexical) {
        Values fields = new Values();
        // A leading minus applies to every field, so "-P1Y2M" gives year "-1" and month "-2".
        String sign = lexical.startsWith("-") ? "-" : "";
        boolean time = false;
        int start = -1;
        for (int i = 0; i < lexical.length(); i++) {
            char c = lexical.charAt(i);
            if ((c >= '0' && c <= '9') || c == '.') {
                if (start < 0) {
                    start = i;
                }
                continue;
            }
            // For example, in "P2MT5M" the first M gives month "2" and the M after T gives minute
            // "5".
            if (c == 'T') {
                time = true;
            }
            String key = null;
            switch (c) {
                case 'Y': key = DATE_YEAR; break;
                case 'M': key = time ? DATE_MINUTE : DATE_MONTH; break;
                case 'D': key = DATE_DAY; break;
                case 'H': key = DATE_HOUR; break;
                case 'S': key = DATE_SECOND; break;
                default: break;
            }
            // A letter with no digits before it, such as P or T, stores nothing.
            if (key != null && start >= 0) {
                fields.put(key, sign + lexical.substring(start, i));
            }
            // Any non-digit character ends the current number, so digits never carry across a
            // designator.
            start = -1;
        }
        return fields;
    }
}
