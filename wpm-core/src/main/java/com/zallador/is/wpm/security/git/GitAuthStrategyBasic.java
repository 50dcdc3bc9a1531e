/*
 * Supplies user name and password credentials for git transports that run over HTTP. The strategy
 * only stores the two strings. The callback from getTransportConfigCallback attaches a credentials
 * provider built from them whenever it configures a transport.
 */
package com.zallador.is.wpm.security.git;

import com.zallador.is.wpm.api.AuthStrategyType;
import com.zallador.is.wpm.security.WpmAuthException;

import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.TransportHttp;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

/**
 * Basic (user/password) authentication
 */
public class GitAuthStrategyBasic implements GitAuthStrategy {
  /** Username */
  private String username;
  
  /** User password */
  private String password;
  
  /**************************************************************************
   * Preferred constructor.
   * @param username The user name
   * @param password The user password
   **************************************************************************/
  public GitAuthStrategyBasic(String username, String password) {
    // Neither value is checked, so nulls are stored and handed to the credentials provider as they
    // are.
    this.username = username;
    this.password = password;
  }
  
  /**************************************************************************
   * @return {@link AuthStrategyType#BASIC_AUTH}
   **************************************************************************/
  @Override
  public AuthStrategyType getType() {
    return AuthStrategyType.BASIC_AUTH;
  }

  public TransportConfigCallback getTransportConfigCallback() throws WpmAuthException {
    TransportConfigCallback tc = new TransportConfigCallback() {
      @Override
      public void configure(Transport transport) {
        // SSH, local and other non-HTTP transports are left unchanged, so these credentials have
        // no effect on them.
        if (transport instanceof TransportHttp) {
          TransportHttp http = (TransportHttp)transport;
          // A new provider is built on each configure call from the fields' current values.
          http.setCredentialsProvider(
              new UsernamePasswordCredentialsProvider(username, password));
            
        }
      }
    };
    
    return tc;
  }

}
