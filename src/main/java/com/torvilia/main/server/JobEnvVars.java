/*
 * Collects a job function's settings from process environment variables and turns them into
 * thread-local config entries. processEnvVars is the entry point: getInstance reads the variables
 * into a new object, validateEnvVars checks the function type, and setZCThreadLocal builds the
 * CATALYST_CONFIG, CATALYST_AUTH and REQUEST_CONFIG entries. Any unset variable is simply null,
 * and nothing here rejects a missing value.
 */
package com.torvilia.main.server;

import com.catalyst.config.ZCThreadLocal;

import java.util.logging.Level;

import org.json.JSONObject;

public class JobEnvVars {

	private String functionType;
	private String projectId;
	private String jobPoolId;
	private String jobId;
	private String adminOAuth;
	private String domain;
	private String dataUrl;
	private String callbackUrl;
	private String projectSecretKey;
	private String environment;
	private String catalystOrg;
	private String ZGID;
	private boolean isDev;

	public static JobEnvVars processEnvVars() {
		// The order matters, because setZCThreadLocal reads the projectId and adminOAuth fields
		// that getInstance fills in.
		JobEnvVars envVars = getInstance();
		envVars.validateEnvVars();
		// creating thread local values so that we can get the value like other
		// executable flavours
		envVars.setZCThreadLocal();
		return envVars;
	}

	public String getFunctionType() {
		return functionType;
	}

	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getJobPoolId() {
		return jobPoolId;
	}

	public void setJobPoolId(String jobPoolid) {
		this.jobPoolId = jobPoolid;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getAdminOAuth() {
		return adminOAuth;
	}

	public void setAdminOAuth(String adminOAuth) {
		this.adminOAuth = adminOAuth;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isDev() {
		return isDev;
	}

	public void setDev(boolean isDev) {
		this.isDev = isDev;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getProjectSecretKey() {
		return projectSecretKey;
	}

	public void setProjectSecretKey(String projectSecretKey) {
		this.projectSecretKey = projectSecretKey;
	}

	public String getZGID() {
		return ZGID;
	}

	public void setZGID(String zGID) {
		ZGID = zGID;
	}
	
	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getCatalystOrg() {
		return catalystOrg;
	}

	public void setCatalystOrg(String catalystOrg) {
		this.catalystOrg = catalystOrg;
	}

	public static JobEnvVars getInstance() {
		JobEnvVars envVars = new JobEnvVars();
		// Each field is read once, here, from System.getenv, so a null field means the variable
		// was unset when this ran.
		envVars.functionType = System.getenv(ServerConstants.FUNCTION_TYPE_ENV);
		envVars.projectId = System.getenv(JobFunctionConstants.PROJECTID_JOB_ENV_KEY);
		envVars.jobPoolId = System.getenv(JobFunctionConstants.JOBPOOL_ID);
		envVars.jobId = System.getenv(JobFunctionConstants.JOB_ID);
		envVars.adminOAuth = System.getenv(JobFunctionConstants.ADMIN_CRED_TOKEN_JOB_ENV_KEY);
		envVars.domain = System.getenv(JobFunctionConstants.CATALYST_API_DOMAIN);
		envVars.dataUrl = System.getenv(JobFunctionConstants.ENV_DATA_URL);
		envVars.callbackUrl = System.getenv(JobFunctionConstants.ENV_CALLBACK_URL);
		// isDev comes from a constant and not from the environment.
		envVars.isDev = JobFunctionConstants.IS_DEV;
		envVars.projectSecretKey = System.getenv(JobFunctionConstants.CATALYST_PROJECT_SECRET_JOB_ENV_KEY);
		envVars.ZGID = System.getenv(JobFunctionConstants.ZGID);
		envVars.environment = System.getenv(JobFunctionConstants.ENVIRONMENT_JOB_ENV_KEY);
		envVars.catalystOrg = System.getenv(JobFunctionConstants.CATALYST_ORG_KEY);
		return envVars;
	}

	public void validateEnvVars() {
		// Any function type other than the JOB_FUNCTION flavour name, null included, only logs a
		// SEVERE message; processing continues and the thread-local values are still set.
		if (!ServerConstants.FUNCTION_FLAVOUR.JOB_FUNCTION.getFlavourName().equals(functionType)) {
			ServerUtil.USER_LOGGER.log(Level.SEVERE, "Invalid function Type, use Job function");
		}
	}

	public void setZCThreadLocal() {
		try {
			// The credential types, user token, API key, user type and request id are read
			// straight from the environment and are not stored on the object; only the admin token
			// comes from the field that getInstance set.
			String adminAuthHeaderType = System.getenv(JobFunctionConstants.ADMIN_CRED_TYPE_JOB_ENV_KEY);
			String adminAuthToken = adminOAuth;
			String userAuthHeaderType = System.getenv(JobFunctionConstants.USER_CRED_TYPE_JOB_ENV_KEY);
			String userAuthToken = System.getenv(JobFunctionConstants.USER_CRED_TOKEN_JOB_ENV_KEY);
			String catalystAPIKey = System.getenv(JobFunctionConstants.CATALYST_PROJECT_SECRET_JOB_ENV_KEY);
			String userType = System.getenv(JobFunctionConstants.USER_TYPE_JOB_ENV_KEY);
			String requestUUIDKey = System.getenv(JobFunctionConstants.UNIQUE_ID_JOB_ENV_KEY);
			
			String projectKey = System.getenv(JobFunctionConstants.PROJECT_ZAID_JOB_ENV_KEY);
			String projectDomain = System.getenv(JobFunctionConstants.PROJECT_DOMAIN_JOB_ENV_KEY);
			String environment = System.getenv(JobFunctionConstants.ENVIRONMENT_JOB_ENV_KEY);
			String stratusSignature = System.getenv(JobFunctionConstants.STRATUS_SIGNATURE_JOB_ENV_KEY);
			
			// The config combines the stored projectId with the project key, domain and
			// environment read just above.
			JSONObject catalystConfig = ServerUtil.constructCatalystConfig(projectId, projectKey, projectDomain, environment);
			JSONObject catalystAuth = ServerUtil.constuctCatalystAuth(userAuthHeaderType, userAuthToken, null, adminAuthHeaderType,adminAuthToken, catalystAPIKey, userType, stratusSignature);
			JSONObject requestConfig = ServerUtil.constructRequestConfig(requestUUIDKey);
			// The three entries are stored as JSON strings, not JSONObjects, so any code reading
			// them must parse them again.
			ZCThreadLocal.putValue("CATALYST_CONFIG", catalystConfig.toString());
			ZCThreadLocal.putValue("CATALYST_AUTH", catalystAuth.toString());
			ZCThreadLocal.putValue("REQUEST_CONFIG", requestConfig.toString());
		} catch (Exception e) {
			ServerUtil.USER_LOGGER.log(Level.SEVERE,
					"Exception while setting environment variables, contact catalyst support ", e);
		}
	}
}
