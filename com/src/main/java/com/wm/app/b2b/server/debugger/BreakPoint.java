package com.wm.app.b2b.server.debugger;

import java.util.Objects;

/**
 * A place where a flow stops: a step id, and whether it is a map step.
 */
public class BreakPoint {

    private final String id;
    private final boolean map;

    public BreakPoint(String id, boolean map) {
        this.id = id;
        this.map = map;
    }

    public String getId() {
        return id;
    }

    public boolean isMap() {
        return map;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both the id and the map flag match; a null id equals only a null id.
        return other instanceof BreakPoint && map == ((BreakPoint) other).map && Objects.equals(id, ((BreakPoint) other).id);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so instances work as hash keys.
        return Objects.hash(id, map);
    }
}
