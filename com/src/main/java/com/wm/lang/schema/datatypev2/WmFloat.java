package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.util.QName;

/**
 * A simple type derived from xs:float.
 */
public class WmFloat extends Datatype {

    public WmFloat(QName qname, IData idata) {
        // Passes the name and the IData straight to Datatype.
        super(qname, idata);
    }
}
