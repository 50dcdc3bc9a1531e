package com.zallador.is.wpm.api;

/**
 * Defines the source for the package content.
 */
public interface IRegistryPackageLocation {

    /**
     * Get the git clone url defined in the ISReg
     * 
     * @return source url defined in the remote ISReg
     */
    String getSourceURL();

    /**
     * Credential paired with getSourceURL for fetching the package source. isValid checks the URL
     * and this token together.
     */
    String getSourceToken();

    /**
     * Validate the object returned for the specified package in the remote ISReg
     * 
     * @return true if the git url and token are valid or false
     */
    boolean isValid();

}
