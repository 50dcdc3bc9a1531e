package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.PlugableRegex;

/**
 * 
 * This class defines the validation used for durations with years and months.
 */
public class VDurationYearMonth extends VDuration {
    // P1Y2M
    static final String[]	strPatterns	= { "(-)?" + "P" + "([0-9]*Y)?" + "([0-9]*M)?" };
    /**
     * Built once when the class loads, so the engine choice is fixed by the usejavaregex setting
     * at that moment.
     */
    static final PlugableRegex _pattern = PlugableRegex.create(Datatype2Keys.PERL_REGEX, strPatterns);


    /**
     * Every instance shares one static matcher.
     */
    @Override
    PlugableRegex getPattern() {
    		return _pattern;
    }
}
