package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.lang.schema.ContentType;
import com.wm.util.QName;

/**
 * A simple type of the older schema model, named by its qualified name.
 */
public class Datatype extends ContentType {

    private final QName qname;

    public Datatype(QName qname, IData idata) {
        // The name is the qualified name's local part, and the type is fixed at 1, so
        // CustomizedString treats these as simple types. A null qname throws NullPointerException.
        super(qname.getNCName(), 1, idata);
        this.qname = qname;
    }

    public QName getQName() {
        return qname;
    }
}
