package com.zallador.is.wpm.api;

import java.util.List;

/**
 * Representing the operation output data
 */
public interface IMessage {

    /**
     * Get the operation progress data
     * 
     * @return a collection of operation progress indicators
     */
    List<String> getText();

    /**
     * Get the progress direction
     * 
     * @return the direction type of the operation text
     */
    MessageType getType();

}
