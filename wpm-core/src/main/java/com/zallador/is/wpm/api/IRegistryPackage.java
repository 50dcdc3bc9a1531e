package com.zallador.is.wpm.api;

import java.time.LocalDate;

/**
 * Defines the remote WM Package information.<br>
 */
public interface IRegistryPackage {

    /**
     * Get the package unique name defined in ISReg
     * 
     * @return Name of the package
     */
    String getName();

    /**
     * Get the category the package belongs to in the remote repository
     * 
     * @return the category name
     */
    String getCategory();

    /**
     * Get the description of the remote package
     * 
     * @return the description of the package
     */
    String getDescription();

    /**
     * Get the latest registered date for the package.
     * 
     * @return the date object at which the version was registered in ISReg
     */
    LocalDate getRegisteredDate();

    /**
     * Get the package version to git HEAD location. This marks the trusted source of assets for the specified
     * version.
     * 
     * @return IRegistryPackageLocation representing the source location.
     */
    IRegistryPackageLocation getPackageLocation();

}
