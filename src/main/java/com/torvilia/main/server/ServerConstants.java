/*
 * Holds the fixed settings the function server reads: the listen port, the Chrome and chromedriver
 * paths, and the names of environment variables, request headers and per-thread data keys.
 * FUNCTION_FLAVOUR maps the flavour names found in configuration to function kinds, and it can
 * also pick a browser flavour from a main class. SERVER_STATUS supplies the codes that ServerUtil
 * writes to the status descriptor. SPARKP_PATH numbers three log operations.
 */
package com.torvilia.main.server;

import com.catalyst.browserlogic.PlaywrightHandler;
import com.catalyst.browserlogic.SeleniumHandler;

class ServerConstants {

    static final Integer PORT = 9000;
    /**
     * Each path reads its environment variable twice; the default applies only when the variable
     * is unset, not when it is set to an empty string.
     */
    static final String CHROME_EXECUTABLE_PATH = System.getenv("CHROME_EXECUTABLE_PATH") != null? System.getenv("CHROME_EXECUTABLE_PATH") :"/usr/bin/google-chrome";
    static final String CHROMEDRIVER_EXECUTABLE_PATH = System.getenv("CHROMEDRIVER_EXECUTABLE_PATH") != null? System.getenv("CHROMEDRIVER_EXECUTABLE_PATH") :"/usr/bin/chromedriver";
    
    static final String RUOK = "/ruok";

    static final String FUNCTION_TYPE_ENV = "CATALYST_FUNCTION_TYPE";
   //CATALYST FUNCTION TYPES
	enum FUNCTION_FLAVOUR {
		/**
		 * Each constant carries the exact lowercase name that getEnumByFlavour matches against.
		 */
		ADVANCED_IO_FUNCTION("advancedio"), 
		EVENT_FUNCTION("event"),
		BASIC_IO_FUNCTION("basicio"),
		JOB_FUNCTION("job"),
        CRON_FUNCTION("cron"),
        STREAM_FUNCTION("stream"),
		APP_LOGIC("applogic"),
        INTEGRATION_FUNCTION("integration"),
		BROWSERLOGIC_FUNCTION("browser_logic"),
		BROWSERLOGIC_SELENIUM_FUNCTION("selenium"),
		BROWSERLOGIC_PLAYWRIGHT_FUNCTION("playwright");
		
		String flavourName;
		FUNCTION_FLAVOUR(String flavourName){
			this.flavourName = flavourName;
		}
		public String getFlavourName() {
			return flavourName;
		}

		/**
		 * Linear, case-sensitive exact match; an unknown or null name returns null, so callers
		 * must check the result. For example "job" gives JOB_FUNCTION, while "Job" gives null.
		 */
		public static FUNCTION_FLAVOUR getEnumByFlavour(String flavourName) {
			for (FUNCTION_FLAVOUR flavour : values()) {
				if (flavour.getFlavourName().equals(flavourName)) {
					return flavour;
				}
			}
			return null;
		}
		
		/**
		 * SeleniumHandler is tested first, so a class assignable to both handler types counts as
		 * Selenium; a class extending neither yields null.
		 */
		public static FUNCTION_FLAVOUR getEnumByFlavourClass(Class classObj) {
			if(SeleniumHandler.class.isAssignableFrom(classObj) ) {
				return BROWSERLOGIC_SELENIUM_FUNCTION;
			}
			if(PlaywrightHandler.class.isAssignableFrom(classObj) ) {
				return BROWSERLOGIC_PLAYWRIGHT_FUNCTION;
			}
			return null;
		}
	}
	
	/**
	 * Keys of the two nested objects in the auth JSON that ServerUtil.constuctCatalystAuth builds.
	 */
	public static final String ADMIN_CRED = "admin_cred";
	public static final String CLIENT_CRED = "client_cred";

	//SPARKLET CONSTANTS
	public static final String STATUS_UPDATE_FD = "X_ZOHO_SPARKLET_STATUS_FD";
	public static final String LOG_FD = "X_ZOHO_SPARKLET_LOG_FD";
	/**
	 * Joined with the descriptor number from STATUS_UPDATE_FD or LOG_FD; for example, "5" gives
	 * "/proc/self/fd/5".
	 */
	public static final String FD_PATH_PREFIX = "/proc/self/fd/";
	public static final String FUNCTION_REQUEST_MODEL = "X_ZOHO_CATALYST_CONCURRENCY_TYPE";

