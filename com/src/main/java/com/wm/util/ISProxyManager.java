package com.wm.util;

import com.wm.net.ISProxySelector;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Manages HTTP, HTTPS, FTP, and SOCKS proxy servers.
 * The data stored includes proxy alias, host, port, username, handle,
 * protocol, isDefault, and status.
 *
 * NOTE: passwords are stored and retrieved via the
 * Password Manager set using setPasswordManager().
 */
public class ISProxyManager
{

    /** The registry of proxy servers. */
    private static ValuesRegistry servers;

    /** The password manager created & provided externally. */
    private static PasswordManager gPassMan = null;

    /**
     * Set by init(); load() reads the registry from this file.
     */
    private static File configFile = null;

    /**
     * Recomputed by refreshProxies; at most one per protocol is tracked, and if several aliases
     * are flagged default, the last alias visited wins.
     */
    private static ISProxyAlias defaultHTTP, defaultHTTPS, defaultFTP, defaultSOCKS;

    // prefix for any proxy password handle
    private static final String PASS_HANDLE_PREFIX = "wm.is.admin.proxy.";

    // suffix for an HTTP proxy password handle
    public static final String HTTP_HANDLE_SUFFIX = "http";

    // suffix for an HTTP (SSL) proxy password handle
    public static final String SECURE_HANDLE_SUFFIX = "secureHttp";

    // suffix for an FTP proxy password handle
    public static final String FTP_HANDLE_SUFFIX = "ftp";

    // suffix for a SOCKS proxy password handle
    public static final String SOCKS_HANDLE_SUFFIX = "socks";

    // this is the keys in the Values for each ProxyAlias
    public static final String ALIAS = "proxyAlias";
    /**
     * Keys used in each alias's Values record and in the config file.
     */
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String USER = "username";
    public static final String HANDLE = "handle";
    public static final String PROTOCOL = "protocol";
    public static final String FTP_TYPE = "ftpType";
    public static final String SOCKS_VERSION = "socksVersion";
    public static final String IS_DEFAULT = "isDefault";
    public static final String STATUS = "status";
    public static final String STATUS_ENABLED = "Enabled";
    public static final String STATUS_DISABLED = "Disabled";
    // phantom field for saving new password
    public static final String PASSWORD = "password";

    // filename where the proxy details are stored
    public static final String CONFIG_FILE_NAME = "proxy.cnf";

    // password handles for HTTP, HTTPS, FTP, and SOCKS proxy passwords
    private static final String HTTP_PASS_HANDLE = PASS_HANDLE_PREFIX + HTTP_HANDLE_SUFFIX;

    /**
     * Fixed handles without an alias suffix; per-alias handles are built in passwordHandleForAlias
     * as prefix, suffix, ".", alias.
     */
    private static final String SECURE_PASS_HANDLE = PASS_HANDLE_PREFIX + SECURE_HANDLE_SUFFIX;

    private static final  String FTP_PASS_HANDLE = PASS_HANDLE_PREFIX  + FTP_HANDLE_SUFFIX;

    private static final String SOCKS_PASS_HANDLE = PASS_HANDLE_PREFIX  + SOCKS_HANDLE_SUFFIX;


    /** init() must be called before anything else */
    public static void init( File config )
    {
    	// Must precede any other call: servers stays null until load(), and most methods
    	// dereference it.
    	configFile = config;
    	load();
    }

    // map maintaining the aliases and its corresponding details object
    private static Map<String, ISProxyAlias> proxyMap = new HashMap<String, ISProxyAlias>();


    /** Rebuilds the in-memory proxy map and defaults from the registry. */
    private static void refreshProxies()
    {
        if ( servers != null )
        {

            // proxyMap and defaults are rebuilt wholly from the registry, so stale aliases and
            // default flags drop out.
            proxyMap.clear();

            defaultHTTP = defaultHTTPS = defaultFTP = defaultSOCKS = null;
            
            String[] aliases = getServerAliases();

            for ( int i = 0; i < aliases.length; i++ )
            {
                // Building ISProxyAlias runs setValues; registry records carry no PASSWORD, so
                // stored handles are reused and no password is written.
                ISProxyAlias ps = new ISProxyAlias( getProxyDetails( aliases[i] ) );

                proxyMap.put( aliases[i], ps );

                // Throws NullPointerException if a stored record lacks isDefault or protocol.
                if ( ps.isDefault.equalsIgnoreCase( "Y" ) )
                {
                    if ( ps.protocol.equalsIgnoreCase( "HTTP" ) )
                        defaultHTTP = ps;
                    else
                        if ( ps.protocol.equalsIgnoreCase( "HTTPS" ) )
                            defaultHTTPS = ps;
                        else
                            if ( ps.protocol.equalsIgnoreCase( "FTP" ) )
                                defaultFTP = ps;
                            else
                                if ( ps.protocol.equalsIgnoreCase( "SOCKS" ) )
                                    defaultSOCKS = ps;
                }
                
                // dereference for gc
                ps = null;
            }
            // The selector reloads after the map is rebuilt so it sees the current aliases.
            ISProxySelector.getDefault().loadProxies();
        }
    }

