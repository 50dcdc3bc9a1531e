package com.zallador.is.wpm.api;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Represents the WPM Response
 */
public interface IResponse {

    /**
     * Alias of the repository the operation ran against.
     */
    String getRepositoryName();
    
    /**
     * Local copy of that repository. Resolving it may fail with WpmException.
     */
    File getRepositoryLocalRepo() throws WpmException;
    
    /**
     * Which operation produced this response.
     */
    OperationType getOperationType();

    /**
     * @return Represent the status of the operation (SUCCESS, FAILURE etc)
     */
    Status getStatus();

    /**
     * @return collection of messages (in the form of {@link IMessage} during the WPM operation
     */
    List<IMessage> getMessages();

    /**
     * @return Set<IPackage> collection of packages that are related to the current operation
     */
    Set<IPackage> getPackages();
}
