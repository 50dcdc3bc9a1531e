package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Response object returned after executing an operation on a repository.
 *
 * @see RepositoryManager
 */
public class RepoResponse implements IResponse, Serializable {
    /**
     * Repository object that was operated on.
     */
    private final transient IRepository repo;

    /**
     * Operational state of what happened whilst operating on an operational repository instance.
     *
     * @see OperationState
     */
    private final transient OperationState opState;

    /**
     * Constructs a new {@code RepoResponse} object.
     *
     * @param repo    Operational repository instance that was operated on.
     * @param opState Operational state of what happened on a repository instance.
     * @see IRepository
     * @see OperationState
     */
    public RepoResponse(IRepository repo, OperationState opState) {
        // Each argument is checked before its field is set.
        if (repo == null) {
            throw new IllegalArgumentException("'repo' is required");
        }

        this.repo = repo;

        if (opState == null) {
            throw new IllegalArgumentException("'opState' is required");
        }

        this.opState = opState;
    }

    /**
     * Returns the name of the repository.
     *
     * @return Name of the repository.
     */
    @Override
    public String getRepositoryName() {
        return repo.getName();
    }

    /**
     * Returns the path to repository's local dir (on disk).
     *
     * @return Local dir to place WPM and micro service source code to.
     */
    @Override
    public File getRepositoryLocalRepo() throws WpmException {
        // Delegates to the repository, which may create a default working directory on first call.
        return repo.getWorkingDir();
    }

    /**
     * Returns the operating type that was performed on a operation state.
     *
     * @return Operation type that was performed on an operation state.
     * @see OperationType
     */
    @Override
    public OperationType getOperationType() {
        return opState.getOpType();
    }

    /**
     * Returns the flow status of an operation state for a repository instance.
     *
     * @return Flow status of a state whilst operating on a repository instance.
     * @see Status
     */
    @Override
    public Status getStatus() {
        // Never null, because OperationState substitutes UNKNOWN when no status is set.
        return opState.getStatus();
    }

    /**
     * Returns a list of messages collected on an operational state.
     *
     * @return a list of messages collected on an operational state.
     * @see IMessage
     */
    @Override
    public List<IMessage> getMessages() {
        // Wraps a list that is already unmodifiable; the view still follows later messages added
        // to the state.
        return Collections.unmodifiableList(opState.getMessages());
    }

    /**
     * Return a collection of packages served from the on going operation (no matter which operation, the state returns the collection of IPackages produced on the last operation).
     *
     * @return Collection of packages served from the on going operation.
     * @see IPackage
     */
    @Override
    public Set<IPackage> getPackages() {
        // Never null; an unset package set comes back as an empty read-only set.
        return opState.getPackages();
    }
}
