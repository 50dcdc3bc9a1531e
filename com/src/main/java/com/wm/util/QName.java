package com.wm.util;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.util.Objects;

/**
 * A qualified XML name: namespace and local name.
 */
public class QName {

    private final String namespace;
    private final String ncName;

    private QName(String namespace, String ncName) {
        this.namespace = namespace;
        this.ncName = ncName;
    }

    public static QName create(String namespace, String localName) {
        return new QName(namespace, localName);
    }

    /**
     * Resolves the prefix of "prefix:local" (or the default namespace, for "local") in the
     * element's scope.
     *
     * @throws WMDocumentException for a null element or an unbound prefix
     */
    public static QName computeQName(String qname, ElementNode node) throws WMDocumentException {
        if (node == null || node.getElement() == null) {
            throw new WMDocumentException("No element to resolve " + qname + " in");
        }
        int colon = qname.indexOf(':');
        // Without a colon the prefix is null, which looks up the default namespace in scope. An
        // unprefixed name with no default namespace gets a null namespace rather than an error.
        String prefix = colon < 0 ? null : qname.substring(0, colon);
        String namespace = node.getElement().lookupNamespaceURI(prefix);
        if (prefix != null && namespace == null) {
            throw new WMDocumentException("Prefix " + prefix + " of " + qname + " is not bound");
        }
        // With no colon, colon is -1 and substring(0) keeps the whole name. "xs:string" gives
        // prefix "xs" and local name "string".
        return create(namespace, qname.substring(colon + 1));
    }

    /**
     * Resolves the name in the scope of the attribute's element.
     */
    public static QName computeQName(String qname, WmAttribute attribute) throws WMDocumentException {
        // A null attribute passes a null owner element on to the other overload.
        return computeQName(qname, new ElementNode(attribute == null ? null : attribute.getAttr().getOwnerElement()));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getNCName() {
        return ncName;
    }

    @Override
    public boolean equals(Object other) {
        // Both parts are compared null-safely, and hashCode uses the same two fields, so equal
        // names hash alike.
        return other instanceof QName && Objects.equals(namespace, ((QName) other).namespace) && Objects.equals(ncName, ((QName) other).ncName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, ncName);
    }
}
