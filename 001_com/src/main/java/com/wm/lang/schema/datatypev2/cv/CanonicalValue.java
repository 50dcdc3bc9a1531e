package com.wm.lang.schema.datatypev2.cv;

/**
 * The canonical form of a schema value.
 */
public abstract class CanonicalValue {
}
