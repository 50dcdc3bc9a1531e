package com.wm.lang.ns;

/**
 * The name of a service, "interface:node".
 */
public class NSName {

    private final String interfaceName;
    private final String nodeName;

    private NSName(String interfaceName, String nodeName) {
        this.interfaceName = interfaceName;
        this.nodeName = nodeName;
    }

    /**
     * @param name split at its first ':'; without one it is a node name only
     */
    public static NSName create(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? new NSName("", name) : new NSName(name.substring(0, colon), name.substring(colon + 1));
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getNodeName() {
        return nodeName;
    }

    @Override
    public String toString() {
        return interfaceName.isEmpty() ? nodeName : interfaceName + ":" + nodeName;
    }
}
