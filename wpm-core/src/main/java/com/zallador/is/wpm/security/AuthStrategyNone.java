package com.zallador.is.wpm.security;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.api.IAuthStrategy;

/**
 * Strategy without authentication
 */
public class AuthStrategyNone implements IAuthStrategy {

  /**************************************************************************
   * Utility method to return type of strategy
   * @return {@link AuthStrategyType#NONE}
   **************************************************************************/
  @Override
  public AuthStrategyType getType() {
    // The type is the only thing this strategy reports; it adds no credentials.
    return AuthStrategyType.NONE;
  }

}
