/*
 * Supplies the steps of a job run. getFromDataUrl fetches the job payload, executeJobFunction
 * loads the user's handler class and runs it through JobFlavour, and hitCallback posts the
 * resulting status; both requests carry the same default headers. All HTTP goes through
 * getResponseContent, which javaUrlRequest wraps to retry I/O failures, and every response body is
 * parsed as a JSON object. Metadata helpers check that job details are present and pass APM
 * details to CustomTracker.
 */
package com.torvilia.main.server;

import static com.torvilia.main.server.JobFunctionConstants.*;

import com.torvilia.main.server.ServerException.EXCEPTION_MESSAGE;
import com.torvilia.main.util.HttpResp;
import com.torvilia.main.util.Pair;
import com.manageengine.apminsight.agent.api.CustomTracker;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JobFunctionUtil {

    /**
     * The domain must parse as a java.net.URL, or MalformedURLException is thrown before any
     * header is added; only its host goes into the Host header. Headers are appended to the given
     * list.
     */
    public static void setDefaultHeaders( List<Pair> headers, JobEnvVars envVars ) throws Exception {
        String domain = envVars.getDomain();
        URL url = new URL( domain );
        String host = url.getHost();

        headers.add( new Pair( "Host", host) );
        headers.add( new Pair( "Accept",ACCEPT_JSON ) );
        // Gives "Bearer " followed by the admin token; a null token becomes "Bearer null" through
        // StringBuilder.
        headers.add( new Pair( "Authorization", combineStrings( "Bearer ", envVars.getAdminOAuth() ) ) );

        headers.add(new Pair("Content-Type",CONTENT_TYPE ));

        headers.add( new Pair( ServerConstants.CATALYST_PROJECT_SECRET_HEADER_KEY, envVars.getProjectSecretKey()) );
        headers.add( new Pair( CATALYST_ORG_HEADER, envVars.getCatalystOrg() ) );
        headers.add( new Pair( ENVIRONMENT_JOB_HEADER, envVars.getEnvironment() ) );
    }


    /**
     * Joins the strings in order: no arguments give "", and a null element is appended as "null".
     */
    public static String combineStrings(String... strings) {

        StringBuilder sb = new StringBuilder();
        for (String string : strings) {
            sb.append(string);
        }
        return sb.toString();
    }


    /**
     * Returns true as soon as metaData is null or lacks data or data.job_details. When either key
     * holds a non-object, getJSONObject throws JSONException instead.
     */
    public static boolean isJobDetailsEmpty( JSONObject metaData ) throws JSONException  {

        if( metaData == null ) {
            return true;
        }

        if( ! metaData.has(DATA_JSON_NAME ) ) {
            return true;
        }

        JSONObject data =  metaData.getJSONObject(DATA_JSON_NAME );

        if( data == null ) {
            return true;
        }

        if( !data.has( JOB_DETAILS_JSON_NAME ) ) {
            return true;
        }

        JSONObject jobDetails = data.getJSONObject(JOB_DETAILS_JSON_NAME);

        if( jobDetails ==  null ) {
            return true;
        }

        return false;
    }

    /**
     * Needs a data object (JSONException otherwise); the presence of apm_details alone, whatever
     * its value, turns APM on.
     */
    public static boolean isApmEnabled(JSONObject metaData ) throws JSONException {

        JSONObject data = metaData.getJSONObject( DATA_JSON_NAME );
        return data.has( APM_DETAILS_JSON_NAME );
    }

    public static void handlingForAPM( JSONObject metaData, boolean apmEnabled ) throws JSONException {

        // data is looked up before the flag is tested, so metaData must hold a data object even
        // when APM is off.
        JSONObject data = metaData.getJSONObject( DATA_JSON_NAME );

        if( !apmEnabled ) {
            return;
        }
        JSONObject apmDetails = data.getJSONObject( APM_DETAILS_JSON_NAME );
        // txn_name, function_id, user_id, request_url and request_id must all be strings, or
        // getString throws after some values are already set.
        CustomTracker.setTransactionName( apmDetails.getString( APM_TXN_NAME_JSON_NAME  ) );

        CustomTracker.addParameter( APM_FUNCTION_ID_JSON_NAME, apmDetails.getString( APM_FUNCTION_ID_JSON_NAME ) );
        CustomTracker.addParameter(APM_USER_ID_JSON_NAME, apmDetails.getString( APM_USER_ID_JSON_NAME ) );
        CustomTracker.addParameter(APM_REQUEST_URL_JSON_NAME, apmDetails.getString( APM_REQUEST_URL_JSON_NAME ) );
        CustomTracker.addParameter( ServerConstants.REQUEST_UUID_KEY, apmDetails.getString( APM_REQUEST_ID_JSON_NAME ) );
    }

    /**
     * A null reqType makes the switch throw NullPointerException; only POST writes a body.
     */
    public static HttpResp getResponseContent(String url, String reqType, List<Pair> headers, List<Pair> params, String postData ) throws  Exception {

        boolean isGet = false, isPost = false;
        switch ( reqType ) {
            case  GET:  isGet = true; 
                        break;
            case  POST: isPost = true;
                        break;
            default:    break;
        }

        // HttpResp.getParamsString merges the query parameters into the URL, and only when the
        // list is non-empty.
        if( params != null && !params.isEmpty() ) {
            url = HttpResp.getParamsString( url, params );
        }

        int status = HttpServletResponse.SC_SERVICE_UNAVAILABLE;

        URL httpUrl = new URL( url );
        HttpURLConnection con= null;

        try {
            con = (HttpURLConnection) httpUrl.openConnection( );
            con.setRequestMethod( reqType );

            HttpResp.setHeaders( con, headers );

            if( isPost ) {
                con.setDoOutput(true);
                // writeBytes keeps only the low byte of each char, so postData is sent correctly
                // only when it is single-byte text.
                try (OutputStream os = con.getOutputStream(); DataOutputStream out = new DataOutputStream( os ) ) {
                    out.writeBytes( postData );
                    out.flush();
                }
            }

            status = con.getResponseCode();


            String content = null;

            // A status of 300 or above, for example 404 or 503, is read from the error stream; 200
            // to 299 use the input stream.
            if( status> 299 ) {
                content = HttpResp.getResponse(con.getErrorStream());
            } else {
                content = HttpResp.getResponse(con.getInputStream());
            }

            // An empty or non-JSON body throws JSONException, which javaUrlRequest does not retry.
            return HttpResp.getInstance( status, new JSONObject( content ) );
        } finally {
            if( con != null ) {
                con.disconnect();
            }
        }
    }


    public static HttpResp javaUrlRequest( String reqType, String url, List<Pair> headers, List<Pair> params, String postData ) throws Exception{
        
        // An I/O request that keeps failing makes 4 attempts with 3 seconds of sleep in total,
        // then returns this initial 503 response with a null body.
        int retryCounter = JobFunctionConstants.MAX_RETRIES;
        int retryTimeInMs = JobFunctionConstants.RETRY_TIMEOUT_IN_MS;
        boolean shouldRetry = false;

        HttpResp response = HttpResp.getInstance(HttpServletResponse.SC_SERVICE_UNAVAILABLE, null );

        do {

            shouldRetry = false;
            JSONObject jsonResponseContent = null;

            try {
                // response is replaced only on success.
                response = getResponseContent(url, reqType, headers, params, postData );
                jsonResponseContent = response.getResp();
            } catch ( Exception e ) {
                // Only IOException is retried; any other exception ends the loop at once. Every
                // failure, retried or not, is logged as SEVERE below.
                if ( e instanceof IOException) {
                    if ( retryCounter <= 0 ) {
                        shouldRetry = false;
                    } else {
                        Thread.sleep( retryTimeInMs );
                        ServerUtil.USER_LOGGER.log(Level.INFO, "retrying, json response for data or callback url is :: {0} is :: {1}", new Object[] { reqType, jsonResponseContent });
                        retryCounter--;
                        shouldRetry = true; 
                    }
                }
                ServerUtil.USER_LOGGER.log(Level.SEVERE, "http exception, contact catalyst support", e);
            } 
        } while( shouldRetry );

        return response;
    }


    public static String constructCallBackJson( int jobStatus, JobEnvVars envVars  ){

        // Long.valueOf makes job_id a Long, so both values take the unquoted Number branch: job id
        // 42 and status 200 give {"job_id":42,"job_status":200}.
        Object[][] jsonParams = {{"job_id", Long.valueOf(envVars.getJobId())},{"job_status", jobStatus}};

        StringBuilder json = new StringBuilder("{");

        for (int i = 0; i < jsonParams.length; i++) {
            json.append("\"").append(jsonParams[i][0]);
            Object value = jsonParams[i][1];

            if (value == null) {
                json.append("\":").append("null");
            } else if (value instanceof Number) {
                json.append("\":").append(value);
            } else if (value instanceof String) {
                json.append("\":\"").append(value).append("\"");
            }

            if (i < jsonParams.length - 1) {
                json.append(",");
            }
        }
        json.append("}");
        return json.toString();
    }

    /**
     * Posts the status JSON with the default headers and no query parameters, with
     * javaUrlRequest's retries.
     */
    public static HttpResp hitCallback(int jobStatus, JobEnvVars envVars) throws Exception {

        String callbackUrl = envVars.getCallbackUrl();
        String callbackBody = constructCallBackJson(jobStatus, envVars );
        List<Pair> callbackHeaders = new ArrayList<Pair>();
        setDefaultHeaders( callbackHeaders, envVars);
        return javaUrlRequest( POST, callbackUrl, callbackHeaders, null, callbackBody );
    }



    public static int executeJobFunction( JSONObject metaData, boolean isApmEnabled ) throws Exception {
        
        // The loader covers the function code directory, and the main class name comes from the
        // config file; a null name ends the run with INVALID_MAIN_CLASS.
        File functionFiles = new File( ServerUtil.FUNCTION_CODE_DIRECTORY_NAME );
        URLClassLoader loader = ServletHandler.loadUrlClassLoader( functionFiles );
        JobFlavour jobFlavour = JobFlavour.getInstance();

        String mainClassName = ServerUtil.getMainClassFromConfigFile();

        if(mainClassName==null) {
            ServerUtil.USER_LOGGER.log( Level.SEVERE, EXCEPTION_MESSAGE.INVALID_MAIN_CLASS.getMessage());
            throw new ServerException( EXCEPTION_MESSAGE.INVALID_MAIN_CLASS );
        }

        Class mainClass = loader.loadClass( mainClassName );
        Method method = null;
        // NoSuchMethodException, raised when handleJobExecute is missing, becomes
        // METHOD_NOT_FOUND; any other exception from getExecutionMethod becomes
        // INTERNAL_SERVER_ERROR.
        try {
            method = jobFlavour.getExecutionMethod( mainClass );
        } catch( NoSuchMethodException e ) {
            ServerUtil.USER_LOGGER.log( Level.SEVERE, "handleJobExecute method is missing", e );
            throw new ServerException( EXCEPTION_MESSAGE.METHOD_NOT_FOUND);
        } catch( Exception e ) {
            ServerUtil.USER_LOGGER.log( Level.SEVERE, "exception occured while getting method, contact catalyst support", e );
            throw new ServerException( EXCEPTION_MESSAGE.INTERNAL_SERVER_ERROR);
        }

        // Must run after getExecutionMethod, which records the class name that invokeMethod needs.
        // Errors here and from newInstance propagate instead of becoming a status.
        jobFlavour.validateParameters( metaData );

        Object mainClassInstance = mainClass.newInstance();
        int jobStatus = 0;

        // Only exceptions from the handler call itself are turned into the 532 status.
        try {
            jobStatus = jobFlavour.invokeMethod(method, mainClassInstance );
        } catch (Exception e ) {
            jobStatus = jobFlavour.handleException(e, isApmEnabled );
        }
        return jobStatus;
    }

    public static HttpResp getFromDataUrl(JobEnvVars envVars) throws Exception {

        String dataUrl = envVars.getDataUrl();

        List<Pair> headers = new ArrayList<Pair>();
        setDefaultHeaders( headers, envVars );

        List<Pair> parameters = new ArrayList<Pair>();
        // The job id is the only query parameter sent to the data URL.
        parameters.add( new Pair( PARAM_JOB_ID, envVars.getJobId() ) );

        return JobFunctionUtil.javaUrlRequest( GET, dataUrl, headers, parameters, null );
    }

    /**
     * 200 counts as success and 300 does not: 299 succeeds, 300 fails.
     */
    public static boolean isSuccessStatus( int status ) {
        return status >=200 && status < 300;
    }


    public static void configureLogger(){
        // Boolean.valueOf is true only for "true" in any case, so when the variable is unset, the
        // logger is configured and the status set to FRESH.
        if( ! Boolean.valueOf( System.getenv(ServerConstants.FUNCTION_LOCAL_EXECUTION) ) ) {
            new DefaultCoreServer().configureLogger();
            ServerUtil.updateServerStatus(ServerConstants.SERVER_STATUS.FRESH);
        }
    }


}
