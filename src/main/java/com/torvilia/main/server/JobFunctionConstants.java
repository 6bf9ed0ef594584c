/*
 * Holds the shared header names, status code, retry settings, JSON field names and request keys
 * used by the job runtime, plus a development flag read once from the environment when the class
 * loads.
 */
package com.torvilia.main.server;

public class JobFunctionConstants {

    public static final String CATALYST_API_DOMAIN = "CATALYST_API_DOMAIN";

    /**
     * IS_DEV is true only when the variable equals "true" exactly; an unset variable or any other
     * spelling, including "TRUE", gives false.
     */
    public static final String IS_DEV_VALUE = System.getenv(ServerConstants.IS_DEV);
    public static final boolean IS_DEV = (IS_DEV_VALUE == null) ? false : IS_DEV_VALUE.equals("true");

    /**
     * Sent as the Accept and Content-Type headers by JobFunctionUtil.setDefaultHeaders.
     */
    public static final String ACCEPT_JSON = "application/json";
    public static final String CONTENT_TYPE = "application/json";

    public static final String MB="MB";
    public static final String GB="GB";

    public static final String ENVIRONMENT_JOB_HEADER = "Environment";
    public static final String CATALYST_ORG_HEADER = "CATALYST-ORG";

    public static final String JOBPOOL_ID = "X_ZOHO_JOBMETA_JOBPOOLID";
    public static final String JOB_ID = "X_ZOHO_JOBMETA_JOBID";


    public static final String ENV_DATA_URL = "X_ZOHO_DATA_URL";
    public static final String ENV_CALLBACK_URL = "X_ZOHO_CALLBACK_URL";
    public static final String ENVIRONMENT_JOB_ENV_KEY = "X_ZOHO_CATALYST_ENVIRONMENT";
    public static final String CATALYST_ORG_KEY = "X_ZOHO_CATALYST_ORG";

    public static final String ADMIN_CRED_TYPE_JOB_ENV_KEY = "X_ZOHO_ADMIN_CRED_TYPE";
    public static final String ADMIN_CRED_TOKEN_JOB_ENV_KEY = "X_ZOHO_ADMIN_CRED_TOKEN";

    public static final String USER_CRED_TYPE_JOB_ENV_KEY = "X_ZOHO_USER_CRED_TYPE";
    public static final String USER_CRED_TOKEN_JOB_ENV_KEY = "X_ZOHO_USER_CRED_TOKEN";

    public static final String USER_TYPE_JOB_ENV_KEY = "X_ZOHO_USER_TYPE";
    public static final String STRATUS_SIGNATURE_JOB_ENV_KEY = "X_ZOHO_CATALYST_STRATUS_SIGNATURE";
    public static final String ZGID = "X_ZOHO_ZGID";

    public static final String PROJECTID_JOB_ENV_KEY = "X_ZOHO_PROJECTID";
    public static final String PROJECT_ZAID_JOB_ENV_KEY = "X_ZOHO_PROJECT_KEY";
    public static final String PROJECT_DOMAIN_JOB_ENV_KEY = "X_ZOHO_PROJECT_DOMAIN";
    public static final String UNIQUE_ID_JOB_ENV_KEY = "X_ZOHO_REQUEST_UUID";
    public static final String CATALYST_PROJECT_SECRET_JOB_ENV_KEY = "X_ZOHO_PROJECT_SECRET_KEY";


    public static final String JOB_APM_TXT_NAME = "JobFnTracking";
    /**
     * PARAM_JOB_ID names the query parameter that carries the job id when the data URL is fetched.
     */
    public static final String PARAM_PROJECT_ID = "projectId";
    public static final String PARAM_JOB_ID = "jobId";

    /**
     * Returned by JobFlavour.handleException when the handler throws; the codes 530 and 531 are
     * written inline in JobFlavour.invokeMethod.
     */
    public static final int STATUS_CODE_FAILURE = 532;

    /**
     * javaUrlRequest retries an IOException up to 3 times and sleeps 1000 ms before each retry, so
     * a request makes at most 4 attempts.
     */
    public static final int MAX_RETRIES = 3;
    public static final int RETRY_TIMEOUT_IN_MS = 1000;

    /**
     * Keys of the metadata JSON: data holds job_details and optionally apm_details, job_details
     * holds job_meta_details, and its jobpool_details holds project_details.
     */
    public static final String JOB_DETAILS_JSON_NAME = "job_details";
    public static final String APM_DETAILS_JSON_NAME = "apm_details";
    public static final String JOB_META_DETAILS = "job_meta_details";
    public static final String PROJECT_DETAILS_JSON_NAME = "project_details";
    public static final String DATA_JSON_NAME = "data";
    
    public static final String JOB_POOL_DETAILS = "jobpool_details";
    /**
     * capacity sits in job_details with memory inside it; headers and params are optional members
     * of job_meta_details.
     */
    public static final String CAPACITY = "capacity";
    public static final String MEMORY = "memory";
    public static final String HEADERS = "headers";
    public static final String PARAMS = "params";

    /**
     * Read from apm_details by JobFunctionUtil.handlingForAPM; the request_id value is re-added
     * under ServerConstants.REQUEST_UUID_KEY.
     */
    public static final String APM_FUNCTION_ID_JSON_NAME = "function_id";
    public static final String APM_USER_ID_JSON_NAME = "user_id";
    public static final String APM_REQUEST_ID_JSON_NAME = "request_id";
    public static final String APM_REQUEST_URL_JSON_NAME = "request_url";
    public static final String APM_TXN_NAME_JSON_NAME = "txn_name";
    
    /**
     * These are compile-time constants, so getResponseContent can use them as switch labels; they
     * also serve as the HTTP method.
     */
    public static final String GET = "GET";
    public static final String POST = "POST";
}
