// Stand-in for the function SDK, which cannot be had here: only the members the runtime and its functions call.
package com.catalyst.event.impl;

import com.catalyst.event.EventRequest;


import org.json.JSONObject;

public class DefaultEventRequest implements EventRequest {

	private Object data;
	private JSONObject projectDetails;
	private String source;
	private String action;
	private JSONObject eventBusDetails;
	private Long sourceEntityId;
	private Long time;
	private JSONObject rawData;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public JSONObject getProjectDetails() {
		return projectDetails;
	}

	public void setProjectDetails(JSONObject projectDetails) {
		this.projectDetails = projectDetails;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public JSONObject getEventBusDetails() {
		return eventBusDetails;
	}

	public void setEventBusDetails(JSONObject eventBusDetails) {
		this.eventBusDetails = eventBusDetails;
	}

	public Long getSourceEntityId() {
		return sourceEntityId;
	}

	public void setSourceEntityId(Long sourceEntityId) {
		this.sourceEntityId = sourceEntityId;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public JSONObject getRawData() {
		return rawData;
	}

	public void setRawData(JSONObject rawData) {
		this.rawData = rawData;
	}
}
