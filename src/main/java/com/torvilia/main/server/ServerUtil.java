/*
 * Shared helpers for the function server: reading the deployed function's JSON config file,
 * reporting server status through an inherited file descriptor, turning request headers into
 * per-thread JSON values, and small JSON and response utilities. The config file is parsed into
 * the static configJson on the first lookup that finds it null, and that result is reused
 * afterwards. fdOutputStream is opened on the first status update and kept for later ones.
 * setZCThreadLocal builds three JSON objects from headers and stores their text in ZCThreadLocal;
 * removeZCThreadLocal clears every key there, including the client_cookie added while the auth
 * object is built.
 */
package com.torvilia.main.server;

import com.catalyst.config.ZCThreadLocal;
import com.torvilia.main.util.ServerProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

class ServerUtil extends ServerProperties {

	static final Logger USER_LOGGER = Logger.getLogger(USER_LOGGER_NAME);
	/**
	 * The default is a root-level directory with the platform separator on both sides, because
	 * loadConfigJSON appends the file name with no separator of its own.
	 */
	static final String FUNCTION_CODE_DIRECTORY_NAME = System.getenv(ServerConstants.CODE_LOCATION) != null? System.getenv(ServerConstants.CODE_LOCATION) : File.separator + "catalyst" + File.separator;
	/**
	 * Set by updateServerStatus on first use and kept open, so each later status write reuses the
	 * same stream.
	 */
	static FileOutputStream fdOutputStream = null;
	static JSONObject configJson = null;
	
	/**
	 * Returns deployment.type, or null when there is no deployment object; a deployment object
	 * without a readable type raises CONFIG_JSON_INVALID. For example
	 * {"deployment":{"type":"job"}} gives "job".
	 */
	static String getFunctionFlavourFromConfigFile() throws Exception {
		if (configJson == null) {
			loadConfigJSON();
		}
		try {
			if (!configJson.has("deployment")) {
				return null;
			}
			return configJson.getJSONObject("deployment").getString("type");
		} catch (JSONException e) {
			throw new ServerException(ServerException.EXCEPTION_MESSAGE.CONFIG_JSON_INVALID);
		}

	}
	
	/**
	 * A top-level main wins over execution.main, so {"main":"A","execution":{"main":"B"}} returns
	 * "A". With neither key present it returns null; a present but unreadable value raises
	 * INVALID_MAIN_CLASS.
	 */
	static String getMainClassFromConfigFile() throws Exception {
		if (configJson == null) {
			loadConfigJSON();
		}
		try {
			if (configJson.has("main")) {
				return configJson.getString("main");
			}
			if (!configJson.has("execution")) {
				return null;
			}
			return configJson.getJSONObject("execution").getString("main");
		} catch (JSONException e) {
			throw new ServerException(ServerException.EXCEPTION_MESSAGE.INVALID_MAIN_CLASS);
		}
	}

