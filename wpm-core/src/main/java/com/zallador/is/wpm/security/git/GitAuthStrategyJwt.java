/*
 * Authenticates git transports that run over HTTP with a JWT bearer token. The token is stored at
 * construction. The callback from getTransportConfigCallback adds it as request headers to each
 * HTTP transport it configures and leaves other transports alone.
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
 * JWT bearer token authentication
 */
public class GitAuthStrategyJwt implements GitAuthStrategy {
  /** Bearer token */
  private String token = null;
  
  /**************************************************************************
   * Preferred constructor.
   * @param token The JWT token
   **************************************************************************/
  public GitAuthStrategyJwt(String token) {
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
        if (transport instanceof TransportHttp) {
          Map<String, String> additionalHeaders = new HashMap<String, String>();
          // The header value is the token after Bearer and a space; a null token becomes the text
          // Bearer null.
          additionalHeaders.put("Authorization", "Bearer " + token);
          // A second header names the token family as jwt, next to the bearer value.
          additionalHeaders.put("Auth-Token-Family", "jwt");
          TransportHttp trans = (TransportHttp) transport;
          // The map is built fresh on each configure call and holds only these two headers.
          trans.setAdditionalHeaders(additionalHeaders);
        }
      
      }
    };
    return tc;
  }
}
