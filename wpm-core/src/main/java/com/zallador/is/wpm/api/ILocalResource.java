package com.zallador.is.wpm.api;

import java.io.File;
import java.nio.file.Path;

/**
 * Representing content that exists on the local file system
 */
public interface ILocalResource {

    /**
     * Get the relational path
     * 
     * @return relative path of the resource
     */
    Path getRelativePath();

    /**
     * Get the actual resource.
     * 
     * @return File object
     */
    File getResource();

}
