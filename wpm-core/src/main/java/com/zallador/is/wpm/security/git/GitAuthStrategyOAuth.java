/*
 * Authenticates git transports that run over HTTP with an OAuth bearer token. The callback adds a
 * single Authorization header, built from the stored token, to each HTTP transport and leaves SSH
 * and other transports untouched.
 */
package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.security.WpmAuthException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.TransportHttp;

/**
 * OAuth bearer token authentication
 */
public class GitAuthStrategyOAuth implements GitAuthStrategy {
  /** Bearer token */
  private String token = null;
  
  /**************************************************************************
   * Preferred constructor.
   * @param token The OAuth token
   **************************************************************************/
  public GitAuthStrategyOAuth(String token) {
    this.token = token;
  }
  
  /**************************************************************************
   * @return {@link AuthStrategyType#JWT}
   **************************************************************************/
  @Override
  public AuthStrategyType getType() {
    return AuthStrategyType.JWT;
  }

  public TransportConfigCallback getTransportConfigCallback() throws WpmAuthException {
    TransportConfigCallback tc = new TransportConfigCallback() {
      @Override
      public void configure(Transport transport) {
        // Non-HTTP transports fall through without any change.
        if (transport instanceof TransportHttp) {
          Map<String, String> additionalHeaders = new HashMap<String, String>();
          // Unlike the JWT strategy, no token family header is sent. Only Authorization is set,
          // with the token after Bearer and a space, and a null token becomes Bearer null.
          additionalHeaders.put("Authorization", "Bearer " + token);
          TransportHttp trans = (TransportHttp) transport;
          trans.setAdditionalHeaders(additionalHeaders);
        }
      
      }
    };
    return tc;
  }
}