    /** Persistence initialization. */
    private static void load()
    {
        servers = new ValuesRegistry( configFile );
        refreshProxies();
    }

    //--------------------------------------------------------------------
    // PASSWORD MANAGEMENT
    //--------------------------------------------------------------------

    /**
     * Sets the Password Manager to use for managing the passwords of
     * HTTP, HTTPS, FTP and SOCKS proxy servers.
     * @param inMgr A reference to the Password Manager that should
     * be used by this manager class.
     */
    public static void setPasswordManager( PasswordManager inMgr )
    {
        // read the known proxy passwords through the manager in force before the switch
        Map<String, WmSecureString> known = new HashMap<String, WmSecureString>();
        for ( ISProxyAlias ps : proxyMap.values() )
            known.put( ps.handle, retrievePassword( ps.handle ) );

        gPassMan = inMgr;

        // pass the known proxy passwords on to the new password manager
        try
        {
            // The passwords read above are stored through the new manager.
            refreshPasswords( known );
        }
        catch ( PasswordManagerException pme )
        {
            logExceptionMessage( "ProxyManager.setPasswordManager()", pme );
        }
    }

    //--------------------------------------------------------------------
    // PROXY MANAGEMENT
    //--------------------------------------------------------------------

    /**
     * Removes an entry from the list of proxy alias definitions.
     * @param alias The name of the proxy alias to remove.
     */
    public static void deleteProxyServer( String alias )
    {
        // Fetched before removal so the handle is still available for cleanUpStoredPassword.
        Values rsv = servers.getValues( EncUtil.normalize(alias) );

        // Remove stored password
        if (rsv != null) cleanUpStoredPassword( rsv );
       
        // Registry keys are the normalized alias, matching proxyAlias set in setValues.
        servers.removeWithWrite( EncUtil.normalize(alias) );

        refreshProxies();
    }
    /**
    * Enables a disabled proxy alias.
    * @param alias The name of the proxy alias to enable.
    */
   public static void enableProxyServer( String alias )
   {
       // just set to enabled and write it back
       ISProxyAlias ps = proxyMap.get( alias );       
       // An unknown alias only triggers a reload from disk.
       if(ps!=null)
       {
           ps.status = ISProxyManager.STATUS_ENABLED;
           // Lookup uses the raw alias in proxyMap, which is keyed by registry keys; callers must
           // pass the alias as stored.
           servers.putWithWrite( EncUtil.normalize(alias), ps.getValues() );
       }
       // reload the registry from disk
       servers.readFromFile();
       // Reread from disk, then rebuild so proxyMap and defaults match the written file.
       refreshProxies();
   }
   /**
   * Disables the proxy alias but whose details are kept intact.
   * @param alias The name of the proxy alias to disable.
   */
  public static void disableProxyServer( String alias )
  {
      ISProxyAlias ps = proxyMap.get( alias );      
      if(ps!=null)
      {
          ps.status = ISProxyManager.STATUS_DISABLED ;
          servers.putWithWrite( EncUtil.normalize(alias), ps.getValues() );
      }
      // reload the registry from disk
      servers.readFromFile();
      refreshProxies();
  }
    /**
     * Returns the proxies selected for the given URI, each wrapped
     * in an ISProxyWrapper.
     */
    public static java.util.List<ISProxyWrapper> select( URI uri )
    {
    	// Returns an empty list, never null, when the selector gives none.
    	java.util.List<Proxy> proxies = ISProxySelector.getDefault().select(uri);
    	
    	java.util.List<ISProxyWrapper> wrappers = new ArrayList<ISProxyWrapper>();
    	if(proxies != null)
    	{
	    	for(Proxy p : proxies)
	    	{
	    		wrappers.add( new ISProxyWrapper(p) );
	    	}
    	}
    	return wrappers;
    }    
    
