package com.wm.lang.ns;

/**
 * The name of a service, "interface:node".
 */
public class NSName {

    private final String interfaceName;
    private final String nodeName;
    private final String text;

    private NSName(String interfaceName, String nodeName, String text) {
        this.interfaceName = interfaceName;
        this.nodeName = nodeName;
        this.text = text;
    }

    /**
     * @param name split at its first ':'; without one it is a node name only
     */
    public static NSName create(String name) {
        int colon = name.indexOf(':');
        // Only the first colon splits, e.g. "a:b:c" gives interface "a" and node "b:c". Without a
        // colon the interface name is "", not null.
        return colon < 0 ? new NSName("", name, name) : new NSName(name.substring(0, colon), name.substring(colon + 1), name);
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getNodeName() {
        return nodeName;
    }

    /**
     * @return the name as given
     */
    @Override
    public String toString() {
        // Namespace uses this text as its key, so two names match only when their full texts are
        // equal.
        return text;
    }
}
