package com.wm.util;

import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Records kept in a file in the Values XML form; each change rewrites the file.
 */
public class ValuesRegistry extends Values {

    private final File file;

    /**
     * @param file read when it exists; a missing file gives an empty registry
     */
    public ValuesRegistry(File file) {
        this.file = file;
        // A file that cannot be read makes the constructor throw UncheckedIOException.
        readFromFile();
    }

    public void putWithWrite(String key, Values record) {
        put(key, record);
        // The in-memory change stays even if writing the file throws.
        write();
    }

    public void removeWithWrite(String key) {
        remove(key);
        write();
    }

    /**
     * Replaces the entries with the file's.
     */
    public void readFromFile() {
        // getValueKeys returns a copy, so removing inside the loop does not disturb it.
        for (String key : getValueKeys()) {
            remove(key);
        }
        if (file.exists()) {
            try {
                copyFrom(new XMLCoder().readFromFile(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void write() {
        try {
            new XMLCoder().writeToFile(file, this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
