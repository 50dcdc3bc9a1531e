package com.wm.util;

import com.webmethods.sc.StringUtils;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.security.WmSecureString;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents the Global Variables type of data structure. These are server-wide
 * variables with a key-value format. Secure values are kept in the outbound
 * password store and decrypted during retrieval.
 */
public class GlobalVariables
{
    // hashmap holding the global variables.
    private Map< String, GlobalVariableValue > globalVariables;

    // the global variables object
    private static GlobalVariables instance = null;

    /**
     * Private constructor for Singleton instance. Creates an empty global
     * variables map.
     */
    private GlobalVariables()
    {
        // Synchronized wrapper makes single put/get/remove calls atomic, but iteration (as in
        // listKeys) is not guarded; LinkedHashMap keeps keys in insertion order, so listKeys
        // returns them in the order they were added.
        globalVariables = Collections.synchronizedMap( new LinkedHashMap< String, GlobalVariableValue >() );
    }

    /**
     * method to get the instance of the Global variables class.
     * @return
     */
    public static synchronized GlobalVariables getInstance()
    {
        // Lazy creation under the class lock; after shutdown() the next call builds a fresh, empty
        // map.
        if ( null == instance )
        {
            instance = new GlobalVariables();
        }

        return instance;
    }

    /**
     * creates a handle for the passed key
     * @param key
     * @return
     */
    private String createHandle( String key )
    {
        return GlobalVariablesConstants.HANDLE_PREFIX + key;
    }

    /**
     * Puts the key value pair into the global variables hash map.
     * @param key
     * @param value
     * @param isSecure
     * @throws PasswordManagerException
     */
    public void put( String key, String value, boolean isSecure )
        throws PasswordManagerException
    {
        if ( isSecure )
        {
            // The map stores the handle, never the plain value, for secure entries;
            // getDecryptedValue resolves the handle back through the outbound store.
            String handle = createHandle( key );
            // store the password.
            PasswordManager passman = OutboundPasswordStore.getStore();
            WmSecureString pass = new WmSecureString( value );
            // The password is stored before the map entry is replaced, so if storePassword throws,
            // the previous entry stays in place.
            passman.storePassword( handle, pass );
            value = handle;
        }
        // Re-putting an existing key overwrites it; a key that was secure and is now stored plain
        // leaves its old password in the store.
        globalVariables.put( key, new GlobalVariableValue( value, isSecure ) );
    }

    /**
     * This method puts the global variable into global variable hash map from
     * the config file. Since the encrypted values are stored in the file,
     * the values need not be encrypted again.
     * @param key
     * @param value
     * @param isSecure
     * @throws PasswordManagerException
     */
    public void putFromFile( String key, String value, boolean isSecure )
        throws PasswordManagerException
    {
        // Value is taken as is: for secure entries it must already be the handle, because
        // getDecryptedValue looks it up as a handle.
        globalVariables.put( key, new GlobalVariableValue( value, isSecure ) );
    }

    /**
     * Removes the entry corresponding to the key given.
     * @param key
     * @return
     * @throws PasswordManagerException
     */
    public GlobalVariableValue remove( String key )
        throws PasswordManagerException
    {
        // Map entry is removed first; if removePassword then throws, the map no longer holds the
        // key but the store may still hold the password.
        GlobalVariableValue gvValue = globalVariables.remove( key );
        if ( gvValue != null && gvValue.isSecure() )
        {
            String handle = gvValue.getValue();
            PasswordManager passman = OutboundPasswordStore.getStore();
            passman.removePassword( handle );
        }

        return gvValue;
    }

    /**
     * Returns the GlobalVariableValue object of the key passed
     * @param key
     * @return
     */
    public GlobalVariableValue getValue( String key )
    {
        return globalVariables.get( key );
    }

    /**
     * Checks if the passed key exists in the global variables hash map.
     * @param key
     * @return <b>true</b> if key exists, else <b>false</b>
     */
    public boolean keyExists( String key )
    {
        return globalVariables.containsKey( key );
    }

    /**
     * Decrypts the value of the passed key and returns it.
     * @param key
     * @return
     */
    public String getDecryptedValue( String key )
    {
        GlobalVariableValue valObj = globalVariables.get( key );
        String value = null;
        if ( null != valObj )
        {
            value = valObj.getValue();
            if ( valObj.isSecure() )
            {
                // For secure entries getValue() holds the handle, not the secret.
                String handle = valObj.getValue();
                PasswordManager passman = OutboundPasswordStore.getStore();

                try
                {
                    // Assumes retrievePassword returns non-null for a known handle; a null result
                    // would throw NullPointerException here.
                    value = passman.retrievePassword( handle ).toString();
                }
                catch ( PasswordManagerException e )
                {
                    // A store failure yields null, the same result as a missing key.
                    value = null;
                }
            }
        }

        return value;
    }

