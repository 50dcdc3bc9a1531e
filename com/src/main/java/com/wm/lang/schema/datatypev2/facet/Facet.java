/*
 * Sets out what each facet supplies: its value from text or a document, a check of a value with
 * its canonical form, a fixed flag, and its settings as Values or IData.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.util.Values;

/**
 * A constraining facet of a schema datatype.
 */
public abstract class Facet {

    public Facet() {
    }

    public abstract void setFacetValue(String value, int count);

    public abstract boolean validate(String value, CanonicalValue cv);

    public abstract boolean isFixed();

    public abstract void setFixed(boolean fixed);

    public abstract void setValues(Values validators);

    public abstract Values getValues();

    public abstract void setIData(IData inDoc);

    public abstract IData getIData();
}
