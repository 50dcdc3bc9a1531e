package com.wm.util;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.security.PackageOutboundPasswordStore;
import com.wm.util.security.WmSecureString;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This represents the PackageVariables class. This class provides the feature
 * to define global variables which can be used across services within the same
 * package. To simplify used a singleton.
 */
public class PackageVariables {

	/**
	 * Returns the live backing map, so callers' changes affect the shared state; it is null after
	 * shutdown().
	 */
	public Map<String, Map<String, GlobalVariables.GlobalVariableValue>> getPkgGlobalVariables() {
		return pkgGlobalVariables;
	}

	public Map<String, PackageOutboundPasswordStore> getPackageOutboundPasswordStores() {
		return packageOutboundPasswordStores;
	}

	/** Outbound password store of each package, used for secure values */
	private Map<String, PackageOutboundPasswordStore> packageOutboundPasswordStores = new HashMap<String, PackageOutboundPasswordStore> ();
	/**
	 * Keyed by package name in insertion order. Each value is a synchronized per-package map
	 * created by addEntryToPkgGlobalVariablesMap.
	 */
	private Map<String, Map<String, GlobalVariables.GlobalVariableValue>> pkgGlobalVariables = Collections.synchronizedMap(
			new LinkedHashMap<String, Map<String, GlobalVariables.GlobalVariableValue>>());

	private PackageVariables() {
	}

	/** Instance of this class */
	private static PackageVariables instance;

	/**
	 * Returns the instance of this class.
	 * 
	 * @return the instance of this class.
	 */
	public static synchronized PackageVariables getInstance() {
		if (null == instance) {
			instance = new PackageVariables();
		}
		return instance;
	}

	/**
	 * Saves a global variable during run time.
	 * 
	 * @param pkgName String value of the package name.
	 * @param key Name of the variable to be saved.
	 * @param value Value of the variable to be saved.
	 */
	public void put(String pkgName, String key, String value, boolean isSecure) throws PasswordManagerException {
		// For a secure value only the handle is kept in the variable map, and the plain value goes
		// to the package's outbound password store. The package must already have a store and a
		// map entry, or this throws NullPointerException.
		if (isSecure) {
			//Create unique handle
			String handle = createHandle(pkgName, key);

			//Store the value with the key as handle
			PasswordManager passman = getPackageOutboundPasswordStores().get(pkgName);
			WmSecureString pass = new WmSecureString(value);
			passman.storePassword(handle, pass);
			// From here on, the stored GlobalVariableValue holds the handle rather than the
			// secret.
			value = handle;
		}
		pkgGlobalVariables.get(pkgName).put(key, GlobalVariables.getInstance().new GlobalVariableValue(value, isSecure));
	}

	/**
	 * The handle depends only on the key, so keys that are the same in different packages give the
	 * same handle. Each package has its own store, so they are kept apart.
	 */
	private String createHandle(String pkgName, String key) {
		return GlobalVariablesConstants.HANDLE_PREFIX + key;
	}
	
	
	/**
	 * Saves a global variable defined in a package's configuration file during run
	 * time.
	 * 
	 * @param pkgName String value of the package name.
	 * @param key Name of the variable to be saved.
	 * @param value Value of the variable to be saved.
	 * @param isSecure Flag to indicate if the value is secure or not
	 */
	public void putFromPackageConfigFile(String pkgName, String key,
			String value, boolean isSecure) throws PasswordManagerException {
		
		// Unlike put, this stores the value as given, even when isSecure is true; it never goes
		// through the password store.
		Map<String, GlobalVariables.GlobalVariableValue> pkgGlobalVariablesMap = pkgGlobalVariables.get(pkgName);
		pkgGlobalVariablesMap.put(key, GlobalVariables.getInstance().new GlobalVariableValue(value, isSecure));
	}

	/**
	 * Creates a new map to save the global variables for a package during
	 * run time.
	 * 
	 * @param pkgName String value of the package name.
	 */

	public void addEntryToPkgGlobalVariablesMap(String pkgName) {
		
		Map<String, GlobalVariables.GlobalVariableValue> pkgVariablesMap = Collections
				.synchronizedMap(new LinkedHashMap<String, GlobalVariables.GlobalVariableValue>());
		pkgGlobalVariables.put(pkgName, pkgVariablesMap);
	}

	/**
	 * Removes a global variable saved during run time.
	 * 
	 * @param pkgName String value of the package name.
	 * @param key Name of the variable to be removed.
	 */
	public GlobalVariables.GlobalVariableValue remove(String pkgName, String key) throws PasswordManagerException {
		Map<String, GlobalVariables.GlobalVariableValue> pkgGlobalVariablesMap = pkgGlobalVariables.get(pkgName);
		
		if(pkgGlobalVariablesMap != null) {
			// The entry leaves the map before its password is removed. If removePassword throws,
			// the variable is already gone.
			GlobalVariables.GlobalVariableValue gvValue = pkgGlobalVariablesMap.remove(key);
			if (gvValue != null && gvValue.isSecure()) {
				String handle = gvValue.getValue();
				PasswordManager passman = getPackageOutboundPasswordStores().get(pkgName);
				passman.removePassword(handle);
			}
			return gvValue;
		}
		return null;
	}

	public String getDecryptedValue(String pkgName, String key) {
		String value = null;
		Map<String, GlobalVariables.GlobalVariableValue> pkgGlobalVariablesMap = pkgGlobalVariables.get(pkgName);

		if(pkgGlobalVariablesMap != null) {
			GlobalVariables.GlobalVariableValue valObj = pkgGlobalVariablesMap.get(key);
			if (null != valObj) {
				value = valObj.getValue();
				// For secure entries the map value is the handle, which is swapped for the
				// retrieved password. If retrieval fails, the result is null, not the handle.
				if (valObj.isSecure()) {
					String handle = valObj.getValue();
					PasswordManager passman = getPackageOutboundPasswordStores().get(pkgName);
					try {
						value = passman.retrievePassword(handle).toString();
					} catch (PasswordManagerException e) {
						value = null;
					}
				}
			}
			return value;
		}
		return null;
	}

  /** Method to handle server shutdown */
	public static void shutdown() {
		// Any later call on a reference held before shutdown fails because the map is null.
		// getInstance() then builds a fresh, empty instance. Calling shutdown twice throws
		// NullPointerException.
		instance.pkgGlobalVariables = null;
		instance = null;
	}
	
	/** Returns the global variable */
	public GlobalVariables.GlobalVariableValue get(String packageName, String key) {
		if (pkgGlobalVariables.get(packageName) != null) {
			return pkgGlobalVariables.get(packageName).get(key);
		}
		return null;
	}
}
