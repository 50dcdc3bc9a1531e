package com.zallador.is.wpm.api;

import java.util.List;

/**
 * Standard registry interface. This interface represent the remote WPM Registry
 */
public interface IRegistry {

    /**
     * Get the name associated to this WPM Registry
     * 
     * @return the server name configured in the Project Settings
     */
    String getName();

    /**
     * Get the server details where the wpm core API needs to connect
     * 
     * @return IServer interface representing the server details
     */
    IServer getServer();

    /**
     * Get the packages defined in the remote wpm registry
     * 
     * @return List<IRegistryPackage> packages defined in the specified registry
     * @throws WpmException
     */
    List<IRegistryPackage> getPackages() throws WpmException;

    /**
     * Get the details of the specified packageName
     * 
     * @param packageName
     * @return IRegistryPackage interface representing the remote ISReg package details
     * @throws WpmException
     */
    IRegistryPackage getPackage(String packageName) throws WpmException;

}
