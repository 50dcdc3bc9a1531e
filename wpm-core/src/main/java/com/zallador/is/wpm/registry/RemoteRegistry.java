/*
 * Talks to a remote package registry over HTTP(S) with JSON bodies. login or loginEmpower posts
 * credentials and keeps the returned access token. getPackages and getPackage then send that
 * token, when present, as a bearer header and turn the decoded JSON into RegistryPackage objects;
 * logout only forgets the token. Each call builds its own TLS context from WpmTrustManager and
 * installs it as the JVM-wide default for HTTPS connections before connecting.
 */
package com.zallador.is.wpm.registry;

import com.zallador.is.wpm.api.IRegistry;
import com.zallador.is.wpm.api.IRegistryPackage;
import com.zallador.is.wpm.api.IRegistryPackageLocation;
import com.zallador.is.wpm.api.IServer;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.security.WpmAuthException;
import com.zallador.is.wpm.security.WpmTrustManager;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.net.HTTPMethod;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.security.WmSecureString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.entity.ContentType;

public class RemoteRegistry implements IRegistry {

	//Private data
	
	private String name;
	private IServer server;
	/**
	 * Null until a login succeeds and again after logout; while null, package requests go out
	 * without authorization headers.
	 */
	private String authorizationToken;
	
	//Constants
	private static final String TLS_V12_KEY = "TLSv1.2";
	/**
	 * Passed to SSLContext.getInstance is the TLSv1.2 name above; for responses, any status other
	 * than 200, including other 2xx codes, counts as failure.
	 */
	private static final int HTTP_OK = 200;
	
	
	//Accessors
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public IServer getServer() {
		return server;
	}

	public String getAuthorizationToken() {
		return authorizationToken;
	}

	public void setAuthorizationToken(String authorizationToken) {
		this.authorizationToken = authorizationToken;
	}


	//Public methods
	
