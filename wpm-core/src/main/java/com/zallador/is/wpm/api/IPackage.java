package com.zallador.is.wpm.api;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

/**
 * Represents WmPackages folder that exists on the filesystem
 */
public interface IPackage extends ILocalResource {

    /**
     * Get the WmPackage name represented by this object
     * 
     * @return WmPackage name.
     */
    String getName();

    /**
     * Get the package version represented by this object
     * 
     * @return package version
     */
    String getVersion();

    /**
     * Set the version of this package.
     * <p>
     * Note that the {@code version} written in the manifest.v3 will not be overwritten.
     * 
     * @param version version tag for this package
     */
    void setVersion(String version);

    /**
     * Get the description of this package
     * 
     * @return the description of this package
     */
    String getDescription();

    /**
     * Set the description of this package
     * 
     * @param description to be set
     */
    void setDescription(String description);

    /**
     * Add the external resource for this package. <br>
     * File system references will be copied.
     * 
     * @param to destination location of the external resource relative to the packages directory.
     * @param resources array of the external resources that needed to be added
     * @return the collection of resources added for this package.
     */
    Set<ILocalResource> addExternalResources(Path to, File... resources);

    /**
     * Get the external resources associated with this WmPackage
     * 
     * @return collection of external resources attached for this package
     */
    Set<ILocalResource> getExternalResources();

}
