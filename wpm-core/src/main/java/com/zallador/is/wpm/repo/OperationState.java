package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.OperationContext;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.Status;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is meant to keep the state for an on going operation.
 */
public class OperationState implements Serializable {
    /**
     * Operation being performed, example: IMPORT, EXPORT.
     */
    OperationType opType;
    /**
     * Operation context that indicates whether this operated status belongs to a request or response.
     */
    OperationContext context = null;
    /**
     * Packages involved in the on going operation.
     */
    transient Set<IPackage> packages = null;
    /**
     * Messages collected on the on going operation.
     */
    transient List<IMessage> messages;
    /**
     * Status of the operation: SUCCESS, ERROR, IN_PROGRESS, etc.
     *
     * @see Status
     */
    Status status = null;

    /**
     * Constructs a new {@code OperationState} object.
     *
     * @param opType   Operation type (example: IMPORT, EXPORT, etc.) on an on going operation.
     * @param messages Holds messages collected on the on going operation.
     */
    public OperationState(
            OperationType opType,
            List<IMessage> messages) {
        // Both arguments are checked before any field is set, so a half-built state is never
        // returned.
        if (opType == null) {
            throw new IllegalArgumentException("'opType' is a required parameter");
        }

        if (messages == null) {
            throw new IllegalArgumentException("'messages' is a required parameter");
        }

        // The list is kept by reference, not copied; later addMessage and addMessages calls write
        // into the caller's list too.
        this.messages = messages; // the operation state must hold the messages list, in case it does not then messages added to the state will not be accounted for.
        this.opType = opType;
    }

    /**
     * Constructs a new {@code OperationState} object.
     *
     * @param opType   Operation type (example: IMPORT, EXPORT, etc.) on an on going operation.
     * @param messages Holds messages collected on the on going operation.
     * @param status   Status of the operation: SUCCESS, ERROR, IN_PROGRESS, etc.
     * @see Status
     */
    public OperationState(
            OperationType opType,
            List<IMessage> messages,
            Status status) {
        this(opType, messages);
        this.status = status;
    }

    /**
     * Returns the status of this on going operation.
     *
     * @return Current status of this operation.
     */
    public Status getStatus() {
        // Lazily fills in UNKNOWN on first read, so after this call the field is never null.
        if (this.status == null) {
            this.status = Status.UNKNOWN; // if no status is set, then the status is unknown.
        }
        return status;
    }

    /**
     * Sets the current status of this on going operation.
     *
     * @param status New status of this operation.
     * @see Status
     */
    public void setStatus(Status status) {
        // A null status is ignored rather than clearing the current one, so once set the status
        // can only be replaced.
        if (status != null) {
            this.status = status;
        }
    }

    /**
     * Returns a list of messages collected whilst executing the on going operation.
     *
     * @return Messages collected on this operation.
     */
    public List<IMessage> getMessages() {
        // Read-only view over the live internal list: later additions show through, but callers
        // cannot modify it.
        return Collections.unmodifiableList(messages);
    }

    /**
     * Adds a list of messages collected whilst executing the on going operation to the an internal list.
     *
     * @param messages Messages to add to this operation.
     */
    public void addMessages(List<IMessage> messages) {
        // The constructor rejects a null list, so this guard only matters for a deserialized
        // instance, since the field is transient.
        if (this.messages != null) {
            this.messages.addAll(messages); // add to internal list, points to the internal list directly.
        }
    }

    /**
     * Null messages are dropped silently instead of being stored.
     */
    public void addMessage(IMessage message) {
        if (message != null) {
            messages.add(message);
        }
    }

    /**
     * Returns the type of operation on an on going operation.
     *
     * @return Operation type (example: IMPORT, EXPORT, etc.) on an on going operation.
     * @see OperationType
     */
    public OperationType getOpType() {
        return opType;
    }

    /**
     * Sets the context for this operation, context can belong to a request or response state of this operation.
     */
    public void setContext(OperationContext context) {
        // A null context is ignored, so the context can only move from one value to another, never
        // back to unset.
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Context of this operation, can be of type request or response.
     *
     * @return context of this operation, can be of type request or response.
     */
    public OperationContext getContext() {
        return this.context;
    }

    /**
     * Stores the given set as is, including null; getPackages replaces a null with an empty set on
     * read.
     */
    public void setPackages(Set<IPackage> packages) {
        this.packages = packages;
    }

    public Set<IPackage> getPackages() {
        // Null happens before setPackages is called or after deserialization, since the field is
        // transient.
        if (this.packages == null) {
            this.packages = new HashSet<IPackage>();
        }
        return Collections.unmodifiableSet(this.packages);
    }

}
