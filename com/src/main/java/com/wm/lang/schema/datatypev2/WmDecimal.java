package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.util.QName;

/**
 * A simple type derived from xs:decimal.
 */
public class WmDecimal extends Datatype {

    public WmDecimal(QName qname, IData idata) {
        // Passes the name and the IData straight to Datatype.
        super(qname, idata);
    }
}