	/**
	 * The codes 1 to 3 are what ServerUtil.updateServerStatus writes as the last byte of its
	 * status frame; getStatus returns them boxed as an Integer.
	 */
	enum SERVER_STATUS {
		FRESH(1), READY(2), BUSY(3);
		int status;

		SERVER_STATUS(int status) {
			this.status = status;
		}

		public Integer getStatus() {
			return status;
		}
	}
	/**
	 * Numbers the three log operations 0, 1 and 2 in declared order.
	 */
	enum SPARKP_PATH {
		LOG(0), ADD_LOG_APPEND(1), REMOVE_LOG_APPEND(2);
		int path;

		SPARKP_PATH(int path) {
			this.path = path;
		}

		public int getPath() {
			return path;
		}
	}

	public static final String ADMIN_CRED_TYPE_HEADER_KEY = "X-ZC-Admin-Cred-Type";
	public static final String ADMIN_CRED_TOKEN_HEADER_KEY = "X-ZC-Admin-Cred-Token";
	public static final String USER_CRED_TYPE_HEADER_KEY = "X-ZC-User-Cred-Type";
	public static final String USER_CRED_TOKEN_HEADER_KEY = "X-ZC-User-Cred-Token";
	public static final String USER_CRED_USER_TYPE_HEADER_NAME = "X-ZC-User-Type";
	public static final String PROJECTID_HEADER_KEY = "X-ZC-ProjectId";
	public static final String PROJECT_ZAID_HEADER_KEY = "X-ZC-Project-Key";
	public static final String PROJECT_ENVIRONMENT_HEADER_KEY = "X-ZC-Environment";
	public static final String PROJECT_DOMAIN_HEADER_KEY = "X-ZC-Project-Domain";
	public static final String REQUEST_UUID_HEADER_KEY = "X-ZC-Request-Uuid";
	public static final String USER_CRED_COOKIE = "X-ZC-Cookie";
	public static final String TICKET = "ticket";
	public static final String TOKEN = "token";
	/**
	 * These keys are also used inside the auth and request JSON objects that ServerUtil stores per
	 * thread.
	 */
	public static final String THREAD_LOCAL_USER_TYPE_KEY= "user_type";
	public static final String THREAD_LOCAL_REQUEST_UUID_KEY= "request_uuid";
	public static final String THREAD_LOCAL_STRATUS_SIGN_KEY= "stratus_signature";
	/**
	 * The same header name is reused as the JSON key under which ServerUtil stores the project
	 * secret inside the admin credentials object.
	 */
	public static final String CATALYST_PROJECT_SECRET_HEADER_KEY = "X-ZC-PROJECT-SECRET-KEY";
	public static final String STRATUS_SIGNATURE_HEADER_KEY = "X-ZC-Stratus-Signature";
	public static final String MAX_TIMEOUT_KEY = "CATALYST_MAX_TIMEOUT";
	public static final String IS_DEV = "X_ZOHO_IS_DEV";
	public static final String FORWARDED_FOR_HEADER_KEY = "X-ZC-Forwarded-For";
	public static final String USER_HEADER_KEY = "X-ZC-User-Id";
	public static final String FUNCTION_ID_ENV_KEY = "X_ZOHO_CATALYST_RESOURCE_ID";
	
    public static final String BG_REQUEST_UUID_HEADER_KEY = "X-ZC-BG-Request-Uuid";
    public static final String APM_FUNCTION_ID_KEY = "function_id";
    public static final String APM_USER_ID_KEY = "user_id";
    public static final String APM_REQUEST_URL = "request_url";
    public static final String REQUEST_UUID_KEY= "request_uuid";
    public static final String JETTY_LOG_LEVEL_PROP = "org.eclipse.jetty.LEVEL";
    public static final String JETTY_LOG_ANNOUNCE_PROP = "org.eclipse.jetty.util.log.announce";
    public static final String LEVEL_OFF_STRING = "OFF";
    public static final String BOOLEAN_FALSE_STRING = "false";
    public static final String FUNCTION_ALREADY_UNZIPPED_KEY = "X_ZOHO_CATALYST_FUNCTION_LOADED";
    public static final String FUNCTION_LOCAL_EXECUTION = "X_ZOHO_CATALYST_IS_LOCAL";
    /**
     * Names the variable for the code directory; ServerUtil appends the config file name directly,
     * so a value set here must end with a separator.
     */
    public static final String CODE_LOCATION = "X_ZOHO_CATALYST_CODE_LOCATION";

}
