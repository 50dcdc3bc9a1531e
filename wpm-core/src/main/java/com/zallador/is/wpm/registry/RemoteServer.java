/*
 * Host and optional port of a registry server; a null port leaves the port out of the URLs
 * RemoteRegistry builds.
 */
package com.zallador.is.wpm.registry;

import com.zallador.is.wpm.api.IServer;

public class RemoteServer implements IServer {

	//Private data
	
	private String hostname;
	private Integer port;
	
	//Accesors
	@Override
	public String getHostname() {
		return hostname;
	}
	@Override
	public Integer getPort() {
		return port;
	}
	
	//Package-private constructors
	RemoteServer(String hostname, Integer port) {
		this.hostname = hostname;
		this.port = port;
	}
	
}
