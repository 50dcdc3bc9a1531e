package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.IAuthStrategy;
import com.zallador.is.wpm.security.WpmAuthException;

import org.eclipse.jgit.api.TransportConfigCallback;

/**
 * Authentication strategy for git transports.
 */
public interface GitAuthStrategy extends IAuthStrategy {

  /**************************************************************************
   * @return Callback that configures a transport for this strategy
   **************************************************************************/
  public TransportConfigCallback getTransportConfigCallback()
      throws WpmAuthException;
}
