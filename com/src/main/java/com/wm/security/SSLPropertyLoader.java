/*
 * Copies the server's configured SSL keystore and truststore into the JVM-wide javax.net.ssl
 * system properties, so code that uses the default Java SSL settings picks them up.
 * setSSLProperties reads the two alias settings from Config and calls the matching private setter
 * for each non-empty alias. Each setter gets the password through ISKeyStoresHelper and the file
 * location from ISKeyStoreManager, sets whichever values are non-empty and logs the ones that are
 * missing. Any exception ends the whole run with one error log entry.
 */
package com.wm.security;

import com.webmethods.sc.WmSecureString;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISKeyStoresHelper;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;

/**
 * Utility class for dealing with the Java SSL property support
 * 
 */
public class SSLPropertyLoader {
    
    /**
     * Private constructor.
     */
    private SSLPropertyLoader() {}
    
    /**
     * Set various SSL properties automatically based on server Config properties if possible.
     */
    public static void setSSLProperties() {
        try {
            String keyStoreAlias = Config.getProperty("watt.server.ssl.keyStoreAlias");
            String trustStoreAlias = Config.getProperty("watt.server.ssl.trustStoreAlias");
 
            // Set the keystore property (if configured)
            if (keyStoreAlias != null && keyStoreAlias.length() > 0) {
                setKeystoreProperty(keyStoreAlias);
            }
            
            // Set the truststore property (if configured)
            if (trustStoreAlias != null && trustStoreAlias.length() > 0) {
                setTruststoreProperty(trustStoreAlias);
            }
        } catch (Exception ex) {
            // Both setters share this try block, so an exception while handling the keystore also
            // leaves the truststore properties unset.
            JournalLogger.logError(UNABLE_TO_SET_SSL_PROPS, 6, ex);
        }
    }

    /**
     * Location and password are handled independently: an empty location still lets the password
     * be set, and the reverse, with each gap logged under the alias with its own message number.
     */
    private static void setKeystoreProperty(String keystoreAlias)
            throws ServerException {
        WmSecureString pswString = ISKeyStoresHelper.getKeystorePassword(keystoreAlias);
        String pwd = (pswString != null) ? pswString.toString() : null;
        
        // Get the keystore file location
        IData keyStore = ISKeyStoreManager.getInstance().getKeyStoreAsIData(keystoreAlias);
        // The location is read under the key keyStoreLocation of the IData returned for the alias.
        String ksLoc = IDataUtil.getString(keyStore.getCursor(), "keyStoreLocation");
        
        // Set the keystore property to the keystore file location.
        if (ksLoc != null && ksLoc.length() > 0) {
            System.setProperty("javax.net.ssl.keyStore", ksLoc);
            JournalLogger.logDebugPlus(9999, 6, "Successfully set javax.net.ssl.keyStore property to: " + System.getProperty("javax.net.ssl.keyStore"));
        } else {
            JournalLogger.log(UNABLE_TO_SET_KS_LOC, 6, keystoreAlias);
        }
        
        // Set the keystore password property
        if (pwd != null && pwd.length() > 0) {
            System.setProperty("javax.net.ssl.keyStorePassword", pwd);
        } else {
            JournalLogger.log(UNABLE_TO_SET_KS_PW, 6, keystoreAlias);
        }
        
        // The secure password is erased only after its String form has been used for the system
        // property.
        if (pswString != null)
            pswString.erase();
    }

    private static void setTruststoreProperty(String truststoreAlias)
            throws ServerException {

        WmSecureString pswString = ISKeyStoresHelper.getTrustStorePassword(truststoreAlias);
        String pwd = (pswString != null) ? pswString.toString() : null;        
        
        // Get the truststore file location
        IData trustStore = ISKeyStoreManager.getInstance().getTrustStoreAsIData(truststoreAlias);
        // Truststore entries also keep their path under keyStoreLocation, the same key the
        // keystore setter reads.
        String tsLoc = IDataUtil.getString(trustStore.getCursor(), "keyStoreLocation");
        
        // Set the truststore property to the truststore file location.
        if (tsLoc != null && tsLoc.length() > 0) {
            System.setProperty("javax.net.ssl.trustStore", tsLoc);
            JournalLogger.logDebugPlus(9999, 6, "Successfully set javax.net.ssl.trustStore property to: " + System.getProperty("javax.net.ssl.trustStore"));
        } else {
            JournalLogger.log(UNABLE_TO_SET_TS_LOC, 6, truststoreAlias);
        }
        
        // Set the truststore password property
        if (pwd != null && pwd.length() > 0) {
            System.setProperty("javax.net.ssl.trustStorePassword", pwd);
        } else {
            JournalLogger.log(UNABLE_TO_SET_TS_PW, 6, truststoreAlias);
        }
        if (pswString != null)
            pswString.erase();
    }
    
    
    /**
     * Message numbers passed to JournalLogger: 30 to 33 for a missing keystore or truststore
     * location or password, and 34 for a failure of the whole run.
     */
    private static final int UNABLE_TO_SET_KS_LOC     = 30;
    private static final int UNABLE_TO_SET_KS_PW      = 31;
    private static final int UNABLE_TO_SET_TS_LOC     = 32;
    private static final int UNABLE_TO_SET_TS_PW      = 33;
    private static final int UNABLE_TO_SET_SSL_PROPS  = 34;
}
