/*
 * Runs one job handler loaded by reflection. getExecutionMethod checks the class and records its
 * name, then validateParameters builds the job request from the metadata JSON. invokeMethod then
 * calls handleJobExecute with that request and a context named after the class, and turns the
 * returned status into an int. The calls must come in this order, because invokeMethod reads the
 * name and the request that the first two store.
 */
package com.torvilia.main.server;

import static com.torvilia.main.server.JobFunctionConstants.*;

import com.catalyst.Context;
import com.catalyst.impl.DefaultContext;
import com.catalyst.job.CapacityAttributes;
import com.catalyst.job.CatalystJobHandler;
import com.catalyst.job.JOB_STATUS;
import com.catalyst.job.JobRequest;
import com.catalyst.job.impl.DefaultJobRequest;
import com.manageengine.apminsight.agent.api.CustomTracker;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class JobFlavour {

    /**
     * Replaced by each validateParameters call and handed to the handler by invokeMethod.
     */
    private DefaultJobRequest jobRequest;
    private String mainClassName;
    
    public static JobFlavour getInstance() {
        return new JobFlavour();
    }

    private String getMainClassName() {
        return this.mainClassName;
    }

    private void setMainClassName(String mainClassName) {
        this.mainClassName = mainClassName;
    }

    public DefaultJobRequest getJobRequest() {
        return this.jobRequest;
    }

    public void setJobRequest(DefaultJobRequest jobRequest) {
        this.jobRequest = jobRequest;
    }

    /**
     * The class name is recorded only after ServerUtil.checkIfChildClass against
     * CatalystJobHandler returns. getMethod throws NoSuchMethodException when there is no public
     * handleJobExecute(JobRequest, Context).
     */
    public Method getExecutionMethod( Class classObj ) throws Exception {

            ServerUtil.checkIfChildClass( classObj, CatalystJobHandler.class );
            setMainClassName( classObj.getName());

            return classObj.getMethod("handleJobExecute", JobRequest.class, Context.class);
    }

    public void validateParameters(JSONObject metaData) throws Exception {

        jobRequest =  new DefaultJobRequest();

        // Every object on the path data, job_details, job_meta_details, jobpool_details,
        // project_details is required, as are job_details.capacity and its memory number;
        // getJSONObject and getLong throw JSONException when any of them is missing.
        JSONObject data = metaData.getJSONObject( DATA_JSON_NAME );
        JSONObject jobDetails = data.getJSONObject(JOB_DETAILS_JSON_NAME);
        JSONObject jobMetaDetails = jobDetails.getJSONObject(JOB_META_DETAILS);
        JSONObject jobPoolDetails = jobMetaDetails.getJSONObject(JOB_POOL_DETAILS);
        JSONObject projectDetails = jobPoolDetails.getJSONObject(PROJECT_DETAILS_JSON_NAME);
        JSONObject memoryCapacityAttributes = jobDetails.getJSONObject(CAPACITY);

        JSONObject jobHeaders = null;
        JSONObject jobParams = null;
        CapacityAttributes memoryCapacity = CapacityAttributes.getInstance();
        memoryCapacity.setMemory(memoryCapacityAttributes.getLong(MEMORY));

        // headers and params are optional; when params is absent, null is passed to
        // ServerUtil.jsonToMap.
        if ( jobMetaDetails.has(HEADERS) ) {
            jobHeaders = jobMetaDetails.getJSONObject(HEADERS);
        }
        if ( jobMetaDetails.has(PARAMS) ) {
           jobParams= jobMetaDetails.getJSONObject(PARAMS);
        }
        jobRequest.setProjectDetails( projectDetails );
        jobRequest.setJobDetails( jobDetails );
        jobRequest.setJobMetaDetails( jobMetaDetails );
        jobRequest.setJobpoolDetails( jobPoolDetails );
        jobRequest.setJobCapacity( memoryCapacity );
        jobRequest.setJobParams( ServerUtil.jsonToMap( jobParams ) );
    }

    public int invokeMethod( Method method, Object mainClassInstance ) throws Exception {

        // 15 * 60 * 1000 = 900000 ms, a fifteen-minute limit given to the context.
        Long maxJobFunctionExecutionTime = 15 * 60 * 1000L;
        DefaultContext jobContext = new DefaultContext( getMainClassName() , maxJobFunctionExecutionTime );
        Integer jobReturnStatus = 0;

        // Method.invoke wraps a handler exception in InvocationTargetException and lets it
        // propagate. A null status maps to 531, FAILURE maps to 530, and any other status maps to
        // its own getStatus() value.
        JOB_STATUS jobStatus = (JOB_STATUS) method.invoke( mainClassInstance, getJobRequest(), jobContext);
        if( jobStatus == null ) { 
            jobReturnStatus = 531 ; 
        } else if ( jobStatus == JOB_STATUS.FAILURE ) { 
            jobReturnStatus = 530 ; 
        } else { jobReturnStatus = jobStatus.getStatus();
        }
        return jobReturnStatus;
    }


    /**
     * The exception is not inspected: with APM on, the transaction is marked with a generic error,
     * and the result is always 532.
     */
    public int handleException(Exception e, boolean isApmEnabled) throws Exception {

        if ( isApmEnabled ) {
            CustomTracker.markTransactionAsError(new Exception("User_Code_Exception"));
        }
        return JobFunctionConstants.STATUS_CODE_FAILURE;
    }
}