	public void login(String username, WmSecureString password) throws WpmAuthException {

		// Posts the username and password as a JSON object to the manager's access/authenticate
		// path and, on HTTP 200, stores the reply's accessToken field as the session token.
		int status = 0;
		InputStream responseStream = null;
		IData responseData = null;
		IDataMap responseMap = null;
		IDataMap inputMap = null;

		try {

			HttpURLConnection connection = null;

			SSLContext sc = SSLContext.getInstance(TLS_V12_KEY);
			sc.init(null, WpmTrustManager.getTrustManagers(), new SecureRandom());
			// Replaces the default socket factory for every HttpsURLConnection opened later in
			// this JVM, not only this one; a plain http address does not use it.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? (":" + server.getPort().toString()) : "") + "/rad/wx.packages:manager/access/authenticate");
			connection = (HttpURLConnection) packageListURL.openConnection();
			connection.setRequestMethod(HTTPMethod.POST.getName());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
			connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());
			inputMap = new IDataMap();
			inputMap.put("username", username);
			inputMap.put("password", password.toString());
			
			IDataJSONCoder jsonCoder = new IDataJSONCoder();
			// The body is written and its stream closed before getResponseCode, which sends the
			// request; the connection takes no more output after that.
			try (OutputStream requestStream = connection.getOutputStream()) {
				jsonCoder.encode(requestStream, inputMap.getIData());
			}

			status = connection.getResponseCode();
			// Checked before getInputStream, which throws IOException for error statuses such as
			// 401; checking first lets the caller see the status code and message instead.
			if (status != HTTP_OK)
				throw new WpmAuthException("Failed to login to the registry: response code " + status + ", message: " + connection.getResponseMessage());
			
			responseStream = connection.getInputStream();
			try (InputStream in = responseStream) {
				responseData = jsonCoder.decode(in);
			}
			responseMap = new IDataMap(responseData);			
			// Overwrites any token from an earlier login.
			this.authorizationToken = responseMap.getAsString("accessToken");

		} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
			// Wraps connection, encoding and TLS setup failures, keeping the cause.
			throw new WpmAuthException("Failed to login to the registry", e);
		}
	}
	
	public void loginEmpower(String username, WmSecureString password) throws WpmAuthException {

		// Same exchange as login, but against the manager's sag/authenticate path; the package
		// reads use the token it stores in the same way.
		int status = 0;
		InputStream responseStream = null;
		IData responseData = null;
		IDataMap responseMap = null;
		IDataMap inputMap = null;

		try {

			HttpURLConnection connection = null;

			SSLContext sc = SSLContext.getInstance(TLS_V12_KEY);
			sc.init(null, WpmTrustManager.getTrustManagers(), new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? (":" + server.getPort().toString()) : "") + "/rad/wx.packages.manager:sag/authenticate");
			connection = (HttpURLConnection) packageListURL.openConnection();
			connection.setRequestMethod(HTTPMethod.POST.getName());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
			connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());
			inputMap = new IDataMap();
			inputMap.put("username", username);
			inputMap.put("password", password.toString());
			
			IDataJSONCoder jsonCoder = new IDataJSONCoder();
			try (OutputStream requestStream = connection.getOutputStream()) {
				jsonCoder.encode(requestStream, inputMap.getIData());
			}

			status = connection.getResponseCode();
			if (status != HTTP_OK)
				throw new WpmAuthException("Failed to login to the registry: response code " + status + ", message: " + connection.getResponseMessage());
			
			responseStream = connection.getInputStream();
			try (InputStream in = responseStream) {
				responseData = jsonCoder.decode(in);
			}
			responseMap = new IDataMap(responseData);			
			this.authorizationToken = responseMap.getAsString("accessToken");

		} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
			throw new WpmAuthException("Failed to login to the registry", e);
		}
	}
	
	public void logout() {
		// Only clears the local token; no request is sent to the server.
		this.authorizationToken = null;
	}

	@Override
	public List<IRegistryPackage> getPackages() throws WpmException {
		// Sends a GET for all packages of the registry named by this.name, passed as the registry
		// query parameter, and maps the reply's packages array through dataToPackages.
		try {

			HttpURLConnection connection = null;
			InputStream responseStream = null;
			IData responseData = null;

			SSLContext sc = SSLContext.getInstance(TLS_V12_KEY);
			sc.init(null, WpmTrustManager.getTrustManagers(), new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? (
							":" + server.getPort().toString()) : "") + "/rad/wx.packages:manager/packages?registry=" + this.name);
			connection = (HttpURLConnection) packageListURL.openConnection();
			connection.setRequestMethod(HTTPMethod.GET.getName());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
			connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());
			
			// Without a token the request is sent with no credentials; whether that is accepted
			// depends on the server.
			if(this.authorizationToken != null) {
				connection.setRequestProperty("Authorization", "Bearer " + this.authorizationToken);
				connection.setRequestProperty("Auth-Token-Family", "jwt");
			}
			
			int status = connection.getResponseCode();
			
			if (status != HTTP_OK) 
				throw new WpmException("Failed to list packages in the registry: response code " + status + ", message: " + connection.getResponseMessage());
			
			IDataJSONCoder jsonCoder = new IDataJSONCoder();
			responseStream = connection.getInputStream();
			try (InputStream in = responseStream) {
				responseData = jsonCoder.decode(in);
			}
			
			return dataToPackages(responseData);

		} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
			throw new WpmAuthException("Failed to list packages in the registry", e);
		}
	}
	
	@Override
	public IRegistryPackage getPackage(String packageName) throws WpmException {
		// Fetches one package and returns only its name and location; packageName is appended to
		// the path as given, and the registry name goes in as a query parameter.
		try {

			HttpURLConnection connection = null;
			InputStream responseStream = null;
			IData responseData = null;

			SSLContext sc = SSLContext.getInstance(TLS_V12_KEY);
			sc.init(null, WpmTrustManager.getTrustManagers(), new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			URL packageListURL = new URL(server.getHostname() + ((server.getPort() != null) ? (
							":" + server.getPort().toString()) : "") + "/rad/wx.packages:manager/package/"+ packageName + "?registry=" + this.name);
			connection = (HttpURLConnection) packageListURL.openConnection();
			connection.setRequestMethod(HTTPMethod.GET.getName());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
			connection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());
			
			if(this.authorizationToken != null) {
				connection.setRequestProperty("Authorization", "Bearer " + this.authorizationToken);
				connection.setRequestProperty("Auth-Token-Family", "jwt");
			}
			
			int status = connection.getResponseCode();

			if (status != HTTP_OK)
				throw new WpmException("Failed to read package details: response code " + status + ", message: " + connection.getResponseMessage());
			
			IDataJSONCoder jsonCoder = new IDataJSONCoder();
			responseStream = connection.getInputStream();
			try (InputStream in = responseStream) {
				responseData = jsonCoder.decode(in);
			}
			// The result carries the requested name, not one read from the reply.
			return dataToPackage(packageName, responseData);

		} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
			throw new WpmAuthException("Failed to read package details", e);
		}
	}
	
	//Constructors
	
	public RemoteRegistry(String name, String hostname, Integer port) {
		this.name = name;
		// The server is fixed at construction; name, hostname and port are stored without checks.
		this.server = new RemoteServer(hostname, port);
	}
	
	//Private methods
	private List<IRegistryPackage> dataToPackages(IData sourceData) {
		
		IDataMap sourceMap = new IDataMap(sourceData);
		IRegistryPackage registryPackage = null;
		List<IRegistryPackage> registryPackages = new ArrayList<IRegistryPackage>();
		
		// Each entry of the packages array becomes one RegistryPackage, in array order; its
		// location is left null, so callers need getPackage to learn where to fetch it.
		for(IData pkg : sourceMap.getAsIDataArray("packages")) {
			IDataMap pkgMap = new IDataMap(pkg);
			// The date must be a two-digit day, two-digit month and four-digit year separated by
			// slashes; any other layout makes LocalDate.parse throw the unchecked
			// DateTimeParseException, which ends the whole list.
			registryPackage = new RegistryPackage(pkgMap.getAsNonEmptyString("packageName"), 
					pkgMap.getAsNonEmptyString("category"),
					pkgMap.getAsNonEmptyString("description"),
					LocalDate.parse(pkgMap.getAsNonEmptyString("registeredDate"), DateTimeFormatter.ofPattern("dd/MM/yyyy")),
					null
				);
			registryPackages.add(registryPackage);
		}

		return registryPackages;
	}
	
	private IRegistryPackage dataToPackage(String packageName, IData sourceData) {
		
		IDataMap sourceMap = new IDataMap(sourceData);
		// Reads sourceUrl and sourceAccessKey from the top level of the reply, not from a nested
		// object.
		IRegistryPackageLocation registryPackageLocation = new RegistryPackageLocation(sourceMap.getAsString("sourceUrl"),  sourceMap.getAsString("sourceAccessKey"));
		RegistryPackage registryPackage = new RegistryPackage(packageName);
		registryPackage.setPackageLocation(registryPackageLocation);
		
		return registryPackage;
	}
}
