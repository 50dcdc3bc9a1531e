package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.utils.LogUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class wraps an operation type and collection of properties for interactions with a repository instance.
 *
 * @see RepositoryManager
 */
public class RepoRequest implements Serializable {
    /**
     * Operation to be performed on a repository instance given as an argument.
     *
     * @see OperationType
     */
    OperationType opType;

    /**
     * Collection of properties needed to execute a request.
     */
    private final Map<String, String> properties;

    /**
     * Constructs a new {@code RepoRequest} object.
     *
     * @param operationType Operation to be executed.
     * @see OperationType
     */
    public RepoRequest(OperationType operationType) {
        // The operation type is fixed at construction, and there is no setter for it.
        if (operationType == null) {
            throw new IllegalArgumentException("'operationType' is required");
        }
        this.opType = operationType;
        this.properties = new HashMap<>();
    }

    /**
     * Returns the type of operation included in this request.
     *
     * @return Operation type of this request.
     * @see OperationType
     */
    public OperationType getOperationType() {
        return this.opType;
    }

    /**
     * Adds an individual property to the collection of properties tied to this request.
     *
     * @param key   Name of the property.
     * @param value Value of the property.
     */
    public void addProperty(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("'key' is required");
        }

        if (value == null) {
            throw new IllegalArgumentException("'value' is required");
        }

        // A duplicate key is allowed: it logs a warning and the new value overwrites the old one.
        if (this.properties.get(key) != null) {
            LogUtils.logWarning(WpmMsgBundle.PROPERTY_ALREADY_SET, key, value);
        }

        this.properties.put(key, value);
    }

    /**
     * Returns the value of an individual property.
     *
     * @param key Name of the property.
     * @return Value of given property.
     */
    public String getPropertyValue(String key) {
        // Returns null for an unknown key; stored values are never null, so null always means
        // absent.
        return this.properties.get(key);
    }

    /**
     * Returns set of property keys.
     *
     * @return Set of property keys.
     */
    public Set<String> getKeys() {
        // This is the live key set of the internal map, so removing from it removes properties.
        return this.properties.keySet();
    }
}
