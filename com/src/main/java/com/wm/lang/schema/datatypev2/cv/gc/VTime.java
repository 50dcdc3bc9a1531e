/*
 * Splits and validates xs:time lexical values. The static pattern list is compiled once, through
 * the PERL_REGEX flavour, when the class loads and is handed out by getPattern. toFieldValues
 * breaks a time string into hour, minute, second and timezone entries under the Datatype2Keys
 * field names.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

/**
 * 
 * This class defines methods that perform validation on time values.
 */
public class VTime extends CalendarValue {

    @Override
	public int getType() {
        return Datatype2Keys.TYPE_TIME;
    }

    /**
     * Splitting is purely positional and assumes the text already fits one of strPatterns. A null
     * input returns null.
     */
    @Override
	Values toFieldValues(String lVal) {
        if (lVal == null)
            return null;

        Values fields = new Values();
        // The third colon exists only inside a "+hh:mm" or "-hh:mm" offset. For example,
        // "12:30:45.5+05:00" gives colon1=2, colon2=5 and colon3=13.
        int utcZ = lVal.indexOf( 'Z' );
        int colon1 = lVal.indexOf( ':' );
        int colon2 = lVal.indexOf( ':', colon1 + 1 );
        int colon3 = lVal.indexOf( ':', colon2 + 1 );

        fields.put( DATE_HOUR, lVal.substring(0, colon1) );
        fields.put( DATE_MINUTE, lVal.substring(colon1+1, colon2) );
        // 'Z' is tested before the offset. For "12:30:45Z", utcZ is 8, so the second is
        // substring(6,8), which is "45".
        if (utcZ != -1) {   // found 'Z'
            fields.put( DATE_IS_UTC, "true" );
            fields.put( DATE_SECOND, lVal.substring(colon2+1, utcZ) );
        }
        else if (colon3 != -1) {      // found colon before timezone field
            // The offset sign sits three characters before the third colon. In the example above,
            // the second is substring(6,10), which is "45.5", and the zone is substring(10,16),
            // which is "+05:00".
            fields.put( DATE_SECOND, lVal.substring(colon2+1, colon3-3) );
            fields.put( DATE_TIME_ZONE, lVal.substring(colon3-3, colon3+3) );
        }
        else    // no timezone stuff we are done
            fields.put( DATE_SECOND, lVal.substring(colon2+1) );

        return fields;
    }
    

    /**
     * Hours 00 to 23 allow an optional fractional second or second 60, and 24:00:00 has its own
     * alternatives. Offsets are limited to 00:00 to 13:59, plus exactly 14:00 as a separate
     * alternative.
     */
    static final String[]	strPatterns	= {
            "(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))(Z)?",
            "(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))((\\+|-)((0[0-9])|(1[0-3])):([0-5][0-9]))",
            "(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))((\\+|-)14:00)?",
            "(24:00:00)(Z)?",
            "(24:00:00)((\\+|-)(((0[0-9])|(1[0-3])):([0-5][0-9])|14:00))",
            "(24:00:00)((\\+|-)12:00)?"
    };
    static final PlugableRegex _pattern	= PlugableRegex.create( Datatype2Keys.PERL_REGEX, strPatterns );
    
    @Override
    PlugableRegex getPattern() { return _pattern; }
}
