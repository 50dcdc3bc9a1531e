package com.wm.lang.xql;

import com.wm.lang.xml.WMDocumentException;

/**
 * How a query reads the text of the nodes it visits.
 */
interface ObjectModel {

    /**
     * targetType decides whether the node or the attribute read is used.
     */
    String getNodeRawText(Object target) throws WMDocumentException;

    String getAttributeRawText(Object target) throws WMDocumentException;
}
