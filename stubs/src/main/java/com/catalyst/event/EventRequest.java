// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.event;


import org.json.JSONObject;

public interface EventRequest {

	Object getData();

	JSONObject getProjectDetails();

	String getSource();

	String getAction();

	JSONObject getEventBusDetails();

	Long getSourceEntityId();

	Long getTime();

	JSONObject getRawData();
}
