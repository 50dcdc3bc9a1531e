package com.wm.lang.schema.datatypev2;

import com.wm.lang.schema.ContentType;
import com.wm.util.Values;

/**
 * A reference to a simple type defined elsewhere.
 */
public class DatatypeRef extends ContentType {

    private final ContentType target;

    public DatatypeRef(String name, ContentType target) {
        // The reference's own facet document is empty; CustomizedString.getContentType reads the
        // target's facets instead. A null target is allowed.
        super(name, 1, new Values());
        this.target = target;
    }

    /**
     * @return the referenced type, or null when it is not resolved
     */
    public ContentType getTargetType() {
        return target;
    }
}
