package com.wm.security;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.JournalLogger;
import com.wm.util.security.WmSecureString;

public class PackageOutboundPasswordStore implements PasswordManager
{
  public static final String       MSG_BUNDLE        = "com.wm.resources.B2BCoreMsgBundle";
  public static final String       PASS_HANDLE_PREFIX  = "wm.is.admin";
  private static final int         MSG_MAJOR_CODE      = 77;
  /**
   * Message codes have the form component id, then ".77.".
   */
  private static final String      MSG_CODE_PREFIX     = JournalLogger.getComponentId(MSG_MAJOR_CODE) + "." + String.valueOf(MSG_MAJOR_CODE) + ".";
  private com.webmethods.sc.security.passman.PasswordManager    _pkgPassMan      = null;

    /**
     * Creates the store on top of the given password manager.
     * @param inMgr PasswordManager that is used to manage passwords.
     */
  public PackageOutboundPasswordStore(com.webmethods.sc.security.passman.PasswordManager inMgr)
  {
    _pkgPassMan   = inMgr;
  }

    /**
     * Method that returns the prefix that should be associated with stored passwords.
     * @return String containing the proper prefix.
     */
  @Override
  public final String adminHandlePrefix()
  {
    return PASS_HANDLE_PREFIX;
  }

  /**
   * The single-handle and char[] overloads pass a null encryption code.
   */
  @Override
  public final boolean storePassword(String inHandle, WmSecureString inPw) throws PasswordManagerException{
      return storePassword(inHandle, inPw, null);
  }

  public boolean storePassword(String inHandle, char[] inPw) throws PasswordManagerException{
      return storePassword(inHandle, inPw, null);
  }
    /**
     * Method to add a password to the storage managed by this class.
     * @param inHandle String containing the handle under which the password is to be stored.
     * @param inPw WmSecureString containing the password to be stored.
     * @param inCode String containing the encryption code to get the password.
     * @return boolean </P> TRUE indicates the password was stored properly. </P> FALSE indicates the password was not stored properly.
     * @exception PasswordManagerException Thrown when there is an error processing the password.
     */
  @Override
  public final boolean storePassword(String inHandle, WmSecureString inPw, String inCode) throws PasswordManagerException
  {
    try
    {
      // Every store is journaled with the handle only, never the password.
      JournalLogger.logInfo(9999, 21, "txnPassStore.dat is changed for adding password for handle: " + inHandle);
      // The secure string is copied from the caller's chars into the type that the wrapped manager
      // accepts.
      return _pkgPassMan.storePassword(inHandle, new com.webmethods.sc.WmSecureString(inPw.getChars()), inCode);
    }
    catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
    {
	// Errors from the wrapped manager are rethrown as this package's PasswordManagerException;
	// unlike retrieve and remove, the store methods do not log a critical message first.
	throw new PasswordManagerException(pme);
    }
  }
  public final boolean storePassword(String inHandle, char[] inPw, String inCode) throws PasswordManagerException
  {
    try
    {
      JournalLogger.logInfo(9999, 21, "txnPassStore.dat is changed for adding password for handle: " + inHandle);
      return _pkgPassMan.storePassword(inHandle, new com.webmethods.sc.WmSecureString(inPw), inCode);
    }
    catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
    {
      throw new PasswordManagerException(pme);
    }
  }
    /**
     * Method to retrieve a password from storage.
     * @param inHandle String containing the handle associated with the password.
     * @return WmSecureString containing the password.  <code>null</code> will be returned if there is no password associated with the given handle.
     * @exception PasswordManagerException Thrown when there is an error processing the password.
     */
  @Override
  public final WmSecureString retrievePassword(String inHandle) throws PasswordManagerException
  {
    // The wrapped manager's result is converted back into this package's WmSecureString; a missing
    // handle stays null.
    com.webmethods.sc.WmSecureString returnStr = null;

    try
    {
      returnStr = _pkgPassMan.retrievePassword(inHandle);
    }
    catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
    {
      // The handle goes into the critical log together with the exception class and message.
      logExceptionMsg("retrievePassword(" + inHandle + ")", pme);
	throw new PasswordManagerException(pme);
    }

    if (returnStr == null)
    {
      return null;
    }
    else
    {
    	return new WmSecureString(returnStr.getChars());
    }
  }
  /**
   * Returns null when no password is stored under the handle.
   */
  public final char[] retrievePasswordAsCharArray(String inHandle) throws PasswordManagerException {
	WmSecureString returnStr = retrievePassword(inHandle);
	if(returnStr != null)
		return returnStr.getChars();
	else
		return null;
  }
    /**
     * Method to retrieve an encryption code from storage.
     * @param inHandle String containing the handle associated with the password.
     * @return String containing the encryption code.
     * @exception PasswordManagerException Thrown when there is an error processing the password.
     */
  @Override
  public final String retrieveEncryptionCode(String inHandle) throws PasswordManagerException
  {
    String returnStr = null;

    try
    {
      returnStr = _pkgPassMan.retrieveEncryptionCode(inHandle);
    }
    catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
    {
      logExceptionMsg("retrieveEncryptionCode(" + inHandle + ")", pme);
	  throw new PasswordManagerException(pme);
    }

    return returnStr;
  }

    /**
     * Method to remove a password from storage.
     * @param inHandle String that contains the handle associated with the password to be removed.
     * @return boolean.  </P> TRUE indicates password was removed successfully.  </P>FALSE indicates a problem occurred while removing the password.
     * @exception PasswordManagerException Thrown when there is an error processing the password.
     */
  @Override
  public final boolean removePassword(String inHandle) throws PasswordManagerException
  {
    boolean returnBool = false;

    try
    {
      JournalLogger.logInfo(9999, 21, "txnPassStore.dat is changed for removing password for handle: " + inHandle);
      returnBool = _pkgPassMan.removePassword(inHandle);
    }
    catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
    {
      logExceptionMsg("removePassword(" + inHandle + ")", pme);
	  throw new PasswordManagerException(pme);
    }

    return returnBool;
  }

    /**
     * Method to check if the password manager has the given handle.
     * @param inHandle String containing the handle to be checked.
     * @return boolean </P>TRUE indicates the given handle is in the password manager's list.
     */
  @Override
  public final boolean handleInUse(String inHandle)
  {
    // Exceptions from the wrapped manager are not wrapped here.
    return _pkgPassMan.handleInUse(inHandle);
  }

  private static final void logExceptionMsg(String inSource, Throwable inExc)
  {
    String[] msgParams  = {inSource, inExc.getClass().getName(), inExc.getMessage()};

    // The critical entry uses message 4 under major code 77, with source, exception class and
    // message as parameters.
    JournalLogger.logCritical(4, MSG_MAJOR_CODE, msgParams);
  }
}
