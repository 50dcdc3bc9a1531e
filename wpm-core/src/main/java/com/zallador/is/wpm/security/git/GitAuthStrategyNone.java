/*
 * Git authentication strategy that adds nothing: its type is NONE, and its callback leaves every
 * transport exactly as it was given.
 */
package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.security.WpmAuthException;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.Transport;

/**
 * Git strategy without authentication
 */
public class GitAuthStrategyNone implements GitAuthStrategy {

  /**************************************************************************
   * Utility method to return type of strategy
   * @return {@link AuthStrategyType#NONE}
   **************************************************************************/
  @Override
  public AuthStrategyType getType() {
    return AuthStrategyType.NONE;
  }

  /**
   * Declares WpmAuthException but never throws it; each call returns a new callback that does
   * nothing.
   */
  public TransportConfigCallback getTransportConfigCallback()
    throws WpmAuthException
  {
    TransportConfigCallback tc = new TransportConfigCallback() {
      @Override
      public void configure(Transport transport) {
  
      }
    };
    
    return tc;
  }

}
