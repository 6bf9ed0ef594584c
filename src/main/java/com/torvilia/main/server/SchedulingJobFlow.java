/*
 * Runs one scheduled job as a standalone process: it reads its settings from environment
 * variables, fetches the job's metadata over HTTP, runs the job function, and reports a status
 * through a callback. A failed data fetch reports the failure status at once and stops. Empty job
 * details end the run with only a log line and no callback. An exception from the job function is
 * logged, and the callback then reports the preset internal-server-error status.
 */
package com.torvilia.main.server;

import com.torvilia.main.util.HttpResp;
import com.manageengine.apminsight.agent.api.ApmRootTracker;

import java.util.logging.Level;

import org.json.JSONObject;

public class SchedulingJobFlow {

    @ApmRootTracker(txnName = JobFunctionConstants.JOB_APM_TXT_NAME)
    public static void main(String[] args) throws Exception {
        // The logger is configured first so that the start line below already goes through it.
        JobFunctionUtil.configureLogger();

        ServerUtil.USER_LOGGER.log(Level.INFO, "Started job for jobId : {0}", System.getenv(JobFunctionConstants.JOB_ID));

        // STEP : process envs
        JobEnvVars envVars = JobEnvVars.processEnvVars();

        // STEP : get job data
        HttpResp resp = JobFunctionUtil.getFromDataUrl(envVars);

        int dataStatus = resp.getStatusCode();
        JSONObject metaData = resp.getResp();

        boolean isDataFetchSuccess = JobFunctionUtil.isSuccessStatus(dataStatus);

        if (!isDataFetchSuccess) {
            JobFunctionUtil.hitCallback(JobFunctionConstants.STATUS_CODE_FAILURE, envVars);
            return;
        }

        if (JobFunctionUtil.isJobDetailsEmpty(metaData)) {
            ServerUtil.USER_LOGGER.log(Level.INFO, "job details are not obtained for jobId {0}", System.getenv(JobFunctionConstants.JOB_ID));
            return;
        }

        boolean isApmEnabled = JobFunctionUtil.isApmEnabled(metaData);

        JobFunctionUtil.handlingForAPM(metaData, isApmEnabled);

        // STEP : execute job function
        int jobStatus = ServerException.EXCEPTION_MESSAGE.INTERNAL_SERVER_ERROR.getStatusCode();
        try {
            // executeJobFunction's return value becomes the reported status only when it returns
            // normally; otherwise the default set above is reported.
            jobStatus = JobFunctionUtil.executeJobFunction(metaData, isApmEnabled);
        } catch (Exception e) {
            String message = JobFunctionUtil.combineStrings("internal server error while executing job funtion for jobId ", System.getenv(JobFunctionConstants.JOB_ID));
            ServerUtil.USER_LOGGER.log(Level.INFO, message, e);
        }

        // STEP : hit callback
        HttpResp callbackResponse = JobFunctionUtil.hitCallback(jobStatus, envVars);
        ServerUtil.USER_LOGGER.log(Level.INFO, "Ended job for jobId : {0}, resp :: {1}", new Object[]{envVars.getJobId(), callbackResponse.getResp()});

    }
}
