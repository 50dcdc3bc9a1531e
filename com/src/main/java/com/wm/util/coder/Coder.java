package com.wm.util.coder;

import com.wm.util.Values;

import java.io.File;
import java.io.IOException;

/**
 * Reads records from an encoded form.
 */
public abstract class Coder {

    /**
     * Implementations return the records read and may report a read failure as IOException.
     */
    public abstract Values readFromFile(File file) throws IOException;
}
