/*
 * Collects ints in insertion order; callers size an int array with size() before copyInto, which
 * throws if the array is shorter.
 */
package com.wm.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A growing list of ints.
 */
public class IntegerList {

    private final List<Integer> values = new ArrayList<>();

    public void addInteger(int value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    public void copyInto(int[] target) {
        for (int i = 0; i < values.size(); i++) {
            target[i] = values.get(i);
        }
    }
}
