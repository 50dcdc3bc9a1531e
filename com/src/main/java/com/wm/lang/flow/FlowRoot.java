package com.wm.lang.flow;

/**
 * The top step of the flow of a service.
 */
public class FlowRoot extends FlowElement {

    private final String nsName;

    /**
     * A null name makes MapSet skip the package lookup for global variables.
     */
    public FlowRoot(String nsName) {
        this.nsName = nsName;
    }

    /**
     * @return the name of the service
     */
    public String getNSName() {
        return nsName;
    }
}
