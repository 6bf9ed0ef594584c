/*
 * Runs an event function whose class must extend CatalystEventHandler and expose
 * handleEvent(EventRequest, Context). validateParameters turns the body into a DefaultEventRequest
 * kept on the instance. invokeMethod calls the handler with a Context whose origin is "event_bus"
 * and whose limit is 300000 ms, and reports the result only through the HTTP status. The codes
 * match the cron flavour: 530 for FAILURE, 531 for no status, and 532 for an exception.
 */
package com.torvilia.main.server;

import com.catalyst.Context;
import com.catalyst.event.CatalystEventHandler;
import com.catalyst.event.EVENT_STATUS;
import com.catalyst.event.EventRequest;
import com.catalyst.event.impl.DefaultEventRequest;
import com.catalyst.impl.DefaultContext;
import com.torvilia.main.server.interfaces.FunctionFlavour;

import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

class EventFlavour implements FunctionFlavour {
	
	private static final String DATA_JSON_NAME = "data";
	private static final String EVENT_BUS = "event_bus";
	private static final String EVENT_BUS_DETAILS_JSON_NAME = "event_bus_details";
	private static final String SOURCE_ENTITY_ID_JSON_NAME = "source_entity_id";
	private static final String EVENT_TIME_JSON_NAME = "event_time";
	private static final String PROJECT_DETAILS_JSON_NAME = "project_details";
	private static final String SOURCE_JSON_NAME = "source";
	private static final String ACTION_JSON_NAME = "action";
	private DefaultEventRequest eventRequest = new DefaultEventRequest();
	private String mainClassName;
	
	private String getMainClassName() {
		return mainClassName;
	}
	
	private void setMainClassName(String mainClassName) {
		this.mainClassName = mainClassName;
	}
	
	private DefaultEventRequest getEventRequest() {
		return eventRequest;
	}
	
	private void setEventRequest(DefaultEventRequest eventRequest) {
		this.eventRequest = eventRequest;
	}
	
	@Override
	public Method getExecutionMethod(Class classObj) throws Exception{
		ServerUtil.checkIfChildClass(classObj, CatalystEventHandler.class);
		setMainClassName(classObj.getName());
		return classObj.getMethod("handleEvent", new Class[]{EventRequest.class,Context.class});
	}

	@Override
	public void validateParameters(HttpServletRequest req) throws Exception {
		String eventBodyContent = ServerUtil.convertInputStreamToString(req.getInputStream());
		
		// The body must parse as a JSON object, but unlike the cron flavour every field is
		// optional. Each value is copied only when its key exists, so absent keys leave the
		// DefaultEventRequest defaults in place.
		JSONObject eventJson = new JSONObject(eventBodyContent);
		
		DefaultEventRequest eventRequest = new DefaultEventRequest();
		if(eventJson.has(DATA_JSON_NAME)) {
			eventRequest.setData(eventJson.get(DATA_JSON_NAME));
		}
		if(eventJson.has(PROJECT_DETAILS_JSON_NAME)) {
			eventRequest.setProjectDetails(eventJson.getJSONObject(PROJECT_DETAILS_JSON_NAME));
		}
		if(eventJson.has(SOURCE_JSON_NAME)) {
			eventRequest.setSource(eventJson.getString(SOURCE_JSON_NAME));
		}
		if(eventJson.has(ACTION_JSON_NAME)) {
			eventRequest.setAction(eventJson.getString(ACTION_JSON_NAME));
		}
		if(eventJson.has(EVENT_BUS_DETAILS_JSON_NAME)) {
			eventRequest.setEventBusDetails(eventJson.getJSONObject(EVENT_BUS_DETAILS_JSON_NAME));
		}
		// source_entity_id is set explicitly to null when it is absent; when it is present,
		// getLong must be able to read it as a long or it throws.
		if(eventJson.has(SOURCE_ENTITY_ID_JSON_NAME)) {
			eventRequest.setSourceEntityId(eventJson.getLong(SOURCE_ENTITY_ID_JSON_NAME));
		}
		else {
			eventRequest.setSourceEntityId(null);
		}
		if(eventJson.has(EVENT_TIME_JSON_NAME)) {
			eventRequest.setTime(eventJson.getLong(EVENT_TIME_JSON_NAME));
		}
		// The whole parsed object is stored as raw data, which gives the handler access to keys
		// not mapped above.
		eventRequest.setRawData(eventJson);
		setEventRequest(eventRequest);
	}

	@Override
	public void invokeMethod(Method method, Object mainClassInstance, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		Long eventFunctionMaxExecutionTime=300000L;
		DefaultContext eventContext=new DefaultContext(getMainClassName(), eventFunctionMaxExecutionTime);
		eventContext.setOrigin(EVENT_BUS);
		EVENT_STATUS eventStatus = null;
		Integer eventReturnStatus = 0;
		eventStatus = (EVENT_STATUS) method.invoke(mainClassInstance,getEventRequest(),eventContext);
		// A null status gives 531, FAILURE gives 530, and any other status sends its own getStatus
		// code.
		if(eventStatus == null) {
			eventReturnStatus = 531;
		}
		else if(eventStatus == EVENT_STATUS.FAILURE) {
			eventReturnStatus = 530;
		}
		else {
			eventReturnStatus = eventStatus.getStatus();
		}
		res.setStatus(eventReturnStatus);
		
	}

	@Override
	public void handleException(Exception e, HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Only status 532 is sent; the stack trace goes to the user log and not into the response.
		ServerUtil.USER_LOGGER.log(Level.SEVERE, "Function execution error",(e.getCause()!=null?e.getCause():e));
		
		res.setStatus(532);
		
	}

}
