package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * What is known of a value's schema type.
 */
public class TypeInformation {

    private final QName schemaType;

    public TypeInformation(QName schemaType) {
        // Null is kept as given, and getSchemaType then returns null.
        this.schemaType = schemaType;
    }

    public QName getSchemaType() {
        return schemaType;
    }
}
