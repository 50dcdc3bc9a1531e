package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * The element type and sizes of a SOAP array (-1: size not given).
 */
public class ArrayType {

    private final QName schemaType;
    private final int[] dimensions;

    public ArrayType(QName schemaType, int[] dimensions) {
        this.schemaType = schemaType;
        // The array is kept as given, not copied, so later changes by the caller show through
        // getDimensions.
        this.dimensions = dimensions;
    }

    public QName getSchemaType() {
        return schemaType;
    }

    public int[] getDimensions() {
        return dimensions;
    }
}