    /**
     * Returns the decrypted value for a corresponding key for a given key
     * depending on its scope
     * @param packageName
     * @param key
     * @return decrypted value
     */
    public String getDecryptedValue(String packageName,String key){
		
		// check the key content to find the scope
		// if the key contains the server-scope prefix, remove prefix and return the value from the global vars as is
		if ( key.startsWith( GlobalVariablesConstants.SERVER_SCOPE_PREFIX ) ){
			// replaceFirst treats the prefix as a regular expression; the current prefixes have no
			// special characters. Example: "server:dbUrl" looks up "dbUrl" in the global map only.
			String realKey =  key.replaceFirst(GlobalVariablesConstants.SERVER_SCOPE_PREFIX,"");
			return getDecryptedValue(realKey);				
		}
		
		// if the key contains the package-scope prefix, remove prefix and return the value from the corresponding package, else null
		if( key.startsWith( GlobalVariablesConstants.PACKAGE_SCOPE_PREFIX ) ){
			String realKey =  key.replaceFirst(GlobalVariablesConstants.PACKAGE_SCOPE_PREFIX,"");
			// Example: "package:dbUrl" looks up "dbUrl" only among the variables of packageName,
			// with no fallback to global values.
			return PackageVariables.getInstance().getDecryptedValue(packageName, realKey);
		}
		
		return getValueByFallbackMechanism(packageName,key);

    }
    
    /**
     * Unprefixed keys: package value first, then global value, else null.
     */
    private String getValueByFallbackMechanism(String packageName,String key)
    {
    	// fallback mechanism is to query the variables of the corresponding package if applicable
		// if there is no value for the package then just query the Global value key list
		// if there is no value in the Global value list too, then return null
		if(StringUtils.isNotEmpty("packageName"))
		{
			
			// The package lookup runs twice when a value exists, so secure package values are
			// decrypted twice.
			if(PackageVariables.getInstance().getDecryptedValue(packageName, key)!=null)
				return PackageVariables.getInstance().getDecryptedValue(packageName, key);
		}
		
		return getDecryptedValue(key);
    }

    /**
     * method that shuts down the global variables object.
     */
    public static void shutdown()
    {
        // Throws NullPointerException if called when no instance exists; references already held
        // by callers keep a null map afterwards.
        instance.globalVariables = null;
        instance = null;
    }

    /**
     * Returns the size of the global variables hash map.
     * @return
     */
    public int size()
    {
        return globalVariables.size();
    }

    /**
     * Returns the GlobalVariableValue object of the key passed
     * @return
     */
    public GlobalVariableValue get( String key )
    {
        return globalVariables.get( key );
    }

    /**
     * returns the keys of the global variables map
     * @return
     */
    public String[] listKeys()
    {
        // Sizing from size() before toArray is not atomic; toArray copes with a size mismatch by
        // allocating a new array.
        return globalVariables.keySet().toArray( new String[ size() ] );
    }

    /**
     * This class represents a Global variable value with the added field of
     * secure handle.
     */
    public class GlobalVariableValue
    {
        // field to store the variable value
        private String value;
        // field to indicate if the value is encrypted or not.
        private boolean isSecure;

        // public constructor for global variable value with the value and isSecure properties
        public GlobalVariableValue( String value, boolean isSecure )
        {
            this.value = value;
            this.isSecure = isSecure;
        }

        /**
         * isSecure defaults to false.
         */
        public GlobalVariableValue( String value )
        {
            this.value = value;
        }

        /**
         * Returns the stored value, or the password handle for secure values
         * @return the value
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Sets the stored value
         * @param value the value to set
         */
        public void setValue( String value )
        {
            this.value = value;
        }

        /**
         * Returns the isSecure.
         * @return the isSecure
         */
        public boolean isSecure()
        {
            return isSecure;
        }

        /**
         * Sets the boolean value determining if this variable is secure or not.
         * @param isSecure the isSecure to set
         */
        public void setSecure( boolean isSecure )
        {
            this.isSecure = isSecure;
        }
    }
}
