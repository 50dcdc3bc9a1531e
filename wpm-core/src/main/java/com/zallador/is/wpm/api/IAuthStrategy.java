package com.zallador.is.wpm.api;

/**
 * Marker interface representing the authorization strategy to be used for invoking remote git repository
 */
public interface IAuthStrategy {

    /**
     * Get the authentication strategy type
     * 
     * @return A value from the set {@link AuthStrategyType}
     */
    AuthStrategyType getType();

}
