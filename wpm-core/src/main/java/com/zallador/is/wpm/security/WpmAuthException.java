/*
 * Signals an authentication failure with a plain message or a bundle key and substitution values,
 * optionally with a cause; each constructor forwards to WpmException.
 */
package com.zallador.is.wpm.security;

import com.zallador.is.wpm.api.WpmException;

/**
 * Authentication error.
 */
public class WpmAuthException extends WpmException
{
  public WpmAuthException(int bundleKey, Object... subs)
  {
    super(bundleKey, subs);
  }

  public WpmAuthException(int bundleKey, Throwable t, Object... subs)
  {
    super(bundleKey, t, subs);
  }

  public WpmAuthException(String msg)
  {
    super(msg);
  }

  public WpmAuthException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