    /**
     * Utility method <code>bypassProxy</code> to bypass proxy based on host name
     * @param host the network host to check if proxy should be bypassed
     * @return boolean indicating whether proxy should be bypassed, do not use proxy
     */ 
    static public boolean bypassProxy(String host)
    {
    	return ISProxySelector.bypassProxy(host);
    }
    
    /**
     * Creates a new proxy connection definition or allows you to overwrite
     * an existing one. Only one each of HTTP, HTTPS, FTP and SOCKS can be default.
     * @param alias
     * @param in
     */
    public static void createProxyServer( String alias, Values in )
    {
        ISProxyAlias rs = new ISProxyAlias( in );

        // Only one default per protocol: the previous default of the same protocol is cleared and
        // written before the new entry is saved.
        if ( rs.isDefault.equalsIgnoreCase( "Y" ) )
        {
            if ( rs.protocol.equalsIgnoreCase( "HTTP" ) )
            {
                if ( defaultHTTP != null )
                {
                    // Alias names are compared case-insensitively, so re-saving the current
                    // default leaves it alone.
                    if ( !defaultHTTP.proxyAlias.equalsIgnoreCase( rs.proxyAlias ) )
                    {
                        // need to turn off default flag
                        defaultHTTP.isDefault = "N";
                        servers.putWithWrite( EncUtil.normalize(defaultHTTP.proxyAlias), defaultHTTP.getValues() );
                    }
                }
            }
            else
                if ( rs.protocol.equalsIgnoreCase( "HTTPS" ) )
                {
                    if ( defaultHTTPS != null )
                    {
                        if ( !defaultHTTPS.proxyAlias.equalsIgnoreCase( rs.proxyAlias ) )
                        {
                            // need to turn off default flag
                            defaultHTTPS.isDefault = "N";
                            servers.putWithWrite( EncUtil.normalize(defaultHTTPS.proxyAlias), defaultHTTPS.getValues() );
                        }
                    }
                }
                else
                    if ( rs.protocol.equalsIgnoreCase( "FTP" ) )
                    {
                        if ( defaultFTP != null )
                        {
                            if ( !defaultFTP.proxyAlias.equalsIgnoreCase( rs.proxyAlias ) )
                            {
                                // need to turn off default flag
                                defaultFTP.isDefault = "N";
                                servers.putWithWrite( EncUtil.normalize(defaultFTP.proxyAlias), defaultFTP.getValues() );
                            }
                        }
                    }
                    else
                        if ( rs.protocol.equalsIgnoreCase( "SOCKS" ) )
                        {
                            if ( defaultSOCKS != null )
                            {
                                if ( !defaultSOCKS.proxyAlias.equalsIgnoreCase( rs.proxyAlias ) )
                                {
                                    // need to turn off default flag
                                    defaultSOCKS.isDefault = "N";
                                    servers.putWithWrite( EncUtil.normalize(defaultSOCKS.proxyAlias), defaultSOCKS.getValues() );
                                }
                            }
                        }
        }
        // Overwrites any existing alias with the same normalized name.
        servers.putWithWrite( EncUtil.normalize(alias), rs.getValues() );
        // reload the registry from disk
        servers.readFromFile();
        refreshProxies();
    }

