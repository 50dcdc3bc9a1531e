package com.wm.security.keystore;

import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.ServerException;
import com.wm.util.Values;

/**
 * The keystores and truststores configured for the server, by alias: the setting
 * watt.security.keyStore.&lt;alias&gt;.location (trustStore for truststores) names the file.
 */
public class ISKeyStoreManager {

    /**
     * Holds no state, so each lookup queries Config again.
     */
    private static final ISKeyStoreManager INSTANCE = new ISKeyStoreManager();

    private ISKeyStoreManager() {
    }

    public static ISKeyStoreManager getInstance() {
        return INSTANCE;
    }

    public IData getKeyStoreAsIData(String alias) throws ServerException {
        return asIData("keyStore", alias);
    }

    public IData getTrustStoreAsIData(String alias) throws ServerException {
        return asIData("trustStore", alias);
    }

    /**
     * @return a record with the file under keyStoreLocation, for truststores too
     */
    private static IData asIData(String kind, String alias) throws ServerException {
        // Example: kind keyStore with alias "ssl" reads watt.security.keyStore.ssl.location.
        String location = Config.getProperty("watt.security." + kind + "." + alias + ".location");
        // Only a missing setting throws. An empty location is passed through.
        if (location == null) {
            throw new ServerException("No " + kind + " is configured for alias " + alias);
        }
        return new Values(new Object[][] { { "keyStoreLocation", location } });
    }
}
