package com.wm.util;

import java.util.Vector;

/**
 * An ordered list of objects.
 */
public class List extends Vector<Object> {
}