	/**
	 * Lines are joined with no separator, so line breaks are dropped, and decoding uses the
	 * platform default charset. Closing the reader in try-with-resources also closes the stream.
	 */
	static String convertInputStreamToString(InputStream stream) throws IOException {
		StringBuilder builder = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		}
		return builder.toString();
	}

	/**
	 * Throws CONFIG_JSON_MISSING when the file is absent and CONFIG_JSON_INVALID when its text is
	 * not a JSON object; in both cases configJson stays null, so the next lookup reads the file
	 * again.
	 */
	private static void loadConfigJSON() throws Exception {
		File configJsonFile = new File(FUNCTION_CODE_DIRECTORY_NAME + "catalyst-config.json");
		if(!configJsonFile.exists()) {
			throw new ServerException(ServerException.EXCEPTION_MESSAGE.CONFIG_JSON_MISSING);
		}
		try {
			configJson = new JSONObject(convertInputStreamToString(new FileInputStream(configJsonFile)));
		} catch (JSONException e) {
			throw new ServerException(ServerException.EXCEPTION_MESSAGE.CONFIG_JSON_INVALID);
		}
	}
	
	/**
	 * Writes a 7-byte big-endian frame: byte 0 is 1, byte 1 is 0, bytes 2 to 5 hold the int 1, and
	 * byte 6 holds the status code, so READY writes 01 00 00 00 00 01 02. Returns true only after
	 * a successful write; a missing environment variable or any exception is logged and returns
	 * false.
	 */
	static boolean updateServerStatus(ServerConstants.SERVER_STATUS status) {
		String statusUpdateFd = System.getenv(ServerConstants.STATUS_UPDATE_FD);
		if (statusUpdateFd != null) {
			try {

				if (fdOutputStream == null) {
					// If opening fails, fdOutputStream stays null and the next call tries to open
					// it again.
					fdOutputStream = new FileOutputStream(ServerConstants.FD_PATH_PREFIX + statusUpdateFd);
				}
				ByteBuffer bb = ByteBuffer.allocate(7);
				bb.order(ByteOrder.BIG_ENDIAN);
				bb.put(0, (byte) 1);
				bb.put(1, (byte) 0);
				bb.putInt(2, 1);// chunk length constant
				bb.put(6, (byte) status.getStatus().intValue());

				fdOutputStream.write(bb.array());
				return true;
			} catch (Exception e) {
				USER_LOGGER.log(Level.SEVERE, "Status is not set due to the exception", e);
			}
		} else {
			USER_LOGGER.log(Level.WARNING, "Sandbox status FD is not set");
		}
		return false;
	}

	public static JSONObject constructCatalystConfig(String projectId, String projectKey, String projectDomain, String environment) throws Exception{
		JSONObject catalystConfig = new JSONObject();
		catalystConfig.put("project_id", projectId);
		catalystConfig.put("project_key", projectKey);
		catalystConfig.put("project_domain", projectDomain);
		catalystConfig.put("environment", environment);
		return catalystConfig;
	}

	/**
	 * The admin token goes under access_token when its type header equals "token", and under
	 * ticket for any other value, including null. A cookie wins over the user token pair and is
	 * also stored on its own as client_cookie. The user token is added only when both its type and
	 * its value are non-null. An empty stratus signature is left out.
	 */
	public static JSONObject constuctCatalystAuth(String userAuthHeaderType, String userAuthToken, String cookieStr, String adminAuthHeaderType, String adminAuthToken, String catalystAPIKey, String userType, String stratusSignature) throws Exception{
		JSONObject catalystAuth = new JSONObject();
		JSONObject adminAuth = new JSONObject();
		adminAuth.put(ServerConstants.TOKEN.equals(adminAuthHeaderType)? "access_token" : ServerConstants.TICKET, adminAuthToken);
		adminAuth.put(ServerConstants.CATALYST_PROJECT_SECRET_HEADER_KEY, catalystAPIKey);
		catalystAuth.put(ServerConstants.ADMIN_CRED, adminAuth);
		JSONObject clientAuth = new JSONObject();
		if(cookieStr != null){
			clientAuth.put("cookie", cookieStr);
			ZCThreadLocal.putValue("client_cookie", cookieStr);
		} else if(userAuthHeaderType != null && userAuthToken != null){
			clientAuth.put(userAuthHeaderType.equals(ServerConstants.TOKEN)? "access_token" : ServerConstants.TICKET, userAuthToken);
		}
		if(userType != null){
			clientAuth.put(ServerConstants.THREAD_LOCAL_USER_TYPE_KEY, userType);
		}
		if(stratusSignature != null && !stratusSignature.isEmpty()){
			clientAuth.put(ServerConstants.THREAD_LOCAL_STRATUS_SIGN_KEY, stratusSignature);
		}
		catalystAuth.put(ServerConstants.CLIENT_CRED, clientAuth);
		return catalystAuth;
	}

	/**
	 * An absent request id gives an empty object, not null.
	 */
	public static JSONObject constructRequestConfig(String requestUUIDKey) throws Exception{
		JSONObject requestConfig = new JSONObject();
		if(requestUUIDKey != null){
			requestConfig.put(ServerConstants.THREAD_LOCAL_REQUEST_UUID_KEY, requestUUIDKey);
		}
		return requestConfig;
	}

	/**
	 * Absent headers arrive as null and are passed on as null; each finished object is stored as
	 * JSON text rather than as an object.
	 */
	static void setZCThreadLocal(HttpServletRequest request) throws Exception {
		String adminAuthHeaderType = request.getHeader(ServerConstants.ADMIN_CRED_TYPE_HEADER_KEY);
		String adminAuthToken = request.getHeader(ServerConstants.ADMIN_CRED_TOKEN_HEADER_KEY);
		String userAuthHeaderType = request.getHeader(ServerConstants.USER_CRED_TYPE_HEADER_KEY);
		String userAuthToken = request.getHeader(ServerConstants.USER_CRED_TOKEN_HEADER_KEY);
		String cookieStr = request.getHeader(ServerConstants.USER_CRED_COOKIE);
		String catalystAPIKey = request.getHeader(ServerConstants.CATALYST_PROJECT_SECRET_HEADER_KEY);
		String userType = request.getHeader(ServerConstants.USER_CRED_USER_TYPE_HEADER_NAME);
		String requestUUIDKey = request.getHeader(ServerConstants.REQUEST_UUID_HEADER_KEY);
		String stratusSignature = request.getHeader(ServerConstants.STRATUS_SIGNATURE_HEADER_KEY);
		String projectId = request.getHeader(ServerConstants.PROJECTID_HEADER_KEY);
		String projectKey = request.getHeader(ServerConstants.PROJECT_ZAID_HEADER_KEY);
		String projectDomain = request.getHeader(ServerConstants.PROJECT_DOMAIN_HEADER_KEY);
		String environment = request.getHeader(ServerConstants.PROJECT_ENVIRONMENT_HEADER_KEY);
		
		JSONObject catalystConfig = constructCatalystConfig(projectId, projectKey, projectDomain, environment);
		JSONObject catalystAuth = constuctCatalystAuth(userAuthHeaderType, userAuthToken, cookieStr, adminAuthHeaderType,
				adminAuthToken, catalystAPIKey, userType, stratusSignature);
		JSONObject requestConfig = constructRequestConfig(requestUUIDKey);
		
		ZCThreadLocal.putValue("CATALYST_CONFIG", catalystConfig.toString());
		ZCThreadLocal.putValue("CATALYST_AUTH", catalystAuth.toString());
		ZCThreadLocal.putValue("REQUEST_CONFIG", requestConfig.toString());
	}

	static void removeZCThreadLocal() {
		ZCThreadLocal.clearAllKeys();
	}
	
	/**
	 * Writes {"error": message} and then closes the output stream, so nothing more can be written
	 * to this response. getBytes uses the platform default charset.
	 */
	static void sendErrorResponse(String message , Integer statusCode, HttpServletResponse response) throws IOException, org.json.JSONException {
		JSONObject outputJson = new JSONObject();
		outputJson.put("error", message);
		response.setStatus(statusCode);
		response.setContentType("application/json");
		response.getOutputStream().write(outputJson.toString().getBytes());
		response.getOutputStream().close();
	}

	/**
	 * Values are kept as org.json returns them, so nested values stay JSONObject or JSONArray and
	 * a JSON null stays JSONObject.NULL rather than Java null.
	 */
	static Map<String, Object> jsonToMap(JSONObject jsonObject) throws org.json.JSONException {

		if (jsonObject == null) {
			return null;
		}

		Map<String, Object> jsonMap = new HashMap<>();
		Iterator<?> iterator = jsonObject.keys();
		while(iterator.hasNext()) {
			String key = iterator.next().toString();
			jsonMap.put(key, jsonObject.get(key));
		}
		return jsonMap;
	}

	/**
	 * Every value becomes its toString text, so {"a":{"b":1}} maps a to the string {"b":1} and a
	 * JSON null becomes the string "null".
	 */
	static Map<String, String> jsonToSSMap(JSONObject jsonObject) throws org.json.JSONException {

		if (jsonObject == null) {
			return null;
		}

		Map<String, String> jsonMap = new HashMap<>();
		Iterator<?> iterator = jsonObject.keys();
		while(iterator.hasNext()) {
			String key = iterator.next().toString();
			Object objValue = jsonObject.get(key);
			String value = objValue == null ? null : objValue.toString();
			jsonMap.put(key, value);
		}
		return jsonMap;
	}
	
	static String  getUserHomeLocation() {
		return USER_HOME_LOCATION;
	}

	/**
	 * Passes when mainClass is superClass itself or any subclass or implementation of it;
	 * otherwise it throws MAIN_CLASS_NOT_EXTENDED, naming the expected type.
	 */
	static void checkIfChildClass(Class mainClass, Class superClass) throws ServerException{
		if(!superClass.isAssignableFrom(mainClass)){
			throw new ServerException(ServerException.EXCEPTION_MESSAGE.MAIN_CLASS_NOT_EXTENDED, superClass.getName());
		}
	}

	/**
	 * Returns the raw environment value, or null when the variable is unset.
	 */
	static String getFunctionRequestModel() {
		return System.getenv(ServerConstants.FUNCTION_REQUEST_MODEL);
	}
}
