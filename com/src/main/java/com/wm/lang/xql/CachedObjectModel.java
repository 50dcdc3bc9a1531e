package com.wm.lang.xql;

import com.wm.lang.xml.WMDocumentException;

/**
 * How a cached query reads the text of the nodes it visits.
 */
interface CachedObjectModel {

    /**
     * The targetType of the method decides which of the two reads is used.
     */
    String getNodeRawText(Object target) throws WMDocumentException;

    String getAttributeRawText(Object target) throws WMDocumentException;
}