    /**
     * Checks specifically if an enabled proxy for the HTTP protocol has been configured.
     */
    public static boolean isHTTPProxyConfigured()
    {
        if ( proxyMap != null )
        {
            Set<String> keys = proxyMap.keySet();
            Iterator<String> iterator = keys.iterator();
            while ( iterator.hasNext() )
            {
                String key = iterator.next();
                ISProxyAlias p = proxyMap.get( key );
                // Protocol matching ignores case; a null protocol or status throws.
                if ( p.protocol.equalsIgnoreCase( "http" ) && (p.status.equalsIgnoreCase(ISProxyManager.STATUS_ENABLED)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks specifically if an enabled proxy for the HTTPS protocol has been configured.
     */
    public static boolean isHTTPSProxyConfigured()
    {
        if ( proxyMap != null )
        {
            Set<String> keys = proxyMap.keySet();
            Iterator<String> iterator = keys.iterator();
            while ( iterator.hasNext() )
            {
                String key = iterator.next();
                ISProxyAlias p = proxyMap.get( key );
                if ( p.protocol.equalsIgnoreCase( "https" ) && (p.status.equalsIgnoreCase(ISProxyManager.STATUS_ENABLED)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks specifically if the given proxy server is enabled.
     */
    public static boolean isProxyEnabled( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            // Unlike isHTTPProxyConfigured, the status comparison here is case-sensitive.
            return ps.status.equals( STATUS_ENABLED );
        }
        return false;
    }

    /**
     * Checks specifically if the given proxy server is the default.
     */
    public static boolean isDefaultProxy( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            // Case-sensitive "Y", unlike the case-insensitive checks in refreshProxies and
            // createProxyServer.
            return ps.isDefault.equals( "Y" );
        }
        return false;
    }

    /**
     * Returns the password handle of the given proxy server.
     */
    public static String getPasswordHandle( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            return ps.handle;
        }
        return null;
    }

    /**
     * Returns the password associated with the password handle from the
     * Password Manager.
     */
    public static String getProxyPassword( String handle )
    {
        if ( handle == null )
            return null;

        // Returns null on a missing manager, a store failure or an unknown handle.
        WmSecureString securePasswd = retrievePassword( handle );
        if ( securePasswd != null )
        {
            return securePasswd.toString();
        }
        return null;
    }

    /**
     * Does the specified alias exist in the list of proxy server definitions?
     */
    public static boolean aliasExists( String alias )
    {    	
    	return proxyMap.containsKey(alias);
    }

    public static String getProxyHost( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            return ps.host;
        }
        return null;
    }

    public static String getProxyPort( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            // port is an int, so an alias stored without a port yields whatever getInt returned.
            return new Integer(ps.port).toString();
        }
        return null;
    }

    public static String getProxyFTPType( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            return ps.ftpType;
        }
        return null;
    }

    public static String getProxySocksVersion( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            return ps.socksVersion;
        }
        return null;
    }

    public static String getProxyProtocol( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            return ps.protocol;
        }
        return null;
    }

    public static String getProxyUser( String alias )
    {
        ISProxyAlias ps = proxyMap.get( alias );
        if ( ps!=null )
        {
            return ps.username;
        }
        return null;
    }

    /** Returns the list of HTTP, HTTPS, FTP, and SOCKS proxy servers */
    public static final String[] getServerAliases()
    {
        Values tmp = new Values();
        // Copies keys into a fresh Values so callers get a snapshot array.
        tmp.copyFrom(servers);
        return tmp.getValueKeys();
    }

    /**
     * Returns the details for the given proxy server
     * in a Values object.
     */
    public static Values getProxyDetails( String alias )
    {
        return servers.getValues( alias );
    }

    /**
     * Returns the registry of all proxy servers.
     */
    public static Values getProxyServers()
    {
        // Returns the live registry; changes made through it bypass refreshProxies.
        return servers;
    }

    /**
     * Returns the alias of the default HTTP proxy
     * null if no default set.
     */
    public static String getDefaultHTTPProxyAlias()
    {
        return defaultHTTP == null ? null : defaultHTTP.proxyAlias;
    }

    /**
     * Returns the alias of the default HTTPS proxy
     * null if no default set.
     */
    public static String getDefaultHTTPSProxyAlias()
    {
        return defaultHTTPS == null ? null : defaultHTTPS.proxyAlias;
    }

    /**
     * Returns the alias of the default FTP proxy
     * null if no default set.
     */
    public static String getDefaultFTPProxyAlias()
    {
        return defaultFTP == null ? null : defaultFTP.proxyAlias;
    }

    /**
     * Returns the alias of the default SOCKS proxy
     * null if no default set.
     */
    public static String getDefaultSOCKSProxyAlias()
    {
        return defaultSOCKS == null ? null : defaultSOCKS.proxyAlias;
    }

    /**
     * Is an HTTP proxy configured to be the default
     * @return true if a default HTTP proxy is configured
     */
    public static boolean isHTTPDefaultConfigured()
    {
        return defaultHTTP != null;
    }

    /**
     * Is a FTP proxy configured to be the default
     * @return true if a default FTP proxy is configured
     */
    public static boolean isFTPDefaultConfigured()
    {
        return defaultFTP != null;
    }

    /**
     * Is a SOCKS proxy configured to be the default
     * @return true if a default SOCKS proxy is configured
     */
    public static boolean isSOCKSDefaultConfigured()
    {
        return defaultSOCKS != null;
    }

    /**
    * Is an HTTPS proxy configured to be the default
    * @return true if a default HTTPS proxy is configured
    */
    public static boolean isHTTPSDefaultConfigured()
    {
        return defaultHTTPS != null;
    }

    /** Passes the given proxy passwords, by handle, to the password manager. */
    private static void refreshPasswords( Map<String, WmSecureString> known )
        throws PasswordManagerException
    {
        if ( servers != null )
        {

            Set<String> keySet = proxyMap.keySet();
            Iterator<String> iter = keySet.iterator();
            while ( iter.hasNext() )
            {
                String alias = iter.next();
                ISProxyAlias ps = proxyMap.get( alias );
                // Aliases without credentials have a null handle, which has no password.
                WmSecureString secStr = known.get( ps.handle );

                if ( secStr != null )
                    storePassword( ps.handle, secStr );
            }
        }
    }

    // --------------------------------------------------------------------
    // PASSWORD MANAGER COMMUNICATION
    // --------------------------------------------------------------------

    /**
     * Communicates with the password manager to retrieve a password associated
     * with a given handle. Logs a message if the password manager has
     * not been initialized.
     *
     * @param inHandle
     *            The handle under which the requested password is stored.
     */
    private static WmSecureString retrievePassword( String inHandle )
    {
        WmSecureString returnPass = null;
        if ( gPassMan == null )
        {
            // With no manager, only an info message is logged and null is returned.
            JournalLogger.logInfo( 5, 77, "ISProxyManager.retrievePassword" );
        }
        else
        {
            try
            {
                returnPass = gPassMan.retrievePassword( inHandle );
            }
            catch ( PasswordManagerException pme )
            {
                /* just log the error */
                logExceptionMessage( "ISProxyManager.retrievePassword(" + inHandle + ")", pme );
            }
        }
        return returnPass;
    }

    /**
     * Communicates with the password manager to store a password under a given
     * handle. Logs a message if the password manager has not been
     * initialized.
     *
     * @param inHandle
     *            The handle under which the password is to be stored.
     * @param inPass
     *            The password to store, or null.
     */
    private static void storePassword( String inHandle, WmSecureString inPass )
        throws PasswordManagerException
    {
        if ( gPassMan == null )
        {
            JournalLogger.logInfo( 5, 77, "ISProxyManager.storePassword" );
        }
        else
        {
            // Writes only when nothing is stored or the password changed; an unchanged password is
            // not rewritten.
            WmSecureString tempPw = gPassMan.retrievePassword( inHandle );
            // if no password available, store it directly
            if ( tempPw == null )
                gPassMan.storePassword( inHandle, inPass );
            else if ( inPass != null && !inPass.equals( tempPw ) ) // password
                // exists, check
                // if
                // password
                // is the
                // same
                {
                    // password differs from the stored one; store it under the existing encryption code
                    String encCode = gPassMan.retrieveEncryptionCode( inHandle );
                    // Reuses the encryption code already recorded for the handle.
                    gPassMan.storePassword( inHandle, inPass, encCode );
                }
        }
    }

    /** Cleans the password manager of any stored password associated with this entry. */
    private static void cleanUpStoredPassword( Values inVals )
    {
        // A record without credentials gives a null handle; any failure, including a null
        // gPassMan, is logged as a warning and deletion continues.
        String handle = inVals.getString( HANDLE );

        try
        {
            gPassMan.removePassword( handle );
        }
        catch ( Exception e )
        {
            JournalLogger.logWarning( 9998, 77, handle );
        }
    }

    // --------------------------------------------------------------------
    // INNER CLASS FOR HANDLING INDIVIDUAL PROXY SERVER DEFINITIONS
    // --------------------------------------------------------------------

    /**
     * An implementation of ValuesCodable that represents a proxy server definition.
     */
    static class ISProxyAlias implements ValuesCodable
    {

        String proxyAlias;

        String host;

        int port;

        String username;

        String handle;

        String protocol;

        String ftpType;

        String socksVersion;

        String isDefault;

        String status;

        public ISProxyAlias( Values in )
        {
            setValues( in );
        }

        public String [] getValueKeys()
        {
            // Omits PASSWORD: the plain password is never carried in getValues output.
            return new String [] { ALIAS, HOST, PORT, USER, HANDLE, PROTOCOL, FTP_TYPE, IS_DEFAULT, STATUS, SOCKS_VERSION  };
        }

        /**
         * Only these keys will be recognized.
         */
        @Override
        public final void setValues( Values v )
        {
            // The alias is normalized to match registry keys.
            proxyAlias = EncUtil.normalize( v.getString( ALIAS ) );
            host = v.getString( HOST );
            port = v.getInt( PORT );
            
            protocol= v.getString( PROTOCOL );
            
            // ftpType and socksVersion are read only for their protocols and remain null
            // otherwise; a null protocol throws here.
            if(protocol.equalsIgnoreCase("FTP"))
            {
            	ftpType = v.getString( FTP_TYPE);
            }

            if(protocol.equalsIgnoreCase("SOCKS"))
            {
            	socksVersion = v.getString( SOCKS_VERSION);
            }
            
            // Empty usernames become null via getNonEmptyString.
            username = EncUtil.normalize( v.getNonEmptyString( USER ) );

            // make a new handle only if a username and a new password were given
            String inPass = v.getString( PASSWORD );
            // A new handle is made only when both username and password are non-blank; otherwise
            // the stored HANDLE is kept, so saving with a blank password keeps the old credential.
            if ( username != null && inPass != null && username.trim().length() != 0 && inPass.trim().length() != 0 )
            {
                // Example: HTTPS alias "corp" gets handle "wm.is.admin.proxy.secureHttp.corp". An
                // unknown protocol gives null.
                handle = passwordHandleForAlias( proxyAlias );

                // init the password
                initPassword( handle, inPass ); // intentionally blowing away the
                // existing handle
            }
            else
            {
                handle = v.getString( HANDLE );
            }

            isDefault = v.getString( IS_DEFAULT );

            status = v.getString( STATUS );

            // Missing or blank status defaults to Enabled.
            if ( status == null || status.trim().length() == 0 )
                status = ISProxyManager.STATUS_ENABLED;
        }

        @Override
        public Values getValues()
        {
        	// Without a handle, USER and HANDLE are left out, so a username with no password is
        	// not persisted.
        	if (handle == null)
        	{
	            Object[][] o = { { ALIAS, proxyAlias }, { HOST, host }, { PORT, new Integer( port ) },
	                    { PROTOCOL, protocol }, { FTP_TYPE, ftpType }, { SOCKS_VERSION, socksVersion }, { IS_DEFAULT, isDefault }, { STATUS, status } };
            
	            return new Values( o );
        	}
            Object[][] o = { { ALIAS, proxyAlias }, { HOST, host }, { PORT, new Integer( port ) },
                    { USER, username }, { HANDLE, handle }, { PROTOCOL, protocol }, { FTP_TYPE, ftpType }, { SOCKS_VERSION, socksVersion },
                    { IS_DEFAULT, isDefault }, { STATUS, status } };

            return new Values( o );
        }

        private void initPassword( String inHandle, String inPw )
        {
            try
            {
                WmSecureString oldSecPw = gPassMan.retrievePassword( inHandle );
                // Stores only when absent or different; runs during construction, so gPassMan must
                // already be set or the warning path is taken.
                if ( oldSecPw == null || !inPw.equals( oldSecPw.toString() ) )
                    gPassMan.storePassword( inHandle, new WmSecureString( inPw ) );
            }
            catch ( Exception e )
            {
                JournalLogger.logWarning( 9998, 77, inHandle );
            }
        }

        private String passwordHandleForAlias( String inAlias )
        {
            if ( protocol.equalsIgnoreCase( "http" ) )
            {
                return PASS_HANDLE_PREFIX + HTTP_HANDLE_SUFFIX + "." + inAlias;
            }
            else
                if ( protocol.equalsIgnoreCase( "https" ) )
                {
                    return PASS_HANDLE_PREFIX + SECURE_HANDLE_SUFFIX + "." + inAlias;
                }
                else
                    if ( protocol.equalsIgnoreCase( "ftp" ) )
                    {
                        return PASS_HANDLE_PREFIX + FTP_HANDLE_SUFFIX + "." + inAlias;
                    }
                    else
                        if ( protocol.equalsIgnoreCase( "socks" ) )
                        {
                            return PASS_HANDLE_PREFIX + SOCKS_HANDLE_SUFFIX + "." + inAlias;
                        }
            return null;
        }
    }

    /** Logs an exception message to the journal log. */
    private static void logExceptionMessage( String inSource, Throwable inExc )
    {
        // Message is logged as parameters; getMessage may be null.
        String [] msgParams = new String [] { inSource, inExc.getClass().getName(), inExc.getMessage() };
        JournalLogger.logError( 4, 77, msgParams );
    }
}
