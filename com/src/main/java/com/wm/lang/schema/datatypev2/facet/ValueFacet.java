/*
 * Keeps one facet value as text. It is read from an input document's "value" key and written back
 * as a one-entry Values. getIData and getValues build the same new document on each call.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.util.Values;

/**
 * A facet with one value, read from and written to the key "value".
 */
abstract class ValueFacet extends Facet {

    private String value;

    /**
     * @return the value, or null when none was set
     */
    public CanonicalValue getValue() {
        // A new CanonicalValue wraps the stored text on each call.
        return value == null ? null : new CanonicalValue(value);
    }

    @Override
    public void setIData(IData inDoc) {
        IDataCursor cursor = inDoc.getCursor();
        // Each call replaces any earlier value with what the document holds under "value".
        value = IDataUtil.getString(cursor, "value");
        // The cursor is released as soon as the one key is read.
        cursor.destroy();
    }

    @Override
    public IData getIData() {
        return getValues();
    }

    @Override
    public Values getValues() {
        // The "value" key is present even when no value is set; it then holds null.
        return new Values(new Object[][] { { "value", value } });
    }

    @Override
    public void setValues(Values validators) {
    }

    @Override
    public void setFacetValue(String value, int count) {
    }

    @Override
    public boolean validate(String value, CanonicalValue cv) {
        return true;
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public void setFixed(boolean fixed) {
    }
}
