/*
 * Runs a cron function whose class must extend CatalystCronHandler and expose
 * handleCronExecute(CronRequest, Context). validateParameters parses the body into a
 * DefaultCronRequest kept on the instance. invokeMethod passes that request to the handler with a
 * Context limited to 300000 ms, then maps the returned CRON_STATUS to the HTTP status. No response
 * body is written; the status alone reports the result.
 */
package com.torvilia.main.server;

import com.catalyst.Context;
import com.catalyst.cron.CRON_STATUS;
import com.catalyst.cron.CatalystCronHandler;
import com.catalyst.cron.CronRequest;
import com.catalyst.cron.impl.DefaultCronRequest;
import com.catalyst.impl.DefaultContext;
import com.torvilia.main.server.interfaces.FunctionFlavour;

import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

class CronFlavour implements FunctionFlavour {
	
	private static final String CRON_DETAILS_JSON_NAME = "cron_details";
	private static final String PROJECT_DETAILS_JSON_NAME = "project_details";
	private static final String REMAINING_COUNT_JSON_NAME = "remaining_count";
	private static final String DATA_JSON_NAME = "data";
	private DefaultCronRequest cronRequest = new DefaultCronRequest();
	private String mainClassName;
	
	public String getMainClassName() {
		return mainClassName;
	}

	public void setMainClassName(String mainClassName) {
		this.mainClassName = mainClassName;
	}
	
	private DefaultCronRequest getCronRequest() {
		return cronRequest;
	}
	
	private void setCronRequest(DefaultCronRequest cronRequest) {
		this.cronRequest = cronRequest;
	}
	
	@Override
	public Method getExecutionMethod(Class classObj) throws Exception{
		ServerUtil.checkIfChildClass(classObj, CatalystCronHandler.class);
		setMainClassName(classObj.getName());
		return classObj.getMethod("handleCronExecute", new Class[]{CronRequest.class,Context.class});
	}

	@Override
	public void validateParameters(HttpServletRequest req) throws Exception {
		String cronBodyContent = ServerUtil.convertInputStreamToString(req.getInputStream());
		
		// The body must be a JSON object with project_details, cron_details and data as objects
		// and an integer remaining_count; a missing or mistyped key throws JSONException.
		JSONObject cronJson = new JSONObject(cronBodyContent);
		
		DefaultCronRequest cronRequest = new DefaultCronRequest();
		cronRequest.setProjectDetails(cronJson.getJSONObject(PROJECT_DETAILS_JSON_NAME));
		cronRequest.setCronDetails(cronJson.getJSONObject(CRON_DETAILS_JSON_NAME));
		cronRequest.setCronParam(ServerUtil.jsonToMap(cronJson.getJSONObject(DATA_JSON_NAME)));
		cronRequest.setRemainingExecutionCount(cronJson.getInt(REMAINING_COUNT_JSON_NAME));
		
		setCronRequest(cronRequest);
	}

	@Override
	public void invokeMethod(Method method, Object mainClassInstance, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		Long maxCronFunctionExecutionTime=300000L;
		DefaultContext cronContext=new DefaultContext(getMainClassName(), maxCronFunctionExecutionTime);
		CRON_STATUS cronStatus = null;
		Integer cronReturnStatus = 0;
		
		cronStatus = (CRON_STATUS) method.invoke(mainClassInstance,getCronRequest(),cronContext);
		// A null result gives 531, FAILURE gives 530, and any other status sends its own getStatus
		// code.
		if(cronStatus == null) {
			cronReturnStatus = 531;
		}
		else if( cronStatus == CRON_STATUS.FAILURE) {
			cronReturnStatus = 530;
		}
		else {
			cronReturnStatus = cronStatus.getStatus();
		}
		res.setStatus(cronReturnStatus);
	}

	@Override
	public void handleException(Exception e, HttpServletRequest req, HttpServletResponse res) throws Exception {
		// An exception from the handler is logged through its cause and reported as 532, which
		// keeps it apart from the 530 and 531 results of a run that returned.
		ServerUtil.USER_LOGGER.log(Level.SEVERE, "Function execution error",(e.getCause()!=null?e.getCause():e));
		res.setStatus(532);
	}
}
