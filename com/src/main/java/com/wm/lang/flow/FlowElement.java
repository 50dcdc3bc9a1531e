package com.wm.lang.flow;

/**
 * A step of a flow, inside its parent step.
 */
public class FlowElement {

    private final FlowElement parent;

    public FlowElement() {
        this(null);
    }

    public FlowElement(FlowElement parent) {
        this.parent = parent;
    }

    /**
     * @return the topmost ancestor, or this element when it has no parent
     */
    public FlowElement getFlowRoot() {
        FlowElement root = this;
        // Parents are fixed at construction, so the chain cannot loop and the walk always ends.
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }
}
