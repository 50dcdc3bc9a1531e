package com.wm.data;

/**
 * Walks the entries of an {@link IData}. A fresh cursor stands before the first entry.
 */
public interface IDataCursor {

    /**
     * Moves to the first entry.
     * @return false when there is none
     */
    boolean first();

    /**
     * Moves to the first entry named key.
     * @return false, leaving the cursor where it was, when there is none
     */
    boolean first(String key);

    /**
     * Moves to the next entry.
     * @return false, leaving the cursor where it was, when there is none
     */
    boolean next();

    /**
     * Key and value refer to the entry that the last successful move landed on.
     */
    String getKey();

    Object getValue();

    /**
     * put in IDataWmPathProcessor relies on this keeping the entry's key and position.
     */
    void setValue(Object value);

    /**
     * Inserts an entry after the current one (at the start on a fresh cursor) and moves onto it.
     */
    void insertAfter(String key, Object value);

    void destroy();
}
