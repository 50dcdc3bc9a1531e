/*
 * Source URL and access token from which a registry package can be fetched; the package-private
 * constructor limits creation to this package, as in RemoteRegistry.dataToPackage.
 */
package com.zallador.is.wpm.registry;

import com.zallador.is.wpm.api.IRegistryPackageLocation;

public class RegistryPackageLocation implements IRegistryPackageLocation {
	
	//Private data
	
	private String sourceUrl;
	private String sourceToken;
	private boolean valid;

	//Package-private constructors 
	
	RegistryPackageLocation(String url, String token) {
		this.sourceUrl = url;
		this.sourceToken = token;
	}

	//Accessors
	
	@Override
	public String getSourceURL() {
		return sourceUrl;
	}

	@Override
	public String getSourceToken() {
		return sourceToken;
	}

	@Override
	public boolean isValid() {
		return valid;
	}
}
