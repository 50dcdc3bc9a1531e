package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

/**
 * 
 * This class defines the validation used for gmonth.
 */
public class VgMonth extends CalendarValue {

    @Override
	public int getType() {
        return Datatype2Keys.TYPE_GMONTH;
    }
    

    /**
     * The month is always the two characters at 2–3 because the value starts with "--"; for
     * example "--05+02:00" gives month "05" and zone "+02:00".
     */
    @Override
	Values toFieldValues(String lVal) throws NSException {
        if (lVal == null)
            return null;

        Values fields = new Values();
        int utcZ = lVal.indexOf( 'Z' );
        int colon = lVal.indexOf( ':' );
        String month = lVal.substring( 2,4 );
        fields.put( DATE_MONTH, month );

        if (utcZ != -1)   // found 'Z'
            fields.put( DATE_IS_UTC, "true" );
        else if (colon != -1) { // timezone offset discovered
            // The zone is the last six characters, with or without the optional "--" before it.
            String timezone = lVal.substring( lVal.length() - 6 );
            fields.put( DATE_TIME_ZONE, timezone );
        }

        return fields;
    }


    /**
     * The optional "(--)?" accepts the older "--MM--" form as well as "--MM".
     */
    static final String[] strPatterns = { "--(0[1-9]|1[0-2])(--)?(Z|(\\+|-)((0[0-9]|1[0-3]):[0-5][0-9]|14:00))?" };
    static final PlugableRegex _pattern	= PlugableRegex.create( Datatype2Keys.PERL_REGEX, strPatterns );
    
    @Override
    PlugableRegex getPattern() { return _pattern; }
}
