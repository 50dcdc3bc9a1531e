/*
 * Immutable holder of a processor's name, set once by the constructor.
 */
package com.zallador.is.dynamicvariables;

/**
 * Names a processor.
 */
public class ProcessorInfo {

    private final String name;

    public ProcessorInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
