package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

/**
 * A calendar value type: checks a lexical value against its pattern and splits it into fields.
 */
public abstract class CalendarValue implements Datatype2Keys {

    public CalendarValue() {
    }

    public abstract int getType();

    abstract PlugableRegex getPattern();

    abstract Values toFieldValues(String lexical) throws NSException;

    /**
     * @return the fields of the value, keyed by the DATE_* names
     * @throws NSException when the value does not match the type's pattern
     */
    public Values getFieldValues(String lexical) throws NSException {
        // The match comes first, so toFieldValues sees only values the pattern accepts. JavaRegex
        // and PerlRegex reject null, so a null value throws here.
        if (!getPattern().match(lexical)) {
            throw new NSException("Invalid value for type " + getType() + ": " + lexical);
        }
        return toFieldValues(lexical);
    }
}
